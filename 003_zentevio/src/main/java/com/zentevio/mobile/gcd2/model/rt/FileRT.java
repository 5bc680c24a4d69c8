/*
 * Holder for one File and a list of Files, set through the constructor and read back through the
 * getters.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class FileRT extends JSONObjectAble {
	public List<File> files=null;
	public File file=null;
	/**
	 * A null argument leaves its field at null, so either argument may be left out.
	 */
	public FileRT(File file,List<File> files) {
        if(file!=null){
            this.file=file;
        }
        if(files!=null){
            this.files=files;
        }
	}

	public List<File> getFiles() {
		return files;
	}

    public File getFile() {
        return file;
    }
	
	
}
