/*
 * Round-trips a 40000-byte patterned file. It is uploaded into folder 5002 through the
 * gcd_transfer_upload event, and its server record is taken from the upload-success event. It is
 * then downloaded by id through gcd_transfer_download into the Downloads directory. The test
 * passes only when the downloaded bytes equal the local bytes and the record keeps the name and
 * size.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentevio.mobile.gcd2.domain.LocalFile;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.IGcontext;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The transfer services: a local file goes up in 16 KB break-point blocks and comes down in 128 KB ranges. */
public class UploadDownloadTest extends DiskTestSupport {

	@Test
	public void fileUploadedToAFolderDownloadsWithTheSameBytes() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		java.io.File local = localFile("budget-2026.bin", 40000);
		// A one-element array lets the listener's callback set the record that the wait below
		// polls.
		final JSONObject[] uploaded = new JSONObject[1];
		main.gapiAddGlobalEvtListener("gcd_transfer_uploadSuccess", new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String evtId, JSONObject body) {
				uploaded[0] = body.optJSONObject("file");
			}
		});
		// pid 5002 is the target folder; the app value matches the one UploadQueueTest.item uses.
		JSONObject item = new LocalFile(local).toJSONObject().put("pid", 5002).put("app", "FielShareModel");
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems", new JSONArray().put(item)));
		waitUntil("upload", () -> uploaded[0] != null);
		assertEquals(40000, uploaded[0].getLong("size"));

		// The download URL joins the base URL with the new file's id, and the global client adds
		// the auth parameters.
		String url = HcFactory.getGlobalHc().addAuthParam2Url(GcdConstants.URL.URL_GCD_DOWNLOAD_FILE
				+ uploaded[0].getLong("id"));
		main.gapiFireGlobalEvt("gcd_transfer_download", new JSONObject().put("url", url)
				.put("isSpecial", true));
		java.io.File downloaded = new java.io.File(
				com.zentevio.mobile.library.base.ZentevioEnv.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
				"budget-2026.bin");
		// The download is taken as complete once the local file reaches the uploaded size.
		waitUntil("download", () -> downloaded.length() == 40000);
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(downloaded.toPath()));
		assertTrue(uploaded[0].getString("name").equals("budget-2026.bin"));
	}
}
