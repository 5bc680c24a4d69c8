/*
 * Tests the upload service's queue through the same global event the app fires. item builds an
 * upload entry for folder 5002, uploads collects the file record of each success event, and has
 * looks a record up by name. One test checks that on mobile data a special item uploads while an
 * ordinary one waits for Wi-Fi, then goes once a connectivity broadcast follows the switch to
 * Wi-Fi. The other test starts an upload directly through FileShareModel, then queues the same
 * file and expects it to finish under the same file id with identical bytes.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zentevio.mobile.gcd2.domain.LocalFile;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.service.UploadService;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpData;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.hash.FileHashUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The upload queue's rules: Wi-Fi only for ordinary items, special items first, and resuming at the server's break point. */
public class UploadQueueTest extends DiskTestSupport {

	/**
	 * Builds LocalFile's JSON plus target folder 5002, the app tag and the special flag; in the
	 * mobile-data test only the special item goes before Wi-Fi.
	 */
	static JSONObject item(java.io.File f, boolean special) throws Exception {
		return new LocalFile(f).toJSONObject().put("pid", 5002).put("app", "FielShareModel").put("isSpecial", special);
	}

	static List<JSONObject> uploads(OsMainActivity main) {
		// The listener stays registered, so every later success in the session is appended in
		// arrival order.
		final List<JSONObject> done = new ArrayList<JSONObject>();
		main.gapiAddGlobalEvtListener("gcd_transfer_uploadSuccess", new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String evtId, JSONObject body) {
				done.add(body.optJSONObject("file"));
			}
		});
		return done;
	}

	/**
	 * optString gives "" for a record without a name, so such a record never matches a non-empty
	 * name.
	 */
	static boolean has(List<JSONObject> files, String name) {
		for (JSONObject f : files) {
			if (name.equals(f.optString("name"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void onMobileDataOnlySpecialItemsGoUntilWifiComes() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(false);
		// The receiver is registered before the items are fired, so the wait-for-Wi-Fi broadcast
		// is not missed.
		List<String> waiting = heard(UploadService.UPLOAD_SERVICE_ACTION_REFRESH, UploadService.OPERATION_WAIT_FOR_WIFI);
		List<JSONObject> done = uploads(main);
		JSONArray items = new JSONArray().put(item(localFile("big-video.bin", 20000), false))
				.put(item(localFile("urgent-note.bin", 3000), true));
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems", items));

		waitUntil("the special item", () -> has(done, "urgent-note.bin"));
		waitUntil("the ordinary item to wait for Wi-Fi", () -> waiting.size() > 0);
		// By the time the ordinary item has been told to wait, it must not have uploaded.
		assertFalse(has(done, "big-video.bin"));

		network(true);
		// Setting the shadow network does not notify anyone by itself; this broadcast is what
		// reports the switch to Wi-Fi.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the ordinary item on Wi-Fi", () -> has(done, "big-video.bin"));
	}

	@Test
	public void anUploadCutOffEarlierGoesOnFromTheServersBreakPoint() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		final java.io.File local = localFile("half-sent.bin", 50000);
		// an earlier session created the file on the server and sent its first block, then stopped
		final long[] fid = new long[1];
		// Init creates the file in folder 5002, and its success callback starts a break-point
		// upload from offset 0 with the file's hash, using a Callback whose error fails the test.
		FileShareModel.getInstance().breakPointUploadInit(5002L, local.getName(), local.length(), new Callback() {
			@Override
			public void success(DyHttpData data, Map<String, Object> token) {
				fid[0] = data.getFile("file").getId();
				FileShareModel.getInstance().breakPointUpload(local.getPath(), fid[0], 0L, local.length(),
						FileHashUtil.hash(local.getPath()), 0, new Callback(), null, false);
			}
		}, null, false);

		// The listener is added after the direct upload, so the first record collected is the
		// queued upload's.
		List<JSONObject> done = uploads(main);
		main.gapiFireGlobalEvt("gcd_transfer_upload", new JSONObject().put("uploadItems",
				new JSONArray().put(item(local, false))));
		waitUntil("the resumed upload", () -> has(done, "half-sent.bin"));
		// The same id shows that the queue went on with the existing server file instead of
		// creating a new one.
		assertEquals(fid[0], done.get(0).getLong("id"));
		assertArrayEquals(java.nio.file.Files.readAllBytes(local.toPath()), download(fid[0]));
	}

	/**
	 * Ignores success; on error it throws an AssertionError carrying the response description, so
	 * a failed call during setup fails the test.
	 */
	static class Callback extends DyHttpCallback {
		@Override
		public void success(DyHttpData data, Map<String, Object> token) {
		}

		@Override
		public void error(DyHttpResponse resp, Map<String, Object> token) {
			throw new AssertionError(resp.getDescription());
		}
	}
}
