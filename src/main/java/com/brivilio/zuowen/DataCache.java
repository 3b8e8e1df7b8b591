/*
 * Keeps string values in a SQLite table keyed by string, each with an expiry in epoch seconds and
 * a write timestamp. One instance exists per process, and building it deletes rows that have
 * already expired. Reads skip rows whose expiry is not after the current second. Each operation
 * opens and closes the database while holding the instance lock.
 */
package com.brivilio.zuowen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class DataCache {

	private static CacheDBHelper mCacheDBHelper;
	private static volatile DataCache mInstance;
	
	class CacheDBHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "cache.db";
		private static final int DATABASE_VERSION = 1;
		private static final String TABLE_NAME = "Cache";
		public CacheDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (Key VARCHAR PRIMARY KEY, Value TEXT NOT NULL, Expire INTEGER NOT NULL, Timestamp INTEGER NOT NULL);");      
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades discard all cached rows and recreate the table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
			onCreate(db);
		}
	}
	
	private DataCache(Context context) {
		mCacheDBHelper = new CacheDBHelper(context);
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		// A row whose expiry equals the current second is kept here but is already hidden from
		// reads.
		database.delete("Cache", "Expire < ?", new String[] { String.valueOf(time()) });
		database.close();
	}
	
	public static DataCache getInstance(Context context) {
		if (mInstance == null) { 
			synchronized(DataCache.class) { 
				if (mInstance == null) { 
					mInstance = new DataCache(context); 
				} 
			} 
		}
		return mInstance;
	}
	
	public void put(String key, String value) {
		// Long.MAX_VALUE means the entry never expires.
		this.put(key, value, Long.MAX_VALUE);
	}

	public synchronized void put(String key, String value, long expireTime) {
		App.log("put cache", key + " : " + value);
		ContentValues values = new ContentValues();
		values.put("Value", value);
		values.put("Expire", expireTime);
		values.put("Timestamp", time());
		// Each operation opens and closes the helper's one database handle, so operations are
		// synchronized: one closing it would break another using it.
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		// Works as an upsert: it updates the existing row and inserts, adding Key, only if none
		// matched. Calling put("a", "x", now + 60) twice leaves one row carrying the later
		// timestamp.
		int num = database.update("Cache", values, "Key = ?", new String[] { key });
		if (num == 0) {
			values.put("Key", key);
			database.insert("Cache", null, values);
		}
		database.close();
	}
	
	public synchronized boolean has(String key) {
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Cache WHERE Key=? AND Expire > ?", new String[] { key, String.valueOf(time()) });
		int total = 0;
		if (cursor.moveToNext()) total = cursor.getInt(0);
		cursor.close();
		database.close();
		return total > 0;
	}
	
	public synchronized String get(String key) {
		String value = null;
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT Value FROM Cache WHERE Key=? AND Expire > ?", new String[] { key, String.valueOf(time()) });
		if (cursor.moveToNext()) value = cursor.getString(0);
		cursor.close();
		database.close();
		App.log("get cache", key + " : " + value);
		return value;
	}
	
	public synchronized void remove(String key) {
		App.log("remove cache", key);
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		// Column names are case-insensitive in SQLite, so key matches Key.
		database.delete("Cache", "key = ?", new String[] { key });
		database.close();
	}
	
	public synchronized void removeLike(String key) {
		App.log("remove cache", key);
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		// The argument is a LIKE pattern, so the caller supplies wildcards such as a trailing %.
		database.delete("Cache", "key LIKE ?", new String[] { key });
		database.close();
	}
	
	public synchronized void clear() {
		SQLiteDatabase database = mCacheDBHelper.getWritableDatabase();
		database.delete("Cache", null, null);
		database.close();
	}
	
	private long time() {
		// Seconds since the epoch, the unit of Expire and Timestamp.
		return new Date().getTime() / 1000;
	}
	
}
