/*
 * Runs a login on a pool thread and handles its result on the UI thread. doLoginAsyn hides the
 * keyboard, optionally shows a loading alert, records the previous login's uid and calls
 * LoginManager.login off the UI thread. It then posts a handler back to the activity. Status 0
 * opens the main process where needed, closes the current one and updates the auto-login file.
 * Status 90 fetches the account's secure settings, then either opens OsFsActivity or retries the
 * login with both flags off, which is the only recursion. Every other status shows a toast.
 */
package com.zentevio.mobile.home.activity.local;

import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.platform.LoginInfoPersist;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Map;

import org.json.JSONObject;

public class OsLoginUtil {

    /**
     * The tag is built from the class name, but the Log calls below use a literal tag instead.
     */
    private static final String getLogTag() {
        return "zentevio:" + OsLoginUtil.class.getSimpleName();
    }

    /**
     * The same tag is passed to show and to hide, so the two calls refer to one alert.
     */
    private static final String TAG_LOAD = "loading";

    /**
     * dealLoading controls the loading alert, fsExpect is passed to LoginManager.login, and
     * setAlreadyFs marks the account in OsModel after a success.
     */
    public static void doLoginAsyn(final boolean dealLoading, final BaseLocalActivity activity, final int heartBeatStatus,
                                   final String account, final String psd, final boolean autoLogin, final boolean fsExpect, final boolean setAlreadyFs) {
        activity.hideInputMethod(null);
        if (dealLoading) {
            activity.gapiShowLoadingAlert(TAG_LOAD);
        }
        HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
            @Override
            public void doRun() {
                // Read before login replaces the context, so the previous user's uid can be
                // compared with the new one; it is null when no one was logged in.
                LoginManager.LoginCtx oldLoginCtx = LoginManager.getInstance().getLoginCtx();
                final Long oldUidValue = oldLoginCtx != null ? oldLoginCtx.getUid() : null;
                // Runs on the pool thread, so a slow login does not block the UI.
                final JSONObject loginRet = LoginManager.getInstance().login(account, psd, fsExpect, activity);
                // Toasts, dialogs and process changes all happen in this UI-thread handler.
                activity.runOnUiThread(new BaseRunnalble() {
                    @Override
                    public void doRun() {
                        // A null result skips every branch and only hides the alert.
                        if (loginRet != null) {
                            int status = loginRet.optInt("status");
                            Log.i("OsLoginUtil", "status:" + status);
                            Log.i("OsLoginUtil", "heartBeatStatus:" + heartBeatStatus);
                            if (status == 0) {
                                Long newuid = loginRet.optJSONObject("data").optLong("ucenter.uid");
                                // With heartBeatStatus 2 the main process is opened only when a
                                // different user logged in. For example, old uid 100 and new uid
                                // 200 open it, while the same uid 100 opens nothing before the
                                // login process closes.
                                if (oldUidValue != null && !newuid.equals(oldUidValue) && heartBeatStatus == 2) {// 顶掉的情况，切换了不同的用户登陆了
                                    activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(OsMainActivity.class.getName(), null, null, null,
                                            null));
                                }
                                // For any other heartbeat status, such as 0 on a first login, the
                                // main process is always opened.
                                if (heartBeatStatus != 2) {
                                    activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(OsMainActivity.class.getName(), null, null, null,
                                            null));
                                }
                                // Runs in every success case, after any main-process request.
                                activity.gapiProcClose();
                                // With auto-login on, the account and password are saved to the
                                // file OsLoginFrag checks to tick its box. Otherwise the file is
                                // removed, so the next form starts unticked.
                                if (autoLogin) {// 自动登陆,新建自动登陆文件
                                    LoginInfoPersist loginInfoFile = new LoginInfoPersist(account, psd);
                                    loginInfoFile.save(activity);
                                } else {// 不是自动登陆，删除自动登陆文件
                                    LoginInfoPersist.clearFile(activity);
                                }
                                if (setAlreadyFs) {
                                    OsModel.getInstance().setAlreadyFs();
                                }
                            } else if (status == 1) {
                                Toast.makeText(activity, R.string.osLogin_accountExpired, Toast.LENGTH_SHORT).show();
                            } else if (status == 90) {// 要求认证
                                // The settings arrive asynchronously, so the alert is already
                                // hidden by the code below; a retry shows its own alert again.
                                OsModel.getInstance().securePre(account, new HcAsyncTaskPostExe<Map<String, OsModel.SecureSetting>>(){
                                    @Override
                                    protected void ok(Map<String, OsModel.SecureSetting> data) {
                                        OsModel.SecureSetting secureSetting = data.get("setting");
                                        // Verification is offered when a mobile is bound with a
                                        // non-negative SMS count, or a backup email or password
                                        // protection is bound. For example, a bound mobile with
                                        // smsAvailableNum 0 qualifies, but -1 with nothing else
                                        // bound leads to the retry.
                                        if ((secureSetting.mobileBinded && secureSetting.smsAvailableNum >= 0) ||
                                            secureSetting.backupEmailBinded ||
                                            secureSetting.passwdProtectionBinded) {
                                            // Carries everything needed to finish the login, plus
                                            // a "fsSuc" function that closes the current process
                                            // when invoked.
                                            JSONObject osFsBody = new JSONObject();
                                            try {
                                                osFsBody.put("secureSetting", secureSetting.toJSONObject());
                                                osFsBody.put("account", account);
                                                osFsBody.put("psd", psd);
                                                osFsBody.put("heartBeatStatus", heartBeatStatus);
                                                osFsBody.put("autoLogin", autoLogin);
                                                activity.gapiSetFuncToJson(osFsBody, "fsSuc", new IGcontext.JsonFunc() {
                                                    @Override
                                                    public void exe(JSONObject msgBody) {
                                                        activity.gapiProcClose();
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                            // Unlike the success path, this uses the non-fade send
                                            // and does not close the login process here.
                                            activity.gapiSendMsgToProc(new IGcontext.ProcParam(OsFsActivity.class.getName(), null, osFsBody,
                                                    null, null));
                                        } else {
                                            // Both false flags mean the retry is not sent for
                                            // verification again and does not mark the account;
                                            // dealLoading is kept as it was.
                                            doLoginAsyn(dealLoading, activity, heartBeatStatus, account, psd,
                                                    autoLogin, false, false);
                                        }
                                    }
                                });
                            } else {
                                // Any other status shows the server's description text.
                                Toast.makeText(activity, loginRet.optString("description"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after every outcome, including a null result and status 90.
                        if (dealLoading) {
                            activity.gapiHideLoadingAlert(TAG_LOAD);
                        }
                    }
                });
            }
        });

    }
}
