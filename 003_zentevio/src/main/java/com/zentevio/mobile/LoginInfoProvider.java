/*
 * Content provider that lets other components read the current login session. Every query returns
 * the same kind of one-row, one-column cursor. Its only value, column "longInfo", is JSON built
 * when getString is called, from the logged-in user's info and the GSESSIONID and loginTicket
 * cookies for the app domain. Insert, update and delete change nothing and return null or 0.
 */
package com.zentevio.mobile;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.HttpClient;

import org.apache.http.cookie.Cookie;

public class LoginInfoProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The uri, projection, selection, arguments and sort order are all ignored, and each call
	 * returns a new cursor positioned before its only row.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// single-row, single-column cursor holding the login info as JSON
		return new Cursor() {
			// A cur of -1 means before the first row and 0 means on the single row. No method here
			// sets cur to any other value.
			private int cur = -1;
			private int count = 1;
			private boolean close;
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
			@Override
			public void unregisterContentObserver(ContentObserver observer) {
			}
			@Override
			public void setNotificationUri(ContentResolver cr, Uri uri) {
			}
			@Override
			public Bundle respond(Bundle extras) {
				return Bundle.EMPTY;
			}
			@Override
			public void setExtras(Bundle extras) {
			}
			@Override
			public boolean requery() {
				return true;
			}
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}
			@Override
			public void registerContentObserver(ContentObserver observer) {
			}
			// This succeeds only when cur is 1. Because every move sets cur to 0, it returns false
			// and leaves the position as it was.
			@Override
			public boolean moveToPrevious() {
				if (cur - 1 == 0) {
					cur = 0;
					return true;
				}
				return false;
			}
			@Override
			public boolean moveToPosition(int position) {
				if (position == 0) {
					cur = 0;
					return true;
				}
				return false;
			}
			// From -1 this moves to 0 and returns true. From 0 it returns false and stays put, so
			// a while(moveToNext()) loop reads the row once and then ends.
			@Override
			public boolean moveToNext() {
				if (cur + 1 == 0) {
					cur = 0;
					return true;
				}
				return false;
			}
			@Override
			public boolean moveToLast() {
				cur = 0;
				return true;
			}
			@Override
			public boolean moveToFirst() {
				cur = 0;
				return true;
			}
			// The target must be row 0: from -1, move(1) succeeds. Any other sum fails and leaves
			// cur unchanged.
			@Override
			public boolean move(int offset) {
				if (cur + offset == 0) {
					cur = 0;
					return true;
				}
				return false;
			}
			// Every column except 0 reads as null, and column 0 also reads as null when nobody is
			// logged in, although getString still returns JSON of an empty LoginInfo in that case.
			@Override
			public boolean isNull(int columnIndex) {
				return columnIndex != 0 || LoginManager.getInstance().getLoginCtx() == null;
			}
			@Override
			public boolean isLast() {
				return cur == count-1;
			}

			// This uses the same test as isLast, so with one row both are true at position 0.
			@Override
			public boolean isFirst() {
				return cur == count-1;
			}
			@Override
			public boolean isClosed() {
				return close;
			}
			@Override
			public boolean isBeforeFirst() {
				return cur < 0;
			}
			@Override
			public boolean isAfterLast() {
				return cur >=count;
			}
			@Override
			public boolean getWantsAllOnMoveCalls() {
				return false;
			}
			@Override
			public int getType(int columnIndex) {
				return FIELD_TYPE_STRING;
			}
			// The value is rebuilt on every call and is never cached. Cookies are looked up with
			// the domain prefixed by a dot: for domain D the search is for ".D". A missing cookie
			// leaves its field null. Any column other than 0 returns null.
			@Override
			public String getString(int columnIndex) {
				String re = null;
				if(columnIndex == 0) {
					LoginInfo loginInfo  = new LoginInfo();	
					LoginManager.LoginCtx loginCtx = LoginManager.getInstance().getLoginCtx();
					if(loginCtx != null) {
						HttpClient hc = HcFactory.getGlobalHc();
						Cookie sessionCookie = hc.findCookie(hc.getCookies(), "GSESSIONID", "." + BaseApplication.getDomain());
						Cookie loginTicketCookie = hc.findCookie(hc.getCookies(), "loginTicket", "." + BaseApplication.getDomain());
						loginInfo.userInfo = loginCtx.getUserInfo();
						if(sessionCookie != null) {
							loginInfo.GSESSIONID = sessionCookie.getValue();
						}
						if(loginTicketCookie != null) {
							loginInfo.loginTicket = loginTicketCookie.getValue();	
						}
					}
					re = MobileJsonUtil.getGson().toJson(loginInfo );
				}
				return re;
			}
			// Every numeric getter returns 0 whatever the column, and getType reports a string for
			// every column.
			@Override
			public short getShort(int columnIndex) {
				return 0;
			}
			@Override
			public int getPosition() {
				return cur;
			}
			@Override
			public Uri getNotificationUri() {
				return null;
			}
			@Override
			public long getLong(int columnIndex) {
				return 0;
			}
			@Override
			public int getInt(int columnIndex) {
				return 0;
			}
			@Override
			public float getFloat(int columnIndex) {
				return 0;
			}
			@Override
			public Bundle getExtras() {
				return Bundle.EMPTY;
			}
			@Override
			public double getDouble(int columnIndex) {
				return 0;
			}
			@Override
			public int getCount() {
				return count;
			}
			// Column 0 is named "longInfo". getColumnIndexOrThrow throws for any other name, while
			// getColumnIndex returns -1.
			@Override
			public String[] getColumnNames() {
				return new String[]{"longInfo"};
			}
			@Override
			public String getColumnName(int columnIndex) {
				return columnIndex == 0 ? "longInfo" : null;
			}
			@Override
			public int getColumnIndexOrThrow(String columnName)
					throws IllegalArgumentException {
				if(!"longInfo".equals(columnName)) {
					throw new IllegalArgumentException("have not columnName " + columnName);
				}
				return 0;
			}
			@Override
			public int getColumnIndex(String columnName) {
				return "longInfo".equals(columnName) ? 0 : -1;
			}
			@Override
			public int getColumnCount() {
				return 1;
			}
			@Override
			public byte[] getBlob(int columnIndex) {
				return null;
			}
			@Override
			public void deactivate() {
			}
			@Override
			public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
			}
			// Closing only sets the flag: moves and getString keep working after close.
			@Override
			public void close() {
				close = true;
			}
		};
	}

	/**
	 * Serialized with the Gson instance from MobileJsonUtil. Under Gson's default naming the
	 * public field names become the JSON keys, so renaming a field changes what readers receive.
	 */
	static class LoginInfo extends JSONObjectAble {
		public UserInfo userInfo;
		public String GSESSIONID;
		public String loginTicket;
	} 

	/**
	 * No MIME type is reported for any uri.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
