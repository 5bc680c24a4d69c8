/*
 * Runs the app's start chain against the stub server: full login to the main screen and its tabs,
 * a refused password, an auto-login saved and then replayed from the splash, a saved login that
 * fails there, and heartbeats before and after logout. Outcomes are read from LoginManager,
 * toasts, and the next activity Robolectric recorded as started.
 */
package com.zentevio.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.componenets.ContactMainFrag;
import com.zentevio.mobile.gcd2.components.GcdMainFrag;
import com.zentevio.mobile.home.activity.local.OsLoginActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.activity.local.OsMoreAppFrag;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.platform.LoginInfoPersist;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.wb2.list.WbDataListFrag;
import com.zentevio.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start chain: launcher, guide, splash, login, main screen with its tabs; refused login; saved login; heartbeat. */
public class StartAppTest extends AppTestSupport {

	@Test
	public void startsThroughGuideAndLoginToMainScreenWithTabs() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		assertEquals(Long.valueOf(1001), LoginManager.getInstance().getLoginCtx().getUid());
		assertNotNull(main.getFrag(MsgCenterMainFrag.class));
		// Parallel arrays: tapping tabs[i] must leave a fragment of class frags[i] in the main
		// activity.
		int[] tabs = { R.id.osFooterContact, R.id.osFooterGcd, R.id.osFooterWb, R.id.osFooterMoreApp };
		Class<?>[] frags = { ContactMainFrag.class, GcdMainFrag.class, WbDataListFrag.class, OsMoreAppFrag.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitUntil("tab", () -> true);
			assertNotNull(frags[i].getSimpleName(), main.getFrag(frags[i]));
		}
	}

	@Test
	public void wrongPasswordShowsTheServersDescription() {
		OsLoginActivity login = startToLogin();
		submitLogin(login, ALICE, "not-the-password");
		waitUntil("the server's refusal", () -> "account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		// The next started activity may be none at all or any screen but the main one; either
		// shows that login did not complete.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next == null || !next.getComponent().getClassName().equals(OsMainActivity.class.getName()));
	}

	@Test
	public void autoLoginIsSavedAndLogsInOnTheNextStart() {
		OsLoginActivity login = startToLogin();
		((CheckBox) login.findViewById(R.id.osLoginAutoLogin)).setChecked(true);
		submitLogin(login, ALICE, ALICE_PSD);
		nextStarted(OsMainActivity.class);
		LoginInfoPersist saved = LoginInfoPersist.readFromFile(RuntimeEnvironment.getApplication());
		assertEquals(ALICE, saved.getAccount());

		// next start: the splash logs in with the saved credentials, no login screen
		LoginManager.getInstance().logout(login, false, true);
		// Starts again from the splash, which must reach the main screen with uid 1001 using the
		// credentials written to file above.
		startToSplash();
		nextStarted(OsMainActivity.class);
		assertEquals(Long.valueOf(1001), LoginManager.getInstance().getLoginCtx().getUid());
	}

	@Test
	public void aFailingSavedLoginLeadsFromTheSplashToTheLoginScreen() {
		// Credentials are saved first so that the splash tries an automatic login; the stub then
		// answers that login path with a gateway page instead of the backend's reply.
		new LoginInfoPersist(ALICE, ALICE_PSD).save(RuntimeEnvironment.getApplication());
		// a gateway in front of the backend answers with its own page
		StubServer.get().on("/auth/gclientLogin", req -> gatewayPage());
		startToSplash();
		// The failed automatic login must end on the login screen.
		nextStarted(OsLoginActivity.class);
	}

	@Test
	public void heartbeatHoldsUntilLogout() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// Status 0 is the heartbeat's answer while logged in; after logout, any non-zero status
		// counts as refused.
		assertEquals(0, LoginManager.getInstance().sendHeartbeat().getInt("status"));
		LoginManager.getInstance().logout(main, true, false);
		assertTrue(LoginManager.getInstance().sendHeartbeat().getInt("status") != 0);
	}

	/** The app closed while offline keeps its session on the server; the next heartbeat reports it logged in. */
	@Test
	public void heartbeatAfterAnOfflineCloseReportsTheSessionLoggedIn() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// Clears the local session, which the wait below confirms; heartbeatAndLogin must then
		// return true for the session the server still holds.
		LoginManager.getInstance().logoutWithoutNetwork(main);
		waitUntil("closed", () -> LoginManager.getInstance().getLoginCtx() == null);
		assertTrue(LoginManager.getInstance().heartbeatAndLogin(main, LoginManager.FromWhere.OnResume));
	}
}
