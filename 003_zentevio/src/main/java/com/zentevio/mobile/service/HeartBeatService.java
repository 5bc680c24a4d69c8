/*
 * Long-running foreground service that calls LoginManager.heartbeatAndLogin once a minute on a
 * single background thread. Commands arrive in the "operate" extra: start launches the loop once
 * per service instance, pause stops the whole service, and the two Kq operations run or stop the
 * PostLocationSingleton job. A user-change callback also stops the service. onDestroy sets the
 * flags that end the loop, interrupts the thread, clears the login context for other processes,
 * stops the long-connection service and unregisters its listeners.
 */
package com.zentevio.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.zentevio.mobile.location.PostLocationSingleton;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.PlatformUtil;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.mobileapp.framework.UserChangeCbRoster;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartBeatService extends BaseService {

    public static String CMD_PARAM_NAME = "operate";
    public static String OPERATE_START = "start";
    public static String OPERATE_PAUSE = "pause";
    public static String OPERATE_START_KQ = "startKqJob";
    public static String OPERATE_STOP_KQ = "stopKqJob";

    private ExecutorService bg = null;

    /**
     * stoped ends the loop and pause only skips the heartbeat; onDestroy is the only place that
     * sets either to true, and a start command clears pause.
     */
    private boolean stoped = false;
    private boolean pause = false;
    /**
     * stopSelf(startId) stops the service only if startId is the latest start request, so it must
     * hold the id from the newest onStartCommand.
     */
    private int startId = 0;

    /**
     * Registered for connectivity changes only, and it just logs the action it receives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(getLogTag(), "receiver action:" + intent.getAction());
        }
    };

    private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {

        @Override
        public void execute() {
            Log.w(getLogTag(), "userChangeCb stopSelf");
            // Stops the service when the user-change roster fires, which ends the heartbeat loop
            // through onDestroy.
            HeartBeatService.this.stopSelf(startId);
        }
    };

    @Override
    public boolean gapiIsClosedOnAppClose() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        gapiRegisterReceiverInner(receiver, intentFilter);
        UserChangeCbRoster.getInstance().addCb(userChangeCb);

        PlatformUtil.startForegroundCompat(this);

        Log.i(getLogTag(), "created");
    }

    @Override
    public void onDestroy() {
        stoped = true;
        pause = true;
        // bg is still null if no start command ever arrived.
        if (bg != null) {
            bg.shutdownNow();
        }
        LoginManager.getInstance().clearCtx4OtherProc();
        stopService(IntentUtil.genLongConnDestroyIntent(this));

        UserChangeCbRoster.getInstance().removeCb(userChangeCb);
        unregisterReceiver(receiver);
        PostLocationSingleton.getInstance(this).stopJob();

        super.onDestroy();

        Log.i(getLogTag(), "destroyed");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(getLogTag(), "rebind");
    }

    @Override
    public int gapiOnStartCommand(Intent intent,
            int flags,
            int startIdarg) {
        // Recorded first so every stopSelf below uses the newest id.
        startId = startIdarg;
        Log.i(getLogTag(), "startcommand");
        // With no intent there is no command to run, so the service stops.
        if (intent == null) {
                Log.e(getLogTag(), "onStartCommand intent null");
                stopSelf(startId);
        } else {
            String operate = intent.getStringExtra(CMD_PARAM_NAME);
            Log.i(getLogTag(), "startcommand:" + operate);
            if (OPERATE_START.equals(operate)) {
                pause = false;
                // The null check makes repeated start commands create the loop only once; later
                // starts only clear pause.
                if (bg == null) {
                    bg = Executors.newSingleThreadExecutor();
                    bg.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (! stoped) {
                                if (! pause) {
                                    Log.i(getLogTag(), "do heartbeatAndLogin");
                                    LoginManager.getInstance().heartbeatAndLogin(HeartBeatService.this, LoginManager.FromWhere.Service);
                                }
                                try {
                                    // The loop waits 60 seconds between rounds, so a change to
                                    // stoped or pause takes effect up to a minute later unless the
                                    // sleep is interrupted.
                                    Thread.sleep(60000L);
                                } catch (InterruptedException e) {
                                    Log.e(getLogTag(), " InterruptedException!! ", e);
                                    // An interrupt, such as from shutdownNow in onDestroy,
                                    // requests a stop; the loop then exits once stoped is true.
                                    HeartBeatService.this.stopSelf(startId);
                                }
                            }
                            Log.i(getLogTag(), "thread stoped");
                        }
                    });
                }
            } else if (OPERATE_PAUSE.equals(operate)) {
                // Pause stops the whole service rather than setting the pause flag.
                stopSelf(startId);
            } else if (OPERATE_START_KQ.equals(operate)) {
                PostLocationSingleton.getInstance(this).runJob();
            } else if (OPERATE_STOP_KQ.equals(operate)) {
                PostLocationSingleton.getInstance(this).stopJob();
            }
        }
        // START_REDELIVER_INTENT makes the system restart a killed service with its last intent,
        // so a start command rebuilds the loop.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(getLogTag(), "binded");
        return null;
    }
}
