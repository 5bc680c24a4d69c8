/*
 * Provides Cursor helpers that return null, rather than a default value, when the named column
 * holds SQL NULL in the current row.
 */
package com.zentevio.mobile.platform;

import android.database.Cursor;

public class DbUtils {
    public static Long getLongNullable(Cursor c,String columnName){
        Long ret=null;
        int column=c.getColumnIndex(columnName);
        // Checking isNull first keeps a NULL cell distinct from a stored 0.
        if(!c.isNull(column))ret=c.getLong(column);
        return ret;
    }
    public static String getStringNullable(Cursor c,String columnName){
        String ret=null;
        int column=c.getColumnIndex(columnName);
        if(!c.isNull(column))ret=c.getString(column);
        return ret;
    }
}
