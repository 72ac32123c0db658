package it.avis.server;

/**
 * Event holding an app ID, which the constructor sets in a public field.
 */
public class UpdateNotifiche implements AVISEvent {

    public String appID;

    public UpdateNotifiche(final String appID)
    {
        this.appID = appID;
    }
}
