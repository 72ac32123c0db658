/*
 * Base for the SQLite table wrappers. Subclasses supply the table name and the create, insert and
 * drop SQL, while this class holds the database, the shared cache and the compiled insert
 * statement. setDb must come before init, onCreate, onDrop or deleteAll, since each uses _db.
 */
package it.avis.dbase;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class TableDb {

	protected SQLiteStatement insertStmt;
	protected SQLiteDatabase _db;
	protected CacheObjects mCacheObject;
	
	protected abstract String getCreateSQL();
	protected abstract String getInsertSQL();
	protected abstract String getDropSQL();
	protected abstract String getTableName();

	public TableDb() {
	}

	public void setCache(CacheObjects cacheObject) {
		mCacheObject = cacheObject;
	}
	
	public void setDb(SQLiteDatabase sqliteDatabase) {
		_db = sqliteDatabase;
	}
	
	public void init() {
		insertStmt = _db.compileStatement(getInsertSQL());
	}

	public void deleteAll() {
		_db.delete(getTableName(), null, null);
	}

	public void onCreate() {
		_db.execSQL(getCreateSQL());
	}

	public void onDrop() {
		_db.execSQL(getDropSQL());
	}
}
