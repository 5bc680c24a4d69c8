package com.zentevio.mobile.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.stub.StubLocation;
import com.google.gson.reflect.TypeToken;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.attendance.activity.local.AttendanceDetailActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceMineActivity;
import com.zentevio.mobile.attendance.activity.local.AttendancePositionActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSettingActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.attendance.activity.local.PhotoActivity;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.fragments.AttendanceBodyFragment;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.disk.DiskTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.activity.local.OsMoreAppFrag;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.service.HeartBeatService;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.AttendanceHandler;
import com.zentevio.stubs.server.StubServer;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The attendance plug-in opened from the host's main screen: signing, my attendance, position reports. */
public class AttendanceTest extends AppTestSupport {
	private static final String HANGZHOU = "浙江省杭州市西湖区文三路90号";
	private static final String BEIJING = "北京市东城区东长安街1号";
	private final List<ActivityController<AttendanceSignActivity>> opened = new ArrayList<ActivityController<AttendanceSignActivity>>();
	/** HeartBeatService, which runs the position job, lives in the app's other process (":push"). */
	private ServiceController<HeartBeatService> heartBeat;

	@Before
	@After
	public void resetPosition() {
		StubLocation.set(30.27415, 120.15515, true);
	}

	@After
	public void closeScreens() {
		// the sign screen's refresh timer stops when the screen is destroyed
		for (ActivityController<AttendanceSignActivity> a : opened) {
			a.pause().stop().destroy();
		}
		if (heartBeat != null) {
			heartBeat.destroy();
		}
	}

	/** Waits for the host to send HeartBeatService the given command and runs it there. */
	private void heartBeat(String operate) {
		Intent i;
		do {
			i = nextOtherProcessService(HeartBeatService.class);
		} while (!operate.equals(i.getStringExtra(HeartBeatService.CMD_PARAM_NAME)));
		if (heartBeat == null) {
			heartBeat = Robolectric.buildService(HeartBeatService.class, i).create();
		}
		heartBeat.withIntent(i).startCommand(0, 1);
	}

