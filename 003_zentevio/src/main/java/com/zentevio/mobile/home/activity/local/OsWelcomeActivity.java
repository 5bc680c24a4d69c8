/*
 * Runs the launch screen: it shows a splash image, then decides where to go next. doOnCreate picks
 * the image from a chain of PrivateOrderUtil checks and loads saved credentials. It then hands the
 * routing to a single background thread. With no network, that thread shows a toast, waits six
 * seconds and calls logoutWithoutNetwork. With network, it waits one second, tries to log in with
 * the saved credentials, and opens either the main screen or the login screen before closing this
 * one.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.platform.CurrentLoginPersist;
import com.zentevio.mobile.platform.LoginInfoPersist;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobileapp.framework.IGcontext.ProcParam;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OsWelcomeActivity extends BaseLocalActivity {

    /**
     * Holds one worker thread, so the launch routine runs off the UI thread and never runs twice
     * at once. onDestroy shuts it down.
     */
    private ExecutorService     executorService = Executors.newFixedThreadPool(1);

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String activityProcName, JSONObject param) {
        setContentView(R.layout.l_os_welcome);
        ImageView osWelcomeNavImg = (ImageView) findViewById(R.id.osWelcomeNavImg);
        
        // The first check that returns true picks the image, so if several checks match, the order
        // of this chain decides which one wins.
        if(PrivateOrderUtil.isLangman(this)){
        	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.langmanloading));
        
        }else if(PrivateOrderUtil.isTrueHeart(this)) {
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.trueheartloading));
        } else if(PrivateOrderUtil.isGCCP(this)){
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.gccploading));
        }else if(PrivateOrderUtil.isXmtco(this)){
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.xmtcoloading));
        }else if(PrivateOrderUtil.isLifePower(this)){
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.lifepowerloading));
        }else if(PrivateOrderUtil.isFeelingwed(this)){
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.feelingwedloading));
        }else if(PrivateOrderUtil.isFiremaple(this)){
        	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.firemapleloading));
        }else if(PrivateOrderUtil.isBrillview(this)){
        	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.brillviewloading));
        }else if(PrivateOrderUtil.isBecomeNobility(this)){
    	    osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.becomenobilityloading));
        }else if(PrivateOrderUtil.isTrade(this)){
    	    osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.tradeloading));
        }else if(PrivateOrderUtil.isSczad(this)){
        	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.sczadloading));
	    } else if(PrivateOrderUtil.isYibuluo(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.yibuluoloading));
	    } else if(PrivateOrderUtil.isZlgj(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.zlgjloading));
	    } else if(PrivateOrderUtil.isCqjs(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.cqjsloading));
	    } else if(PrivateOrderUtil.isVzhi(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.vzhiloading));
	    } else if(PrivateOrderUtil.isZhdty(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.zhdtyloading));
	    } else if(PrivateOrderUtil.isIcaiwu(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.icaiwuloading));
	    } else if(PrivateOrderUtil.isKallin(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.kallinloading));
	    } else if(PrivateOrderUtil.isFunhigh(this)){
	    	osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.funhighloading));
	    } else if(PrivateOrderUtil.isTianJian(this)) {
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.masscloudloading));
        } else if(PrivateOrderUtil.isZkoa(this)){
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.zkoaloading));
        } else if(PrivateOrderUtil.isYunCang(this)){
            osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.yuncangloading));
       } else {        		 
      	  // This default image is used when none of the checks above match.
      	  osWelcomeNavImg.setImageDrawable(getResources().getDrawable(R.drawable.firing3));
        }
        final CurrentLoginPersist currentLoginPersist = CurrentLoginPersist.readFromFile(OsWelcomeActivity.this);
        LoginInfoPersist loginInfoPersist = LoginInfoPersist.readFromFile(OsWelcomeActivity.this);
        String tmpAccount = null;
        String tmpPsd = null;
        // Saved login info takes precedence. The current-login record is read only when no login
        // info exists, and if both are missing, the account and password stay null.
        if (loginInfoPersist != null) {
            tmpAccount = loginInfoPersist.getAccount();
            tmpPsd = loginInfoPersist.getPsd();
        } else if (currentLoginPersist != null) {
            tmpAccount = currentLoginPersist.getAccount();
            tmpPsd = currentLoginPersist.getPsd();
        }

        // Final copies are needed so the anonymous Runnable can capture the values.
        final String account = tmpAccount;
        final String psd = tmpPsd;

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The network check runs on the worker thread. The toast below is posted with
                // runOnUiThread because it must be shown from the UI thread.
                boolean is = NetWorkUtil.checkNewWork(OsWelcomeActivity.this);
                if (!is) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast t = Toast.makeText(OsWelcomeActivity.this, R.string.os_netUnavailable, Toast.LENGTH_LONG);
                            t.show();
                        }
                    });
                }

                if (!is) {
                    try {
                        // Without network, the thread waits six seconds so the toast can be read,
                        // then logs out without network. An interrupt only logs, and the logout
                        // still happens.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        Log.e(getLogTag(), "", e);
                    }
                    LoginManager.getInstance().logoutWithoutNetwork(OsWelcomeActivity.this);
                } else {
                    try {
                        // With network, the splash stays up for at least one second before the
                        // login attempt.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(getLogTag(), "", e);
                    }
                    // Both values must be non-empty; a null or "" account or password goes
                    // straight to the login screen without a login call.
                    if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(psd)) {
                        try {
                            boolean isFs = false;
                            // isFs is true only when OsModel reports the account as not yet
                            // marked, and it is passed to login as its third argument.
                            if (!OsModel.getInstance().isAlreadyFs(account)) {
                                isFs = true;
                            }
                            JSONObject jsonObject = LoginManager.getInstance().login(account, psd, isFs, OsWelcomeActivity.this);
                            // A status of 0 opens the main screen. Any other value opens the login
                            // screen, and this screen closes in both cases.
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                gapiSendMsgToProcFade(new ProcParam(OsMainActivity.class.getName(), null, null, null, null));
                            } else {
                                gapiSendMsgToProcFade(new ProcParam(OsLoginActivity.class.getName(), null, null, null, null));
                            }
                            gapiProcClose();
                        } catch (Exception e) {
                            // If login or the status lookup throws, the error is logged, the login
                            // screen opens and this screen closes.
                            Log.e(getLogTag(), "", e);
                            gapiSendMsgToProcFade(new ProcParam(OsLoginActivity.class.getName(), null, null, null, null));
                            gapiProcClose();
                        }
                    } else {
                        gapiSendMsgToProcFade(new ProcParam(OsLoginActivity.class.getName(), null, null, null, null));
                        gapiProcClose();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but does not interrupt the one already
        // running, so the launch routine can still finish after the screen is destroyed.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    protected void detealUserChange() {
        // Overridden to log only, so a user-change notice does not trigger the base class's
        // handling on this screen.
        Log.i(getLogTag(), getClass().getSimpleName() + "rec detealUserChange not close");
    }

    @Override
    protected boolean isNeedHeartBeat() {
        // The launch screen opts out of the heartbeat that other local activities may run.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // Back does not call super, so the default back behaviour does not run. Instead it
            // logs out without network, and any exception is logged and swallowed.
            LoginManager.getInstance().logoutWithoutNetwork(OsWelcomeActivity.this);
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }

}
