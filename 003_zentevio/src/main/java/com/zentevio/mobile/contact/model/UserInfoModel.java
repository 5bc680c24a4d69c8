/*
 * Fetches a user's profile, the user's extra info entries and the current user's card list from
 * the server, and keeps each in its own GCache. Every lookup first reads its cache under a key
 * built by one of the gen...Key helpers, and posts a request only on a miss. getUserInfoByUserId
 * blocks on a synchronous post. The other lookups post asynchronously and answer through
 * runAsyncTaskPostExe whether they hit or miss. getCardByUserIdCache reuses the cached card list
 * and searches it for one user.
 */
package com.zentevio.mobile.contact.model;

import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.UserExtraInfo;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.GCache;
import com.zentevio.mobile.util.GCacheManager;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoModel extends BaseModel {

    private static UserInfoModel instance = null;
    /**
     * Profiles keyed per user, for example user 42 under "userInfo_42".
     */
    private GCache<UserInfo> cache;
    /**
     * A single entry for the list from getCardsByOwnerIdAction, stored under a fixed key that has
     * no user part.
     */
    private GCache<List<Card>> allAardCache;
    /**
     * Extra info lists keyed per user, for example "userExtra_42".
     */
    private GCache<List<UserExtraInfo>> userExtraCache;

    private UserInfoModel() {
        // Each cache is looked up from GCacheManager by its own scheme, so the three kinds of data
        // never share keys.
        cache = GCacheManager.getInstance().getGCache(GCacheManager.SCHEME_CONTACT_USERINFO);
        allAardCache = GCacheManager.getInstance().getGCache(GCacheManager.SCHEME_CONTACT_ALL_CARD);
        userExtraCache = GCacheManager.getInstance().getGCache(GCacheManager.SCHEME_CONTACT_USER_EXTRA);
    }

    /**
     * String concatenation turns a null id into "userInfo_null", so every null-id lookup shares
     * that one entry.
     */
    private String genCacheKey(Long userId) {
        return "userInfo_" + userId;
    }

    /**
     * Constant because the card request sends no user id, so there is only ever one list to cache.
     */
    private String genAllAardKey() {
        return "allCards";
    }

    private String genUserExtraKey(Long userId) {
        return "userExtra_" + userId;
    }

    /**
     * On a cache miss this posts synchronously on the calling thread. Client failures propagate as
     * exceptions, and a reply whose getData() is null ends in a NullPointerException.
     */
    public UserInfo getUserInfoByUserId(Long userId) throws Exception {
        UserInfo ret = cache.get(genCacheKey(userId));
        if (ret == null) {
            String url = BaseApplication.httpCommonHost() + "/person/info/getUserInfoByUserIdAction.json";
            Map<String, Object> parameters = new HashMap<String, Object>();
            // userId is sent only when it is non-null; a null id posts an empty parameter map.
            if (userId != null) {
                parameters.put("userId", userId);
            }
            ZentevioRestapiRes<Map<String, UserInfo>> resbean = HcFactory.getGlobalHc().post(url, parameters,
                    new TypeToken<ZentevioRestapiRes<Map<String, UserInfo>>>() {
                    });
            ret = resbean.getData().get("userInfo");
            // The profile is stored even when it is null, unlike in the asynchronous lookups. A
            // stored null still reads back as null, so the next call posts again.
            cache.set(genCacheKey(userId), ret);
        }
        return ret;
    }

    /**
     * Asynchronous counterpart of getUserInfoByUserId, sharing the same cache and key. A hit
     * answers at once; a miss answers from inside the reply callback.
     */
    public void getUserInfoByUserIdCache(final Long userId, final AsyncTaskPostExe<UserInfo> asyncTaskPostExe) {
        UserInfo ret = cache.get(genCacheKey(userId));
        if (ret == null) {
            String url = BaseApplication.httpCommonHost() + "/person/info/getUserInfoByUserIdAction.json";
            Map<String, Object> parameters = new HashMap<String, Object>();
            if (userId != null) {
                parameters.put("userId", userId);
            }
            HcFactory.getGlobalHc().postAsyn(url, parameters,
                    new TypeToken<ZentevioRestapiRes<Map<String, UserInfo>>>() {
                    }, new HcAsyncTaskPostExe<Map<String, UserInfo>>() {
                        @Override
                        public void ok(Map<String, UserInfo> t) {
                            UserInfo ret = t.get("userInfo");
                            // A null profile still goes to the caller but is not cached, so the
                            // next call asks the server again.
                            if (ret != null) {
                                UserInfoModel.this.cache.set(UserInfoModel.this.genCacheKey(userId), ret);
                            }
                            UserInfoModel.this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
                        }
                    });
        } else {
            runAsyncTaskPostExe(asyncTaskPostExe, ret);
        }

    }

    /**
     * The URL is built even on a cache hit. Unlike the profile lookups, userId goes into the
     * parameters even when it is null.
     */
    public void loadUserExtInfo(final Long userId, final AsyncTaskPostExe<List<UserExtraInfo>> asyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/person/info/extra/getUserExtraInfosByUserIdAction.json";
        List<UserExtraInfo> ret = userExtraCache.get(genUserExtraKey(userId));
        if (ret != null) {
            this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
        } else {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("userId", userId);
            HcFactory
                    .getGlobalHc()
                    .postAsyn(
                            url,
                            parameters,
                            new TypeToken<ZentevioRestapiRes<Map<String, List<UserExtraInfo>>>>() {
                            },
                            new HcAsyncTaskPostExe<Map<String, List<UserExtraInfo>>>() {
                                @Override
                                public void ok(Map<String, List<UserExtraInfo>> data) {
                                    List<UserExtraInfo> ret = data.get("userExtraInfos");
                                    // Only a non-null list is cached, so a reply without
                                    // "userExtraInfos" leaves the entry empty and the next call
                                    // requests again.
                                    if (ret != null) {
                                        UserInfoModel.this.userExtraCache.set(UserInfoModel.this.genUserExtraKey(userId), ret);
                                    }
                                    UserInfoModel.this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
                                }
                            });
        }
    }

    /**
     * 获取当前用户所有名片的信息，优先使用缓存
     */
    public void getCardsByOwnerIdCache(final AsyncTaskPostExe<List<Card>> asyncTaskPostExe) {
        // The request carries no parameters, which matches the fixed cache key.
        String url = BaseApplication.httpCommonHost() + "/person/card/getCardsByOwnerIdAction.json";
        List<Card> ret = allAardCache.get(genAllAardKey());
        if (ret != null) {
            this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
        } else {
            Map<String, Object> parameters = new HashMap<String, Object>();
            HcFactory.getGlobalHc().postAsyn(url, parameters,
                    new TypeToken<ZentevioRestapiRes<Map<String, List<Card>>>>() {
                    }, new HcAsyncTaskPostExe<Map<String, List<Card>>>() {
                        @Override
                        public void ok(Map<String, List<Card>> data) {
                            List<Card> ret = data.get("cards");
                            // A missing "cards" list is not cached; the caller receives null and
                            // the next call requests again.
                            if (ret != null) {
                                UserInfoModel.this.allAardCache.set(UserInfoModel.this.genAllAardKey(), ret);
                            }
                            UserInfoModel.this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
                        }
                    });
        }
    }

    /**
     * 从当前用户的所有名片中获取指定用户的名片
     */
    public void getCardByUserIdCache(final Long userId, final AsyncTaskPostExe<Card> asyncTaskPostExe) {
        // Always goes through the card-list cache: a cached list is searched at once, otherwise it
        // is searched after the list arrives.
        getCardsByOwnerIdCache(new AsyncTaskPostExe<List<Card>>() {
            @Override
            protected void onPostExecute(List<Card> cards) {
                Card ret = null;
                // A null list yields a null card rather than an error.
                if (cards != null) {
                    for (Card c : cards) {
                        // userId must not be null once the list has cards, since equals is called
                        // on it. The first match wins: with card ids 7, 42, 42 and userId 42, the
                        // card at index 1 is returned.
                        if (userId.equals(c.getUserId())) {
                            ret = c;
                            break;
                        }
                    }
                }
                UserInfoModel.this.runAsyncTaskPostExe(asyncTaskPostExe, ret);
            }
        });
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance and one set of
     * cache handles.
     */
    public synchronized static UserInfoModel getInstance() {
        if (instance == null) {
            instance = new UserInfoModel();
        }
        return instance;
    }

    @Override
    public void destroyModel() {
        // Only the singleton slot is cleared. The next getInstance builds a new model that asks
        // GCacheManager for its caches again.
        instance = null;
    }
}
