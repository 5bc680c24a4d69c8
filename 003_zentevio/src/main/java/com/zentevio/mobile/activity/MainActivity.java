/*
 * Entry activity that starts session key agreement on a background pool thread at creation and
 * decides where to go on every resume. If a latest top activity is recorded and no popup is
 * showing, it restarts that activity through a recovery intent. Otherwise, once per instance, it
 * opens the navigation screen on first run or the welcome screen. Back press logs out without a
 * network call, and the global event listener hooks do nothing here.
 */
package com.zentevio.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.home.activity.local.OsWelcomeActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeNavActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.platform.GmActivityManager;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.PopUpManager;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

public class MainActivity extends BaseActivity {
    /**
     * Plain field, so repeated onResume calls on one instance launch welcome or navigation once,
     * while a recreated instance starts again from false.
     */
    private boolean welcomeStarted = false;

    // -------------< LifeCycle >-------------
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        Log.i(getLogTag(), "maindoOnCreate");
        Log.i(getLogTag(), "dynDomain: " + BaseApplication.httpCommonHost());
        // session key agreement, run in the background
        HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
            @Override
            public void doRun() {
                SessionKeyMaganer.getInstance().keyAgree();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected boolean isNeedHeartBeat() {
        return false;
    }

    @Override
    protected void detealUserChange() {
        Log.i(getLogTag(), getClass().getSimpleName() + "rec detealUserChange not close");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(getLogTag(), "main activity----:onResume" + GmActivityManager.getInstance().getTopLatest() + "|" + PopUpManager.getInstance().isPopupShowing());
        // An open popup suppresses the recovery jump, so resuming under a popup falls through to
        // the welcome logic instead of relaunching the top activity.
        if (GmActivityManager.getInstance().getTopLatest() != null && !PopUpManager.getInstance().isPopupShowing()) {
            Intent i1 = IntentUtil.genRecoveryTopIntent(GmActivityManager.getInstance().getTopLatest());
            startActivity(i1);
        }
        else {
            // first time or recover
            if (!welcomeStarted) {
                welcomeStarted = true;
                // Navigation is chosen only when it was never shown and isPrivateOrder is false.
                // The flag is set before the launch, so any later check takes the welcome branch.
                if (!OsModel.getInstance().isNavShowed() && !PrivateOrderUtil.isPrivateOrder(MainActivity.this)) {
                    // navigation
                    OsModel.getInstance().setNavShowed();
                    gapiSendMsgToProcFade(new IGcontext.ProcParam(OsWelcomeNavActivity.class.getName(), null, null, null, null));
                } else {
                    Log.i(getLogTag(), " top latest is  null , because recover or first time! ");
                    // welcome
                    gapiSendMsgToProcFade(new IGcontext.ProcParam(OsWelcomeActivity.class.getName(), null, null, null, null));
                }
            }
        }
    }

    /**
     * Both listener overrides ignore their arguments, so registrations made through this activity
     * are dropped.
     */
    @Override
    public void gapiAddGlobalEvtListener(String eventId, IGcontext.GlobalEvtListener globalEvtListener) {
    }

    @Override
    public void gapiDelGlobalEvtListener(String eventId, IGcontext.GlobalEvtListener globalEvtListener) {
    }

    @Override
    public void onBackPressed() {
        LoginManager.getInstance().logoutWithoutNetwork(this);
    }
}
