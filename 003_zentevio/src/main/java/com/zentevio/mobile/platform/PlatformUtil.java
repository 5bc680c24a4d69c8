/*
 * Static helpers that query and act on the Android runtime for this app. They promote a service to
 * the foreground on older API levels, tell whether an Activity or Service runs outside the app's
 * main process, play the notification sound and vibrate according to flags held by OsModel, and
 * check whether the app's task is on top or whether a named service is running. The methods share
 * no state; each one takes what it needs from the passed Context or from BaseApplication.
 */
package com.zentevio.mobile.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PlatformUtil {
    private static String getLogTag() {
        return PlatformUtil.class.toString();
    }

    public static void startForegroundCompat(Service service) {
        // The service is promoted only below API 21; from 21 up the method returns at once. It
        // uses a blank Notification and a fixed id, and any exception is logged rather than
        // thrown.
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        
        try {
            Log.v(getLogTag(), "startForgroundCompat");
            service.startForeground(1120, new Notification());
        } catch (Exception ex) {
            Log.e(getLogTag(), "", ex);
        }
    }

    /*
     * boolean: true,表示和主进程不同 false , 表示 和主进程相同.
     */
    public static boolean runInOtherProcess(Context context) {
        boolean ret = true;

        // Compares the component's declared process name with the package name, ignoring case. A
        // component declared in process "com.x:push" of package "com.x" gives true, and one in the
        // default process gives false.
        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            ActivityInfo info;
            try {
                info = ac.getPackageManager().getActivityInfo(ac.getComponentName(), PackageManager.GET_META_DATA);

                if (StringUtils.equalsIgnoreCase(info.processName, ac.getPackageName())) {
                    ret = false;
                } else {
                    Log.i(getLogTag(), "runInOtherProcess");
                }
                return ret;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (context instanceof Service) {
            Service ser = (Service) context;
            // The component is built from the runtime class. A class that the package manager
            // can't find raises NameNotFoundException, which is printed and falls through to
            // false.
            ComponentName cn = new ComponentName(context, context.getClass());

            ServiceInfo info;
            try {
                info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);

                if (StringUtils.equalsIgnoreCase(info.processName, ser.getPackageName())) {
                    ret = false;
                } else {
                    Log.i(getLogTag(), "runInOtherProcess");
                }
                return ret;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Reached for any other Context type or after a failed lookup, so those cases count as the
        // main process.
        return false;
    }

    public static void fireSoundVibrate(Context context) {
        // Nothing plays unless the master system-notify flag is on. Sound and vibration are then
        // each gated by their own flag, and vibration lasts 500 ms.
        if (OsModel.getInstance().isSysNotify()) {
            if (OsModel.getInstance().isSysNotifySound()) {
                MediaPlayer player = new MediaPlayer();
                player.reset();
                try {
                    player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    player.prepare();
                    // Each call creates its own player, which releases itself when playback ends;
                    // the catch releases it if setup fails.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    player.release();
                }
            }

            if (OsModel.getInstance().isSysNotifyVibrate()) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }
    }

    public static boolean isZentevioTopRunning(Context context) {
        boolean ret = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is inspected. Any base package containing ".zentevio."
        // is logged, but only an exact "com.zentevio.mobile" yields true. For example,
        // "com.zentevio.mobile.push" is logged, yet the method returns false.
        List<ActivityManager.RunningTaskInfo> forgroundActivies = activityManager.getRunningTasks(1);
        for (int i = 0; i < forgroundActivies.size(); i++) {
            ActivityManager.RunningTaskInfo raf = forgroundActivies.get(i);
            if (StringUtils.indexOf(raf.baseActivity.getPackageName(), ".zentevio.") >= 0) {
                Log.i(getLogTag(), "taskinfo: " + raf.baseActivity + "|" + raf.topActivity);
            }
            if (StringUtils.equals(raf.baseActivity.getPackageName(), "com.zentevio.mobile")) {
                ret = true;
            }
        }
        return ret;
    }
    
    
    public static boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) BaseApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name against at most 100 running services reported by
        // the system. A service outside that list reads as not running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if(serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
