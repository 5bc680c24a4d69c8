package com.zentevio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zentevio.mobile.activity.BaseActivity;
import com.zentevio.mobile.activity.MainActivity;
import com.zentevio.mobile.backgroud.LongConnectionService;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.platform.GmActivityManager;
import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.UserChangeCbRoster;
import com.zentevio.mobile.home.activity.local.OsLoginActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeNavActivity;
import com.zentevio.mobile.service.HeartBeatService;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.stubs.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the app's tests: the replacement backend runs in-process, the app starts as Android would start it
 * (its Application, then the launcher activity), and helpers follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	public static final String ALICE = "alice@zentevio.test";
	public static final String ALICE_PSD = "secret1";

	/** Each test starts from the backend's seeded state. */
	@Before
	public void resetServer() {
		StubServer.get().reset();
		endStaleRosters();
	}

	/**
	 * Work left running by the previous test may have made the app-close roster again after that app closed, bound to
	 * that test's Application; its process has ended, so its callbacks run and it goes, as the close would have done.
	 * The close's own callbacks and that work may likewise have made the user-change roster again, bound to that
	 * Application, and its receiver there hears none of this test's user changes: it goes with that process.
	 */
	private static void endStaleRosters() {
		try {
			java.lang.reflect.Field instance = AppCloseCbRoster.class.getDeclaredField("instance");
			java.lang.reflect.Field app = AppCloseCbRoster.class.getDeclaredField("application");
			java.lang.reflect.Field cbs = AppCloseCbRoster.class.getDeclaredField("cbList");
			instance.setAccessible(true);
			app.setAccessible(true);
			cbs.setAccessible(true);
			AppCloseCbRoster roster = (AppCloseCbRoster) instance.get(null);
			if (roster != null && app.get(roster) != RuntimeEnvironment.getApplication()) {
				for (Object cb : new java.util.ArrayList<Object>((java.util.List<?>) cbs.get(roster))) {
					try {
						((AppCloseCbRoster.AppCloseCb) cb).execute();
					} catch (RuntimeException e) {
						// as on the close broadcast, one callback's failure does not stop the others
					}
				}
				instance.set(null, null);
			}
			java.lang.reflect.Field users = UserChangeCbRoster.class.getDeclaredField("instance");
			java.lang.reflect.Field usersApp = UserChangeCbRoster.class.getDeclaredField("baseApplication");
			users.setAccessible(true);
			usersApp.setAccessible(true);
			Object userRoster = users.get(null);
			if (userRoster != null && usersApp.get(userRoster) != RuntimeEnvironment.getApplication()) {
				users.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		if (Boolean.getBoolean("app.log")) {
			ShadowLog.stream = System.out;
		}
	}

	/** Closes the app the way it closes itself (its app-close broadcast), so that its singletons start afresh. */
	@After
	public void closeApp() {
		awaitAnswers();
		try {
			endApp();
		} finally {
			endProcess();
		}
	}

	/**
	 * The user closes the app once the answers its screens wait for (and those they ask for next) have come and been
	 * handled: a later one would find the app's models gone, which on a phone the ended process never sees.
	 */
	protected static void awaitAnswers() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = requestsIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** No request of the app's HTTP client is running or waiting. */
	protected static boolean requestsIdle() {
		java.util.concurrent.ThreadPoolExecutor requests =
				(java.util.concurrent.ThreadPoolExecutor) HcFactory.getGlobalHc().THREADPOOL_EXECUTOR;
		return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
	}

	/** The page a gateway in front of the backend answers with in place of the backend's reply. */
	protected static StubServer.Raw gatewayPage() {
		return new StubServer.Raw("<html><body>Service Unavailable</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
	}

	private static void endApp() {
		for (org.robolectric.android.controller.ServiceController<?> c : SERVICES.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that fails to stop does not stop the others
			}
		}
		SERVICES.clear();
		OTHER_PROCESS.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zentevio.mobile.appclose"),
				"com.zentevio.mobile.permission.gleasyapp");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Even when the close fails, the test's process ends with it. */
	private static void endProcess() {
		// the process ends with the app: the remembered top screen, the plug-in frame and the local broadcasts (with the
		// receivers the test's screens registered) go with it
		Activity top = GmActivityManager.getInstance().getTopLatest();
		if (top != null) {
			GmActivityManager.getInstance().removeTopLatest((BaseActivity) top);
		}
		try {
			java.lang.reflect.Field frame = ApkPlugManager.class.getDeclaredField("instance");
			frame.setAccessible(true);
			frame.set(null, null);
			java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			local.setAccessible(true);
			local.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (background work may run meanwhile). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			deliverStartedServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> SERVICES =
			new java.util.HashMap<>();
	private static final java.util.List<Intent> OTHER_PROCESS = new java.util.ArrayList<>();

	/**
	 * Delivers the services the app started, as Android would: one instance per service class, created on its
	 * first start, whose binder later binds get. Services of another process (the manifest's android:process) are kept for
	 * {@link #nextOtherProcessService}.
	 */
	@SuppressWarnings("unchecked")
	public static void deliverStartedServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent() == null) {
				continue;
			}
			try {
				RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(i.getComponent().getPackageName(), 0);
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				// as on Android, a start addressed to a package that is not installed starts nothing
				continue;
			}
			try {
				Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class
						.forName(i.getComponent().getClassName());
				android.content.pm.ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
						.getServiceInfo(i.getComponent(), 0);
				if (!RuntimeEnvironment.getApplication().getPackageName().equals(info.processName)) {
					OTHER_PROCESS.add(i);
					continue;
				}
				org.robolectric.android.controller.ServiceController<?> c = SERVICES.get(cls);
				if (c == null) {
					c = Robolectric.buildService(cls, i).create();
					SERVICES.put(cls, c);
					// a later bindService to the running service gets this instance's binder
					android.os.IBinder binder = c.get().onBind(i);
					if (binder != null) {
						shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
								new Intent(RuntimeEnvironment.getApplication(), cls), i.getComponent(), binder);
					}
				}
				c.withIntent(i).startCommand(0, SERVICES.size());
			} catch (Exception e) {
				throw new AssertionError("service " + i.getComponent(), e);
			}
		}
	}

	/** The next start of a service of another process, waited for. */
	public static Intent nextOtherProcessService(Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), () -> {
			for (Intent i : OTHER_PROCESS) {
				if (i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			OTHER_PROCESS.remove(found[0]);
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Starts the push process as the app's heartbeat does (the heartbeat service, which starts the push connection)
	 * and waits for the user's connection to log in; the services stop with the app.
	 */
	public static void connectPush(Activity main, long uid) {
		Intent heartbeat = new Intent(main, HeartBeatService.class).putExtra(HeartBeatService.CMD_PARAM_NAME,
				HeartBeatService.OPERATE_START);
		SERVICES.put(HeartBeatService.class, Robolectric.buildService(HeartBeatService.class, heartbeat).create()
				.startCommand(0, 1));
		SERVICES.put(LongConnectionService.class, Robolectric.buildService(LongConnectionService.class,
				nextOtherProcessService(LongConnectionService.class)).create().startCommand(0, 2));
		waitUntil("push connection", () -> StubServer.get().push().isOnline(uid));
	}

	/** Another user's client of the backend, logged in over HTTP as the app logs in (key agreement, then login). */
	public static class OtherUser {
		private final com.zentevio.util.HttpClient hc = new com.zentevio.util.HttpClient();
		public final String key = String.valueOf(System.currentTimeMillis());

		public OtherUser(String account, String psd) throws Exception {
			post("/os/session/keyagree.json", "cipher", com.zentevio.util.RSAUtils.encryptByPublicKey(key,
					com.zentevio.util.Base64.decode(com.zentevio.mobileapp.framework.BaseApplication.getServiceMetaData("serverPubKey"))));
			post("/auth/gclientLogin", "account", account, "psd", com.zentevio.util.XXTEA.encryptToHex(psd, key));
		}

		/** Posts the form (name, value, ...) to the path; the reply must have status 0. */
		public org.json.JSONObject post(String path, String... form) throws Exception {
			java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
			for (int i = 0; i < form.length; i += 2) {
				params.put(form[i], form[i + 1]);
			}
			org.json.JSONObject ret = new org.json.JSONObject(hc.post(
					com.zentevio.mobileapp.framework.BaseApplication.httpCommonHost() + path, params, (Integer) null));
			assertEquals(path + ": " + ret, 0, ret.getInt("status"));
			return ret;
		}
	}

	/** The next activity the app starts, waited for. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitUntil("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start an activity of the given class, skipping others it starts first. */
	public static Intent nextStarted(Class<? extends Activity> cls) {
		final Intent[] next = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return next[0];
	}

	/**
	 * Answers the local file picker that the caller opened, as the picker does through the caller's callback, with one
	 * text file written into the app's files.
	 */
	public static java.io.File answerLocalPicker(com.zentevio.mobileapp.framework.IGcontext caller, String name, String content)
			throws Exception {
		Intent toPicker = nextStarted(com.zentevio.mobile.gcd2.activity.LocalSelectorActivity.class);
		java.io.File doc = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		java.nio.file.Files.write(doc.toPath(), content.getBytes("UTF-8"));
		org.json.JSONObject file = new org.json.JSONObject().put("name", name).put("ext", name.substring(name.lastIndexOf('.')))
				.put("size", doc.length()).put("fullPath", doc.getAbsolutePath());
		caller.gapiExeJsonFunc(new org.json.JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select",
				new org.json.JSONObject().put("files", new org.json.JSONArray().put(file)));
		return doc;
	}

	/** Whether the view lies whole within the screen's height, where a finger reaches it. */
	public static boolean withinScreen(android.view.View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return v.getHeight() > 0 && at[1] + v.getHeight() <= v.getResources().getDisplayMetrics().heightPixels;
	}

	/** Answers the camera that the screen asked for (ACTION_IMAGE_CAPTURE) with a 64×48 photo at the output it named. */
	public static void answerCamera(Activity screen, org.robolectric.shadows.ShadowActivity.IntentForResult camera) throws Exception {
		answerCamera(screen, camera, 64, 48);
	}

	/** Answers the camera as above with a photo of the given size, such as a phone camera's 1024×768. */
	public static void answerCamera(Activity screen, org.robolectric.shadows.ShadowActivity.IntentForResult camera, int width, int height)
			throws Exception {
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.FileOutputStream jpeg = new java.io.FileOutputStream(out.getPath());
		android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
		jpeg.close();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The text of the file that the app next hands a viewer (ACTION_VIEW), once it does. */
	public static String viewedText() throws Exception {
		final Intent[] view = new Intent[1];
		waitUntil("the file opens", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(view[0].getAction()));
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(view[0].getData().getPath()).toPath()), "UTF-8");
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		ComponentName c = intent.getComponent();
		assertNotNull("intent names no activity", c);
		try {
			Class<T> cls = (Class<T>) Class.forName(c.getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher, as the phone's home screen starts it. */
	public static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** From the launcher through the first-run guide to the splash, which logs in with saved credentials. */
	public static OsWelcomeActivity startToSplash() {
		startApp();
		final Intent[] first = new Intent[1];
		waitUntil("the guide or the splash", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && (i.getComponent().getClassName().equals(OsWelcomeNavActivity.class.getName())
					|| i.getComponent().getClassName().equals(OsWelcomeActivity.class.getName()))) {
				first[0] = i;
			}
			return first[0] != null;
		});
		Intent next = first[0];
		if (next.getComponent().getClassName().equals(OsWelcomeNavActivity.class.getName())) {
			// First run: the guide's last page, flung to the left, leads on to the splash.
			OsWelcomeNavActivity nav = launch(next);
			((ViewPager) nav.findViewById(R.id.osWelcomNavPager)).setCurrentItem(3);
			nav.new GestureListenerImpl().onFling(null, null, -1000f, 0f);
			next = nextStarted(OsWelcomeActivity.class);
		}
		return launch(next);
	}

	/** From the launcher to the login screen (no saved credentials). */
	public static OsLoginActivity startToLogin() {
		startToSplash();
		return launch(nextStarted(OsLoginActivity.class));
	}

	/** Types the account and password into the login screen and presses Login. */
	public static void submitLogin(Activity login, String account, String psd) {
		waitUntil("login form", () -> login.findViewById(R.id.osLoginAccount) != null);
		((EditText) login.findViewById(R.id.osLoginAccount)).setText(account);
		((EditText) login.findViewById(R.id.osLoginPsd)).setText(psd);
		View button = login.findViewById(R.id.osLoginLoginBtn);
		button.performClick();
	}

	/** Starts the app and logs in as the given user, returning the main screen. */
	public static OsMainActivity loginToMain(String account, String psd) {
		OsLoginActivity login = startToLogin();
		submitLogin(login, account, psd);
		return launch(nextStarted(OsMainActivity.class));
	}
}
