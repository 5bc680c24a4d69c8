package com.zentevio.mobile.calendar.model;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.listener.MsgListener;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MsgModel extends BaseModel {
    private static MsgModel instance;
    
	private Map<String, MsgListener> mMsgListeners = new HashMap<String, MsgListener>();
	private Integer mUnreadMsgsCount = 0;
	


    @Override
    public void destroyModel() {
        instance = null;
    }

    public static synchronized MsgModel getInstance () {
        if (instance == null){
            instance = new MsgModel();
        }
        return instance;
    }
    

    public void registerMsgListener(String className, MsgListener msgListener){
    	mMsgListeners.put(className, msgListener);
    }
    
    public void unregisterMsgListener(String className){
    	mMsgListeners.remove(className);
    }
    
    public void notifyMsgListener(){
    	countUnreadMsgs();
    }
    
    public void notifyAllListener(){
    	Collection<MsgListener> msgListeners = mMsgListeners.values();
 		for (MsgListener msgListener : msgListeners) {
 			msgListener.onmsg(mUnreadMsgsCount);
 		}
    }




    public void countUnreadMsgs(){
    	Map<String, Object> param = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_UNREAD_COUNT, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){},
				new HcAsyncTaskPostExe<Map<String, Object>>(){
			public void ok(Map<String,Object> resp){
				Object count = resp.get("count");
				if(count instanceof Double){
					Double unreadCount = (Double)count;
					mUnreadMsgsCount = unreadCount.intValue();
					notifyAllListener();
				}
			}
		});
    }
    
    public void resetMsg(){
    	Map<String, Object> param = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_MSG_UNREAD_RESET, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){},
				new HcAsyncTaskPostExe<Map<String, Object>>(){
			public void ok(Map<String,Object> data){
				mUnreadMsgsCount = 0;
				notifyAllListener();
			}
		});
    }
}
