/*
 * Shows download progress and completion notifications for non-image files; tapping one opens the
 * download page for that file.
 */
package com.zentevio.mobile.platform;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;

public class NotificationUtil {

	private static String getLogTag() {
		return NotificationUtil.class.getSimpleName() ;
	}

	/**
	 * Image files, judged by the MIME type from the file name, get no notification. The fixed id
	 * 1000 means each call replaces the previous notification, so "finished" overwrites
	 * "downloading".
	 */
	private static void commonSendDl(Context context, String fileName, Long size , String url , String title , String content) {
		if(!FileUtil.getMIMEType(fileName, "").startsWith("image")) {
			try {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(MsgCenterNotifier.getSmallIcon(context))
						.setContentTitle(title)
						.setContentText(content).setAutoCancel(true);
				Intent i = IntentUtil.genDownloadPageIntent(context, fileName, size, url);
				// Request code 0 with FLAG_UPDATE_CURRENT makes the latest call's intent extras
				// replace those of the earlier pending intent.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,i, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager =(NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(1000, mBuilder.build());
			}catch (Exception e) {
				// Any failure is only logged, so a notification error never interrupts the
				// download flow.
				Log.e(getLogTag(), e.getMessage() , e) ;
			}
		}
	}

	public static void sendFileOrPicDownloading(Context context,String fileName, Long size , String url) {
		commonSendDl(context, fileName, size, url, "Zentevio", fileName + "正在下载");
	}

	public static void sendFileOrPicFinish(Context context,String fileName, Long size , String url) {
		commonSendDl(context , fileName, size , url , "Zentevio" ,  fileName + "已下载");
	}

}
