/*
 * Opens or creates the attendance SQLite database at schema version 2, holding one simple_sheet
 * table. A fresh install gets the full table from onCreate, including both status description
 * columns. An upgrade from any older version only adds those two columns, expecting the rest of
 * the table to exist already.
 */
package com.zentevio.mobile.attendance.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SimpleSheetDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "attendance.db";
	private static final int DATABASE_VERSION = 2;


	public SimpleSheetDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column is the key that the manager's INSERT OR REPLACE matches on. Status flag
		// columns may hold NULL, which the manager reads back as null.
		String sql = "CREATE TABLE IF NOT EXISTS simple_sheet"
				+ "(id long PRIMARY KEY,staff_id long,staff_name varchar, sign_date VARCHAR,"
				+ "sign_in_time varchar,sign_in_confirm integer,sign_in_status_confirm integer,"
				+ "sign_in_status_desc varchar,sign_in_status_ext_confirm integer,"
				+ "sign_out_time varchar,sign_out_confirm integer,sign_out_status_confirm integer,"
				+ "sign_out_status_desc varchar,sign_out_status_ext_confirm integer,"
				+ "over_time integer,seg_sign_in_time varchar,seg_sign_in_before_limit integer,"
				+ "seg_sign_out_atfer_limit integer,seg_sign_out_time varchar)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "ALTER TABLE simple_sheet ADD COLUMN sign_in_status_desc varchar";
		db.execSQL(sql);
		sql = "ALTER TABLE simple_sheet ADD COLUMN sign_out_status_desc varchar";
		db.execSQL(sql);
	}
}
