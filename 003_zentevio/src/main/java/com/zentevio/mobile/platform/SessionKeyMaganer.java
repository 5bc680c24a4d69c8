/*
 * Agrees a session key with the server on first use and caches it in a process-wide singleton.
 * getKey generates a random digit string and encrypts it with the server's RSA public key. It
 * posts the result to the keyagree endpoint on a pool thread while the caller waits, and keeps the
 * plain digits as the key when the reply status is 0. keyAgree forces a fresh agreement, and an
 * app-close callback drops the singleton so the next getInstance rereads the host and public key.
 */
package com.zentevio.mobile.platform;

import android.util.Log;

import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.util.Base64;
import com.zentevio.util.RSAUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SessionKeyMaganer {
    /**
     * The endpoint is built from the common host once, when the instance is created.
     */
    private String url = BaseApplication.httpCommonHost() + "/os/session/keyagree.json";

    // The server's RSA public key is a setting: meta-data serverPubKey beside dynDomain on OsService.
    private String pem = BaseApplication.getServiceMetaData("serverPubKey");

    private String sessionKey;

    private static final SecureRandom RANDOM = new SecureRandom();

    private String getLogTag() {
        return "zentevio:" + this.getClass().getSimpleName();
    }

    private SessionKeyMaganer() {
        // appCloseCb is already set here, because field initializers run before the constructor
        // body wherever the field is declared.
        AppCloseCbRoster.getInstance().addCb(appCloseCb);
    }

    public void setKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public synchronized String getKey() {
        if (StringUtils.isEmpty(sessionKey)) {
            try {
                Date d = new Date();
                Long time = d.getTime();
                // The key length equals the digit count of the current epoch milliseconds, for
                // example 13. Only digits are drawn, from the shared SecureRandom.
                String temestr = RandomStringUtils.random(String.valueOf(time).length(), 0, 0, false, true, null, RANDOM);
                String enc = RSAUtils.encryptByPublicKey(temestr, Base64.decode(pem));
                final Map<String, Object> map = new HashMap<String, Object>();
                map.put("cipher", enc);

                final StringBuilder ret = new StringBuilder();
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
                    @Override
                    public void doRun() {
                        try {
                            String retjson = HcFactory.getGlobalHc().post(url, map, 5000);
                            ret.append(retjson);
                        } catch (Exception e) {
                            Log.e(SessionKeyMaganer.this.getLogTag(), "pub key 加密失败", e);
                        }
                        // Counted down outside the try, so the waiting caller is released even
                        // when the post fails.
                        countDownLatch.countDown();
                    }
                });

                // Blocks the calling thread, which holds this object's lock, until the post
                // completes or fails. The post is given a 5000 ms timeout argument.
                countDownLatch.await();

                // An empty reply from a failed post makes this parse throw, which lands in the
                // catch below.
                JSONObject jobj = new JSONObject(ret.toString());
                if (jobj.getInt("status") != 0) {
                    throw new Exception(" keyagree.json status err! ");
                }
                sessionKey = temestr;
            } catch (Exception e) {
                Log.e(SessionKeyMaganer.class.getSimpleName(), "pub key 加密失败", e);
                // Stored as empty so that the next getKey sees isEmpty and tries the agreement
                // again.
                sessionKey = "";
            }
        }
        return sessionKey;
    }

    private InetAddress getServerIP() {
        InetAddress ret = null;
        try {
            ret = InetAddress.getByName("web.vendor.example");
        } catch (UnknownHostException e) {
            ret = null;
        }

        return ret;
    }

    public String keyAgree() {
        // Clearing first makes getKey run a new agreement instead of returning the cached key.
        clear();
        String key = getKey();
        Log.i(this.getLogTag(), "session key agreed");
        return key;
    }

    public void clear() {
        this.sessionKey = null;
    }

    private static SessionKeyMaganer instance = null;

    public synchronized static SessionKeyMaganer getInstance() {
        if (instance == null) {
            instance = new SessionKeyMaganer();
        }
        return instance;
    }

    private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

        @Override
        public void execute() {
            // With the reference dropped and the callback removed, the next getInstance builds a
            // new object with a fresh key, url and pem.
            instance = null;
            AppCloseCbRoster.getInstance().removeCb(appCloseCb);
        }
    };
}
