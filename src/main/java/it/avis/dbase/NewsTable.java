/*
 * Stores news rows keyed by their key. update(List) writes them as upserts, and selectAll reads
 * them back, caching the full ordered list under the table name plus "_all". Each write path drops
 * that cached list, so the next selectAll rebuilds it from the table. The connection, the cache
 * and the insert statement come from TableDb and must be set before any call, as Database does.
 */
package it.avis.dbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.avis.news.rss.News;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * News Table, with the full news list kept in cache.
 */
public class NewsTable extends TableDb {
    private static final String TAGNAME = NewsTable.class.getName();
    /**
     * Serves both as the SQL table name and as the cache key prefix.
     */
    private String TABLE_NAME = "news_table";
    private String INSERT = "insert into "
            + TABLE_NAME + "(key, title, description, link, pubDate, imgurl) values (?, ?, ?, ?, ?, ?)";
    private String CREATE = "CREATE TABLE " + TABLE_NAME
            + "(key  nchar(30) PRIMARY KEY, title nchar(30), description nchar(300), link nchar(30), pubDate bigint, imgurl nchar(128))";
    private String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Insert
     */
    private long insert(NewsEntry newsEntry) throws Exception {
        // Parameters are bound in the order of INSERT's column list; a null pubDate throws here,
        // and update(List) catches it.
        insertStmt.bindString(1, newsEntry.getKey());
        insertStmt.bindString(2, newsEntry.getTitle());
        insertStmt.bindString(3, newsEntry.getDescription());
        insertStmt.bindString(4, newsEntry.getLink());
        insertStmt.bindLong(5, newsEntry.getPubDate().getTime());
        insertStmt.bindString(6, newsEntry.getImgUrl());
        return insertStmt.executeInsert();
    }

    /**
     * Update
     */
    private int update(NewsEntry newsEntry) {
        // Sets every column except the key, matching rows by key; the returned row count is 0 when
        // no row has this key.
        ContentValues values = new ContentValues();
        values.put("title", newsEntry.getTitle());
        values.put("description", newsEntry.getDescription());
        values.put("link", newsEntry.getLink());
        values.put("pubDate", newsEntry.getPubDate().getTime());
        values.put("imgUrl", newsEntry.getImgUrl());
        return _db.update(TABLE_NAME, values, "key=?", new String[] { newsEntry.getKey() });
    }

    /**
     * Update table
     */
    public synchronized boolean update(List<News> newsList) {
        if (newsList == null) {
            return false;
        }
        for (News news : newsList) {
            NewsEntry newsEntry = new NewsEntry(news);
            try {
                // Update first and insert only when no row matched, which gives an upsert by key.
                int num = update(newsEntry);
                if (num == 0) {
                    insert(newsEntry);
                }
            } catch (Exception e) {
                MyLogger.Error(TAGNAME, "Exception on updating event:" + newsEntry, e);
                // Stops at the first failure. Rows written before it stay in the table, and the
                // cached list is dropped so that selectAll shows them.
                mCacheObject.remove(TABLE_NAME + "_all");
                return false;
            }
        }
        // The list is dropped rather than rebuilt, so the cost of reading falls on the next
        // selectAll.
        mCacheObject.remove(TABLE_NAME + "_all");
        return true;
    }

    /**
     * Select All - this can SLOW down
     */
    public synchronized List<NewsEntry> selectAll() {
        // On a hit the cached list instance itself is returned, so every caller shares that one
        // list.
        Object o = mCacheObject.get(TABLE_NAME + "_all");
        if (o != null && o instanceof List) {
            return (List<NewsEntry>) o;
        }
        List<NewsEntry> list = new ArrayList<>();
        Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME
                + " ORDER BY pubDate DESC, title", null);
        if (cursor.moveToFirst()) {
            do {
                NewsEntry entry = new NewsEntry();
                entry.setKey(cursor.getString(NewsEntry.KEY_ID));
                entry.setTitle(cursor.getString(NewsEntry.KEY_TITLE));
                entry.setDescription(cursor.getString(NewsEntry.KEY_DESCRIPTION));
                entry.setLink(cursor.getString(NewsEntry.KEY_LINK));
                // pubDate is held as epoch milliseconds, as written from Date.getTime.
                entry.setPubDate(cursor.getLong(NewsEntry.KEY_PUBDATE));
                entry.setImgUrl(cursor.getString(NewsEntry.KEY_IMGURL));
                list.add(entry);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Cached even when empty, so an empty table is not queried again until an update drops the
        // entry.
        mCacheObject.put(TABLE_NAME + "_all", list);
        return list;
    }

    /**
     * Select
     */
    private synchronized NewsEntry select(String key) {
        // Stays null when no row has the key.
        NewsEntry entry = null;
        SQLiteDatabase db = _db;
        String query = "select * from " + TABLE_NAME + " where key = ?";
        Cursor cursor = db.rawQuery(query, new String[] { key });
        if (cursor != null && cursor.moveToFirst()) {
            entry = new NewsEntry();
            entry.setKey(cursor.getString(NewsEntry.KEY_ID));
            entry.setTitle(cursor.getString(NewsEntry.KEY_TITLE));
            entry.setDescription(cursor.getString(NewsEntry.KEY_DESCRIPTION));
            entry.setLink(cursor.getString(NewsEntry.KEY_LINK));
            entry.setPubDate(cursor.getLong(NewsEntry.KEY_PUBDATE));
            entry.setImgUrl(cursor.getString(NewsEntry.KEY_IMGURL));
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
        // Goes through selectAll, so it also fills the cache.
        List<NewsEntry> l = selectAll();
        for (NewsEntry n : l) {
            MyLogger.Debug(TAGNAME, n.toString());
        }
    }

    /**
     * Upgrade Db to version 2
     */
    public void upgradeDbV2() {
    }
}
