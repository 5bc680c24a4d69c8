/*
 * Maps a file extension to an icon value and tells whether an extension names an image. Both
 * public methods trim and lowercase their input first. isImage checks a fixed array. getIcon
 * parses a JSON-style config string with Gson into a static list of ExtIcon entries on first use,
 * then scans the entries in order and returns the first icon whose extension list matches. The
 * parsed list is shared static state that is reused on every later call.
 */
package com.zentevio.mobile.gcd2.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.library.base.NotObscure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ImageUtil {
	/**
	 * Gson fills icon and ext from the config keys of the same names; one entry links one icon
	 * value to a group of extensions.
	 */
	private class ExtIcon implements NotObscure {
		int icon;
		String[] ext;
		
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
		public String[] getExt() {
			return ext;
		}
		public void setExt(String[] ext) {
			this.ext = ext;
		}	
	}
	
	private static List<ExtIcon> extIcon = null;
	
	private static String[] imgExts = new String[] {
			".png", ".jpg", ".bmp", ".gif", ".jpeg", ".tnf", ".icon"
	};
	
	/**
	 * getIcon scans these entries in array order, so if an extension ever appeared in two entries
	 * the earlier icon would win; as written each extension appears in just one entry.
	 */
	private static StringBuilder iconConfig = new StringBuilder("[").
			append("{'icon' : 2130837612,'ext' : ['.xls', '.xlsx']}, ").
			append("{'icon' : 2130837584,'ext' : ['.png', '.jpg', '.bmp', '.gif', '.jpeg', '.tnf', '.icon']}, ").
			append("{'icon' : 2130837601,'ext' : ['.mp3']},").
			append("{'icon' : 2130837611,'ext' : ['.mpeg', '.mpg', '.gp3', '.swf', '.flv', '.rm', '.rmvb', '.wma', '.wmv', '.asf'" +
					"]},").
			append("{'icon' : 2130837607,'ext' : ['.ppt', '.pptx']},").
			append("{'icon' : 2130837608,'ext' : ['.rar', '.zip', '.jar', '.war']},").
			append("{'icon' : 2130837603,'ext' : ['.ini', '.html', '.xml', '.htm', '.js', '.properties', '.c', '.cpp', '.java', '.log']},").
			append("{'icon' : 2130837604,'ext' : ['.doc', '.doct', '.docx']},").
			append("{'icon' : 2130837606,'ext' : ['.pdf']},").
			append("{'icon' : 2130837582,'ext' : ['.gdoc']},").
			append("{'icon' : 2130837609,'ext' : ['.txt']},").
			append("{'icon' : 2130837605,'ext' : ['.grid']},").
			append("{'icon' : 2130837602,'ext' : ['.csv']},").
			append("{'icon' : 2130837610,'ext' : ['.vcf']}]");
	
	/**
	 * 根据文件的扩展名来判断该文件是否是图片。
	 */
	public static boolean isImage(String ext) {
		boolean isImg = false;
		// Null or blank input returns false without scanning the array.
		if (ext == null || "".equals(ext.trim())) {
			return isImg;
		}
		
		// Lowercasing lets ".PNG" match ".png". The leading dot is part of the match, so "png"
		// returns false.
		ext = ext.trim().toLowerCase();
		
		for (String _ext : imgExts) {
			if (ext.equals(_ext)) {
				isImg = true;
				break;
			}
		}
		
		return isImg;
	}
	
	public static int getIcon(String ext) {
		// Returned for null, blank or unmatched extensions.
		int result = R.drawable.ext_default;
		if (ext == null || "".equals(ext.trim())) {
			return result;
		}
		
		ext = ext.toLowerCase().trim();
		
		// "folder" and "album" are handled before the config is touched, so they never trigger
		// parsing; "Folder " trims and lowercases to "folder".
		if ("folder".equals(ext) || "album".equals(ext)) {
			return R.drawable.ico_folder;
		}
		
		try {
			// Parsed only once and cached in the static field. If parsing throws, only a log line
			// is written and extIcon stays null.
			if (extIcon == null) {
				extIcon = new Gson().fromJson(iconConfig.toString(), new TypeToken<List<ExtIcon>>(){}.getType());
			}
		} catch (Exception e) {
			Log.e("ImageUtil", "parse json error");
		}
		
		for (ExtIcon ei : extIcon) {
			String[] exts = ei.getExt();
			for (String e : exts) {
				if (ext.equals(e)) {
					result = ei.getIcon();
					return result;
				}
			}
		}
		return result;
	}
	
}
