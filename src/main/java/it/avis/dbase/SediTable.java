/*
 * Stores each sede as a row of JSON text keyed by its ID. It keeps two kinds of entry in the
 * shared cache: one per sede under the table name plus the ID, and the full list ordered by key
 * under the table name plus "_all". Both update methods write through updateOrInsert, which
 * refreshes the per-sede entry and drops the list. update(List) then rebuilds the list at once
 * through prepareAll, while update(SedeObject) leaves that to the next selectAll. Rows whose JSON
 * fails to parse are logged and left out of the list.
 */
package it.avis.dbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.avis.dbase.objects.SedeObject;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Sedi Table, with cache objects for each sede.
 */
public class SediTable extends TableDb {
    private static final String TAGNAME = SediTable.class.getName();
    /**
     * Also the prefix of every cache key this table writes.
     */
    private String TABLE_NAME = "sedi_table";
    private String INSERT = "insert into "
            + TABLE_NAME + "(key, data) values (?, ?)";
    private String CREATE = "CREATE TABLE " + TABLE_NAME
            + "(key  nchar(30) PRIMARY KEY, data TEXT)";
    private String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Insert
     */
    private long insert(SedeEntry sedeEntry) throws Exception {
        insertStmt.bindString(1, sedeEntry.getID());
        insertStmt.bindString(2, sedeEntry.getData());
        return insertStmt.executeInsert();
    }

    /**
     * Update
     */
    private int update(SedeEntry sedeEntry) {
        ContentValues values = new ContentValues();
        // The key is set to the same value it is matched on, so it never changes.
        values.put("key", sedeEntry.getID());
        values.put("data", sedeEntry.getData());
        return _db.update(TABLE_NAME, values, "key=?", new String[] { sedeEntry.getID() });
    }

    /**
     * Update or Insert
     */
    private void updateOrInsert(SedeEntry sedeEntry) throws Exception {
        int num = update(sedeEntry);
        if (num == 0) {
            insert(sedeEntry);
        }
        // Refreshes the per-sede cache entry, so select returns it without a query, and drops the
        // cached list, so the next selectAll rebuilds it from the table.
        mCacheObject.put(TABLE_NAME + sedeEntry.getID(), sedeEntry);
        mCacheObject.remove(TABLE_NAME + "_all");
    }

    /**
     * Update table
     */
    public boolean update(List<SedeObject> sedi) {
        if (sedi == null) {
            return false;
        }
        for (SedeObject sede : sedi) {
            try {
                // The lock is taken per sede, so other synchronized calls such as select can run
                // between the sedi of one batch.
                synchronized (this) {
                    updateOrInsert(new SedeEntry(sede));
                }
            } catch (Exception e) {
                MyLogger.Error(TAGNAME, "Exception on updating event:", e);
                // Stops at the first failure. Sedi written before it stay, and the "_all" list is
                // rebuilt by the next selectAll.
                return false;
            }
        }
        // Rebuilds the cached list from the whole table, not just from the sedi passed in.
        prepareAll();
        return true;
    }

    /**
     * Update table
     */
    public boolean update(SedeObject sede) {
        if (sede == null) {
            return false;
        }
        synchronized (this) {
            try {
                updateOrInsert(new SedeEntry(sede));
            } catch (Exception e) {
                MyLogger.Error(TAGNAME, "Exception on updating event:", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Prepare All
     */
    public void prepareAll() {
        // Reads every row ordered by key; a row whose JSON fails to parse is logged and skipped,
        // so the list can be shorter than the table.
        List<SedeEntry> list = new ArrayList<>();
        Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME
                + " ORDER BY key", null);
        if (cursor.moveToFirst()) {
            do {
                String data = null;
                try {
                    data = cursor.getString(SedeEntry.KEY_DATA);
                    list.add(new SedeEntry(data));
                } catch (JSONException e) {
                    MyLogger.Error(TAGNAME, "Exception on selectAll sedi with data:" + data, e);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Replaces any cached list, even with an empty one.
        mCacheObject.put(TABLE_NAME + "_all", list);
    }

    /**
     * Select All
     */
    public List<SedeEntry> selectAll() {
        // Builds the list only on a miss, then reads it back from the cache.
        Object all = mCacheObject.get(TABLE_NAME + "_all");
        if (all == null) {
            prepareAll();
        }
        // Returns the cached instance itself, so callers share it; null comes back only when the
        // entry is missing or is not a List.
        Object o = mCacheObject.get(TABLE_NAME + "_all");
        if (o != null && o instanceof List) {
            return (List<SedeEntry>) o;
        } else {
            return null;
        }
    }

    /**
     * Select
     */
    public synchronized SedeEntry select(String key) {
        // Served from the per-sede entry that updateOrInsert fills; a row read from the table
        // below is not put back into the cache.
        Object o = mCacheObject.get(TABLE_NAME + key);
        if (o != null && o instanceof SedeEntry) {
            return (SedeEntry) o;
        }
        SedeEntry entry = null;
        SQLiteDatabase db = _db;
        String query = "select * from " + TABLE_NAME + " where key = ?";
        Cursor cursor = db.rawQuery(query, new String[] { key });
        // entry stays null when no row matches or its JSON fails to parse.
        if (cursor != null && cursor.moveToFirst()) {
            String jsonStr = cursor.getString(SedeEntry.KEY_DATA);
            try {
                entry = new SedeEntry(jsonStr);
            } catch (JSONException e) {
                MyLogger.Error(TAGNAME, "Exception on select id:" + key, e);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return entry;
    }

    /**
     * Get Drop SQL Command
     */
    @Override
    protected String getDropSQL() {
        return DROP;
    }

    /**
     * Get Table Name
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Get Insert SQL Command
     */
    @Override
    protected String getInsertSQL() {
        return INSERT;
    }

    /**
     * Get Create SQL Command
     */
    @Override
    protected String getCreateSQL() {
        return CREATE;
    }

    /**
     * Show All
     */
    public void ShowAll() {
        // Goes through selectAll, so a miss also fills the list cache.
        List<SedeEntry> l = selectAll();
        for (SedeEntry n : l) {
            MyLogger.Debug(TAGNAME, n.toString());
        }
    }

    /**
     * Upgrade Db to version 2
     */
    public void upgradeDbV2() {

    }

}
