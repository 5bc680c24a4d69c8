/*
 * Posts a "new message" system notification whose small icon depends on which PrivateOrderUtil
 * check matches the context. Each instance takes one notification id when it is built, so
 * sendNotify replaces that instance's earlier notification and cancel removes it. Tapping the
 * notification opens OsMainActivity through an intent from IntentUtil and dismisses the
 * notification. Posting also triggers the platform sound and vibration.
 */
package com.zentevio.mobile.msgcenter.coms;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.platform.PlatformUtil;
import com.zentevio.mobileapp.framework.BaseGnotifier;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

public class MsgCenterNotifier extends BaseGnotifier {

	/**
	 * Returns the small icon of the first PrivateOrderUtil check that matches, so the order
	 * decides the icon if more than one check is true. R.drawable.zentevio is the fallback when none
	 * match. isTianJian maps to R.drawable.masscloud, so check names and drawable names need not
	 * agree.
	 */
	public static int getSmallIcon(Context ctx) {
		int smallIcon = PrivateOrderUtil.isLangman(ctx) ? R.drawable.langman
				: PrivateOrderUtil.isTrueHeart(ctx) ? R.drawable.trueheart
						: PrivateOrderUtil.isGCCP(ctx) ? R.drawable.gccp
								: PrivateOrderUtil.isXmtco(ctx) ? R.drawable.xmtco
										: PrivateOrderUtil.isLifePower(ctx) ? R.drawable.lifepower
												: PrivateOrderUtil
														.isFeelingwed(ctx) ? R.drawable.feelingwed
														: PrivateOrderUtil
																.isBrillview(ctx) ? R.drawable.brillview
																: PrivateOrderUtil
																		.isFiremaple(ctx) ? R.drawable.firemaple
																		: PrivateOrderUtil
																				.isBecomeNobility(ctx) ? R.drawable.becomenobility
																				: PrivateOrderUtil
																						.isTrade(ctx) ? R.drawable.trade
																						: PrivateOrderUtil
																								.isSczad(ctx) ? R.drawable.sczad
																								: PrivateOrderUtil
																										.isYibuluo(ctx) ? R.drawable.yibuluo
																										: PrivateOrderUtil
																												.isCqjs(ctx) ? R.drawable.cqjs
																												: PrivateOrderUtil
																														.isVzhi(ctx) ? R.drawable.vzhi
																														: PrivateOrderUtil
																																.isZhdty(ctx) ? R.drawable.zhdty
																																: PrivateOrderUtil
																																		.isIcaiwu(ctx) ? R.drawable.icaiwu
																																		: PrivateOrderUtil
																																				.isKallin(ctx) ? R.drawable.kallin
																																				: PrivateOrderUtil
																																						.isTianJian(ctx) ? R.drawable.masscloud
																																						: PrivateOrderUtil
																																								.isZkoa(ctx) ? R.drawable.zkoa
																																								: PrivateOrderUtil
																																										.isYunCang(ctx) ? R.drawable.yuncang
																																										: R.drawable.zentevio;
		return smallIcon;
	}

	/**
	 * Set once per instance from the inherited id generator. Repeated sendNotify calls on one
	 * instance therefore overwrite a single notification instead of stacking new ones, and cancel
	 * can only reach the notification this instance posted.
	 */
	private final int notifyId = genNotificationId();

	public MsgCenterNotifier(Context ctx) {
		super(ctx);
	}

	/**
	 * Resources come from the application object, not from getContext(), so string lookups do not
	 * depend on which context the notifier was built with.
	 */
	private Resources getResources() {
		return ZentevioApplication.getApp().getResources();
	}

	public void sendNotify() {

		// The title is a fixed string resource and the body text is the name from
		// PrivateOrderUtil. Auto-cancel removes the notification from the shade once the user taps
		// it.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getContext()).setSmallIcon(getSmallIcon(getContext()))
				.setContentTitle(
						getResources().getString(R.string.mc_tipYouHaveNewMsg))
				.setContentText(PrivateOrderUtil.getName(getContext()))
				.setAutoCancel(true);
		Intent notificationIntent = IntentUtil.genActivityIpcIntent(getContext(), OsMainActivity.class.getName(),
				"", (String) null, true, true, null);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
		// replaces its extras, so repeated notifications do not build up separate pending intents.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				getContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		Notification notificaion = mBuilder.build();

		// Reusing notifyId replaces whatever this instance posted before rather than adding a
		// second entry.
		getNotificationManager().notify(notifyId, notificaion);

		// 震动
		PlatformUtil.fireSoundVibrate(getContext());
	}

	/**
	 * Cancels only the id owned by this instance; notifications posted by other MsgCenterNotifier
	 * instances stay visible.
	 */
	public void cancel() {
		getNotificationManager().cancel(this.notifyId);
	}

}
