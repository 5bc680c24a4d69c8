/*
 * Persists string values in a SQLite table keyed by the pair of scheme and key, through one
 * process-wide DAO. initInstance must run with a Context before getInstance returns anything but
 * null, and later calls keep the first instance. Each operation opens a database from the nested
 * helper and closes it when done. KeyValue carries one row and is rebuilt from a cursor by column
 * name.
 */
package com.zentevio.mobile.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class KeyValuePersistDAO {
    private static KeyValuePersistDAO keyValuePersistDAO = null;
    private static String[] projectionIn = new String[] { KeyValue.ID_COLUMN_SCHEME, KeyValue.ID_COLUMN_KEY, KeyValue.COLUMN_VALUE };
	private DatabaseHelper dbHelper = null;

	private String getLogTag() {
		return "DownloadCtxDAO";
	}

	private KeyValuePersistDAO(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public synchronized static void initInstance(Context context) {
		if (keyValuePersistDAO == null) {
			keyValuePersistDAO = new KeyValuePersistDAO(context);
		}
	}

	public synchronized static KeyValuePersistDAO getInstance() {
		return keyValuePersistDAO;
	}
	
	// Writes one row. A second row with the same scheme and key is not written.
	public void insert(KeyValue keyValue) {
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KeyValue.ID_COLUMN_SCHEME, keyValue.getScheme());
        values.put(KeyValue.ID_COLUMN_KEY, keyValue.getKey());
        values.put(KeyValue.COLUMN_VALUE, keyValue.getValue());
        // SQLiteDatabase.insert reports a primary-key conflict by returning -1 instead of
        // throwing, and the stored row keeps its old value.
        wdb.insert(KeyValue.TABLE_NAME, null, values);

        wdb.close();
    }

	public KeyValue queryByKey(String scheme, String key) {
		SQLiteDatabase rdb = null;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(KeyValue.TABLE_NAME);
			rdb = dbHelper.getReadableDatabase();
			c = qb.query(rdb, projectionIn, KeyValue.ID_COLUMN_SCHEME + "=? and " + KeyValue.ID_COLUMN_KEY + "=?", new String[] { scheme, key }, null, null, null);
			// The composite primary key allows at most one matching row, so only the first is
			// read.
			if (c.moveToNext()) {
				return KeyValue.fromCursor(c);
			}
			
			return null;
		} catch (Exception e) {
			Log.e(getLogTag(), e.getMessage(), e);
		} finally {
			// Close errors are swallowed, including a null database or cursor when the query never
			// ran, so they cannot replace the return value.
			try {
				rdb.close();
				c.close();
			} catch (Exception e) {
			}
		}

		return null;
	}
	
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Raising the version number makes the framework call onUpgrade on an existing
            // database.
            super(context, "gleasycommon", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + KeyValue.TABLE_NAME + " ("
                +KeyValue.ID_COLUMN_SCHEME+" TEXT,"
                +KeyValue.ID_COLUMN_KEY+" TEXT,"
                +KeyValue.COLUMN_VALUE+" TEXT,"
                +"PRIMARY KEY("+KeyValue.ID_COLUMN_SCHEME+","+KeyValue.ID_COLUMN_KEY+")"
                + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Every version change drops the table and recreates it empty, so stored values do not
            // survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + KeyValue.TABLE_NAME);
            onCreate(db);
        }
    }
    
	public static class KeyValue {
		public static final String TABLE_NAME = "KeyValue";
		public static final String ID_COLUMN_SCHEME = "scheme";
		public static final String ID_COLUMN_KEY = "key";
		public static final String COLUMN_VALUE = "value";
		private String scheme;
		private String key;
		private String value;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getScheme() {
			return scheme;
		}
		public void setScheme(String scheme) {
			this.scheme = scheme;
		}
		public KeyValue(String scheme, String key, String value) {
			super();
			this.scheme = scheme;
			this.key = key;
			this.value = value;
		}
		
		public static KeyValue fromCursor(Cursor c){
			// Columns are found by name, so the order of projectionIn does not matter.
			return new KeyValue(c.getString(c.getColumnIndex(ID_COLUMN_SCHEME)), c.getString(c.getColumnIndex(ID_COLUMN_KEY)), c.getString(c.getColumnIndex(COLUMN_VALUE)));
		}
	}
}
