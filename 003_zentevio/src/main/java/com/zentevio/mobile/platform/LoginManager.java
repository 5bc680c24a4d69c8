/*
 * Keeps the app's login session as a lazily created singleton and runs login, heartbeat and
 * logout. login posts the account with an XXTEA-encrypted password. On success it refreshes
 * cookies, fetches the user info into a LoginCtx, saves the credentials, preloads data and starts
 * the upload and download services. happyHeartbeatAndLogin returns at once if the last good
 * heartbeat is under three minutes old. Otherwise it runs heartbeatAndLogin on a two-thread pool
 * and blocks until it finishes; heartbeatAndLogin either re-logs in from saved credentials or
 * opens the login screen. The volatile loginCtx is shared by these paths and cleared by logout; in
 * a secondary process it and the session key are fetched from the OS app through callback
 * messages.
 */
package com.zentevio.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.activity.BaseActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.model.CardModel;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.model.UserInfoModel;
import com.zentevio.mobile.gcd2.service.DownloadService;
import com.zentevio.mobile.gcd2.service.UploadService;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.location.PostLocationSingleton;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.LoginUserInfo;
import com.zentevio.util.HttpClient;
import com.zentevio.util.RemoteResponseException;
import com.zentevio.util.XXTEA;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理器。
 * 拥有登录上下文，登录逻辑，心跳
 * 单例模式登录器,心跳管理员。
 *
 */
public class LoginManager {
    

    /**
     * Tells heartbeatAndLogin how to react when the heartbeat gets no response. OnCreateAppRestart
     * shows a toast and broadcasts app close, OnCreateNotRestart only shows a toast, and OnResume
     * and Service stay silent.
     */
    public static enum FromWhere {OnCreateAppRestart, OnCreateNotRestart, OnResume, Service};
    /**
     * Session state for the signed-in user. uid and userType are always copied from userInfo when
     * a context is built, so they match its userId and userType.
     */
    public static class LoginCtx extends JSONObjectAble {
        private String userType ;
        private Long uid ;
        private UserInfo userInfo ;

        /**
         * Time of the last successful heartbeat or auto-login. heartbeatAndLogin resets it to null
         * at the start of every check, so the three-minute shortcut only holds after a success.
         */
        private Date lastOkHeartBeat ;

        public String getUserType() {
            return userType;
        }
        public void setUserType(String userType) {
            this.userType = userType;
        }
        public Long getUid() {
            return uid;
        }
        public void setUid(Long uid) {
            this.uid = uid;
        }
        public UserInfo getUserInfo() {
            return userInfo;
        }
        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
        public Date getLastOkHeartBeat() {
            return lastOkHeartBeat;
        }
        public void setLastOkHeartBeat(Date lastOkHeartBeat) {
            this.lastOkHeartBeat = lastOkHeartBeat;
        }

        /**
         * uid and userType are always written. userInfo and lastOkHeartBeat are added only when
         * non-null, the time as epoch milliseconds. A JSONException is logged and the partly
         * filled object is still returned.
         */
        public JSONObject toJSONObject() {
            JSONObject j = new JSONObject() ;
            try {
                j.put("uid", this.uid) ;
                j.put("userType", this.userType) ;
                if(this.userInfo != null) {
                    j.put("userInfo", this.userInfo.toJSONObject()) ;
                }
                if(this.lastOkHeartBeat != null)
                    j.put("lastOkHeartBeat", this.lastOkHeartBeat.getTime()) ;
            } catch (JSONException e) {
                Log.e("zentevio:", "", e) ;
            }
            return j ;
        }
    }

    /**
     * Set by getInstance and reset to null by appCloseCb, so the next getInstance after app close
     * builds a new manager with a new executor.
     */
    private static LoginManager instance = null ;


    private String getLogTag() {
        return "zentevio:" + LoginManager.class.getSimpleName() ;
    }
		

    /**
     * Volatile because callbacks and pool threads write it while other threads read it.
     */
    private volatile LoginCtx loginCtx = null ;
    /**
     * Runs the heartbeatAndLogin tasks submitted by happyHeartbeatAndLogin, which waits for each
     * one. At most two run at a time.
     */
    private ExecutorService happyHeartbeatAndLoginExecutor = Executors.newFixedThreadPool(2) ;


