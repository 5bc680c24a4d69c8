/*
 * Drives the host app through account and plug-in jobs against the stub server, starting each test
 * from the shared support's login helpers. Results are read from the app's singletons, toasts,
 * dialogs and the stub server's stored data. Registration must reach the main screen, and a second
 * registration of the same account must be refused. The security check follows login into the code
 * screen and tries a wrong code before the code the server recorded. The two more-apps tests share
 * a helper that opens the tab, finds the attendance entry in the grid and taps it.
 */
package com.zentevio.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.home.activity.local.OsFsActivity;
import com.zentevio.mobile.home.activity.local.OsLoginActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.activity.local.OsMoreAppFrag;
import com.zentevio.mobile.home.activity.local.OsRegActivity;
import com.zentevio.mobile.home.activity.local.OsSettingActivity;
import com.zentevio.mobile.home.activity.local.OsSettingComplainActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.stubs.server.OsHandler;
import com.zentevio.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's account and plug-in jobs: register, security check at login, settings, more apps opening a plug-in. */
public class HostJobsTest extends AppTestSupport {

	/**
	 * Sets the text of the EditText found under the form by id; if the id names another kind of
	 * view, the cast throws.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void registersAPersonalAccountThenRefusesTheSameAccount() {
		OsLoginActivity login = startToLogin();
		// On the login screen, the header's left button starts registration; launch builds that
		// activity from the intent recorded for it.
		login.findViewById(R.id.compomentHeaderLeftBtnText).performClick();
		OsRegActivity reg = launch(nextStarted(OsRegActivity.class));
		View form = reg.findViewById(R.id.osRegRegUserForm);
		type(form, R.id.osRegAccount, "dora");
		type(form, R.id.osRegPassword, "secret4");
		type(form, R.id.osRegName, "Dora Sun");
		// Agreeing submits the form, and success shows as the main screen being started with the
		// new account in the login context.
		form.findViewById(R.id.osRegAgreeBtn).performClick();
		nextStarted(OsMainActivity.class);
		assertEquals("dora", LoginManager.getInstance().getLoginCtx().getUserInfo().getUserAccount());

		// A fresh registration screen, opened while the account from the first pass already exists
		// on the stub server.
		OsRegActivity again = launch(new Intent(reg, OsRegActivity.class));
		form = again.findViewById(R.id.osRegRegUserForm);
		type(form, R.id.osRegAccount, "dora");
		type(form, R.id.osRegPassword, "secret4");
		type(form, R.id.osRegName, "Dora Sun");
		// Cleared before the tap so that the latest toast can only come from this submit.
		ShadowToast.reset();
		form.findViewById(R.id.osRegAgreeBtn).performClick();
		waitUntil("refusal", () -> "the account is already registered".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void securityCheckByTextMessageCodeLogsIn() {
		OsLoginActivity login = startToLogin();
		submitLogin(login, "bob@zentevio.test", "secret2");
		// For this account, login starts the code screen rather than the main screen.
		OsFsActivity fs = launch(nextStarted(OsFsActivity.class));
		// the code form takes taps only once the app has seen the send succeed; the server's record is only read here,
		// as the helper that makes it could replace the one the server is filling
		waitUntil("code sent", () -> StubServer.get().data().has("sentCodes")
				&& StubServer.get().data().getAsJsonObject("sentCodes").has("1002")
				&& fs.findViewById(R.id.osFsCodeLogin) != null && fs.findViewById(R.id.osFsCodeLogin).hasOnClickListeners());
		EditText input = (EditText) fs.findViewById(R.id.osFsCodeInput);

		// A first try of six zeros must be refused: the test expects the toast and a login context
		// that is still null.
		input.setText("000000");
		ShadowToast.reset();
		fs.findViewById(R.id.osFsCodeLogin).performClick();
		waitUntil("refusal", () -> "the code is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(LoginManager.getInstance().getLoginCtx());

		// The accepted code is read from the stub server's record under 1002, the same key the
		// wait above checked.
		input.setText(OsHandler.sentCodes(StubServer.get()).get("1002").getAsString());
		fs.findViewById(R.id.osFsCodeLogin).performClick();
		nextStarted(OsMainActivity.class);
		assertEquals(Long.valueOf(1002), LoginManager.getInstance().getLoginCtx().getUid());
	}

	/**
	 * A local null check whose failure message is the object's string form, so a stray login
	 * context shows what it held.
	 */
	private static void assertNull(Object o) {
		assertTrue(String.valueOf(o), o == null);
	}

	@Test
	public void settingsKeepTheNotifySwitchesTakeAComplaintAndLogOut() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		OsSettingActivity settings = launch(new Intent(main, OsSettingActivity.class));
		boolean before = OsModel.getInstance().isSysNotifySound();
		// The tap must flip the sound flag in OsModel at once, with no wait, whichever value it
		// started from.
		settings.findViewById(R.id.osSettingSysNotifySound).performClick();
		assertEquals(!before, OsModel.getInstance().isSysNotifySound());

