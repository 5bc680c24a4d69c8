/*
 * Drives the chat screen's sending paths and judges them by the messages the stub server stores
 * rather than by the screen. Most tests open the chat with Bob through ImSessionTest, act on a
 * control, and wait until topic 302 holds a message past sequence 12. They then check that
 * message's content and the first entry of its ext JSON. Camera and phone-file choices are
 * answered by shared helpers; recording is driven by touch events plus bytes written into the
 * recorder's files. The last test saves a picture from the Project kickoff chat and lists the disk
 * root through the app's own model.
 */
package com.zentevio.mobile.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.disk.DiskTestSupport;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.stubs.server.StubServer;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.util.ImUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** What the chat sends besides plain text (a photo, a voice clip, a phone or disk file, a face, a reply), and a chat picture saved to the disk. */
public class ImSendTest extends AppTestSupport {

	@Before
	public void guideSeen() {
		// Sets the navShowed3_0 flag in the osSetting preferences before each test; commit writes
		// it synchronously, so it is in place before the chat opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	/** The newest message of the topic, once there is one past the given sequence number. */
	static JsonObject newest(long topicId, long after) {
		// Locks the stub server's data object so the array is not walked while code holding the
		// same lock changes it.
		synchronized (StubServer.get().data()) {
			JsonObject ret = null;
			for (JsonElement e : ImSessionTest.im().getAsJsonArray("msgs")) {
				JsonObject m = e.getAsJsonObject();
				// The last match in array order wins: with topic 302 messages 13 then 14 and after
				// = 12, the loop returns 14, and it returns null when nothing passes 12.
				if (m.get("topicId").getAsLong() == topicId && m.get("topicMsgId").getAsLong() > after) {
					ret = m;
				}
			}
			return ret;
		}
	}

	static JsonObject ext(JsonObject msg) {
		// ext holds a JSON array encoded as a string; only its first element is returned, and a
		// missing ext or an empty array throws.
		return JsonParser.parseString(msg.get("ext").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
	}

	@Test
	public void photoFromTheCameraIsUploadedAndSent() throws Exception {
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		chat.findViewById(R.id.imSessionMore).performClick();
		chat.findViewById(R.id.imSessionFooterCamera).performClick();
		// The camera activity started for a result is answered by a helper that hands a picture
		// back to the chat.
		answerCamera(chat, shadowOf(chat).getNextStartedActivityForResult());
		waitUntil("photo sent", () -> newest(302, 12) != null);
		// A photo message's content is <0>; its type and size travel in ext.
		assertEquals("<0>", newest(302, 12).get("content").getAsString());
		JsonObject ext = ext(newest(302, 12));
		assertEquals("img", ext.get("gContentType").getAsString());
		assertTrue(ext.get("size").getAsLong() > 0);
	}

	@Test
	public void voiceClipIsRecordedUploadedAndSent() throws Exception {
		// Every media source the shadow player opens reports a length of 5200 ms, which becomes
		// the clip's audioLength checked below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5200, 0));
		// The recording permission is granted up front so that the mike button goes straight to
		// recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		assertTrue("Send shown", chat.findViewById(R.id.imSessionInputSend).isShown());
		chat.findViewById(R.id.imSessionMike).performClick();
		View pane = chat.findViewById(R.id.imSessionRecPane);
		// Tapping the mike must bring up the recording pane while the mike itself stays visible.
		assertTrue("voice controls shown", pane.isShown() && chat.findViewById(R.id.imSessionMike).isShown());
		talkForASecond(pane);
		waitUntil("clip sent", () -> newest(302, 12) != null);
		JsonObject ext = ext(newest(302, 12));
		assertEquals("audio", ext.get("gContentType").getAsString());
		assertEquals(5200, ext.get("audioLength").getAsLong());
	}

	/** She left the topic on another device: the clip uploads, the server refuses the message, and the clip is marked failed (offering resend). */
	@Test
	public void voiceClipRefusedByTheServerIsMarkedFailed() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5200, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		// A second client logged in as the chat's own user leaves topic 302 before recording, so
		// the server refuses the message the chat sends after uploading the clip.
		new OtherUser(ALICE, ALICE_PSD).post("/gtalk/topic/exitTopicAction.json", "topicId", "302");
		chat.findViewById(R.id.imSessionMike).performClick();
		View pane = chat.findViewById(R.id.imSessionRecPane);
		talkForASecond(pane);
		ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		// The last adapter item is the clip just recorded; isSuc returning false is how the list
		// marks it failed.
		waitUntil("clip marked failed", () -> !((com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.TopicMsgEx) lv.getAdapter()
				.getItem(lv.getAdapter().getCount() - 1)).isSuc());
	}

	/** The share is pushed to the sender too: it shows in her open chat, and its file screen saves it to her disk root. */
	@Test
	public void diskFileIsSharedIntoTheTopic() throws Exception {
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		// Connects the push channel for uid 1001 so that the server's push of the share reaches
		// this open chat.
		connectPush(chat, 1001);
		chat.findViewById(R.id.imSessionMore).performClick();
		chat.findViewById(R.id.imSessionFooterGcd).performClick();
		Intent toPicker = nextStarted(GcdSelectorActivity.class);
		JSONObject file = new JSONObject().put("id", 5003).put("name", "plan.txt").put("extension", ".txt").put("size", 32);
		// Runs the select callback named in the picker intent's message body with one chosen file,
		// as the picker would on a choice.
		chat.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("selectedFiles", new JSONArray().put(file)));
		waitUntil("file shared", () -> newest(302, 12) != null);
		JsonObject ext = ext(newest(302, 12));
		assertEquals("file", ext.get("gContentType").getAsString());
		assertEquals("plan.txt", ext.get("name").getAsString());
		ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		// Waits for the pushed share to become the last row, then builds that row's view to tap
		// the file name.
		waitUntil("share in the chat", () -> "<0>".equals(ImSessionTest.content(lv, lv.getAdapter().getCount() - 1)));
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		row.findViewById(R.id.imSessionMsgShareFileName).performClick();
		FileDownloadActivity page = launch(nextStarted(FileDownloadActivity.class));
		page.findViewById(R.id.commonToGcdBtn).performClick();
		// The toast alone is not enough: the save dialog must also be closed before the disk root
		// is read.
		waitUntil("saved", () -> "已保存至一盘".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// The disk root must now hold the content the stub server keeps for file 5003, decoded as
		// UTF-8.
		assertEquals("Q1 plan: ship the disk screens.\n", new String(DiskTestSupport.inRoot("plan.txt"), "UTF-8"));
	}

	@Test
	public void phoneFileIsUploadedToTheDiskAndShared() throws Exception {
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		chat.findViewById(R.id.imSessionMore).performClick();
		chat.findViewById(R.id.imSessionFooterLocalFile).performClick();
		// The helper answers the local picker with a file named minutes.txt holding the given
		// text; the size sent must equal that file's length.
		File doc = answerLocalPicker(chat, "minutes.txt", "lunch at noon");
		waitUntil("file shared", () -> newest(302, 12) != null);
		JsonObject ext = ext(newest(302, 12));
		assertEquals("minutes.txt", ext.get("name").getAsString());
		assertEquals(doc.length(), ext.get("size").getAsLong());
	}

	@Test
	public void replyToAMessageCarriesItsId() {
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		// until the server's newest page comes the chat shows the stored one, which may end with a share (no long press)
		waitUntil("newest message", () -> "lunch 12".equals(ImSessionTest.content(lv, lv.getAdapter().getCount() - 1)));
		lv.setSelection(lv.getAdapter().getCount() - 1); // the newest message at the foot of the list, where a finger presses it
		shadowOf(Looper.getMainLooper()).idle();
		// After the scroll, the last visible child is the newest row, and its content wrapper is
		// the part a finger presses.
		View row = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.imSessionMsgCtWrap);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		long t0 = SystemClock.uptimeMillis();
		// A down event at the wrapper's centre, with no up, held on the main looper for twice the
		// long-press timeout, sets off the long press.
		chat.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2, at[1] + row.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		assertTrue(withinScreen(chat.findViewById(R.id.imSessionReplyOperRef))); // the choices come up by the finger, not below the screen
		chat.findViewById(R.id.imSessionReplyOperRef).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.imSessionReplyPan).getVisibility());
		((EditText) chat.findViewById(R.id.imSessionInput)).setText("at one");
		chat.findViewById(R.id.imSessionInputSend).performClick();
		waitUntil("reply sent", () -> newest(302, 12) != null);
		assertEquals("at one", newest(302, 12).get("content").getAsString());
		// The reply carries the id of the message it quotes, 3112 in the stub's data for the
		// message shown as lunch 12.
		assertEquals(3112, newest(302, 12).get("replyMsgId").getAsLong());
	}

	/** A bracketed price reads like a face code; quoting it shows it as written. */
	@Test
	public void replyQuotesABracketedPrice() throws Exception {
		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		// Bob posts through a second client, encrypting the text with his session key, so the chat
		// receives a message whose brackets look like a face code.
		bob.post("/gtalk/msg/sendTopicMsgAction.json", "topicId", "302", "message", com.zentevio.util.XXTEA.encryptToHex("lunch [$12]", bob.key));
		ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		waitUntil("Bob's message", () -> "lunch [$12]".equals(ImSessionTest.content(lv, lv.getAdapter().getCount() - 1)));
		// Starts the reply directly with the message object, skipping the long press used in the
		// test above.
		chat.msgGesturereRlyMsg(((com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.TopicMsgEx) lv.getAdapter()
				.getItem(lv.getAdapter().getCount() - 1)).getTopicMsg());
		assertTrue(((android.widget.TextView) chat.findViewById(R.id.imSessionReplyTxt)).getText().toString().contains("lunch [$12]"));
	}

	/** A phone's height: on the default 470dp screen the open face panel leaves the list no room to scroll to its end. */
	@Test
	@Config(qualifiers = "h800dp")
	public void faceFromThePanelIsSentAndShown() {
		final ImSessionActivity chat = ImSessionTest.openChat("Bob Li");
		final ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		chat.findViewById(R.id.imSessionFooterFaceBtn).performClick();
		// The face is found by its tag, which is also the exact text the sent message carries.
		waitUntil("faces", () -> chat.findViewById(R.id.imSessionFacePager).findViewWithTag("[抓狂_xxl]") != null);
		chat.findViewById(R.id.imSessionFacePager).findViewWithTag("[抓狂_xxl]").performClick();
		waitUntil("face sent", () -> newest(302, 12) != null);
		assertEquals("[抓狂_xxl]", newest(302, 12).get("content").getAsString());
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// A face row renders its code as an image rather than as text.
		assertTrue(row.findViewById(R.id.imSessionMsgTmplImg) instanceof ImageView);
	}

	@Test
	public void chatPictureIsSavedToTheDisk() throws Exception {
		ImSessionActivity chat = ImSessionTest.openChat("Project kickoff");
		final ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		// The last message in this topic is a picture, shown as <0>.
		waitUntil("the picture", () -> "<0>".equals(ImSessionTest.content(lv, lv.getAdapter().getCount() - 1)));
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		row.findViewById(R.id.imSessionMsgTmplImg).performClick();
		final PicDownloadLocalActivity viewer = launch(nextStarted(PicDownloadLocalActivity.class));
		// The save button is polled for, since the viewer may build its page after launch.
		waitUntil("viewer page", () -> viewer.findViewById(R.id.btn_save_to_gcd) != null);
		viewer.findViewById(R.id.btn_save_to_gcd).performClick();
		final String saved = chat.getString(R.string.im_tipSaveSuc);
		waitUntil("saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		final List<String> names = new ArrayList<String>();
		// Lists disk folder 5001 through the app's model; the result comes through the callback,
		// so names fills asynchronously and is awaited below.
		FileShareModel.getInstance().getSubFilesInNormalAndUploading(5001L, new HcAsyncTaskPostExe<FileRT>() {
			@Override
			protected void ok(FileRT data) {
				for (com.zentevio.mobile.gcd2.domain.File f : data.getFiles()) {
					names.add(f.getName());
				}
			}
		});
		waitUntil("root listed", () -> !names.isEmpty());
		// The saved picture appears in that folder as 3901.jpg.
		assertTrue(names.contains("3901.jpg"));
	}

	/** Holds the voice pane down for a second of talk, the microphone filling the recorder's files. */
	private static void talkForASecond(View pane) throws Exception {
		long t0 = SystemClock.uptimeMillis();
		pane.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the microphone fills the recorder's files
		for (File f : ImUtil.getImRecordDir().listFiles()) {
			java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		}
		// Holds for 1.1 seconds of wall-clock time; the up event's time, t0 + 1100, matches that
		// hold.
		final long held = System.currentTimeMillis() + 1100;
		waitUntil("a second of talk", () -> System.currentTimeMillis() > held);
		pane.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
