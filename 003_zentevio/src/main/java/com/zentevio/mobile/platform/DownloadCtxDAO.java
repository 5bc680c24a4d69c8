/*
 * Persists download records, keyed by URL, in the DownloadCtx table of a SQLite database named
 * workbench. initInstance must run once with a Context before getInstance returns a usable object;
 * until then getInstance returns null. insert writes a record, queryByUrl reads one back through
 * DownloadCtx.fromCursor, and delByUrl removes one. All three use the single DatabaseHelper
 * created with the instance.
 */
package com.zentevio.mobile.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class DownloadCtxDAO {

    private String getLogTag() {
        return "DownloadCtxDAO";
    }

    /**
     * Process-wide singleton; only initInstance sets it.
     */
    private static DownloadCtxDAO fileDownloadDAO = null;
    private DatabaseHelper dbHelper = null;
    /**
     * Columns that queryByUrl reads, in the order they appear in the cursor handed to
     * DownloadCtx.fromCursor.
     */
    private static String[] projectionIn = new String[] { "url", "downloadId", "state",
            "localDir", "name",
            "tmpName", "size", "finalName", };

    private DownloadCtxDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Later calls are ignored, so the first Context passed stays in use for the life of the
     * process.
     */
    public static synchronized void initInstance(Context context) {
        if (fileDownloadDAO == null) {
            fileDownloadDAO = new DownloadCtxDAO(context);
        }
    }

    public static synchronized DownloadCtxDAO getInstance() {
        return fileDownloadDAO;
    }

    /**
     * Because url is the primary key, inserting a second record with an existing URL fails inside
     * SQLiteDatabase.insert. That call returns -1 instead of throwing, so the stored row is left
     * unchanged.
     */
    public void insert(DownloadCtx d) {
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", d.url);
        values.put("downloadId", d.downloadId);
        values.put("state", d.getState());
        values.put("localDir", d.localDir);
        values.put("name", d.name);
        values.put("tmpName", d.tmpName);
        values.put("size", d.size);
        values.put("finalName", d.finalName);
        wdb.insert("DownloadCtx", null, values);
        wdb.close();
    }
    
    /**
     * Returns the row for the exact URL, or null when no row matches or any exception occurs. At
     * most one row can match, since url is the primary key.
     */
    public DownloadCtx queryByUrl(String url) {
        SQLiteDatabase rdb = null;
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("DownloadCtx");
            rdb = dbHelper.getReadableDatabase();
            String[] selArgs = new String[] { url };
            c = qb.query(rdb, projectionIn, "url=? ", selArgs, null, null, null);
            if (c.moveToNext()) {
                return DownloadCtx.fromCursor(c);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(getLogTag(), e.getMessage(), e);
            return null;
        } finally {
            // Close failures are swallowed so they cannot replace the value already returned.
            try {
                rdb.close();
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public void delByUrl(String url) {
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        wdb.delete("DownloadCtx", "url=? ", new String[] { url });
    }

    /**
     * Opens schema version 2: onCreate runs on a fresh database, and onUpgrade runs when a lower
     * stored version is found.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // 创建workbench数据库
            super(context, "workbench", null, 2);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE DownloadCtx ("
                    + "url TEXT PRIMARY KEY,"
                    + "downloadId TEXT,"
                    + "state INTEGER,"
                    + "localDir TEXT,"
                    + "name TEXT,"
                    + "tmpName TEXT,"
                    + "size INTEGER,"
                    + "finalName TEXT"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // An upgrade discards every stored download record instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS DownloadCtx");
            onCreate(db);
        }
    }

}
