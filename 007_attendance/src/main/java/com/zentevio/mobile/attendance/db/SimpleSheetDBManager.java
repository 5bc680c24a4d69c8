/*
 * Stores and reads SimpleSheet attendance rows in the simple_sheet table. The constructor opens
 * one writable connection that every method reuses until closeDB, so closeDB must be the last
 * call. Writes upsert a list in a single transaction, update one field, or delete a range of ids.
 * Reads build whole rows with dbrowToSheet, which keeps nullable status columns null instead of
 * turning them into numbers.
 */
package com.zentevio.mobile.attendance.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;

import java.util.ArrayList;
import java.util.List;

public class SimpleSheetDBManager {

	private static final String TABLE_NAME = "simple_sheet";
	private SimpleSheetDBHelper helper;
	private SQLiteDatabase db;

	public SimpleSheetDBManager(Context ctx) {
		helper = new SimpleSheetDBHelper(ctx);
		db = helper.getWritableDatabase();
	}


	/**
	 * Upserts each sheet by id inside one transaction, so either all rows commit or, if an
	 * exception escapes, endTransaction in finally rolls all of them back. The argument array must
	 * follow the column list order exactly.
	 */
	public void add(List<SimpleSheet> sheetList) {
		db.beginTransaction();
		try {
			for (SimpleSheet sheet : sheetList) {
				db.execSQL(
						"INSERT OR REPLACE INTO "	+ TABLE_NAME + " (id, staff_id, staff_name, sign_date, sign_in_time, sign_in_confirm, "
						+ "sign_in_status_confirm, sign_in_status_desc, sign_in_status_ext_confirm, sign_out_time, sign_out_confirm, "
						+ "sign_out_status_confirm, sign_out_status_desc, sign_out_status_ext_confirm, over_time, seg_sign_in_time, "
						+ "seg_sign_in_before_limit, seg_sign_out_atfer_limit, seg_sign_out_time) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {sheet.getId(), sheet.getStaffId(), sheet.getStaffName(), 
						sheet.getSignDate(), sheet.getSignInTime(), sheet.getSignInConfirm(), 
						sheet.getSignInStatusConfirm(), sheet.getSignInStatusDesc(), sheet.getSignInStatusExtConfirm(), 
						sheet.getSignOutTime(), sheet.getSignOutConfirm(), sheet.getSignOutStatusConfirm(), 
						sheet.getSignOutStatusDesc(), sheet.getSignOutStatusExtConfirm(), sheet.getOvertime(), 
						sheet.getSegSignInTime(), sheet.getSegSignInBeforeLimit(), 
						sheet.getSegSignOutAfterLimit(), sheet.getSegSignOutTime()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	
	/**
	 * Changes only sign_in_time of the row with the sheet's id; if no row matches, nothing
	 * changes.
	 */
	public void updateSignInTime(SimpleSheet sheet) {
		ContentValues cv = new ContentValues();
		cv.put("sign_in_time", sheet.getSignInTime());
		db.update(TABLE_NAME, cv, "id = ?",new String[] { String.valueOf(sheet.getId()) });
	}
	
	/**
	 * Removes the given sheet's row and every row with a smaller id; a sheet with id 500 removes
	 * every row whose id is 500 or less.
	 */
	public void deleteOldSheets(SimpleSheet sheet) {
		db.delete(TABLE_NAME, "id <= ?", new String[] { String.valueOf(sheet.getId()) });
	}
	
	
	public List<SimpleSheet> query() {
		ArrayList<SimpleSheet> sheetList = new ArrayList<SimpleSheet>();
		Cursor c = db.rawQuery("SELECT * FROM simple_sheet", null);
		while (c.moveToNext()) {
			sheetList.add(dbrowToSheet(c));
		}
		c.close();
		return sheetList;
	}
	
	/**
	 * Binds dates[0] as an exclusive upper bound and dates[1] as an inclusive lower bound.
	 * sign_date is text, so the comparison is by string order, which follows date order only when
	 * the stored strings share one sortable format.
	 */
	public List<SimpleSheet> queryLatestSixMonth() {
		String[] dates = CommonFunc.getBeginEndDates();
		List<SimpleSheet> sheetList = new ArrayList<SimpleSheet>();
		String[] args = {dates[0], dates[1]};
		Cursor c = db.rawQuery("SELECT * FROM simple_sheet where sign_date <? and sign_date>=?", args);
		while (c.moveToNext()) {
			sheetList.add(dbrowToSheet(c));
		}
		c.close();
		return sheetList;
	}
	/**
	 * Returns the row with the greatest sign_date in text order, or null when the table is empty.
	 * When several rows share that date, the query does not fix which one is returned.
	 */
	public SimpleSheet queryLatestRow(){
		SimpleSheet sheet = null;
		Cursor c = db.rawQuery("SELECT * FROM simple_sheet order by sign_date desc limit 1", null);
		if(c.getCount()!=0) {
			c.moveToFirst();
			sheet = dbrowToSheet(c);
		}
		c.close();
		return sheet;
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter.
	 */
	private SimpleSheet dbrowToSheet(Cursor c) {
		SimpleSheet sheet = new SimpleSheet();
		sheet.setId(c.getLong(c.getColumnIndex("id")));
		// staff_id is read as a string so that a NULL column leaves the staff id unset instead of
		// parsing it.
		String sId = c.getString(c.getColumnIndex("staff_id"));
		if(sId!=null) sheet.setStaffId(Long.valueOf(sId));
		sheet.setStaffName(c.getString(c.getColumnIndex("staff_name")));
		sheet.setSignDate(c.getString(c.getColumnIndex("sign_date")));
		sheet.setSignInTime(c.getString(c.getColumnIndex("sign_in_time")));
		sheet.setSignInConfirm(c.getInt(c.getColumnIndex("sign_in_confirm")));
		// Nullable status flags go through getString: NULL keeps the field null, and any other
		// value is parsed as an integer.
		Integer signInStatusConfirm = null;
		String signInStatusConfirmStr = c.getString(c.getColumnIndex("sign_in_status_confirm"));
		if(signInStatusConfirmStr!=null) signInStatusConfirm = Integer.valueOf(signInStatusConfirmStr);
		sheet.setSignInStatusConfirm(signInStatusConfirm);
		sheet.setSignInStatusDesc(c.getString(c.getColumnIndex("sign_in_status_desc")));
		Integer signInStatusExtConfirm = null;		
		String signInStatusExtConfirmStr = c.getString(c.getColumnIndex("sign_in_status_ext_confirm"));
		if(signInStatusExtConfirmStr!=null) signInStatusExtConfirm = Integer.valueOf(signInStatusExtConfirmStr);
		sheet.setSignInStatusExtConfirm(signInStatusExtConfirm);
		sheet.setSignOutTime(c.getString(c.getColumnIndex("sign_out_time")));
		sheet.setSignOutConfirm(c.getInt(c.getColumnIndex("sign_out_confirm")));
		Integer signOutStatusConfirm = null;		
		String signOutStatusConfirmStr = c.getString(c.getColumnIndex("sign_out_status_confirm"));
		if(signOutStatusConfirmStr!=null) signOutStatusConfirm = Integer.valueOf(signOutStatusConfirmStr);
		sheet.setSignOutStatusConfirm(signOutStatusConfirm);
		sheet.setSignOutStatusDesc(c.getString(c.getColumnIndex("sign_out_status_desc")));
		Integer signOutStatusExtConfirm = null;		
		String signOutStatusExtConfirmStr = c.getString(c.getColumnIndex("sign_out_status_ext_confirm"));
		if(signOutStatusExtConfirmStr!=null) signOutStatusExtConfirm = Integer.valueOf(signOutStatusExtConfirmStr);
		sheet.setSignOutStatusExtConfirm(signOutStatusExtConfirm);
		// These plain integer columns use getInt directly, so they are not kept apart from NULL
		// the way the status flags are.
		sheet.setOvertime(c.getInt(c.getColumnIndex("over_time")));
		sheet.setSegSignInTime(c.getString(c.getColumnIndex("seg_sign_in_time")));
		sheet.setSegSignInBeforeLimit(c.getInt(c.getColumnIndex("seg_sign_in_before_limit")));
		sheet.setSegSignOutTime(c.getString(c.getColumnIndex("seg_sign_out_time")));
		// the table column is created as "seg_sign_out_atfer_limit"
		sheet.setSegSignOutAfterLimit(c.getInt(c.getColumnIndex("seg_sign_out_atfer_limit")));
		return sheet;
	}

	/**
	 * Closes the shared connection; this manager cannot run queries after this call.
	 */
	public void closeDB() {
		db.close();
	}
}
