/*
 * Issues the category requests of the BPM client: initialise, save, rename, check a name for
 * duplicates, check a category for emptiness, load, load all, and list categories with their
 * templates. Each method appends Math.random() to its endpoint, sends only the non-null arguments
 * it was given, and posts through the shared global HTTP client, which delivers the reply to the
 * caller's callback. listCateTmpl can also block and return the data directly instead. One
 * instance is shared through getInstance until destroyModel drops it.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.rt.CategoryRT;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class CateModel extends BaseModel
{
    /**
     * Each URL ends in "?rand=" and gets Math.random() appended on every call, e.g.
     * ".../cate/save/cate.json?rand=0.3187", so two requests never share a URL.
     */
    public static final String URL_INIT_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/init/cate.json?rand=";
    public static final String URL_SAVE_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/save/cate.json?rand=";
    public static final String URL_RNM_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/rename/cate.json?rand=";
    public static final String URL_CHK_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/chk/cate.json?rand=";
    public static final String URL_CHK_EMPTY_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/chkempty/cate.json?rand=";
    public static final String URL_LOAD_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/load/cate.json?rand=";
    public static final String URL_LOAD_ALL_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/loadall/cate.json?rand=";
    public static final String URL_LIST_CATE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/cate/list/tmpl.json?rand=";
    
    private static CateModel instance = null;
    private CateModel(){}
    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized CateModel getInstance()
    {
    	if(instance == null)
    	{
    		instance = new CateModel();
    	}
    	
    	return instance;
    }
    
    /**
     * 保存分类
     * @param name
     * @param hcAsynTaskPostExe
     */
    public void saveCate(String name, HcAsyncTaskPostExe<CategoryRT> hcAsynTaskPostExe)
    {
    	final String url = URL_SAVE_CATE + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        // A null name is left out of the request rather than being sent.
        if(name != null)
        {
        	param.put("name", name);
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<CategoryRT>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 初始化分类
     * @param hcAsynTaskPostExe
     */
    public void initCate(HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_INIT_CATE + Math.random(); 
    	// Passes null as the parameter map, as loadCate and loadAllCate also do.
    	HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 重命名分类
     * @param name
     * @param catid
     * @param hcAsynTaskPostExe
     */
    public void renameCate(String name, Long catid, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_RNM_CATE + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(name != null)
        {
        	param.put("name", name);
        }
        // name and catid are optional independently, so either one may be missing from the
        // request.
        if(catid != null)
        {
        	param.put("catid", catid);
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 检查分类的名称是否重复
     * @param name
     * @param hcAsynTaskPostExe
     */
    public void chkCate(String name, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_CHK_CATE + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(name != null)
        {
        	param.put("name", name);
        }
    	// The reply type is Object, so the outcome of the duplicate check is read by the caller
    	// from untyped data.
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 检查分类是否为空
     * @param catid
     * @param hcAsynTaskPostExe
     */
    public void chkEmptyCate(Long catid, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_CHK_EMPTY_CATE + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(catid != null)
        {
        	param.put("catid", catid);
        }
    	// Like chkCate, the caller receives untyped data and must interpret the emptiness result
    	// itself.
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 加载分类
     * @param hcAsynTaskPostExe
     */
    public void loadCate(HcAsyncTaskPostExe<CategoryRT> hcAsynTaskPostExe)
    {
    	final String url = URL_LOAD_CATE + Math.random(); 
    	// Decodes into CategoryRT like loadAllCate; the two methods differ only in their endpoint.
    	HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<CategoryRT>>(){}, hcAsynTaskPostExe);
    }
    
    
    /**
     * 加载全部分类
     * @param hcAsynTaskPostExe
     */
    public void loadAllCate(HcAsyncTaskPostExe<CategoryRT> hcAsynTaskPostExe)
    {
    	final String url = URL_LOAD_ALL_CATE + Math.random(); 
    	HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<CategoryRT>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 加载所有分类及其下的模板
     * @param hcAsynTaskPostExe
     * @param asyn 为false时同步请求并返回结果
     */
    public CategoryRT listCateTmpl(HcAsyncTaskPostExe<CategoryRT> hcAsynTaskPostExe, boolean asyn) 
        throws ClientProtocolException, IOException
    {
        // Stays null in asynchronous mode, so callers using asyn=true must take the result from
        // the callback, not the return value.
        CategoryRT result = null;
        
    	final String url = URL_LIST_CATE_TMPL + Math.random();
    	
        // When asyn is true the callback receives the result; when it is false the callback is
        // never used and may be null.
        if(asyn)
        {
        	HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<CategoryRT>>(){}, hcAsynTaskPostExe);
        }
        else
        {
        	// Synchronous request; network failures surface from this method as
        	// ClientProtocolException or IOException.
        	ZentevioRestapiRes<CategoryRT> temp = HcFactory.getGlobalHc().post(url, null, new TypeToken<ZentevioRestapiRes<CategoryRT>>(){});
            // A null wrapper gives a null result instead of a NullPointerException.
            if(temp !=null)
            {
                result = temp.getData();
            }
            else
            {
                result = null;
            }
        }
        return result;
    
    }

    @Override
    public void destroyModel()
    {
    	// Drops the shared instance so the next getInstance builds a new one.
    	instance = null;
    }
}
