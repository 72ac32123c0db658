/*
 * Stores app settings as key/text rows in one SQLite table and reads them back as Boolean,
 * Integer, String or JsonObject, converting through text in both directions. Every setter upserts:
 * it updates first and inserts if no row matched. It then writes the value into the shared cache
 * under the table name plus the key. Every getter checks that cache first, then the database row,
 * then a per-type default map, and caches what it found. A key read through a getter must have an
 * entry in that type's default map, or the getter throws (the JSON getter returns null instead).
 * setDb, init and setCache from the base class must run before any access.
 */
package it.avis.dbase;

import android.content.ContentValues;
import android.database.Cursor;

import com.baasbox.android.json.JsonObject;

import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SettingsTable extends TableDb{
	
	private static final String TAGNAME = SettingsTable.class.getName();
    
    /**
     * Each profile key's trailing note gives the type it is read as, and the key must sit in the
     * matching default map: KEY_PROFILE_BLOODGROUP is in the Integer map, the rest are in the
     * String map.
     */
    public  static final String KEY_PROFILE_PIC_ID          = "profile_pic_id";	// String id
    public  static final String KEY_PROFILE_NAME          = "profile_name";	// String name
    public  static final String KEY_PROFILE_LOCATION   	  = "profile_location"; // String location
    public  static final String KEY_PROFILE_BLOODGROUP		= "profile_blood"; // Integer blood group
    public  static final String KEY_PROFILE_ID            	= "profile_id"; // String id
    public  static final String KEY_PROFILE_CELL          = "profile_cell"; // String phone
    public  static final String KEY_PROFILE_EMAIL         	= "profile_email"; // String email
    public  static final String KEY_PROFILE_BIRTHDAY         	= "profile_born_date"; // String date
    public  static final String KEY_PROFILE_FISCAL_CODE   	= "profile_fiscal_code"; // String fiscal code
    public  static final String KEY_PROFILE_PIN	   		= "profile_pin"; // String pin
    
    /**
     * These keys and the regione_ keys below form two parallel sets with the same field names, all
     * read as strings, apart from KEY_SEDI_LIST, which is read as a JsonObject.
     */
    public static final String KEY_DESCRIZIONE ="descrizione";
    public static final String KEY_INDIRIZZO ="indirizzo";
    public static final String KEY_LATITUDE ="lat";
    public static final String KEY_LONGITUDE ="long";
    public static final String KEY_TELEFONO ="telefono";
    public static final String KEY_FAX ="fax";
    public static final String KEY_CELLULARE ="cellulare";
    public static final String KEY_MAIL ="mail";
    public static final String KEY_WEBSITE ="website";
    public static final String KEY_FACEBOOK ="facebook";
    public static final String KEY_TWITTER ="twitter";
    public static final String KEY_GOOGLE ="google";
    public static final String KEY_URL_FOTO ="url_foto";
    public static final String KEY_ORARIO ="orario";
    public static final String KEY_ORG_SEDE ="org_sede";
    public static final String KEY_SEDI_LIST ="sedi_list";
   
    
    public static final String KEY_REGIONE_DESCRIZIONE ="regione_descrizione";
    public static final String KEY_REGIONE_INDIRIZZO ="regione_indirizzo";
    public static final String KEY_REGIONE_LATITUDE ="regione_lat";
    public static final String KEY_REGIONE_LONGITUDE ="regione_long";
    public static final String KEY_REGIONE_TELEFONO ="regione_telefono";
    public static final String KEY_REGIONE_FAX ="regione_fax";
    public static final String KEY_REGIONE_CELLULARE ="regione_cellulare";
    public static final String KEY_REGIONE_MAIL ="regione_mail";
    public static final String KEY_REGIONE_WEBSITE ="regione_website";
    public static final String KEY_REGIONE_FACEBOOK ="regione_facebook";
    public static final String KEY_REGIONE_TWITTER ="regione_twitter";
    public static final String KEY_REGIONE_GOOGLE ="regione_google";
    public static final String KEY_REGIONE_URL_FOTO ="regione_url_foto";
    public static final String KEY_REGIONE_ORARIO ="regione_orario";
    public static final String KEY_REGIONE_ORG_SEDE ="regione_org_sede";

    public static final String KEY_DONATIONS_LIST ="donations_list";
    public static final String KEY_INFO_DONATORE ="info_donatore";
    
    /**
     * The meteo keys all default to the empty string and are read with getString.
     */
    public static final String KEY_METEO_DATA = "meteo_data";
    public static final String KEY_METEO_ABn = "meteo_abn";
    public static final String KEY_METEO_ABp = "meteo_abp";
    public static final String KEY_METEO_Ap = "meteo_ap";
    public static final String KEY_METEO_An = "meteo_an";
    public static final String KEY_METEO_Bp = "meteo_bp";
    public static final String KEY_METEO_Bn = "meteo_bn";
    public static final String KEY_METEO_Zp = "meteo_zp";
    public static final String KEY_METEO_Zn = "meteo_zn";
    
    public static final String KEY_LAST_NOTIFICATION = "last_notification";
    
    /**
     * The two timer dates are Strings and the other five timer keys are Integers; reading one with
     * the other type's getter throws, because the key is absent from that default map.
     */
    public static final String KEY_CALCBLOOD_DATE_BLOOD = "timer_date_blood";
    public static final String KEY_CALCBLOOD_DATE_PLASMA = "timer_date_plasma";
    public static final String KEY_CALCBLOOD_TYPE = "timer_donation_type";
    public static final String KEY_CALCBLOOD_SEX = "timer_gender";
    public static final String KEY_CALCBLOOD_DATE_CALENDAR = "timer_store_calendar";
    public static final String KEY_TIMER_DATE_NEXT_DONATION_DAY_BLOOD = "timer_days_donation_blood";
    public static final String KEY_TIMER_DATE_NEXT_DONATION_DAY_PLASMA = "timer_days_donation_plasma";
    
    /**
     * Its empty default is added to the static string map by the constructor, not by the map's
     * initializer.
     */
    public static final String KEY_PREFERRED_SEDE = "preferred_sede";
	
	/**
	 * The value column is TEXT for every key, so the type comes only from the getter used to read
	 * it. SQLite does not enforce the 30 in nchar(30). The primary key allows at most one row per
	 * key, which the update-then-insert in each setter relies on.
	 */
	private String TABLE_NAME = "settings";
	private String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	private String INSERT = "insert into " + TABLE_NAME + "(key, value) values (?, ?)";
	private String CREATE = "CREATE TABLE " + TABLE_NAME + "(key  nchar(30) PRIMARY KEY, value TEXT)";
	
	private String mPreferredSede;
	
	/**
	 * Puts the KEY_PREFERRED_SEDE default into the static string map, so getString and
	 * hasDefaultString accept that key once any instance has been built.
	 */
	public SettingsTable(String preferredSede) 
	{
		super();
		mDefaultStringHT.put(KEY_PREFERRED_SEDE, "");
	}
	
	
	/**
	 * Reuses the insertStmt compiled by init(), so init() must have run first. The setters call
	 * this only after update matched no row, so the key is new.
	 */
	private long insert(SettingsEntry settingsEntry) throws Exception 
	{
	     insertStmt.bindString(1, settingsEntry.getKey());
	     insertStmt.bindString(2, settingsEntry.getValue());
	     return insertStmt.executeInsert();
	}
	
	/**
	 * Returns the number of rows changed. A result of 0 means no row holds the key yet, and the
	 * setters then fall back to insert.
	 */
	private int update(SettingsEntry settingsEntry) {
		ContentValues args = new ContentValues();
		args.put("value", settingsEntry.getValue());
		return _db.update(TABLE_NAME, args, "key=?", new String[] { settingsEntry.getKey() });
	}
	
	/**
	 * This map is empty, so getBoolean finds no default for any key and throws unless setBoolean
	 * has already cached that key in the shared cache.
	 */
	private static final Hashtable<String,Boolean> mDefaultBooleanHT = new Hashtable<String, Boolean>() {
		private static final long serialVersionUID = -876038623822361267L;
        {
        }				
	};
	
	/**
	 * The single JSON default is one JsonObject instance, returned and cached as it is whenever no
	 * row is stored for KEY_SEDI_LIST.
	 */
	private static final Hashtable<String,JsonObject> mDefaultJsonObjHT = new Hashtable<String, JsonObject>() {
		private static final long serialVersionUID = 4414311521310707909L;
        {
	   		put(KEY_SEDI_LIST, new JsonObject());
        }				
	};
	
	/**
	 * A key absent here makes getString and hasDefaultString throw. Most defaults are empty, so an
	 * empty result can mean either a stored empty value or nothing stored; hasDefaultString tells
	 * the two apart.
	 */
	private static final Hashtable<String,String> mDefaultStringHT = new Hashtable<String, String>() {
		private static final long serialVersionUID = 4414311521310707908L;
        {        	
        	put(KEY_PROFILE_PIC_ID, "");
        	put(KEY_PROFILE_NAME, "");
        	put(KEY_PROFILE_LOCATION, "");
        	put(KEY_PROFILE_ID, "");
        	put(KEY_PROFILE_CELL, "");
        	put(KEY_PROFILE_EMAIL, "");
        	put(KEY_PROFILE_BIRTHDAY, "05/05/1950");
        	put(KEY_PROFILE_FISCAL_CODE, "");
        	put(KEY_PROFILE_PIN, "");
        	
        	put(KEY_DESCRIZIONE, "");
        	put(KEY_INDIRIZZO, "");
        	put(KEY_LATITUDE, "");
        	put(KEY_LONGITUDE, "");
        	put(KEY_TELEFONO, "");
        	put(KEY_FAX, "");
        	put(KEY_CELLULARE, "");
        	put(KEY_MAIL, "");
        	put(KEY_WEBSITE, "");
        	put(KEY_FACEBOOK, "");
        	put(KEY_TWITTER, "");
        	put(KEY_GOOGLE, "");
        	put(KEY_URL_FOTO, "");
        	put(KEY_ORARIO, "");
        	put(KEY_ORG_SEDE, "");
         
	   		// The regione_ keys have non-empty fallbacks, so they return data before anything has
	   		// been stored for them.
	   		put(KEY_REGIONE_DESCRIZIONE, "Example Regional Office");
	   		put(KEY_REGIONE_INDIRIZZO, "Example Street 1, Example City");
	   		put(KEY_REGIONE_LATITUDE, "43.7752906");
	   		put(KEY_REGIONE_LONGITUDE, "11.2495453");
	   		put(KEY_REGIONE_TELEFONO, "+39 000 0000001");
	   		put(KEY_REGIONE_FAX, "+39 000 0000002");
	   		put(KEY_REGIONE_CELLULARE, "");
	   		put(KEY_REGIONE_MAIL, "regional@office.example");
	   		put(KEY_REGIONE_WEBSITE, "http://www.office.example/regional");
	   		put(KEY_REGIONE_FACEBOOK, "");
	   		put(KEY_REGIONE_TWITTER, "");
	   		put(KEY_REGIONE_GOOGLE, "");
	   		put(KEY_REGIONE_URL_FOTO, "");
	   		put(KEY_REGIONE_ORARIO, "");
	   		put(KEY_REGIONE_ORG_SEDE, "");
	   		
	   		put(KEY_METEO_DATA, "");
	   		put(KEY_METEO_ABn, "");
	   		put(KEY_METEO_ABp, "");
	   		put(KEY_METEO_Ap, "");
	   		put(KEY_METEO_An, "");
	   		put(KEY_METEO_Bp, "");
	   		put(KEY_METEO_Bn, "");
	   		put(KEY_METEO_Zp, "");
	   		put(KEY_METEO_Zn, "");
	   		
	   		put(KEY_LAST_NOTIFICATION, "");
	   		put(KEY_DONATIONS_LIST, "");
	   		put(KEY_INFO_DONATORE, "");
	   		
	   		put(KEY_CALCBLOOD_DATE_BLOOD, "");
	   		put(KEY_CALCBLOOD_DATE_PLASMA, "");
	   		
        }				
	};
	
	/**
	 * All Integer defaults are 0, so a 0 from getInteger can also mean that nothing was stored.
	 */
	private static final Hashtable<String,Integer> mDefaultIntegerHT = new Hashtable<String, Integer>() {
		private static final long serialVersionUID = 4414311521310707908L;
        {
        	put(KEY_PROFILE_BLOODGROUP, 0);
        	put(KEY_CALCBLOOD_DATE_CALENDAR, 0);
        	put(KEY_CALCBLOOD_SEX, 0);
        	put(KEY_CALCBLOOD_TYPE, 0);
        	put(KEY_TIMER_DATE_NEXT_DONATION_DAY_BLOOD, 0);
        	put(KEY_TIMER_DATE_NEXT_DONATION_DAY_PLASMA, 0);
        	
        }				
	};
	
	/**
	 * Stores the value as the text "true" or "false". A null value returns at once, leaving both
	 * the table and the cache as they were. The cache write comes after the try block, so the
	 * cache takes the new value even when the database step threw and was only logged.
	 */
	public synchronized void setBoolean(String key, Boolean value) {
		
		MyLogger.Debug(TAGNAME, "Start setBoolean("+key+","+value+")");
		
		if(value == null) {
			return;
		}
		SettingsEntry settingsEntry = new SettingsEntry();
		settingsEntry.setKey(key);
		settingsEntry.setValue(Boolean.toString(value));
		
		try
		{
			MyLogger.Debug(TAGNAME, "set entry:" + settingsEntry.toString());
		    // An update count of 0 means the key has no row yet, so it is inserted; when a row
		    // exists, the insert is skipped. The other setters follow the same step.
		    if(update(settingsEntry) == 0)
		    	insert(settingsEntry);
		}
		catch (Exception e)
		{
			MyLogger.Error(TAGNAME, "Exception on updating settings:" + settingsEntry, e);
		} 
		
		// Caching the Boolean object itself lets getBoolean return it through its instanceof check
		// without querying the database.
		mCacheObject.put(TABLE_NAME + key, value);
		
		MyLogger.Debug(TAGNAME, "End setBoolean()");
	}
	
	/**
	 * Returns the cached Boolean if there is one. Otherwise it returns the stored text parsed with
	 * Boolean.parseBoolean, which gives true only for "true" in any letter case ("yes" or "1" give
	 * false), or the default when no row exists.
	 */
	public Boolean getBoolean(String key) throws Exception {
		
		MyLogger.Debug(TAGNAME, "Start getBoolean("+key+")");
		
		Object objBool = null;
		
		// The instanceof check skips a value cached under the same key by a setter of another type
		// and reads the database instead. For example, after setString(k, "true"), getBoolean(k)
		// misses the cache.
		if((objBool = mCacheObject.get(TABLE_NAME + key)) != null && objBool instanceof Boolean) 
			return (Boolean)objBool;
		
		Boolean value = null;
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { key });
		
		// The cursor is opened before this check, so it is closed here before throwing. The other
		// getters do the same.
		if(!mDefaultBooleanHT.containsKey(key))
		{
			cursor.close();
			throw new Exception("No default value:" + key);
		}
		value = mDefaultBooleanHT.get(key);	
		
		if (cursor != null && cursor.moveToFirst())
		{
			
			MyLogger.Debug(TAGNAME, "get string:" + cursor.getString(SettingsEntry.KEY_VALUE));
			value = Boolean.parseBoolean(cursor.getString(SettingsEntry.KEY_VALUE));
			
			MyLogger.Debug(TAGNAME, "get key:" + key + " value:" + value);
		}
		else
		{
			MyLogger.Debug(TAGNAME, "error while getting boolean");
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// The default is cached as well, so later reads of a key with no row do not query again.
		mCacheObject.put(TABLE_NAME + key, value);
		
		MyLogger.Debug(TAGNAME, "End getBoolean(" + value + ")");
		
		return value;
	}
	
	/**
	 * Uses the same upsert and cache flow as setBoolean and stores the decimal text from
	 * Integer.toString, so 7 becomes "7".
	 */
	public synchronized void setInteger(String key, Integer value) {
		
		MyLogger.Debug(TAGNAME, "Start setInteger("+key+","+value+")");
		
		if(value == null) {
			return;
		}
		SettingsEntry settingsEntry = new SettingsEntry();
		settingsEntry.setKey(key);
		settingsEntry.setValue(Integer.toString(value));
		
		try
		{
			MyLogger.Debug(TAGNAME, "set entry:" + settingsEntry.toString());
		    if(update(settingsEntry) == 0)
		    	insert(settingsEntry);
		}
		catch (Exception e)
		{
			MyLogger.Error(TAGNAME, "Exception on updating settings:" + settingsEntry, e);
		} 
		
		mCacheObject.put(TABLE_NAME + key, value);
		
		MyLogger.Debug(TAGNAME, "End setInteger()");
	}
	
	/**
	 * Returns the cached Integer, otherwise the stored text parsed as a decimal, otherwise the
	 * default. It throws when the key has no Integer default, or when the stored text is not a
	 * whole number in int range, such as "7.5" or "abc".
	 */
	public Integer getInteger(String key) throws Exception {
		
		MyLogger.Debug(TAGNAME, "Start getInteger("+key+")");
		
		Object objInt = null;
		
		if((objInt = mCacheObject.get(TABLE_NAME + key)) != null && objInt instanceof Integer) 
			return (Integer)objInt;
		
		Integer value = null;
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { key });
		
		if(!mDefaultIntegerHT.containsKey(key))
		{
			cursor.close();
			throw new Exception("No default value:" + key);
		}
		value = mDefaultIntegerHT.get(key);	
		
		if (cursor != null && cursor.moveToFirst())
		{
			
			MyLogger.Debug(TAGNAME, "get string:" + cursor.getString(SettingsEntry.KEY_VALUE));
			String stored = cursor.getString(SettingsEntry.KEY_VALUE);
			// The cursor is closed before parseInt, so a NumberFormatException from bad text
			// leaves no cursor open; the isClosed check below then skips a second close.
			cursor.close();
			value = Integer.parseInt(stored);
			
			MyLogger.Debug(TAGNAME, "get key:" + key + " value:" + value);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		mCacheObject.put(TABLE_NAME + key, value);
		
		MyLogger.Debug(TAGNAME, "End getInteger(" + value + ")");
		
		return value;
	}
	
	/**
	 * Uses the same upsert as setBoolean, stores the text unchanged and does no debug logging.
	 * Null is ignored, but an empty string is stored and counts as a stored row for
	 * hasDefaultString.
	 */
	public synchronized void setString(String key, String value) {
		
		if(value == null) {
			return;
		}
		SettingsEntry settingsEntry = new SettingsEntry();
		settingsEntry.setKey(key);
		settingsEntry.setValue(value);
		
		try
		{
		    if(update(settingsEntry) == 0)
		    	insert(settingsEntry);
		}
		catch (Exception e)
		{
			MyLogger.Error(TAGNAME, "Exception on updating settings:" + settingsEntry, e);
		} 
		
		mCacheObject.put(TABLE_NAME + key, value);
	}
	
	/**
	 * Returns true when no row exists for the key, meaning getString would return the default. It
	 * reads only the database and not the cache, so it reflects what setString actually persisted.
	 * It throws when the key has no String default.
	 */
	public boolean hasDefaultString(String key) throws Exception {
		
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { key });
		
		if(!mDefaultStringHT.containsKey(key))
		{
			cursor.close();
			throw new Exception("No default value:" + key);
		}
		
		boolean noRow = (cursor == null || !cursor.moveToFirst());
		if (cursor != null) {
			cursor.close();
		}
		return noRow;
	}
	
	/**
	 * Follows the same cache, then row, then default order as getBoolean, but without parsing. The
	 * stored text comes back exactly as written, an empty string included.
	 */
	public String getString(String key) throws Exception {
		
		Object objString = null;
		
		if((objString = mCacheObject.get(TABLE_NAME + key)) != null && objString instanceof String) 
			return (String)objString;
		
		String value = null;
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { key });
		
		if(!mDefaultStringHT.containsKey(key))
		{
			cursor.close();
			throw new Exception("No default value:" + key);
		}
		
		value = mDefaultStringHT.get(key);
		
		if (cursor != null && cursor.moveToFirst())
		{
			value = cursor.getString(SettingsEntry.KEY_VALUE);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		mCacheObject.put(TABLE_NAME + key, value);
		
		return value;
	}
	
	/**
	 * Stores value.toString() as text but caches the JsonObject instance itself, so a later cached
	 * read returns that same object rather than a decoded copy.
	 */
	public synchronized void setJSONObject(String key, JsonObject value) {
		
		if(value == null) {
			return;
		}
		SettingsEntry settingsEntry = new SettingsEntry();
		settingsEntry.setKey(key);
		settingsEntry.setValue(value.toString());
		
		try
		{
		    if(update(settingsEntry) == 0)
		    	insert(settingsEntry);
		}
		catch (Exception e)
		{
			MyLogger.Error(TAGNAME, "Exception on updating settings:" + settingsEntry, e);
		} 
		
		mCacheObject.put(TABLE_NAME + key, value);
	}
	
	/**
	 * Unlike the other getters, a key without a JSON default gives null instead of an exception.
	 * Otherwise the stored text is decoded with JsonObject.decode, or the default instance is
	 * returned when no row exists.
	 */
	public JsonObject getJSONObject(String key) throws Exception {
		
		Object objJSONObject = null;
		
		if((objJSONObject = mCacheObject.get(TABLE_NAME + key)) != null && objJSONObject instanceof JsonObject) 
			return (JsonObject)objJSONObject;
		
		JsonObject value = null;
		Cursor cursor = _db.rawQuery("select * from " + TABLE_NAME + " where key = ?", new String[] { key });
		
		if(!mDefaultJsonObjHT.containsKey(key))
		{
			cursor.close();
			return null;
		}
		
		value = mDefaultJsonObjHT.get(key);
		
		if (cursor != null && cursor.moveToFirst())
		{
			value = JsonObject.decode(cursor.getString(SettingsEntry.KEY_VALUE));
		}
		if (cursor != null) {
			cursor.close();
		}
		
		mCacheObject.put(TABLE_NAME + key, value);
		
		return value;
	}
	
	/**
	 * Reads every row as a key/value entry and logs each one; the cache is neither read nor filled
	 * here.
	 */
	private List<SettingsEntry> selectAll() {
	      List<SettingsEntry> list = new ArrayList<SettingsEntry>();
	      Cursor cursor = _db.query(TABLE_NAME, new String[] { "key", "value" }, null, null, null, null, null);
	      if (cursor.moveToFirst()) {
	         do {
	            SettingsEntry settingsEntry = new SettingsEntry();
	            settingsEntry.setKey(cursor.getString(SettingsEntry.KEY_KEY));
	            settingsEntry.setValue(cursor.getString(SettingsEntry.KEY_VALUE));
	            
	            list.add(settingsEntry);
	            
	            MyLogger.Debug(TAGNAME, "get event:" + settingsEntry.toString());
	         } while (cursor.moveToNext());
	      }
	      if (cursor != null && !cursor.isClosed()) {
	         cursor.close();
	      }
	      return list;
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

	protected String getUpdateSQL() {
		return null;
	} 
	
	public void ShowAll()
	{
	}
}
