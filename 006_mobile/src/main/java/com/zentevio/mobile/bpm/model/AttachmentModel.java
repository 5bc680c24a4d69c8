/*
 * Sends attachment operations for BPM work items to the server: copying a GCD file into a work
 * attachment, saving a work attachment to the enterprise cloud disk, and copying one into an
 * application. Each request method fills a parameter map with only the non-null values it was
 * given. It then appends Math.random() to a fixed endpoint URL and posts asynchronously through
 * the shared global HTTP client, which hands the decoded reply to the caller's callback. One
 * instance is shared through getInstance until destroyModel drops it.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.Attachment;
import com.zentevio.mobile.bpm.domain.rt.AttachmentRT;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 附件Model
 */
public class AttachmentModel extends BaseModel
{
    /**
     * Each endpoint ends in "?rand=" so that a fresh random value can be appended; the request
     * methods below do this with Math.random() for the URLs they use.
     */
    public static final String URL_UPLOAD_SUCCESS = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/uploadSuccAttachment.gson?rand=";
    public static final String URL_UPLOAD_LIST_SUCCESS = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/uploadListSuccAttachment.gson?rand=";
    public static final String URL_LIST = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/listAttachment.gson?rand=";
    public static final String URL_COPY_FROM_GCD = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/copyFromGcdAttachment.gson?rand=";
    public static final String URL_DOWNLOAD_ALL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/downloadAllAttachment.gson?rand=";
    public static final String URL_COPY_TO_APP = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/copy2AppAttachment.gson?rand=";
    public static final String URL_COPY_TO_CLOUD_DISK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/copy2CloudDiskAttachment.gson?rand=";
    public static final String URL_DELETE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/deleteAttachment.gson?rand=";
    public static final String URL_DELETE_NEW_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/newWorkDeleteAttachment.gson?rand=";
    public static final String URL_LIST_BY_IDS = ResourceConfig.URL_PREFIX_QIYE_BPM + "/attachment/listByIdsAttachment.gson?rand=";
    
    /**
     * Created lazily on the first getInstance call and reset to null by destroyModel, after which
     * getInstance builds a new one.
     */
    private static AttachmentModel instance = null;
    private AttachmentModel(){}
    /**
     * Synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized AttachmentModel getInstance()
    {
    	if(instance == null)
    	{
    		instance = new AttachmentModel();
    	}
    	
    	return instance;
    }
    
    /**
     * 从GCD复制文件为工作附件
     * @param attachment
     * @param hcAsynTaskPostExe
     */
    public void copyFromGcdAttachment(Attachment attachment, HcAsyncTaskPostExe<AttachmentRT> hcAsynTaskPostExe)
    {
    	// Appending Math.random() gives each call a different query string, e.g.
    	// ".../copyFromGcdAttachment.gson?rand=0.73021".
    	final String url = URL_COPY_FROM_GCD + Math.random(); 
    	
    	// Only the non-null fields of attachment are sent, so an unset value has no key in the
    	// request at all; attachment itself must be non-null or the first getter throws
    	// NullPointerException.
    	Map<String, Object> param = new HashMap<String, Object>();
        if(attachment.getFid() != null)
        {
        	param.put("fid", attachment.getFid());
        }
        if(attachment.getFileid() != null)
        {
        	param.put("fileid", attachment.getFileid());
        }
        if(attachment.getName() != null)
        {
        	param.put("name", attachment.getName());
        }
        if(attachment.getRandom() != null)
        {
        	param.put("random", attachment.getRandom());
        }
      
        if(attachment.getPath() != null)
        {
        	param.put("path", attachment.getPath());
        }
        
        if(attachment.getSize() != null)
        {
        	param.put("size", attachment.getSize());
        }
        if(attachment.getExt() != null)
        {
        	param.put("ext", attachment.getExt());
        }
        if(attachment.getWid() != null)
        {
        	param.put("wid", attachment.getWid());
        }
        if(attachment.getUpid() != null)
        {
        	param.put("upid", attachment.getUpid());
        }
    	// The reply comes back through hcAsynTaskPostExe. The TypeToken makes the client decode
    	// the body as a ZentevioRestapiRes wrapping an AttachmentRT.
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<AttachmentRT>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 将工作附件保存到企业网盘中
     * @param appName
     * @param appSign
     * @param fid
     * @param pid
     * @param name
     * @param hcAsynTaskPostExe
     */
    public void copy2CloudDiskAttachment(String appName, String appSign, Long fid, Long pid, String name, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	// appName, appSign, fid, pid and name are each optional; a null argument just leaves its
    	// key out of the request.
    	final String url = URL_COPY_TO_CLOUD_DISK + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(appName != null)
        {
        	param.put("appName", appName);
        }
        if(appSign != null)
        {
        	param.put("appSign", appSign);
        }
        if(fid != null)
        {
        	param.put("fid", fid);
        }
        if(pid != null)
        {
        	param.put("pid", pid);
        }
        if(name != null)
        {
        	param.put("name", name);
        }
    	// The reply is decoded as ZentevioRestapiRes<Object>, so the callback receives untyped
    	// data.
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }
    
    /**
     * 将工作附件复制到应用中
     * @param fidOfBpm
     * @param hcAsynTaskPostExe
     */
    public void copy2AppAttachment(Long fidOfBpm, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe)
    {
    	final String url = URL_COPY_TO_APP + Math.random(); 
    	
    	Map<String, Object> param = new HashMap<String, Object>();
        if(fidOfBpm != null)
        {
        	// The BPM attachment id goes out under the key "fid", the same key that
        	// copyFromGcdAttachment uses.
        	param.put("fid", fidOfBpm);
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>(){}, hcAsynTaskPostExe);
    }

    @Override
    public void destroyModel()
    {
    	// Only the static reference is dropped; code still holding the old instance can keep using
    	// it, and the next getInstance creates a fresh one.
    	instance = null;
    }
}
