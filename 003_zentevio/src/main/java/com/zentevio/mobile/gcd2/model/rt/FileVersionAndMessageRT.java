/*
 * Holder for a Long count, a list of FileVersion entries and a list of raw JsonObject records.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.domain.FileVersion;
import com.zentevio.mobile.util.JSONObjectAble;
import com.google.gson.JsonObject;

import java.util.List;

public class FileVersionAndMessageRT extends JSONObjectAble {
    
	public Long count;
    /**
     * No code in this class changes it, so getFileVersionAuth returns 1 unless the field is filled
     * in from outside the class.
     */
    private int fileVersionAuth= 1;
    
    public List<FileVersion> fileVersions=null;
    public List<JsonObject> fileRecords=null;
    
	public FileVersionAndMessageRT() {
	}

    public Long getCount() {
        return count;
    }

    public int getFileVersionAuth(){
        return this.fileVersionAuth;
    }
}
