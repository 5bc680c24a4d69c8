/*
 * Resolves public storage directories, normally through the platform's external storage. When that
 * storage is unmounted and reported removable, download, picture and DCIM requests go to fixed
 * folders under /mnt/internal, which are created on demand.
 */
package com.zentevio.mobile.library.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class ZentevioEnv {

	@TargetApi(9)
	public static boolean isExternalStorageRemovable(){
		if (Build.VERSION.SDK_INT >= 9) {
			return Environment.isExternalStorageRemovable();
		} else {
			// Removability can't be queried before API level 9, so storage counts as removable
			// there, which lets the internal fallback apply.
			return true;
		}
	}
	
	/**
	 * Falls back to fixed internal paths when external storage is neither mounted nor built in.
	 */
	public static File getExternalStoragePublicDirectory(String env){
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		boolean isExternal = !isExternalStorageRemovable();
		
		File f;
		if(!isMounted && !isExternal){
			// Names match ignoring case; any other name still goes to the platform path, even in
			// the fallback branch.
			if(StringUtils.equalsIgnoreCase(env, Environment.DIRECTORY_DOWNLOADS)){
				f = new File("/mnt/internal/download");
				f.mkdirs();
			}
			else if(StringUtils.equalsIgnoreCase(env, Environment.DIRECTORY_PICTURES)){
				f = new File("/mnt/internal/Picture");
				f.mkdirs();
			}
			else if(StringUtils.equalsIgnoreCase(env, Environment.DIRECTORY_DCIM)){
				f = new File("/mnt/internal/DCIM");
				f.mkdirs();
			}
			else
				f = Environment.getExternalStoragePublicDirectory(env);
		}
		else
			f = Environment.getExternalStoragePublicDirectory(env);
		
		return f;
	}
}
