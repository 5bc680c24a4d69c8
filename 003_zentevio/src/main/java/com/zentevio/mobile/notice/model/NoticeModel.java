/*
 * Keeps a lazily created singleton that fetches a single notice by id from the common host and
 * passes the parsed result to the caller's asynchronous callback. destroyModel drops the instance,
 * so the next getInstance builds a new one.
 */
package com.zentevio.mobile.notice.model;

import com.zentevio.mobile.notice.domain.NoticeInfo;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class NoticeModel extends BaseModel {
	private static NoticeModel instance = null;
	public void noticeInfoGet(Long id,HcAsyncTaskPostExe<NoticeInfoGetRet> hcAsyncTaskPostExe){
        String url=BaseApplication.httpCommonHost()+"/notice/info/get.json";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("id", id);

        // The anonymous TypeToken subclass keeps the full generic type, so the response body can
        // be parsed into a ZentevioRestapiRes of NoticeInfoGetRet.
        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<NoticeInfoGetRet>>(){}, hcAsyncTaskPostExe);
    }
	private NoticeModel(){
		
	}
	
	@Override
	public void destroyModel(){
		instance=null;
	}
	
	public static synchronized NoticeModel getInstance(){
		if(instance==null)instance=new NoticeModel();
		return instance;
	}
	
	public static class NoticeInfoGetRet{
	    public NoticeInfo info;
	}
}
