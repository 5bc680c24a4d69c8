/*
 * Describes one download and its row in the DownloadCtx table, keyed by url. fromCursor rebuilds
 * an instance from a row using the column-name constants, and toJSONObject exports the fields. The
 * state holds one of the four STATE_ values and is read and written under the object's lock, so
 * threads see a consistent value.
 */
package com.zentevio.mobile.platform;

import android.database.Cursor;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCtx{
    public static final int STATE_DOWNLOADING=0;
    public static final int STATE_SUC=1;
    public static final int STATE_FAIL=2;
    public static final int STATE_CANCEL=3;
    
    public static final String ID_COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_STATE = "state";
    public static final String TABLE_NAME = "DownloadCtx";
    public static final String COLUMN_NAME_LOCALDIR="localDir";
    public static final String COLUMN_NAME_NAME="name";
    public static final String COLUMN_NAME_TMPNAME="tmpName";
    public static final String COLUMN_NAME_DOWNLOADID="downloadId";
    public static final String COLUMN_NAME_SIZE="size";
    public static final String COLUMN_NAME_FINALNAME="finalName";
    
    /**
     * Holds one of STATE_DOWNLOADING, STATE_SUC, STATE_FAIL or STATE_CANCEL; setState does not
     * check the range.
     */
    private int state;
    
    public String url; //globalkey
    public String downloadId;
    public String tmpName;
    public String finalName;
    public String localDir;
    public String name;
    public long downloaded;
    public long size;
    /**
     * Lives only in memory; neither fromCursor nor toJSONObject touches it.
     */
    public HttpGet httpGet; //need not persistenced
    public synchronized int getState() {
        return state;
    }
    public synchronized void setState(int state) {
        this.state = state;
    }
    /**
     * Exports every field except localDir and httpGet, and returns null if any put fails.
     */
    public JSONObject toJSONObject(){
        JSONObject ret=new JSONObject();
        try {
            ret.put(COLUMN_NAME_DOWNLOADID, downloadId);
            // Reads the field directly rather than through the synchronized getState.
            ret.put(COLUMN_NAME_STATE, state);
            ret.put(ID_COLUMN_NAME_URL, url);
            ret.put(COLUMN_NAME_NAME, name);
            ret.put(COLUMN_NAME_TMPNAME, tmpName);
            ret.put("downloaded", downloaded);
            ret.put(COLUMN_NAME_SIZE, size);
            ret.put(COLUMN_NAME_FINALNAME, finalName);
        } catch (JSONException e) {
            Log.e("", e.getMessage(), e);
            ret=null;
        }
        return ret;
    }
    /**
     * Expects the cursor to be positioned on a row that contains all the listed columns.
     * downloaded is not read and stays 0, and httpGet stays null.
     */
    public static DownloadCtx fromCursor(Cursor c){
        DownloadCtx ret=null;
        ret=new DownloadCtx();
        ret.url=c.getString(c.getColumnIndex(ID_COLUMN_NAME_URL));
        ret.downloadId=c.getString(c.getColumnIndex(COLUMN_NAME_DOWNLOADID));
        ret.state=c.getInt(c.getColumnIndex(COLUMN_NAME_STATE));
        ret.localDir=c.getString(c.getColumnIndex(COLUMN_NAME_LOCALDIR));
        ret.name=c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
        ret.tmpName=c.getString(c.getColumnIndex(COLUMN_NAME_TMPNAME));
        ret.size=c.getLong(c.getColumnIndex(COLUMN_NAME_SIZE));
        ret.finalName=c.getString(c.getColumnIndex(COLUMN_NAME_FINALNAME));
        return ret;
    }
    
}
