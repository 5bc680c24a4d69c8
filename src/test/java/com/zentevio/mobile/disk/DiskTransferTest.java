/*
 * Exercises the transfer screen that the disk header's transfer button opens. Uploads and
 * downloads are queued by firing the gcd_transfer_upload and gcd_transfer_download global events
 * on the main activity. Their progress is followed through upload-success listeners or refresh
 * broadcasts before the screen is opened. The screen's sections are read with titles, and buttons
 * are pressed with bounds plus tap through the window's touch dispatch, so a button that is
 * covered or off screen would not receive the tap. The network is set first because on mobile data
 * ordinary uploads wait instead of going.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferSettingActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.service.DownloadService;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.util.HcFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The transfer screen lists finished uploads; its settings switch on album backup, which uploads the camera's photos. */
public class DiskTransferTest extends DiskTestSupport {

	/** The titles of the rows in one section of the transfer screen. */
	static List<String> titles(GcdTransferActivity transfer, int section) {
		// A row without a title view adds a null entry, so positions stay aligned with the
		// section's children; a missing section gives an empty list.
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) transfer.findViewById(section);
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.gcd2TransferListItemTitle);
			out.add(t == null ? null : t.getText().toString());
		}
		return out;
	}

	@Test
	public void transferScreenListsUploadsAndItsSettingBacksUpTheAlbum() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		// The photo is written to the DCIM Camera folder before backup is switched on, so it is
		// there for the backup to upload.
		java.io.File camera = new java.io.File(ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		java.nio.file.Files.write(new java.io.File(camera, "IMG_0001.jpg").toPath(), new byte[] { 1, 2, 3, 4, 5 });
		GcdFileListFrag mine = openDisk(main);
		// The listener is added before the upload event fires, so the success of a quick upload is
		// not missed.
		List<JSONObject> done = UploadQueueTest.uploads(main);
		// Queues one ordinary, non-special upload of a 3000-byte patterned file into folder 5002.
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems",
				new JSONArray().put(UploadQueueTest.item(localFile("report.bin", 3000), false))));
		waitUntil("the upload", () -> UploadQueueTest.has(done, "report.bin"));

		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnTransfer).performClick();
		GcdTransferActivity transfer = launch(nextStarted(GcdTransferActivity.class));
		// The screen opens after the upload has finished, so report.bin is expected among the
		// uploaded rows.
		waitUntil("the finished upload", () -> titles(transfer, R.id.gcd2TransferUploaded).contains("report.bin"));

		transfer.findViewById(R.id.gcd2TransferHeaderBtnSetting).performClick();
		GcdTransferSettingActivity setting = launch(nextStarted(GcdTransferSettingActivity.class));
		setting.findViewById(R.id.gcd2TransferSettingAutoBackup).performClick();
		String completed = transfer.getString(R.string.gcd2_transferList_backup_completed);
		// The backup row belongs to the transfer activity, which stays open behind the settings,
		// and backup counts as done when its text equals the completed string.
		waitUntil("the album backup", () -> {
			TextView backup = (TextView) transfer.findViewById(R.id.gcd2TransferBackup).findViewById(R.id.gcd2TransferListItemText);
			return backup != null && backup.getText().toString().equals(completed);
		});

		// The list is reloaded because the backup folder appeared on the server after the list was
		// loaded.
		mine.reloadData();
		waitUntil("the backup folder", () -> names(mine).contains("相册备份"));
		// Opening the backup folder changes the visible file list, so fileList is looked up again
		// instead of reusing mine.
		DiskRecordsTest.row(mine, "相册备份").performClick();
		waitUntil("the photo in the backup folder", () -> names(fileList(main)).contains("IMG_0001.jpg"));
	}

	@Test
	public void clearedUploadsStayClearedWhenAnotherUploadFinishes() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		GcdFileListFrag mine = openDisk(main);
		List<JSONObject> done = UploadQueueTest.uploads(main);
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems",
				new JSONArray().put(UploadQueueTest.item(localFile("first.bin", 3000), false))));
		waitUntil("the first upload", () -> UploadQueueTest.has(done, "first.bin"));
		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnTransfer).performClick();
		GcdTransferActivity transfer = launch(nextStarted(GcdTransferActivity.class));
		waitUntil("the finished upload", () -> titles(transfer, R.id.gcd2TransferUploaded).contains("first.bin"));

		// Clearing comes before the second upload, so the check below shows that finishing
		// second.bin did not bring the cleared first.bin back.
		transfer.findViewById(R.id.gcd2TransferUploadBtnClear).performClick();
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems",
				new JSONArray().put(UploadQueueTest.item(localFile("second.bin", 3000), false))));
		waitUntil("the second upload", () -> titles(transfer, R.id.gcd2TransferUploaded).contains("second.bin"));
		// Exact equality with a one-item list fails if first.bin reappears or if any other row is
		// listed.
		assertEquals(Arrays.asList("second.bin"), titles(transfer, R.id.gcd2TransferUploaded));
	}

	/** Where the view lies on the screen. */
	static Rect bounds(View v) {
		// getLocationInWindow gives window coordinates, which match the decor view that tap
		// dispatches to; for example, a 40x20 view at (300, 500) gives Rect(300, 500, 340, 520).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	@Test
	public void aWaitingUploadsDeleteLiesBesideItsMoveUpAndDeletesIt() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		// Mobile data makes the queued ordinary uploads wait, so the waiting section has rows to
		// check.
		network(false);
		GcdFileListFrag mine = openDisk(main);
		// on mobile data the first upload waits for Wi-Fi and the others wait behind it
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems", new JSONArray()
				.put(UploadQueueTest.item(localFile("first.bin", 3000), false))
				.put(UploadQueueTest.item(localFile("second.bin", 3000), false))
				.put(UploadQueueTest.item(localFile("third.bin", 3000), false))));
		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnTransfer).performClick();
		GcdTransferActivity transfer = launch(nextStarted(GcdTransferActivity.class));
		// Only the two items behind the first are expected in the waiting section, in queue order.
		List<String> waiting = Arrays.asList("second.bin", "third.bin");
		waitUntil("the waiting uploads", () -> titles(transfer, R.id.gcd2TransferWaitForUpload).equals(waiting));

		// Index 1 is third.bin's row; its delete and move-up buttons must not overlap, or a tap on
		// delete could land on move-up.
		View row = ((ViewGroup) transfer.findViewById(R.id.gcd2TransferWaitForUpload)).getChildAt(1);
		Rect del = bounds(row.findViewById(R.id.gcd2TransferListItemDel));
		assertFalse(Rect.intersects(del, bounds(row.findViewById(R.id.gcd2TransferListItemUp))));
		// The tap goes through the window, so it reaches whichever view lies on top at that point.
		tap(transfer, del);
		waitUntil("the deleted upload", () -> titles(transfer, R.id.gcd2TransferWaitForUpload).equals(Arrays.asList("second.bin")));
	}

	/** Taps the middle of the area through the window, as a finger does. */
	static void tap(GcdTransferActivity transfer, Rect r) {
		// Down and up are sent at the same point 50 ms apart; for Rect(300, 500, 340, 520) that
		// point is (320, 510).
		View screen = transfer.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
	}

	@Test
	public void theDownloadTabsClearLiesOnScreenAndClearsTheFinishedDownloads() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		GcdFileListFrag mine = openDisk(main);
		JSONArray items = new JSONArray();
		for (long fid : new long[] { 5003, 5004 }) {
			// Each of the fids 5003 and 5004 gets a download URL with the auth parameters added.
			items.put(new JSONObject().put("url", HcFactory.getGlobalHc().addAuthParam2Url(GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + fid)));
		}
		// both finish before the transfer screen opens, so its first load lists them as finished
		List<String> done = heard(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH, DownloadService.OPERATION_ADD_SUCCEEDED_ITEM);
		main.gapiFireGlobalEvt("gcd_transfer_download", new JSONObject().put("downloadItems", items));
		// A size of 2 means both succeeded-item broadcasts were heard; the receiver was registered
		// before the event fired, so neither is missed.
		waitUntil("the two downloads", () -> done.size() == 2);
		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnTransfer).performClick();
		GcdTransferActivity transfer = launch(nextStarted(GcdTransferActivity.class));
		waitUntil("the finished downloads", () -> titles(transfer, R.id.gcd2TransferDownloaded).size() == 2);
		// Finished downloads sit under the download tab, which must be shown before the clear
		// button's position means anything.
		transfer.findViewById(R.id.gcd2TransferHeaderRBDownload).performClick();
		waitUntil("the download tab", () -> transfer.findViewById(R.id.gcd2TransferDownloaded).isShown());

		Rect clear = bounds(transfer.findViewById(R.id.gcd2TransferDownloadBtnClear));
		// The clear button must have height and its bottom must lie within the decor view's
		// height; the Rect's text is the failure message.
		assertTrue(clear.toString(), clear.height() > 0 && clear.bottom <= transfer.getWindow().getDecorView().getHeight());
		tap(transfer, clear);
		// Once the finished downloads are cleared, their section is no longer shown.
		waitUntil("the cleared downloads", () -> !transfer.findViewById(R.id.gcd2TransferDownloaded).isShown());
	}
}
