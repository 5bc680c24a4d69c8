/*
 * Checks that a disk file opened in a viewer and changed while the app is in the background is
 * uploaded again once the app comes back. The main screen is built through an ActivityController
 * so the test can pause, stop and restart it. running fetches the started observer service from
 * the support class's service map by reflection, and the test calls that service's FileObserver
 * directly with the close event the system would send.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.service.GcdFileObserverService;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** A disk file opened locally from the disk tab, edited and closed, goes back up when the app comes to the front. */
public class DiskLocalEditTest extends DiskTestSupport {

	/** The running instance of the service the app started, or null. */
	@SuppressWarnings("unchecked")
	static Object running(Class<?> cls) {
		try {
			// SERVICES is a private static map in AppTestSupport keyed by service class; null
			// comes back when that class has no controller.
			java.lang.reflect.Field f = AppTestSupport.class.getDeclaredField("SERVICES");
			f.setAccessible(true);
			ServiceController<?> c = ((Map<Class<?>, ServiceController<?>>) f.get(null)).get(cls);
			return c == null ? null : c.get();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aFileEditedAfterLocalOpenUploadsAgain() throws Exception {
		// Building the main screen through a controller keeps hold of its lifecycle for the pause
		// and restart below.
		submitLogin(startToLogin(), ALICE, ALICE_PSD);
		ActivityController<OsMainActivity> app = Robolectric.buildActivity(OsMainActivity.class,
				nextStarted(OsMainActivity.class)).setup();
		OsMainActivity main = app.get();
		deliverStartedServices();
		network(true);
		GcdFileListFrag mine = openDisk(main);
		List<JSONObject> done = UploadQueueTest.uploads(main);
		DiskRecordsTest.row(mine, "notes.txt").performClick();
		// A one-slot array lets the lambda keep the viewer intent it sees, since each call takes
		// the next started activity and the intent would otherwise be lost on a later poll.
		final Intent[] view = new Intent[1];
		waitUntil("the file opened and watched", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				view[0] = i;
			}
			return view[0] != null && running(GcdFileObserverService.class) != null;
		});
		// The app goes to the background before the file is written, as when the viewer takes over
		// the screen.
		app.pause().stop();

		// the viewer writes the file and closes it; the system reports the close to the watching observer
		java.io.File opened = new java.io.File(view[0].getData().getPath());
		byte[] edited = "Remember the milk and the eggs.\n".getBytes(StandardCharsets.UTF_8);
		Files.write(opened.toPath(), edited);
		java.lang.reflect.Field observer = GcdFileObserverService.class.getDeclaredField("fileObserver");
		observer.setAccessible(true);
		((FileObserver) observer.get(running(GcdFileObserverService.class))).onEvent(FileObserver.CLOSE_WRITE,
				opened.getName());
		// Runs what the observer posted to the main thread before the app is brought back.
		shadowOf(Looper.getMainLooper()).idle();

		app.restart().resume();
		waitUntil("the edited file's upload", () -> UploadQueueTest.has(done, "notes.txt"));
		// The upload must carry pid 5001, and the stored bytes must equal what was written.
		assertEquals(5001, done.get(0).getLong("pid"));
		assertArrayEquals(edited, download(done.get(0).getLong("id")));
	}
}
