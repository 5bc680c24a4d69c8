/*
 * Covers two viewer paths. In the first, a PNG written into the camera folder goes through the
 * upload dialog and the album browser into the disk. It then opens in the picture viewer and is
 * saved to the Pictures directory, where its bytes are compared. In the second, a process message
 * names FileDownloadActivity with a file JSON, and pressing download and then open must give the
 * same text. clickRow and rowOf find list rows by the text of a title view, because the album
 * lists fill after a delay.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewers: a photo picked in the album uploads to the disk, opens in the image viewer and saves back to the
 * pictures; the download page, as other parts open it for a file, downloads and opens the file.
 */
public class DiskViewersTest extends DiskTestSupport {
	/**
	 * The bytes are decoded once and used both as the file written to the camera folder and as the
	 * content the saved copy must equal.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** Clicks the row of the list whose title view shows the text. */
	static void clickRow(ListView list, int titleId, String text) {
		// The position is kept in a one-element array because the lambda cannot assign a local;
		// the wait both finds it and stores it.
		final int[] at = { -1 };
		waitUntil("the row " + text, () -> (at[0] = rowOf(list, titleId, text)) >= 0);
		// performItemClick runs the list's item-click listener with the position passed as both
		// position and id, which clicking the row view alone would not do.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
	}

	/** The position of the list's row whose title view shows the text, -1 while there is none. */
	static int rowOf(ListView list, int titleId, String text) {
		// Each row is built fresh from the adapter; a list with no adapter or no matching title
		// gives -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aPhotoFromTheAlbumUploadsOpensInTheViewerAndSavesToPictures() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		java.io.File camera = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		java.nio.file.Files.write(new java.io.File(camera, "beach.png").toPath(), PNG);
		GcdFileListFrag mine = openDisk(main);
		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentSearchBarUpload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gcd2BtnUploadPic).performClick();
		AlbumBrowserLocalActivity album = launch(nextStarted(AlbumBrowserLocalActivity.class));
		clickRow((ListView) album.findViewById(R.id.listView), R.id.commonItemTitle, "Camera");
		// The album swaps to its photo list with an upload button, and both views must exist
		// before a photo is picked.
		waitUntil("the album's photos", () -> album.findViewById(R.id.commonListView) != null
				&& album.findViewById(R.id.gcdLocUpload) != null);
		clickRow((ListView) album.findViewById(R.id.commonListView), R.id.commonItemTitle, "beach.png");
		// The success listener is added before upload is pressed, so the event is not missed.
		List<JSONObject> done = UploadQueueTest.uploads(main);
		album.findViewById(R.id.gcdLocUpload).performClick();
		waitUntil("the photo's upload", () -> UploadQueueTest.has(done, "beach.png"));

		// The list is reloaded because the photo reached the server after the list was loaded.
		mine.reloadData();
		waitUntil("the photo in my files", () -> names(mine).contains("beach.png"));
		DiskRecordsTest.row(mine, "beach.png").performClick();
		PicDownloadLocalActivity viewer = launch(nextStarted(PicDownloadLocalActivity.class));
		// A drawable on the pager's image view shows that the picture has loaded, not merely that
		// the view exists.
		waitUntil("the photo shown", () -> viewer.findViewById(R.id.commonPdViewPager).findViewById(R.id.imageViewer) != null
				&& ((ImageView) viewer.findViewById(R.id.commonPdViewPager).findViewById(R.id.imageViewer)).getDrawable() != null);
		viewer.findViewById(R.id.commonPdViewPager).findViewById(R.id.btn_save_to_album).performClick();
		// String.valueOf turns a null toast text into "null", so startsWith does not throw before
		// any toast has appeared.
		waitUntil("the saved photo", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已存储到目录"));
		java.io.File saved = new java.io.File(ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
		assertArrayEquals(PNG, java.nio.file.Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void theDownloadPageDownloadsAFileAndOpensIt() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		// A size of 19 equals the length of "Remember the milk.\n" (18 characters plus the
		// newline), which the download wait below relies on.
		JSONObject file = new JSONObject().put("name", "notes.txt").put("size", 19)
				.put("url", GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + 5004);
		main.gapiSendMsgToProc(new IGcontext.ProcParam(FileDownloadActivity.class.getName(), null,
				new JSONObject().put("file", file), null, null));
		FileDownloadActivity page = launch(nextStarted(FileDownloadActivity.class));
		page.findViewById(R.id.commonDlBtn).performClick();
		java.io.File downloaded = new java.io.File(
				ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
		// The wait ends once the file in Downloads has reached all 19 bytes.
		waitUntil("the download", () -> downloaded.length() == 19);
		assertEquals("Remember the milk.\n", new String(java.nio.file.Files.readAllBytes(downloaded.toPath()), "UTF-8"));

		page.findViewById(R.id.commonOpenBtn).performClick();
		// Opening the downloaded file must then show the same text.
		assertEquals("Remember the milk.\n", viewedText());
	}
}
