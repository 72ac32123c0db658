package it.avis.server;

/**
 * Event naming a sede ID and the database it belongs to.
 */
public class UpdateSedeEvent implements AVISEvent{

    public String sedeID;
    public String dbName;

    /**
     * The one-argument form sets dbName to "nazionale".
     */
    public UpdateSedeEvent(final String sedeid)
    {
        sedeID = sedeid;
        dbName = "nazionale";
    }

    /**
     * The database name comes first here, then the sede ID.
     */
    public UpdateSedeEvent(final String dbname, final String sedeid)
    {
        dbName = dbname;
        sedeID = sedeid;
    }

}
