/*
 * Stores one access-time string in a single-table SQLite database. Every write targets row id 1,
 * so the table holds at most that row. open must be called before any query or write, and close
 * releases the helper. A schema upgrade drops and recreates the table, which discards the stored
 * time.
 */
package com.talsara.xsync.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XSyncDbAdapter {
	public static final String KEY_ID = "_id";
	public static final String KEY_ACCESS = "access";

	private static final String DATABASE_NAME = "xsync.db";
	private static final String DATABASE_TABLE = "xsync_tbl_access";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Fixed key of the only row this adapter ever writes, updates or deletes.
	 */
	private static final int ROW_ID = 1;

	private Context ctx = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase xSyncDb = null;

	private static final String DATABASE_CREATE = "create table "
			+ "xsync_tbl_access( \t" + "_id integer primary key, \t"
			+ "access text not null); ";

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public XSyncDbAdapter(Context ctx) {
		this.ctx = ctx;
	}

	protected void open() throws SQLException {
		dbHelper = new DatabaseHelper(ctx);
		// On first use, getWritableDatabase creates the database file and runs onCreate.
		xSyncDb = dbHelper.getWritableDatabase();
	}

	protected void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * The id is fixed, so if row 1 already exists, insert returns -1 instead of replacing it.
	 * resetAccessTime deletes the row first for this reason.
	 */
	protected long createAccessTime(String timeValue) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, ROW_ID);
		initialValues.put(KEY_ACCESS, timeValue);

		return xSyncDb.insert(DATABASE_TABLE, null, initialValues);
	}

	protected Cursor fetchAllAccessTime() {
		return xSyncDb.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_ACCESS },
				null, null, null, null, null);
	}
	
	protected boolean updateAccessTime(String timeValue){
		ContentValues args = new ContentValues();
		args.put(KEY_ACCESS, timeValue);
		// Returns true only if row 1 existed and was changed.
		return xSyncDb.update(DATABASE_TABLE, args, KEY_ID + "=" + ROW_ID, null) > 0;
	}
	
	protected boolean deleteAccessTime() {
		return xSyncDb.delete(DATABASE_TABLE, KEY_ID + "=" + ROW_ID, null) > 0;
	}
}
