/*
 * Issues the report requests of the BPM client: loading a template's query form fields, loading
 * report data, and loading the uids of all staff in a report. Each method appends Math.random() to
 * its endpoint, collects its arguments into a parameter map and posts it asynchronously through
 * the shared global HTTP client. The untyped reply goes to the caller's callback. loadReportData
 * and loadAllStaffUids take the same six arguments and send the same keys, differing only in
 * endpoint.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class QueryModel extends BaseModel
{
    /**
     * Each URL ends in "?rand=" and receives a fresh Math.random() value on every request.
     */
    public static final String URL_LOAD_REPORT_FIELD = ResourceConfig.URL_PREFIX_QIYE_BPM + "/report/loadReportField.json?rand=";
    public static final String URL_LOAD_REPORT_DATA = ResourceConfig.URL_PREFIX_QIYE_BPM + "/report/loadReportData.json?rand=";
    public static final String URL_LOAD_ALL_STAFF_UIDS = ResourceConfig.URL_PREFIX_QIYE_BPM + "/report/loadAllStaffUids.json?rand=";
    public static final String URL_EXPORT_EXCEL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/report/exportExcel.json?rand=";
    
    private static QueryModel instance = null;
    private QueryModel(){}
    /**
     * Synchronized lazy singleton; after destroyModel the next call creates a new instance.
     */
    public static synchronized QueryModel getInstance()
    {
    	if(instance == null)
    	{
    		instance = new QueryModel();
    	}
    	
    	return instance;
    }
    
    /**
     * 加载查询表单
     * @param tmplid
     * @param hcAsynTaskPostExe
     */
    public void loadReportField(Long tmplid, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_LOAD_REPORT_FIELD + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        // Without a tmplid the request is posted with an empty parameter map.
        if(tmplid != null)
        {
        	param.put("tmplid", tmplid);
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 加载报表数据 
     * @param fileName
     * @param dirId
     * @param fid
     * @param appName
     * @param lockKey
     * @param lockType
     * @param hcAsynTaskPostExe
     */
    public void loadReportData(String fileName, Long dirId, Long fid, String appName, String lockKey, String lockType, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_LOAD_REPORT_DATA + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(param != null)
        {
        	param.put("fileName", fileName);
        }
        // dirId, fid, appName, lockKey and lockType are each sent only when non-null.
        if(dirId != null)
        {
        	param.put("dirId", dirId);
        }
        if(fid != null)
        {
        	param.put("fid", fid);
        }
        if(appName != null)
        {
        	param.put("appName", appName);
        }
        if(lockKey != null)
        {
        	param.put("lockKey", lockKey);
        }
        if(lockType != null)
        {
        	param.put("lockType", lockType);
        }
    	// The reply is decoded as ZentevioRestapiRes<Object>, leaving the caller to interpret the
    	// data.
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 加载报表所有员工UID
     * @param fileName
     * @param dirId
     * @param fid
     * @param appName
     * @param lockKey
     * @param lockType
     * @param hcAsynTaskPostExe
     */
    public void loadAllStaffUids(String fileName, Long dirId, Long fid, String appName, String lockKey, String lockType, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	// Same parameters and keys as loadReportData; only the endpoint differs.
    	final String url = URL_LOAD_ALL_STAFF_UIDS + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(param != null)
        {
        	param.put("fileName", fileName);
        }
        if(dirId != null)
        {
        	param.put("dirId", dirId);
        }
        if(fid != null)
        {
        	param.put("fid", fid);
        }
        if(appName != null)
        {
        	param.put("appName", appName);
        }
        if(lockKey != null)
        {
        	param.put("lockKey", lockKey);
        }
        if(lockType != null)
        {
        	param.put("lockType", lockType);
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }

    @Override
    public void destroyModel()
    {
    	// Clears only the shared instance, since this model holds no other state.
    	instance = null;
    }
}