	/** Lets posted work run and requests in flight finish. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			deliverStartedServices();
			Thread.sleep(50);
		}
	}

	/** The server's clock on the given day from now, at hh:mm and 30 s. */
	private static void serverTime(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 30);
		AttendanceHandler.setNow(c.getTime());
	}

	/** Logs in and opens the attendance app from the More apps tab; the sign screen once it has its sheets. */
	private AttendanceSignActivity openSign() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		return reopenSign(main);
	}

	private AttendanceSignActivity reopenSign(OsMainActivity main) {
		waitUntil("plug-ins installed", () -> ApkPlugManager.getInstance().isInstalled("com.zentevio.mobile.attendance"));
		main.findViewById(com.zentevio.mobile.R.id.osFooterMoreApp).performClick();
		OsMoreAppFrag more = main.getFrag(OsMoreAppFrag.class);
		waitUntil("apps tab", () -> more.getView() != null);
		ViewGroup grid = (ViewGroup) more.getView().findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid);
		waitUntil("attendance listed", () -> appIcon(grid, "考勤系统") != null);
		appIcon(grid, "考勤系统").performClick();
		ActivityController<AttendanceSignActivity> screen = Robolectric.buildActivity(AttendanceSignActivity.class,
				nextStarted(AttendanceSignActivity.class)).setup();
		opened.add(screen);
		AttendanceSignActivity sign = screen.get();
		Button btn = signButton(sign);
		// the button leaves its first text or turns on once the sheets are read
		waitUntil("today's sheets", () -> btn.isEnabled() || !"签到".equals(btn.getText().toString()));
		return sign;
	}

	private static View appIcon(ViewGroup grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(com.zentevio.mobile.R.id.osMoreAppName);
			if (label != null && name.contentEquals(label.getText())) {
				return grid.getChildAt(i).findViewById(com.zentevio.mobile.R.id.osMoreAppBtn);
			}
		}
		return null;
	}

	private static void waitText(TextView view, String text) {
		try {
			waitUntil(text, () -> text.equals(view.getText().toString()));
		} catch (AssertionError e) {
			assertEquals(text, view.getText().toString());
		}
	}

	private static Button signButton(Activity a) {
		return (Button) a.findViewById(R.id.attSignBtn);
	}

	private <T extends Activity> T openFromMenu(Activity from, int item, Class<T> cls) {
		from.findViewById(item).performClick();
		return launch(nextStarted(cls));
	}

	/** The next alert shown with the given title (null: with a message), waited for. */
	private static AlertDialog waitForAlert(String title) {
		waitUntil("an alert", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (title == null ? shadowOf(d).getMessage() != null
					: title.equals(String.valueOf(shadowOf(d).getTitle())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Today's sheets as the server has them, read with the app's own client. */
	private static List<SimpleSheet> todaySheets() throws Exception {
		ZentevioRestapiRes<Map<String, List<SimpleSheet>>> res = HcFactory.getGlobalHc().post(
				KqConstants.URL_ATTENDANCE_TODAY_SHEETS, new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<Map<String, List<SimpleSheet>>>>() {
				});
		return res.getData().get("rows");
	}

	@Test
	public void signsInWithTheCurrentPositionAndAddress() throws Exception {
		serverTime(1, 8, 30);
		AttendanceSignActivity sign = openSign();
		Button btn = signButton(sign);
		waitUntil("sign-in open", btn::isEnabled);
		assertEquals("签到", btn.getText().toString());

		btn.performClick();
		AlertDialog done = waitForAlert("提示");
		assertTrue(shadowOf(done).getMessage().toString().endsWith("在 " + HANGZHOU + " 签到成功"));
		SimpleSheet morning = todaySheets().get(0);
		assertNotNull(morning.getSignInTime());
		assertEquals(HANGZHOU, morning.getSignInAddress());
		// the sheets are read again: the morning segment now offers signing out
		waitUntil("sign-out offered", () -> "签退".equals(btn.getText().toString()) && btn.isEnabled());
	}

	/**
	 * Signs in on the open sign screen with a phone-sized photo from the camera at the given place, confirmed once the
	 * photo shows (the upload reads the preview's file); the alert that tells it is done.
	 */
	private static AlertDialog signInWithAPhoto(AttendanceSignActivity sign, String at) throws Exception {
		signButton(sign).performClick();
		answerCamera(sign, shadowOf(sign).getNextStartedActivityForResult(), 1024, 768);
		TextView place = (TextView) sign.findViewById(R.id.locationText);
		ImageView photo = (ImageView) sign.findViewById(R.id.attImage);
		waitUntil("photo shown with the address", () -> at.equals(place.getText().toString())
				&& photo.getDrawable() != null && sign.findViewById(R.id.confirmBtn).isShown());

		sign.findViewById(R.id.confirmBtn).performClick();
		return waitForAlert("签到");
	}

	@Test
	public void signsInWithAPhotoWhereTheSegmentAsksForOne() throws Exception {
		serverTime(2, 12, 45);
		AttendanceSignActivity sign = openSign();
		Button btn = signButton(sign);
		waitUntil("afternoon sign-in open", btn::isEnabled);

		AlertDialog done = signInWithAPhoto(sign, HANGZHOU);
		SimpleSheet afternoon = todaySheets().get(1);
		assertNotNull(afternoon.getSignInTime());
		assertNotNull(afternoon.getSignInImgId());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("sign-out offered", () -> "签退".equals(btn.getText().toString()));
		assertFalse(sign.findViewById(R.id.confirmBtn).isShown());
	}

	/** A photo sign the server refuses is told as refused, and the photo stays for another try. */
	@Test
	public void refusedPhotoSignIsNotToldAsDone() throws Exception {
		serverTime(2, 12, 45);
		AttendanceSignActivity sign = openSign();
		waitUntil("afternoon sign-in open", signButton(sign)::isEnabled);
		StubServer.get().on("/attendance/sheet/sign.json", req -> StubServer.fail(1, "不在考勤地点范围内"));
		signButton(sign).performClick();
		answerCamera(sign, shadowOf(sign).getNextStartedActivityForResult(), 1024, 768);
		View confirm = sign.findViewById(R.id.confirmBtn);
		waitUntil("photo shown", () -> confirm.isShown() && ((ImageView) sign.findViewById(R.id.attImage)).getDrawable() != null);
		confirm.performClick();
		waitUntil("refusal told", () -> "不在考勤地点范围内".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(confirm.isEnabled() && confirm.isShown());
		assertNull(todaySheets().get(1).getSignInTime());
	}

	/** The photo screen, opened for the afternoon's sign-in, tells a sign the server refuses as refused and stays. */
	@Test
	public void photoScreenTellsARefusedSign() throws Exception {
		serverTime(2, 12, 45);
		AttendanceSignActivity sign = openSign();
		waitUntil("afternoon sign-in open", signButton(sign)::isEnabled);
		StubServer.get().on("/attendance/sheet/sign.json", req -> StubServer.fail(1, "不在考勤地点范围内"));
		sign.gapiSendMsgToProc(new IGcontext.ProcParam(PhotoActivity.class.getName(),
				new Intent().putExtra("sheetId", sign.getSignRowId()).putExtra("inOrOut", sign.getSignType()), null, null));
		PhotoActivity photo = launch(nextStarted(PhotoActivity.class));
		answerCamera(photo, shadowOf(photo).getNextStartedActivityForResult(), 1024, 768);
		waitUntil("photo shown", () -> ((ImageView) photo.findViewById(R.id.attImage)).getDrawable() != null);
		photo.findViewById(R.id.confirmBtn).performClick();
		waitUntil("refusal told", () -> "不在考勤地点范围内".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(photo.findViewById(R.id.confirmBtn).isEnabled());
		assertNull(todaySheets().get(1).getSignInTime());
	}

	/**
	 * Signs in with a photo in Beijing, away from the office (the afternoon asks no position), and opens the photo
	 * from the sign's address bar in 我的考勤, which names the place.
	 */
	private PicDownloadLocalActivity openPhotoSignedAwayFromTheOffice() throws Exception {
		StubLocation.set(39.90872, 116.39748, true);
		// today: 我的考勤 lists the days up to the phone's today
		serverTime(0, 12, 45);
		AttendanceSignActivity sign = openSign();
		// the screen judges by the phone's clock until the server's comes, so today the morning may open first
		waitUntil("afternoon sign-in open", () -> signButton(sign).isEnabled()
				&& org.robolectric.util.ReflectionHelpers.<Boolean>getField(sign, "mNeedPhoto"));
		signInWithAPhoto(sign, BEIJING).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AttendanceMineActivity mine = openFromMenu(sign, R.id.kqMenuItemMyatt, AttendanceMineActivity.class);
		LinearLayout rows = (LinearLayout) mine.findViewById(R.id.attMyAttRows_linearLayout);
		waitUntil("today's row", () -> rows.getChildCount() > 0);
		View afternoon = ((ViewGroup) rows.getChildAt(0).findViewById(R.id.attRowBody)).getChildAt(1);
		assertEquals(BEIJING, ((TextView) afternoon.findViewById(R.id.signInAddr)).getText().toString());
		// two taps on the sign's address bar open its picture
		for (int i = 0; i < 2; i++) {
			afternoon.findViewById(R.id.signInAddrBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		return launch(nextStarted(PicDownloadLocalActivity.class));
	}

	@Test
	public void photoSignInsPictureOpensFromMyAttendance() throws Exception {
		PicDownloadLocalActivity viewer = openPhotoSignedAwayFromTheOffice();
		waitUntil("the picture shown", () -> viewer.findViewById(R.id.imageViewer) != null
				&& ((ImageView) viewer.findViewById(R.id.imageViewer)).getDrawable() != null
				&& !viewer.findViewById(R.id.imageViewer).isLayoutRequested());
		assertTrue(withinScreen(viewer.findViewById(R.id.btn_save_to_album))); // the last button, under a camera-sized photo
		// the camera-sized photo, downloaded on this first opening, is drawn across the whole view
		ImageView picture = (ImageView) viewer.findViewById(R.id.imageViewer);
		float[] m = new float[9];
		picture.getImageMatrix().getValues(m);
		assertEquals(picture.getWidth(), m[android.graphics.Matrix.MSCALE_X] * picture.getDrawable().getIntrinsicWidth(), 1f);
	}

	@Test
	public void signPhotoIsSavedToTheDiskFromThePictureViewer() throws Exception {
		PicDownloadLocalActivity viewer = openPhotoSignedAwayFromTheOffice();
		byte[] photo = IOUtils.toByteArray(new URL(viewer.gapiGetInitMessageBody().getJSONObject("file").getString("url")));
		waitUntil("the viewer page", () -> viewer.findViewById(R.id.btn_save_to_gcd) != null);
		viewer.findViewById(R.id.btn_save_to_gcd).performClick();
		assertArrayEquals(photo, DiskTestSupport.inRoot("考勤照片"));
	}

	@Test
	public void signRulesFollowTheWindowAndThePosition() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		serverTime(3, 6, 24);
		Button early = signButton(reopenSign(main));
		// shown in server time once the clock difference is read
		waitText(early, "1小时35分钟后可签到"); // 95 minutes before 08:00
		assertFalse(early.isEnabled());

		// no position while the morning segment asks for one: the location settings are offered, nothing is sent
		serverTime(3, 8, 30);
		StubLocation.set(0, 0, false);
		AttendanceSignActivity noFix = reopenSign(main);
		Button btn = signButton(noFix);
		waitUntil("sign-in open", btn::isEnabled);
		btn.performClick();
		AlertDialog ask = waitForAlert(null);
		assertEquals(noFix.getString(R.string.location_openMyLocation), shadowOf(ask).getMessage().toString());
		assertNull(todaySheets().get(0).getSignInTime());

		serverTime(3, 22, 30);
		Button late = signButton(reopenSign(main));
		waitText(late, "已过打卡时间");
		assertFalse(late.isEnabled());
	}

	/** Once the morning is signed in and out, a screen opened before the afternoon window turns its button on as it opens. */
	@Test
	public void afternoonSignInOpensOnAScreenOpenedBeforeItsWindow() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		serverTime(4, 8, 30);
		Button morning = signButton(reopenSign(main));
		waitUntil("sign-in open", morning::isEnabled);
		morning.performClick();
		waitUntil("sign-out offered", () -> "签退".equals(morning.getText().toString()) && morning.isEnabled());
		morning.performClick();
		waitUntil("morning done", () -> !morning.isEnabled() && morning.getText().toString().endsWith("分钟后可签到"));

		// the afternoon window opens at 12:30, half a minute after this screen reads the clock
		serverTime(4, 12, 29);
		Button afternoon = signButton(reopenSign(main));
		waitText(afternoon, "0分钟后可签到");
		waitUntil("afternoon sign-in open", () -> afternoon.isEnabled() && "签到".equals(afternoon.getText().toString()));
	}

	/** With no fix where the segment asks no position, continuing in the dialog signs out without one. */
	@Test
	public void signsOutWithoutAPositionWhenTheUserContinues() throws Exception {
		serverTime(5, 8, 30);
		AttendanceSignActivity sign = openSign();
		Button btn = signButton(sign);
		waitUntil("sign-in open", btn::isEnabled);
		btn.performClick();
		waitUntil("sign-out offered", () -> "签退".equals(btn.getText().toString()) && btn.isEnabled());

		StubLocation.set(0, 0, false);
		btn.performClick();
		String noFix = sign.getString(R.string.location_openMyLocation);
		waitUntil("no-position dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& noFix.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForAlert("提示");
		assertNotNull(todaySheets().get(0).getSignOutTime());
	}

	@Test
	public void myAttendanceListsPagesAndFiltersTheRecords() {
		serverTime(0, 10, 0);
		AttendanceSignActivity sign = openSign();
		AttendanceMineActivity mine = openFromMenu(sign, R.id.kqMenuItemMyatt, AttendanceMineActivity.class);
		LinearLayout rows = (LinearLayout) mine.findViewById(R.id.attMyAttRows_linearLayout);
		waitUntil("first page", () -> rows.getChildCount() > 0);
		// 15 sheets: today's two and the last six days', a row per day, newest first
		assertEquals(8, rows.getChildCount());
		assertEquals("[缺席, 缺席, 正常, 早退]", statuses(rows.getChildAt(2)).toString());
		assertEquals("[正常, 未签退, 未签到, 正常]", statuses(rows.getChildAt(3)).toString());

		ScrollView scroll = (ScrollView) mine.findViewById(R.id.attMyAttScrollView);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// while the page loads its spinner sits below the rows: the ninth child must be a day's row
		waitUntil("second page", () -> rows.getChildCount() == 9 && rows.getChildAt(8).findViewById(R.id.attRowBody) != null);

		mine.findViewById(R.id.attLeftCondition_relativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) ((ViewGroup) mine.findViewById(R.id.attLeftConditionContainer)).getChildAt(0);
		types.performItemClick(types.getChildAt(1), 1, 1);
		waitUntil("late days only", () -> rows.getChildCount() == 1 && statuses(rows.getChildAt(0)).contains("迟到"));
		assertEquals("迟到", ((TextView) mine.findViewById(R.id.attLeftCondition_textView)).getText().toString());
	}

	/** My attendance whose query fails, refused by the server or answered by a gateway: the spinner goes and the list is not left loading. */
	@Test
	public void myAttendanceStopsLoadingWhenTheQueryFails() {
		AttendanceSignActivity sign = openSign();
		StubServer.get().on("/attendance/sheet/myAttendanceDetail.json", req -> StubServer.fail(500, "查询失败"));
		AttendanceMineActivity mine = openFromMenu(sign, R.id.kqMenuItemMyatt, AttendanceMineActivity.class);
		waitUntil("refusal told", () -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		AttendanceBodyFragment body = (AttendanceBodyFragment) mine.getSupportFragmentManager().findFragmentById(R.id.attBodyFragmentContainer);
		assertNull(body.getLoadingLayout().getParent());
		assertFalse(body.isLoading());

		// the late days asked for while a gateway in front of the backend answers with its own page
		StubServer.get().on("/attendance/sheet/myAttendanceDetail.json", req -> gatewayPage());
		mine.findViewById(R.id.attLeftCondition_relativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) ((ViewGroup) mine.findViewById(R.id.attLeftConditionContainer)).getChildAt(0);
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertTrue(body.isLoading());
		waitUntil("query over", () -> !body.isLoading());
		assertNull(body.getLoadingLayout().getParent());
	}

	@Test
	public void positionIsReportedWhileTheSettingIsOn() throws Exception {
		AttendanceSignActivity sign = openSign();
		heartBeat(HeartBeatService.OPERATE_START_KQ);
		waitUntil("position reported since login", () -> HANGZHOU.equals(latestPosition()));

		AttendanceSettingActivity setting = openFromMenu(sign, R.id.kqMenuItemSetting, AttendanceSettingActivity.class);
		View toggle = setting.findViewById(R.id.settingPostLocationNotify);
		assertTrue(((android.widget.Checkable) toggle).isChecked());
		toggle.performClick();
		heartBeat(HeartBeatService.OPERATE_STOP_KQ);
		assertEquals("off", setting.getSharedPreferences("attendance", 0).getString("attendance.postlocation", ""));
		StubLocation.set(31.23037, 121.47370, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		settle();
		assertEquals(HANGZHOU, latestPosition());

		toggle.performClick();
		heartBeat(HeartBeatService.OPERATE_START_KQ);
		waitUntil("reported again once on", () -> "上海市黄浦区人民大道200号".equals(latestPosition()));

		// the position screen of the menu opens (it has no content of its own)
		AttendancePositionActivity position = openFromMenu(setting, R.id.kqMenuItemPosition, AttendancePositionActivity.class);
		assertNotNull(position.findViewById(R.id.attHeaderTitleTextView));
	}

	/** The detail screen, registered in the plug-in's Reg, opens with its title. */
	@Test
	public void detailScreenOpens() {
		AttendanceSignActivity sign = openSign();
		sign.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceDetailActivity.class.getName(), null, null, null, null));
		AttendanceDetailActivity detail = launch(nextStarted(AttendanceDetailActivity.class));
		assertEquals("考勤明细", ((TextView) detail.findViewById(R.id.attHeaderTitleTextView)).getText().toString());
	}

	/** The address of the logged-in user's latest reported position, read with the app's client. */
	private static String latestPosition() {
		try {
			ZentevioRestapiRes<Map<String, List<Map<String, Object>>>> res = HcFactory.getGlobalHc().post(
					KqConstants.URL_ATTENDANCE_QUERYPOSITIONS, new HashMap<String, Object>(),
					new TypeToken<ZentevioRestapiRes<Map<String, List<Map<String, Object>>>>>() {
					});
			for (Map<String, Object> row : res.getData().get("rows")) {
				if (((Number) row.get("staffId")).longValue() == 1001) {
					return (String) row.get("address");
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The status texts of a day's row: sign-in and sign-out of each segment. */
	private static List<String> statuses(View row) {
		List<String> ret = new ArrayList<String>();
		LinearLayout body = (LinearLayout) row.findViewById(R.id.attRowBody);
		for (int i = 0; i < body.getChildCount(); i++) {
			View seg = body.getChildAt(i);
			ret.add(((TextView) ((ViewGroup) seg.findViewById(R.id.signInStatus)).getChildAt(2)).getText().toString());
			ret.add(((TextView) ((ViewGroup) seg.findViewById(R.id.signOutStatus)).getChildAt(2)).getText().toString());
		}
		return ret;
	}
}
