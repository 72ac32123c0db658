/*
 * Opens the SQLite database and wires four table objects to it and to one shared LRU cache. The
 * constructor builds the tables before opening the database, because OpenHelper's onCreate and
 * onUpgrade run inside getWritableDatabase and reach the tables through the outer fields. Once the
 * database is open, each table gets the cache and the open connection and is initialised again.
 */
package it.avis.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.avis.sdk.AvisApplication;
import it.avis.util.MyLogger;

/**
 * Database class
 */
public class Database {
    private static final String TAGNAME = Database.class.getName();
    private static final String DATABASE_NAME = "avistoscana.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database file.
     */
    private static final int DATABASE_VERSION = 3;

    private Context mContext;
    private SettingsTable mSettingsTable;
    private SediTable mSediTable;
    private NewsTable mNewsTable;
    private SosTable mSosTable;
    private CacheObjects mCache;
    private SQLiteDatabase mDb;

    /**
     * Constructor
     */
    public Database(final Context context, final AvisApplication application) {
        mContext = context;
        // The settings table takes the preferred sede from the application constants.
        mSettingsTable = new SettingsTable(application.getAVISConstants().getPreferredSede());
        mSediTable = new SediTable();
        mNewsTable = new NewsTable();
        mSosTable = new SosTable();

        // Up to 2000 entries shared by every table, so cache keys share one namespace; the news
        // and sedi tables prefix their keys with the table name.
        mCache = new CacheObjects(2000);

        OpenHelper openHelper = new OpenHelper(mContext);
        // On first use this creates or upgrades the schema, running the OpenHelper callbacks
        // before the setup below.
        mDb = openHelper.getWritableDatabase();

        // Done after opening, so each table ends up holding the same connection that mDb holds.
        mSettingsTable.setCache(mCache);
        mSettingsTable.setDb(mDb);
        mSettingsTable.init();

        mSediTable.setCache(mCache);
        mSediTable.setDb(mDb);
        mSediTable.init();

        mNewsTable.setCache(mCache);
        mNewsTable.setDb(mDb);
        mNewsTable.init();

        mSosTable.setCache(mCache);
        mSosTable.setDb(mDb);
        mSosTable.init();
    }

    /**
     * Handle database tables and updates.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        /**
         * Constructor
         */
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * On Create
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; each table is pointed at the
            // connection being built, because mDb is still unassigned at this point.
            mSettingsTable.setDb(db);
            mSettingsTable.onCreate();
            mSettingsTable.init();

            mSediTable.setDb(db);
            mSediTable.onCreate();
            mSediTable.init();

            mNewsTable.setDb(db);
            mNewsTable.onCreate();
            mNewsTable.init();

            mSosTable.setDb(db);
            mSosTable.onCreate();
            mSosTable.init();
        }

        /**
         * On Upgrade
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table is rebuilt in its own try block, so one failure is logged and the rest
            // still run; the version numbers are not read, and the settings table is left
            // untouched.
            try {
                mSediTable.setDb(db);
                mSediTable.onCreate();
                mSediTable.init();
            } catch (Throwable t) {
                MyLogger.Error(TAGNAME, "Exception while trying to create SediTable", t);
            }
            try {
                mSosTable.setDb(db);
                mSosTable.onCreate();
                mSosTable.init();
            } catch (Throwable t) {
                MyLogger.Error(TAGNAME, "Exception while trying to create SosTable", t);
            }
            try {
                mNewsTable.setDb(db);
                mNewsTable.onCreate();
                mNewsTable.init();
            } catch (Throwable t) {
                MyLogger.Error(TAGNAME, "Exception while trying to create NewsTable", t);
            }
        }
    }

    /**
     * Getter
     * @return mSettingsTable object
     */
    public SettingsTable getSettingsTable() {
        return mSettingsTable;
    }

    /**
     * Getter
     * @return mSediTable object
     */
    public SediTable getSediTable() {
        return mSediTable;
    }

    /**
     * Getter
     * @return mNewsTable object
     */
    public NewsTable getNewsTable() {
        return mNewsTable;
    }

    /**
     * Getter
     * @return mSosTable object
     */
    public SosTable getSosTable() {
        return mSosTable;
    }
}