		OsSettingComplainActivity complain = launch(new Intent(main, OsSettingComplainActivity.class));
		ShadowToast.reset();
		// An empty complaint is refused on the device: the toast is checked right after the tap,
		// with no wait for the server.
		complain.findViewById(R.id.compomentHeaderRightBtn).performClick();
		assertEquals(complain.getString(R.string.os_pleaEnterYoutComplain), ShadowToast.getTextOfLatestToast());
		((EditText) complain.findViewById(R.id.osSettingComplain)).setText("The list is slow");
		complain.findViewById(R.id.compomentHeaderRightBtn).performClick();
		// The complaint reaches the stub server asynchronously, so the test waits for a non-empty
		// complaints array before reading its first entry.
		waitUntil("complaint received", () -> StubServer.get().data().has("complaints")
				&& StubServer.get().data().getAsJsonArray("complaints").size() > 0);
		assertEquals("The list is slow", StubServer.get().data().getAsJsonArray("complaints").get(0).getAsJsonObject()
				.get("complainPlain").getAsString());

		settings.findViewById(R.id.osSettingLogout).performClick();
		// Logout asks for confirmation, and the wait covers the dialog being built before its OK
		// button can be found.
		waitUntil("confirm", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.uiConfirmOk) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.uiConfirmOk).performClick();
		waitUntil("logout", () -> LoginManager.getInstance().getLoginCtx() == null);
		nextStarted(OsLoginActivity.class);
	}

	@Test
	public void moreAppsOpensAPlugInUpdatedToTheServersNewerVersion() {
		// Raises the attendance version the stub server publishes so the app sees a newer plug-in;
		// the finally block puts back 1.0.0 even if opening fails, so later tests on the same data
		// see the usual version.
		JsonObject published = StubServer.get().data().getAsJsonObject("versions").getAsJsonObject("attendance");
		published.addProperty("version", "1.1.0");
		try {
			openAttendanceFromMoreApps();
		} finally {
			published.addProperty("version", "1.0.0");
		}
		// The bundle held by ApkPlugManager afterwards carries the raised version, so the update
		// was installed.
		assertEquals("1.1.0", ApkPlugManager.getInstance().getBundle("com.zentevio.mobile.attendance").getVersion());
	}

	@Test
	public void moreAppsTakesItsLoadingAlertDownOnceAPlugInOpens() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// Only installation is awaited here, not the newer download, so the tap runs against the
		// plug-in as installed.
		waitUntil("plug-ins installed", () -> ApkPlugManager.getInstance().isInstalled("com.zentevio.mobile.attendance"));
		tapAttendanceInMoreApps(main);
		// the main screen, shown again, is not left under the alert that the tap put up
		waitUntil("the loading alert taken down", () -> {
			// Any showing dialog that holds the loading icon counts as the alert still being up;
			// the wait ends once none does.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.loadingIcon) != null) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Waits for installation and also for attendance.apk in the files directory before tapping, so
	 * the tap meets the downloaded update.
	 */
	private void openAttendanceFromMoreApps() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("plug-ins installed", () -> ApkPlugManager.getInstance().isInstalled("com.zentevio.mobile.attendance"));
		waitUntil("newer plug-in downloaded", () -> new java.io.File(main.getFilesDir(), "attendance.apk").exists());
		tapAttendanceInMoreApps(main);
	}

	/**
	 * Switches to the more-apps tab, waits for its fragment's view and for the grid to list the
	 * attendance entry, then taps that entry's button.
	 */
	private static void tapAttendanceInMoreApps(OsMainActivity main) {
		main.findViewById(R.id.osFooterMoreApp).performClick();
		OsMoreAppFrag more = main.getFrag(OsMoreAppFrag.class);
		waitUntil("apps tab", () -> more.getView() != null);
		ViewGroup grid = (ViewGroup) more.getView().findViewById(R.id.osMoreInstallGrid);
		// The entry is matched by the label text the grid shows for it; the tap below uses the
		// same text.
		waitUntil("company apps listed", () -> findApp(grid, "考勤系统") != null);
		findApp(grid, "考勤系统").findViewById(R.id.osMoreAppBtn).performClick();
		// the plug-in's entry screen, not whatever screen other work of the main screen happened to start first
		nextStarted(AttendanceSignActivity.class);
	}

	/**
	 * Scans only the grid's direct children and returns the first whose name label equals the text
	 * exactly, or null when none matches; children without a label are skipped.
	 */
	private static View findApp(ViewGroup grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.osMoreAppName);
			if (label != null && name.contentEquals(label.getText())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}
}