    /**
     * Each new instance registers its own close callback, which clears the singleton and stops
     * this executor.
     */
    private LoginManager() {
        AppCloseCbRoster.getInstance().addCb(appCloseCb);
    }

    /**
     * 应用关闭时清除单例
     */
    private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

        // Removes itself from the roster after shutting down the executor, so the roster no longer
        // holds this callback once the app closes.
        @Override
        public void execute() {
            instance = null;
            happyHeartbeatAndLoginExecutor.shutdown();
            AppCloseCbRoster.getInstance().removeCb(appCloseCb);
        }
    };

    /**
     * Asks the OS app for the session key; the reply callback stores it in SessionKeyMaganer and
     * releases the latch. The context must implement IGcontext, or the cast throws.
     */
    private void setKeyFromOsService(Context context) {
        final CountDownLatch c = new CountDownLatch(1) ;
		JSONObject messageBody = new JSONObject() ;
		((IGcontext)context).gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject param) {
                SessionKeyMaganer.getInstance().setKey(param.optString("key"));
                c.countDown() ;
			}

		}) ;
		((IGcontext)context).gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS , "os.keyGet" , messageBody)) ;
		
		try {
			// Waits at most one second; the boolean result of await is ignored, so on timeout the
			// method returns without a key having been set.
			c.await(1L, TimeUnit.SECONDS) ;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	

    /**
     * Asks the OS app for the logged-in user and, if the reply has one, builds a new LoginCtx from
     * it the same way createLoginCtx does. Waits at most one second like setKeyFromOsService.
     */
    private void setLoginCtxFromOsService(Context context) {
        final CountDownLatch c = new CountDownLatch(1) ;
		JSONObject messageBody = new JSONObject() ;
		((IGcontext)context).gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject param) {
				JSONObject loginUserInfoJ = param.optJSONObject("loginUserInfo") ;
				if (loginUserInfoJ != null) {
					UserInfo u = MobileJsonUtil.getGson().fromJson(loginUserInfoJ.toString(), UserInfo.class) ;
					LoginCtx ctx = new LoginCtx() ;
					ctx.setUserInfo(u) ;
					ctx.setUid(ctx.getUserInfo().getUserId()) ;
					ctx.setUserType(String.valueOf(ctx.getUserInfo().getUserType())) ;
					loginCtx = ctx ;
				}
				// Counted down outside the null check, so a reply without loginUserInfo still ends
				// the wait and leaves loginCtx unchanged.
				c.countDown() ;
			}
		}) ;
		((IGcontext)context).gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS , "os.loginUserInfoGet" , messageBody)) ;
		
		try {
			c.await(1L, TimeUnit.SECONDS) ;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	
	
    /**
     * Opens the login screen with the heartbeat status in the message body. FLAG_ACTIVITY_NEW_TASK
     * is required because the context may be a service rather than an Activity.
     */
    private void goToLogin(int status , Context context) throws JSONException {
        JSONObject messageBody = new JSONObject();
        messageBody.put("heartBeatStatus", status);
        Intent i = IntentUtil.genGoToLoginIntent(context, messageBody) ;
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        context.startActivity(i) ;
    }


    /**
     * 跳转到登录
     * @param context
     * @throws JSONException
     */
    public void goToLogin4OsService(Context context) throws JSONException {
		JSONObject messageBody = new JSONObject();
		// Fixed status 2, the same value for which heartbeatAndLogin goes straight to the login
		// screen without trying an auto-login.
		messageBody.put("heartBeatStatus", 2);
		Intent i = IntentUtil.genGoToLoginIntent(context, messageBody) ;
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
		context.startActivity(i) ;
    }

    /**
     * Posts an empty form and reads data.userInfo from the reply. Any exception, including a
     * missing data map, yields null, which createLoginCtx treats as "no session".
     */
    private UserInfo getUserInfo() {
        String url = BaseApplication.httpCommonHost() + "/person/info/getUserInfoByUserIdAction.json";
        UserInfo info;
        try {
            ZentevioRestapiRes<Map<String, UserInfo>> resbean = HcFactory.getGlobalHc().post(url, new HashMap<String, Object>(), new TypeToken<ZentevioRestapiRes<Map<String, UserInfo>>>() {
            });
            info = resbean.getData().get("userInfo");

        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
            info = null;
        }
        return info;
    }


    /**
     * Does nothing unless the context is an Activity; then the whole preload runs on its UI
     * thread. From a service context, no contacts are refreshed and location posting is neither
     * started nor stopped.
     */
    private void preLoadDataAsyn(final LoginCtx loginCtxInput, Context context) {
        if(context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();

                    //联系人模型登录刷新
                    ContactModel.getInstance().loginRefresh(loginCtxInput);

                    // Taken right after the contact refresh, so the logged duration covers only
                    // loginRefresh and not the asynchronous card and email loads.
                    long end = System.currentTimeMillis();

                    UserInfoModel.getInstance().getCardsByOwnerIdCache(new AsyncTaskPostExe<List<Card>>() {

                        @Override
                        protected void onPostExecute(List<Card> list) {
                            List<Long> uidList = new ArrayList<Long>();
                            if (list != null) {
                                for (Card card : list) {
                                    if (card.getUserId() != null) {
                                        uidList.add(card.getUserId());
                                    }
                                }
                            }
                            // The contains check keeps the user's own uid from appearing twice
                            // when one of the cards already belongs to them.
                            if (!uidList.contains(loginCtxInput.getUid())) {
                                uidList.add(loginCtxInput.getUid());
                            }
                		}});
					
					
					
                    //eamils预拉取
                	CardModel.getInstance().getEmailsCache((com.zentevio.mobile.util.HcAsyncTaskPostExe<Map<String, List<com.zentevio.mobile.contact.domain.Card4Email>>>)null) ;

                	
                	
                	//定位
                    if (((OsModel.getInstance().isKqPostLocation()) && (loginCtxInput.getUserInfo().getUserType().byteValue() != 1))) {
                    	 // Location posting is started only when OsModel enables it and the user
                    	 // type is not 1. Otherwise it is stopped, so each login sets this state
                    	 // afresh.
                    	 PostLocationSingleton.startByService();
                    }else {
                    	PostLocationSingleton.stopByService();
                    }
                    
                    
                    
                    Log.w(getLogTag(), "preLoadDataAsyn need time:" + (end - start));

                }
            });
        }


    }

    /**
     * Makes the session cookies available on both the dot-prefixed domain and the bare domain. For
     * example, with domain example.com, GSESSIONID and loginTicket end up under ".example.com" and
     * "example.com". cookieUid and cookieUserAccount are added only when a login context exists.
     * The resulting cookie list is then handed to HcFactory.
     */
    private void refreshCookie() {
        HttpClient globalHc = HcFactory.getGlobalHc();
        List<Cookie> oricookies = globalHc.getCookies();
        Log.i(getLogTag(), "refresh cookies: " + oricookies.size());
        Cookie s = globalHc.findCookie(globalHc.getCookies(), "GSESSIONID", "." + BaseApplication.getDomain()) ;
        if(s == null) {
            // Used only when no GSESSIONID is found for the dot-prefixed domain. A match from this
            // second lookup is copied onto the dot-prefixed domain before the bare-domain copy
            // below.
            s = globalHc.findCookie(globalHc.getCookies(), "GSESSIONID", null) ;
            if(s != null) {
                globalHc.addCookie(s.getName(), s.getValue(), "." + BaseApplication.getDomain());
            }
        }
        Cookie l = globalHc.findCookie(globalHc.getCookies(), "loginTicket", "." + BaseApplication.getDomain()) ;
        Log.i(getLogTag(), "GSESSIONID:" + (s != null ? s.getDomain() : null));
        Log.i(getLogTag(), "loginTicket:" + (l != null ? l.getDomain() : null));
        if (s != null) globalHc.addCookie(s.getName(), s.getValue(), BaseApplication.getDomain());
        if (l != null) globalHc.addCookie(l.getName(), l.getValue(), BaseApplication.getDomain());
        if (loginCtx != null) {
            globalHc.addCookie("cookieUid", loginCtx.getUid().toString(), "." + BaseApplication.getDomain());
            globalHc.addCookie("cookieUserAccount", loginCtx.getUserInfo().getUserAccount(), "." + BaseApplication.getDomain());
            globalHc.addCookie("cookieUid", loginCtx.getUid().toString(), BaseApplication.getDomain());
            globalHc.addCookie("cookieUserAccount", loginCtx.getUserInfo().getUserAccount(), BaseApplication.getDomain());
        }
        oricookies = globalHc.getCookies();
        Log.i(getLogTag(), "refresh cookies: " + oricookies.size());
        // Publishes the final cookie list through HcFactory after all additions, so it includes
        // the duplicated and user cookies.
        HcFactory.setHostCookies(oricookies);
    }


    /**
     * Builds loginCtx from a fresh server fetch and stores the matching LoginUserInfo on the
     * application. If the fetch fails, loginCtx becomes null and the application copy is left
     * untouched.
     */
    private void createLoginCtx() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            this.loginCtx = null ;
            return;
        }
        this.loginCtx = new LoginCtx() ;
        loginCtx.setUserInfo(userInfo);
        this.loginCtx.setUid(loginCtx.getUserInfo().getUserId());
        this.loginCtx.setUserType(String.valueOf(loginCtx.getUserInfo().getUserType()));

        // Converts through JSON, so only fields whose names match between UserInfo's JSON form and
        // LoginUserInfo are carried over.
        LoginUserInfo loginUserInfo = MobileJsonUtil.getGson().fromJson(this.loginCtx.getUserInfo().toJSONObject().toString(), LoginUserInfo.class);
        BaseApplication.getApp().setLoginUserInfo(loginUserInfo);    
    }


    /**
     * 向服务器提交用户名和密码登录，
     * 成功后刷新cookie、建立登录上下文、保存登录信息并预加载数据。
     * @param account
     * @param psd
     * @return
     */
    public JSONObject login(String account, String psd) {
    	return login(account, psd, false, ZentevioApplication.getApp()) ;
    }
    /**
     * The previous uid is read before the request so a change of account can be detected
     * afterwards. The context receives the broadcasts, the saved credentials and the service
     * starts.
     */
    public JSONObject login(String account, String psd, boolean expectFs ,Context context) {
    	LoginManager.LoginCtx oldLoginCtx = LoginManager.getInstance().getLoginCtx() ;
    	Long olduid = null ;
    	if(oldLoginCtx != null) {
    		olduid = oldLoginCtx.getUid() ;
    	}
        JSONObject ret = null;
        try {
            String loginUrl = BaseApplication.httpCommonHost() +  "/auth/gclientLogin";
            // The password is encrypted with the key returned by keyAgree(); exParams below is
            // encrypted with getKey(). Both are sent as hex strings.
            String cipher = XXTEA.encryptToHex(psd, SessionKeyMaganer.getInstance().keyAgree());

            Map<String, Object> param = new HashMap<String, Object>();

            param.put("psd", cipher);
            param.put("account", account);
            param.put("type", "zentevioMobileTemp");//固定
            param.put("checkCode", "");
            
            JSONObject exParams = new JSONObject() ;
            exParams.put("expectFs", expectFs) ;
            param.put("exParams", XXTEA.encryptToHex(exParams.toString(), SessionKeyMaganer.getInstance().getKey())) ;

            String retstr = HcFactory.getGlobalHc().post(loginUrl, param, 3000);
            ret = new JSONObject(retstr);
            JSONObject data = ret.optJSONObject("data");
            // Success needs status 0 and a positive ucenter.uid. Because of the && short-circuit,
            // data is only read when the status is 0; a missing data object then throws and is
            // caught below.
            if (ret.getInt("status") == 0 && data.getLong("ucenter.uid") > 0) {
            	Long newuid = data.optLong("ucenter.uid")  ;
            	// The user-change broadcast goes out only when a previous uid existed and differs,
            	// so a first login or a re-login of the same user sends none.
            	if(olduid != null && !newuid.equals(olduid)){
            		Log.i(getLogTag(), "MSG_USER_CHANGE:" + olduid + "|" + newuid) ;
					context.sendBroadcast(new Intent("com.zentevio.mobile.userchange"), "com.zentevio.mobile.permission.gleasyapp");
            	}
            	
			    //成功登录
                refreshCookie();
                createLoginCtx();
                // Returns null even though the server accepted the login, when the user info
                // cannot be fetched. heartbeatAndLogin then treats the attempt as having no
                // result.
                if (loginCtx == null) {
                    return null;
                }
                Log.i(getLogTag(), "登录成功\t" + loginCtx.getUid());

                /**
                 * 保存登录认证信息到文件
                 */
                CurrentLoginPersist currentLoginPersist = new CurrentLoginPersist(account, psd);
                // Saves the plain account and password, which heartbeatAndLogin later reads back
                // for automatic re-login.
                currentLoginPersist.save(context);

			    //预缓存通讯录数据
                preLoadDataAsyn(loginCtx, context);
			    
				//开启上传、下载服务
				Intent intent = new Intent(context, UploadService.class);
				context.startService(intent);

				Intent intent1 = new Intent(context, DownloadService.class);
				context.startService(intent1);

				// The login-success broadcast is sent last, after the context, saved credentials
				// and services are in place.
				context.sendBroadcast(new Intent("com.zentevio.mobile.loginSuccess"), "com.zentevio.mobile.permission.gleasyapp");
				

            }
        } catch (RemoteResponseException e) {
            Log.e(getLogTag(), "登录异常:"+e.getDescription(), e);
        } catch (Exception e) {
            Log.e(getLogTag(), "登录异常:" + e.getMessage(), e);
        }
        // Null after a network or parse error. Otherwise it is the server's JSON whether or not
        // the login succeeded, so callers must check its status.
        return ret;
    }

    /**
     * 向服务器提交心跳
     *
     * @return
     */
    public JSONObject sendHeartbeat() {
        // Returns the server's heartbeat JSON, or null on any error. heartbeatAndLogin turns a
        // null into the FromWhere-specific handling.
        JSONObject ret = null;
        try {
            String url = BaseApplication.httpCommonHost()+ "/auth/beatheart/check";
            String retstr = HcFactory.getGlobalHc().post(url, new HashMap<String, Object>(), 3000);
            ret = new JSONObject(retstr);

        } catch (RemoteResponseException e) {
            Log.e(getLogTag(), "sendHeartbeat异常:"+e.getDescription(), e);
        } catch (Exception e) {
            Log.e(getLogTag(), "sendHeartbeat异常:" + e.getMessage(), e);
        }
        return ret;
    }

    /**
     * 快乐心跳和登录，如果在离上次成功心跳相差一定的阈值时间内，
     * 就立即返回成功，
     * 否则在线程池中做心跳和登录并等待其结果
     * @return
     */
    public boolean happyHeartbeatAndLogin(final Context context , final FromWhere fromWhere) {
        // The threshold is 3 * 60 * 1000 = 180000 ms. For example, a last good heartbeat 100 s ago
        // returns true without any network call, while one 200 s ago runs a full check. The
        // caller's thread blocks until that check finishes.
        boolean ok = false;
        long nowms = new Date().getTime();
        if (loginCtx != null && loginCtx.getLastOkHeartBeat() != null && (nowms - loginCtx.getLastOkHeartBeat().getTime()) < 3 * 60 * 1000 ) {
            Log.i(getLogTag(), "less than 60 * 1000");
            ok = true;
        } else {
            final CountDownLatch c = new CountDownLatch(1) ;
            // A list carries the result out of the anonymous Runnable; it stays empty if
            // heartbeatAndLogin throws.
            final List<Boolean> okWrapper = new ArrayList<Boolean>() ;
            happyHeartbeatAndLoginExecutor.execute(new Runnable() {
                public void run() {
                    Log.i(getLogTag(), "greater than 60 * 1000");

                    try {
                        okWrapper.add(heartbeatAndLogin(context, fromWhere)) ;
                    } finally {
                        // Counting down in finally ensures the waiting caller is released even
                        // when heartbeatAndLogin throws.
                        c.countDown() ;
                    }
                }
            });
            try {
                c.await() ;
                // An empty wrapper, meaning the task threw, counts as not logged in.
                ok  = !okWrapper.isEmpty() && okWrapper.get(0) ;
            } catch (InterruptedException e) {
                Log.e(getLogTag() , "", e) ;
            }
        }
        return ok;
    }

    /**
     * Shows the toast through runInMain so it is posted from the main thread even when called from
     * a pool thread.
     */
    private void runToastInMain(final Context context, final String msg) {
        BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
            @Override
            protected void exe() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 根据心跳返回状态处理：
     *
     *              0  已登录
     *              1、3  有保存的账号时自动重新登录
     *              否则 1、2、3 跳转登录
     *
     * @return   true为已登录，false为未登录
     */
    public boolean heartbeatAndLogin(Context context,  FromWhere fromWhere) {
        Log.i(getLogTag(), "fromWhere:" + fromWhere);
        boolean isLogined = false ;
        // The heartbeat is sent before the context is filled in from the OS app, so the request
        // runs with whatever cookies are already set.
        JSONObject ret = sendHeartbeat();

        boolean runInOtherProcess = PlatformUtil.runInOtherProcess(context) ;


        //如果不是在主进程启动则需要另外赋值
        if( loginCtx == null && runInOtherProcess) {
            setLoginCtxFromOsService(context) ;
            setKeyFromOsService(context);
        }
        // Clearing it here means any outcome other than status 0 or a successful auto-login
        // disables the three-minute shortcut.
        if( loginCtx != null) loginCtx.setLastOkHeartBeat(null) ;
        // No response leaves the login state unchanged and the method returns false whatever the
        // FromWhere value is.
        if (ret == null) {
            switch (fromWhere) {
                case OnCreateAppRestart:
                    runToastInMain(context, "网络不可用或访问超时，程序将退出");
                    logoutWithoutNetwork(context);
                    break;
                case OnCreateNotRestart:
                    runToastInMain(context, "网络不可用或访问超时");
                    break;
                case OnResume:
                    break;
                case Service:
                    break;
                default:
                    Log.e(getLogTag(), "should not go here");
                    break;
            }
        } else {
            try {
                int hStatus = ret.getInt("status");
                // Any non-zero status first broadcasts logout, then looks for saved credentials in
                // either of the two files.
                if (hStatus != 0) {

                    Intent msgLogoutIntent = new Intent("com.zentevio.mobile.logout") ;
                    context.sendBroadcast(msgLogoutIntent , "com.zentevio.mobile.permission.gleasyapp");
                    CurrentLoginPersist info = CurrentLoginPersist.readFromFile(context);
                    LoginInfoPersist info2 = LoginInfoPersist.readFromFile(context);
                    boolean mayLogin ;
                    if (info == null && info2 == null) {
                        mayLogin = false;
                    } else {
                        mayLogin = true;
                    }
                    if ((hStatus == 1 || hStatus == 3) && mayLogin) {
                        Log.i(getLogTag(), "relogin: hStatus:" + hStatus);
                        String account = null;
                        String psd = null;
                        if (info != null) {
                            account = info.getAccount();
                            psd = info.getPsd();
                        }
                        // Read after CurrentLoginPersist, so these credentials win when both files
                        // exist.
                        if (info2 != null) {
                            account = info2.getAccount();
                            psd = info2.getPsd();
                        }

                        // login replaces loginCtx on success. A null result, meaning no response
                        // or no user info, leads to neither a login nor the login screen.
                        JSONObject loginRet = login(account, psd, false, context);   //自动登录
                        if (loginRet != null) {
                            int loginStatus = loginRet.getInt("status");
                            // Example: with status 3 and a saved file, a result of 0 marks the
                            // session good now; 80 shows the mismatch toast, and any other value
                            // shows the generic toast. Both failure cases then open the login
                            // screen with status 3.
                            if (loginStatus == 0) {
                                Log.i(getLogTag(), "auto login suc");
                                loginCtx.setLastOkHeartBeat(new Date());
                                isLogined = true ;
                            } else if (loginStatus == 80) {
                                //帐号密码不符
                                runToastInMain(context, "帐号密码不符, 需重新登录 :(");
                                goToLogin(hStatus, context);
                            } else if (loginStatus != 0) {
                                //其他错误同样跳转登录
                                Log.i(getLogTag(), "auto login fail");
                                runToastInMain(context, "其它原因需重新登录 :(");
                                goToLogin(hStatus, context);
                            }


                        }
                    } else if ((hStatus == 2 || hStatus == 1 || hStatus == 3)) {

                        // Reached for status 2, or for 1 or 3 when neither credential file exists.
                        // Any other non-zero status only sends the logout broadcast.
                        goToLogin(hStatus, context);
                    }
                } else {
                    if( loginCtx != null) loginCtx.setLastOkHeartBeat(new Date()) ;
                    isLogined = true ;
                }
            } catch (Exception e) {
                // Any exception here, such as a missing status field or a JSONException from
                // goToLogin, ends the handling; isLogined keeps its value at that point.
                Log.i(getLogTag(), "some ex! should be nework err", e);
            }
        }

        // In a secondary process the long-connection service is started after every check,
        // whatever its outcome.
        if( runInOtherProcess) {
          //如不同进程则需要启动长连接
            context.startService(IntentUtil.genLongConnStartIntent(context)) ;
        }

        return isLogined ;
    }

    /**
     * 获取登录上下文
     * @return
     */
    public LoginCtx getLoginCtx() {
        return loginCtx;
    }

    /**
     * 退出登录：清理会话密钥与缓存，广播登出，
     * 通知服务器登出并清除cookie；
     * 用户切换时广播用户切换并跳转登录activity
     */
    public void logout(BaseActivity activity , boolean clearLoginInfo , boolean userChange) {
        // Clears the local state first, then notifies the server, then clears the HTTP client's
        // cookies. Any user-change navigation happens last, after the cookies are cleared.
        SessionKeyMaganer.getInstance().clear();
        JsCacheManager.getInstance().clear();
        if(clearLoginInfo) {
            LoginInfoPersist.clearFile(activity);
        }
        // CurrentLoginPersist is always cleared, but LoginInfoPersist only when clearLoginInfo is
        // true. So without that flag a later heartbeat can still auto-login from it.
        CurrentLoginPersist.clearFile(activity);
        Intent msgLogoutIntent = new Intent("com.zentevio.mobile.logout") ;
        activity.sendBroadcast(msgLogoutIntent, "com.zentevio.mobile.permission.gleasyapp");
        // For a user change the app-close broadcast is skipped; the user-change broadcast and the
        // login screen follow instead.
        if(!userChange) {
	        Intent i = new Intent() ;
	        i.setAction("com.zentevio.mobile.appclose") ;
	        activity.sendBroadcast(i, "com.zentevio.mobile.permission.gleasyapp");
        }
        BaseApplication.getApp().setLoginUserInfo(null);




        loginCtx = null;
        HcFactory.setHostCookies(null);
        
        //通知服务器退出登录
        try {
        	// The random query value makes each logout URL different. Failures are only logged, so
        	// the local logout still completes.
        	HcFactory.getGlobalHc().get(BaseApplication.httpCommonHost() + "/auth/gclientLogout?rand=" + Math.random() ,  1500) ;
        }catch (Exception ex) {
        	Log.e(getLogTag(), "", ex) ;
        }
        
        //最后清理一次cookie 
        HcFactory.getGlobalHc().clearCookies() ;

        //用户切换时广播并跳转登录
        if(userChange){
	        Intent ueserchanageIntent = new Intent() ;
	        ueserchanageIntent.setAction("com.zentevio.mobile.userchange") ;
	        activity.sendBroadcast(ueserchanageIntent, "com.zentevio.mobile.permission.gleasyapp");
	        
	        // Opens the login screen with no message body, unlike the heartbeat path, which passes
	        // a status.
	        Intent i = IntentUtil.genGoToLoginIntent(activity, null) ;
	        activity.startActivity(i);	        
        }
        

        Log.i(getLogTag(), "log out all done");
    }

    /**
     * 网络不可用时无法去网络登出，只能发应用退出广播
     */
    public void logoutWithoutNetwork(Context context){
        // Sends only the app-close broadcast; loginCtx, saved credentials and cookies stay as they
        // are.
        Intent i = new Intent() ;
        i.setAction("com.zentevio.mobile.appclose") ;
        context.sendBroadcast(i, "com.zentevio.mobile.permission.gleasyapp");
    }

    /**
     * 另一个进程使用，清理登录上下文
     */
    public void clearCtx4OtherProc() {
        // With loginCtx null, the next heartbeatAndLogin in a secondary process fetches the
        // context and key from the OS app again.
        loginCtx = null ;
    }

    /**
     * Synchronized, so concurrent first calls create a single instance. After appCloseCb clears
     * the field, the next call builds a new one.
     */
    public synchronized static LoginManager getInstance() {
        if(instance == null) {
            instance = new LoginManager() ;
        }
        return instance ;
    }


    
}
