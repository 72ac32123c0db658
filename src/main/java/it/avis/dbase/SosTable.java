/*
 * Keeps SOS records in a SQLite table as key/data text pairs, one row per id. The data text is
 * what each SosObject is built from, and that parse can throw JSONException. update upserts a list
 * item by item and then drops the cached full list. selectAll rebuilds that list from the table,
 * ordered by key, and caches it under the table name plus "_all" until the next update.
 */
package it.avis.dbase;

import android.content.ContentValues;
import android.database.Cursor;

import it.avis.dbase.objects.SosObject;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SosTable extends TableDb{
	
	private static final String TAGNAME = SosTable.class.getName();
	
	private String TABLE_NAME = "sos_table";
	private String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	private String INSERT = "insert into " + TABLE_NAME + "(key, data) values (?, ?)";
	private String CREATE = "CREATE TABLE " + TABLE_NAME + "(key  nchar(30) PRIMARY KEY, data TEXT)";
	
	private long insert(SosEntry sosEntry) throws Exception 
	{
	     insertStmt.bindString(1, sosEntry.getID());
	     insertStmt.bindString(2, sosEntry.getData());
	     return insertStmt.executeInsert();
	}
	
	/**
	 * Rewrites both columns of the row whose key matches the id; the key keeps its value because
	 * it is set to the id it was matched on. Returns the number of rows changed, where 0 means the
	 * id is new.
	 */
	private int update(SosEntry sosEntry) {
		ContentValues args = new ContentValues();
		args.put("key", sosEntry.getID());
		args.put("data", sosEntry.getData());
		return _db.update(TABLE_NAME, args, "key=?", new String[] { sosEntry.getID() });
	}
	
	/**
	 * Returns false for a null list or at the first item that fails, and true once every item is
	 * written. An empty list returns true and still clears the cached list.
	 */
	public boolean update(List<SosObject> list) {
		
		if(list == null)
			return false;
		
		for(SosObject sosObj : list) {
			// The lock is taken per item, so other synchronized calls on this table can run
			// between the items of one list.
			synchronized (this) {
				try {
					SosEntry sosEntry = new SosEntry(sosObj);
				    if(update(sosEntry) == 0)
				    	insert(sosEntry);
				} catch (Exception e) {
					MyLogger.Error(TAGNAME, "Exception on updating event:" , e);
					// Stops at the first failure. Items already written stay written, and the
					// cached list is dropped so that selectAll shows them.
					mCacheObject.remove(TABLE_NAME + "_all");
					return false;
				}
			}
		}

		mCacheObject.remove(TABLE_NAME + "_all");
		
		return true;
	}
	
	public List<SosEntry> selectAll() {
		
		Object result = mCacheObject.get(TABLE_NAME + "_all");
		// Every caller gets the same cached list object until the next update clears it.
		if(result != null && result instanceof List) {
	    	  return (List)result;
		}
		List<SosEntry> list = null;
		synchronized (this) {
			list = new ArrayList<SosEntry>();
			// key has TEXT affinity, so ORDER BY sorts as text, putting "10" before "9".
			Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " ORDER BY key" , null);
			if (cursor.moveToFirst()) {
	        	do {
	        		String data = null;
	        		try {
	        			data = cursor.getString(SosEntry.KEY_DATA);
	            		list.add(new SosEntry(data));
					} catch (JSONException e) {
						// A row whose data fails to parse is logged and left out, so the list can
						// be shorter than the table.
						MyLogger.Error(TAGNAME, "Exception on selectAll sedi with data:" + data, e);
					} 
	        	} while (cursor.moveToNext());
	        }
	        if (cursor != null && !cursor.isClosed()) {
	        	cursor.close();
	        }
		}
		mCacheObject.put(TABLE_NAME + "_all", list);
		
		return list;
	}
	
	/**
	 * Returns null when no row has the id or when its data fails to parse.
	 */
	private synchronized SosEntry select(String id) {
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { String.valueOf(id) });
		SosEntry sosEntry = null;
		if (cursor != null && cursor.moveToFirst()) {
			String data = cursor.getString(SosEntry.KEY_DATA);
			try {
				
				sosEntry = new SosEntry(data);
			} catch (JSONException e) {
				MyLogger.Error(TAGNAME, "Exception on select id:" + id, e);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return sosEntry;
	}
	
	public void upgradeDbV2() {
	}
	
	@Override
	protected String getDropSQL() {
		return DROP;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getInsertSQL() {
		return INSERT;
	}

	@Override
	protected String getCreateSQL() {
		return CREATE;
	}
	
	public void ShowAll()
	{
		for(SosEntry sos : selectAll())
			MyLogger.Debug(TAGNAME, sos.toString());
	}
}
