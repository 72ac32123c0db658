package it.avis.dbase;

/**
 * Settings entry data object. Same data of parent class.
 */
public class SettingsEntry extends Settings {
    /**
     * Column indexes for "select *" on the settings table: key, then value.
     */
    public static final int KEY_KEY = 0;
    public static final int KEY_VALUE = 1;

    /**
     * Constructor
     */
    public SettingsEntry() {
        super();
    }

    /**
     * Constructor
     */
    public SettingsEntry(Settings setting) {
        super(setting);
    }
}
