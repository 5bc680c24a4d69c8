/*
 * Logs in with a fixed account through LoginManager. Remote errors are logged with their
 * description and other exceptions with their message, and nothing is rethrown, so callers cannot
 * tell whether login succeeded.
 */
package com.zentevio.mobile.activity;

import android.util.Log;

import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.util.RemoteResponseException;

public class MobileHelper {

    protected static String getLogTag() {
        return "zentevio:MobileHelper";
    }

    public static void autoLogin() {
        try {
            String account = "user@mail.example";
            String psd = "PASSWORD_PLACEHOLDER";

            LoginManager.getInstance().login(account, psd);

        } catch (RemoteResponseException e) {
            Log.e(getLogTag(), "登录失败:" + e.getDescription(), e);
        } catch (Exception e) {
            Log.e(getLogTag(), "登录失败:" + e.getMessage(), e);
        }
    }

}
