package com.zentevio.mobile.msgcenter.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.zentevio.mobile.GlobalTokenManager;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;

import java.util.Date;
import java.util.List;

/**
 * Rules of the message centre: which app messages it lists, the unread count, and the sound and
 * vibration of a new message under the user's notify settings.
 */
public class MsgUtil {

	/**
	 * Rings and vibrates for a new message as the settings allow. Nothing happens for the user's own
	 * message, nor for a message whose token this app generated (it sent it itself).
	 */
	public static void fireSoundVirbrate(Context context, String token, boolean self) {
		if (self || (token != null && GlobalTokenManager.getInstance().isInTokens(token))) {
			return;
		}
		OsModel os = OsModel.getInstance();
		if (!os.isSysNotify()) {
			return;
		}
		if (os.isSysNotifySound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (os.isSysNotifyVibrate()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
		}
	}

	/** Attendance messages are listed only while the sign-in notice is on; all others always. */
	public static boolean isShowInCenter(Message message, String app, Date time) {
		return !isKq(app) || isKqAndShow(app, message);
	}

	/** Whether the app key names the attendance app (its id or its short name). */
	public static boolean isKq(String app) {
		return "1356".equals(app) || "kq".equalsIgnoreCase(app);
	}

	public static boolean isKqAndShow(String app, Message message) {
		return isKq(app) && OsModel.getInstance().isKqSignInNotify();
	}

	/** Unread topic messages plus unread app messages. */
	public static int getUnreadNum(List<ICenterMsg> msgs) {
		int num = 0;
		if (msgs != null) {
			for (ICenterMsg msg : msgs) {
				if (msg instanceof ImMessage) {
					Integer n = ((ImMessage) msg).getUserPartTopic().getUnReadCount();
					num += n == null ? 0 : n;
				} else if (msg instanceof Message && Message.MESSAGE_READ_0.equals(((Message) msg).getRead())) {
					num++;
				}
			}
		}
		return num;
	}
}
