package com.zentevio.mobile.disk;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferSettingActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.library.base.ZentevioEnv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The transfer screen lists finished uploads; its settings switch on album backup, which uploads the camera's photos. */
public class DiskTransferTest extends DiskTestSupport {

	/** The titles of the rows in one section of the transfer screen. */
	static List<String> titles(GcdTransferActivity transfer, int section) {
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
		java.io.File camera = new java.io.File(ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		java.nio.file.Files.write(new java.io.File(camera, "IMG_0001.jpg").toPath(), new byte[] { 1, 2, 3, 4, 5 });
		GcdFileListFrag mine = openDisk(main);
		List<JSONObject> done = UploadQueueTest.uploads(main);
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems",
				new JSONArray().put(UploadQueueTest.item(localFile("report.bin", 3000), false))));
		waitUntil("the upload", () -> UploadQueueTest.has(done, "report.bin"));

		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnTransfer).performClick();
		GcdTransferActivity transfer = launch(nextStarted(GcdTransferActivity.class));
		waitUntil("the finished upload", () -> titles(transfer, R.id.gcd2TransferUploaded).contains("report.bin"));

		transfer.findViewById(R.id.gcd2TransferHeaderBtnSetting).performClick();
		GcdTransferSettingActivity setting = launch(nextStarted(GcdTransferSettingActivity.class));
		setting.findViewById(R.id.gcd2TransferSettingAutoBackup).performClick();
		String completed = transfer.getString(R.string.gcd2_transferList_backup_completed);
		waitUntil("the album backup", () -> {
			TextView backup = (TextView) transfer.findViewById(R.id.gcd2TransferBackup).findViewById(R.id.gcd2TransferListItemText);
			return backup != null && backup.getText().toString().equals(completed);
		});

		mine.reloadData();
		waitUntil("the backup folder", () -> names(mine).contains("相册备份"));
		DiskRecordsTest.row(mine, "相册备份").performClick();
		waitUntil("the photo in the backup folder", () -> names(fileList(main)).contains("IMG_0001.jpg"));
	}
}
