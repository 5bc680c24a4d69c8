/*
 * Process-wide, lazily created singleton. It holds the contact cache keyed by user id, a locator
 * id and type pair, and the login user. It also posts the request that copies a record attachment.
 * destroyModel drops the instance, so the next getInstance builds a fresh one with an empty cache.
 */
package com.zentevio.mobile.crm;

import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.LoginUserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrmModel extends BaseModel {

    private static CrmModel instance = null;
    Map<Long, UserInfo> users = new HashMap<Long, UserInfo>();

    public UserInfo getContact(Long uid) {
        return users.get(uid);
    }

    /**
     * Returns the live map, not a copy. BaseActivity.getContact fills it in place.
     */
    public Map<Long, UserInfo> getContactMap() {
        return users;
    }

    public void setContact(Map<Long, UserInfo> users) {
        this.users = users;
    }

    /**
     * Builds a new map holding only users whose status is 1. A null or empty cache gives an empty
     * map.
     */
    public Map<Long, UserInfo> getAvalibleContacts() {
        Map<Long, UserInfo> idUserMap = new HashMap<Long, UserInfo>();
        if (users != null && users.size() != 0) {
            Collection<UserInfo> vals = users.values();
            for (Iterator<UserInfo> us = vals.iterator(); us.hasNext();) {
                UserInfo user = us.next();
                if (user.getUserStatus() == 1) {
                    idUserMap.put(user.getUserId(), user);
                }
            }
        }
        return idUserMap;
    }

    /**
     * Until locate and locateType are called, locator is 0 and locatorType is -999. isLocated is a
     * plain equality check on the id.
     */
    long locator;
    int locatorType = -999;

    public void locate(long msid) {
        locator = msid;
    }

    public void locateType(int type) {
        locatorType = type;
    }

    public boolean isLocated(long id) {
        return id == locator;
    }

    public int getLocatorType() {
        return locatorType;
    }

    private LoginUserInfo loginUserInfo;

    public Long getUid() {
        // setLoginUserInfo must run first, which BaseActivity.doOnCreate does. Otherwise this
        // throws NullPointerException.
        return loginUserInfo.getUserId();
    }

    public void setLoginUserInfo(LoginUserInfo userInfo) {
        this.loginUserInfo = userInfo;
    }

    public void copy2AppRecordAttachment(Long attid, OnFetchListener fetchLsn) {
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fetchLsn);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", attid);
        // Asynchronous post tagged with the LOGIN ordinal. The type token declares the result as a
        // string-keyed map, from which BaseFragment.openFile reads "fid".
        HcFactory.getGlobalHc().postAsyn(PostType.LOGIN.ordinal(), CrmConstants.copy2AppRecordAttachment, parameters,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                }, fetches);
    }

    @Override
    public void destroyModel() {
        instance = null;

    }

    /**
     * The method is synchronized, so two threads making the first call still share one instance.
     */
    public synchronized static CrmModel getInstance() {
        if (instance == null)
            instance = new CrmModel();

        return instance;
    }

}
