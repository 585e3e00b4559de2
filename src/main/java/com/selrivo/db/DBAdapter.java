/*
 * Wraps one SQLite database file. open creates the helper and a writable connection that every
 * query method then uses, and close releases it. When the file is first created, the helper builds
 * the chat, private-settings and area tables and fills tb_area from a raw comma-separated
 * resource. The other methods run raw SQL, or simple inserts and deletes, against whatever table
 * name is passed in.
 */
package com.selrivo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.star.love.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBAdapter {

	private DBHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private static final int DB_VERSION = 1;
    private static final String DB_PRIMARY_KEY = "rowid";
    /**
     * Read when open builds the helper, so changing it before open switches the database file.
     */
    public String DB_NAME = "custom.db";                //数据库名称
	
	private final Context mCtx;

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE tb_chat (cid INTEGER PRIMARY KEY AUTOINCREMENT, nickName TEXT, msgID TEXT, content TEXT, msgTime TEXT, fileType TEXT, myID TEXT, coupleID TEXT, photo TEXT, bigo TEXT, beingUpload TEXT)");
			db.execSQL("CREATE TABLE tb_private (userIdx TEXT, msgCycle TEXT, msgZan TEXT, msgSuo TEXT, msgSound TEXT)");
			db.execSQL("CREATE TABLE tb_area (areaIdx INTEGER, areaName TEXT, parentIdx INTEGER)");
			// 省市数据：每行 areaIdx,areaName,parentIdx（省的parentIdx为0）
			try {
				// Runs only when the file is first created. Lines without exactly three
				// comma-separated fields are skipped, and the string fields are bound as
				// arguments, with INTEGER column affinity storing numeric text as integers. An
				// IOException is only logged, which can leave the table partly or fully empty.
				BufferedReader reader = new BufferedReader(new InputStreamReader(mCtx.getResources().openRawResource(R.raw.area), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split(",");
					if (f.length == 3)
						db.execSQL("INSERT INTO tb_area (areaIdx, areaName, parentIdx) VALUES (?, ?, ?)", f);
				}
				reader.close();
			} catch (IOException e) {
				Log.d("DBAdapter", "tb_area: " + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must be called before any query method, because mDb stays null until then.
	 */
	public DBAdapter open() {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Logs the error and returns null if the query fails.
	 */
	public Cursor FetchAllData(String tblName) {
		Cursor c = null;
		String strQuery = "SELECT * FROM " + tblName;
		try {
			c = mDb.rawQuery(strQuery, null);
		} catch (Exception ex) {
			Log.d("DBAdapter", ex.toString());
		}
		return c;
	}

	public Cursor FetchRequiredData(String TBL_NAME, String[] fields) {
		String strQuery = "";
		for (int i = 0; i < fields.length; i++) {
			strQuery += fields[i] + ",";
		}
		// Drops the trailing comma, so {"a","b"} becomes "SELECT a,b FROM t". An empty array
		// leaves an empty string, and substring(0, -1) throws.
		strQuery = strQuery.substring(0, strQuery.length() - 1);
		strQuery = "SELECT " + strQuery + " FROM " + TBL_NAME;

		Cursor c = mDb.rawQuery(strQuery, null);
		return c;
	}

	public long InsertRecord(String tblName, String fieldName, String data) {
		ContentValues cv = new ContentValues();
		cv.put(fieldName, data);
		return mDb.insert(tblName, null, cv);
	}

	public boolean DeleteRecord(String tblName, int rowID) {
		// Matches SQLite's implicit rowid and returns true when at least one row was removed.
		return mDb.delete(tblName, DB_PRIMARY_KEY + "="
				+ Integer.toString(rowID), null) > 0;
	}
	
	public Cursor execQuery(String strQuery) {
		Cursor c = null;
		try {
			c = mDb.rawQuery(strQuery, null);
		} catch (Exception ex) {
			Log.d("eeeeeee", ex.getMessage());
		}
		return c;
	}
	
	public void execRawQuery(String strQuery) {
		mDb.execSQL(strQuery);
	}
	
	public void execRawQuery(String strQuery, Object[] bindArgs) {
		mDb.execSQL(strQuery, bindArgs);
	}
	
}
