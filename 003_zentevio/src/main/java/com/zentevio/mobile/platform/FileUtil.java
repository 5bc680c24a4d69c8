/*
 * Maps file names to lowercase dotted extensions and MIME types, picks a type icon, finds picture
 * folders on storage and hands files to other apps through an ACTION_VIEW intent. Extensions pass
 * through getExt or dotted and are then looked up in space-padded strings; getMIMEType feeds both
 * the album scan and the view intent. All state is static and constant, so the one shared instance
 * holds nothing of its own.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.zentevio.mobile.library.base.R;

import com.zentevio.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local file helpers: extension (with its dot), MIME type, readable sizes, the phone's picture
 * folders and opening a file in another app. Also serves the callers of the former
 * mobile.util.FileUtil (report, bpm) through getInstance(): the same helpers plus icon lookup.
 */
public class FileUtil {

	/**
	 * The shared instance for callers of the instance methods; it has no fields of its own.
	 */
	private static final FileUtil INSTANCE = new FileUtil();

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Trims ext and adds a dot when it is missing, so "png", " png " and ".png" all become ".png";
	 * null stays null and blank input stays empty, which callers reject by requiring a length
	 * above 1.
	 */
	private static String dotted(String ext) {
		if (ext == null) {
			return null;
		}
		ext = ext.trim();
		return ext.length() == 0 || ext.startsWith(".") ? ext : "." + ext;
	}

	/**
	 * Space-padded list: a lookup searches for the extension wrapped in spaces, so ".jp" cannot
	 * match inside ".jpg".
	 */
	private static final String IMAGE_EXTS = " .png .jpg .bmp .gif .jpeg .tnf .icon ";

	/** ext with or without its dot, any case. */
	public boolean isImage(String ext) {
		ext = dotted(ext);
		// A length above 1 rejects a lone dot. Example: "PNG" becomes ".PNG", then " .png " is
		// found, so the result is true.
		return ext != null && ext.length() > 1 && IMAGE_EXTS.contains(" " + ext.toLowerCase() + " ");
	}

	/**
	 * True only when the last extension is .grid, in any case, because getExt lowercases.
	 */
	public boolean isGrid(String fileName) {
		return ".grid".equals(getExt(fileName));
	}

	/** Shows the file-type icon for ext (with or without its dot). */
	public void loadThumbnailByExt(String ext, ImageView imageView) {
		imageView.setImageResource(getIcon(dotted(ext)));
	}

	/**
	 * Rows of space-padded extension lists, each with the drawable it maps to; rows are searched
	 * top to bottom and the first that holds the extension wins.
	 */
	private static final Object[][] ICONS = {
			{ " .xls .xlsx ", R.drawable.ext_xls }, { " .doc .doct .docx ", R.drawable.ext_doc },
			{ " .ppt .pptx ", R.drawable.ext_ppt }, { " .pdf ", R.drawable.ext_pdf }, { " .txt ", R.drawable.ext_txt },
			{ " .rar .zip .jar .war ", R.drawable.ext_rar }, { " .grid ", R.drawable.ext_grid }, { " .csv ", R.drawable.ext_csv },
			{ " .vcf ", R.drawable.ext_vcf }, { " .mp3 .wma .amr ", R.drawable.ext_audio },
			{ " .mpeg .mpg .gp3 .swf .flv .rm .rmvb .wmv .asf .mp4 ", R.drawable.ext_video } };

	/**
	 * Expects a dotted extension; null, a bare dot and any extension found in no row fall back to
	 * ext_default.
	 */
	private static int getIcon(String ext) {
		if (ext != null && ext.length() > 1) {
			for (Object[] icon : ICONS) {
				if (((String) icon[0]).contains(" " + ext.toLowerCase() + " ")) {
					return (Integer) icon[1];
				}
			}
		}
		return R.drawable.ext_default;
	}

	public void openLocalFile(File file, Context context) {
		openFile(file, context);
	}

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
		// A dot before the last slash belongs to a folder: in "a.b/c" the slash is at 3 and the
		// dot at 1, so there is no extension. "x/name." gives ".", which callers treat as none.
		return dot > slash ? fileName.substring(dot).toLowerCase() : "";
	}

	public static String getMIMEType(String fileName, String defaultType) {
		String ext = getExt(fileName);
		// MimeTypeMap wants the extension without its dot, hence substring(1); "photo.JPG" gives
		// "jpg", which maps to "image/jpeg". Unknown or missing extensions return defaultType.
		String type = ext.length() > 1 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1)) : null;
		return type == null ? defaultType : type;
	}

	public static String readablizeBytes(long bytes) {
		return Util.readablizeBytes(bytes);
	}

	/**
	 * Scans DCIM before Pictures, so DCIM albums come first.
	 */
	public static List<Album> getAlbums() {
		List<Album> albums = new ArrayList<Album>();
		collectAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albums);
		collectAlbums(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albums);
		return albums;
	}

	private static void collectAlbums(File dir, List<Album> albums) {
		// listFiles returns null when dir is not a readable folder, and that branch ends there.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		String thumbnail = null;
		// Subfolders are scanned as they are met, before this folder is added, so deeper albums
		// come before their parent. The thumbnail is the first image file in listing order, and
		// the platform does not fix that order.
		for (File child : children) {
			if (child.isDirectory()) {
				collectAlbums(child, albums);
			} else if (thumbnail == null && getMIMEType(child.getName(), "").startsWith("image")) {
				thumbnail = child.getAbsolutePath();
			}
		}
		// A folder is an album only if it directly holds at least one file whose name maps to an
		// image type; folders that hold only subfolders are left out.
		if (thumbnail != null) {
			albums.add(new Album(dir, thumbnail));
		}
	}

	private static Intent openIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file.getName(), "*/*"));
		return intent;
	}

	public static boolean isCanbeOpen(Context context, String fileName) {
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
		// startActivity needs for implicit intents, so a true result agrees with what openFile
		// would reach.
		return !context.getPackageManager()
				.queryIntentActivities(openIntent(new File(fileName)), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void openFile(File file, Context context) {
		// startActivity throws ActivityNotFoundException when no app takes the intent; isCanbeOpen
		// checks for that in advance.
		context.startActivity(openIntent(file));
	}
}
