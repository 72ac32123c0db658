package it.avis.dbase;

/**
 * One key/value pair of the settings table. Both are kept as text.
 */
public class Settings {
	private String key;
	private String value;

	/**
	 * Constructor
	 */
	public Settings() {
		this.key = "";
		this.value = "";
	}

	/**
	 * Copy constructor
	 */
	public Settings(Settings s) {
		this.key = s.key;
		this.value = s.value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * toString
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("------------------------\n");
		sb.append("key: ").append(key).append("\n");
		sb.append("value: ").append(value).append("\n");
		return sb.toString();
	}
}
