package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zentevio.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local file helpers: extension (with its dot), MIME type, readable sizes, the phone's picture
 * folders and opening a file in another app.
 */
public class FileUtil {

	/** A folder of pictures on the phone's storage. */
	public static class Album {
		private final File dir;
		private final String thumbnailPath;

		Album(File dir, String thumbnailPath) {
			this.dir = dir;
			this.thumbnailPath = thumbnailPath;
		}

		public String getName() {
			return dir.getName();
		}

		public String getFullPath() {
			return dir.getAbsolutePath();
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}
	}

	public static String getExt(String fileName) {
		if (fileName == null) {
			return "";
		}
		int slash = fileName.lastIndexOf('/');
		int dot = fileName.lastIndexOf('.');
		return dot > slash ? fileName.substring(dot).toLowerCase() : "";
	}

	public static String getMIMEType(String fileName, String defaultType) {
		String ext = getExt(fileName);
		String type = ext.length() > 1 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1)) : null;
		return type == null ? defaultType : type;
	}

	public static String readablizeBytes(long bytes) {
		return Util.readablizeBytes(bytes);
	}

	public static List<Album> getAlbums() {
		List<Album> albums = new ArrayList<Album>();
		collectAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albums);
		collectAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albums);
		return albums;
	}

	private static void collectAlbums(File dir, List<Album> albums) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		String thumbnail = null;
		for (File child : children) {
			if (child.isDirectory()) {
				collectAlbums(child, albums);
			} else if (thumbnail == null && getMIMEType(child.getName(), "").startsWith("image")) {
				thumbnail = child.getAbsolutePath();
			}
		}
		if (thumbnail != null) {
			albums.add(new Album(dir, thumbnail));
		}
	}

	private static Intent openIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file.getName(), "*/*"));
		return intent;
	}

	public static boolean isCanbeOpen(Context context, String fileName) {
		return !context.getPackageManager()
				.queryIntentActivities(openIntent(new File(fileName)), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void openFile(File file, Context context) {
		context.startActivity(openIntent(file));
	}
}
