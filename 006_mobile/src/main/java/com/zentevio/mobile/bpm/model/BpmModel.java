/*
 * Holds the BPM client's session state and issues the account-level requests: login, update check,
 * seal listing, seal applying and seal SMS, and the pre-login security settings lookup. The state
 * consists of login and version-check flags, the current uid and user name, an init flag, user and
 * department maps keyed by id, and two cached category lists. It lives on one lazily built
 * instance, so every caller of getInstance reads and writes the same fields until destroyModel
 * discards it. Requests go asynchronously through the shared global HTTP client, while
 * checkIfUpdated hands the work to VersionManager. The fields are plain values set by callers; the
 * model itself never fills them from responses.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.Department;
import com.zentevio.mobile.bpm.domain.SealDocument;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.VersionManager;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseGappModel;
import com.zentevio.mobileapp.framework.GActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BpmModel extends BaseGappModel
{
	/**
	 * Created on the first getInstance call and reset to null by destroyModel.
	 */
	private static BpmModel instance = null;
    private boolean isLogined = false;
    private boolean isVersionDetected = false;
    private Long uid = null;
    private String userName = null;
    private boolean isInitDone = false;
    /**
     * Concurrent maps, so reads and writes from callbacks and the UI thread can interleave without
     * outside locking; setUsers and setDepartments accept any Map, which replaces this one.
     */
    private Map<Long, UserInfo> users = new ConcurrentHashMap<Long, UserInfo>();
    private Map<Long, Department> departments = new ConcurrentHashMap<Long, Department>();
    /**
     * Both category caches start as null until a caller stores a list through the setters below.
     */
    private List<Category> cateListRtCache = null;
    private List<Category> cateListIndexCache = null;
    
    private BpmModel()
    {
    	super();
    }
    public static BpmModel getInstance()
    {
        if(instance == null)
        {
        	instance = new BpmModel();
        }
        
        return instance;
    }
    
    public boolean isLogined()
    {
        return isLogined;
    }
    public void setLogined(boolean isLogined)
    {
        this.isLogined = isLogined;
    }
    public boolean isVersionDetected()
    {
        return isVersionDetected;
    }
    public void setVersionDetected(boolean isVersionDetected)
    {
        this.isVersionDetected = isVersionDetected;
    }
    public Long getUid()
    {
        return uid;
    }
    public void setUid(Long uid)
    {
        this.uid = uid;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    public boolean isInitDone()
    {
        return isInitDone;
    }
    public void setInitDone(boolean isInitDone)
    {
        this.isInitDone = isInitDone;
    }
    public Map<Long, UserInfo> getUsers()
    {
        return users;
    }
    /**
     * Replaces the map reference itself; anyone still holding the previous map keeps reading the
     * old contents.
     */
    public void setUsers(Map<Long, UserInfo> users)
    {
        this.users = users;
    }
    public Map<Long, Department> getDepartments()
    {
        return departments;
    }
    public void setDepartments(Map<Long, Department> departments)
    {
        this.departments = departments;
    }

    
    public List<Category> getCateListRtCache()
    {
        return cateListRtCache;
    }
    public void setCateListRtCache(List<Category> cateListRtCache)
    {
        this.cateListRtCache = cateListRtCache;
    }
    public List<Category> getCateListIndexCache()
    {
        return cateListIndexCache;
    }
    public void setCateListIndexCache(List<Category> cateListIndexCache)
    {
        this.cateListIndexCache = cateListIndexCache;
    }
    public void clearStateOfHttpClient()
    {
    	// The global client is the host's too; its clear gives the host's login cookies back
    	// (HcFactory), so the host stays logged in.
    	HcFactory.getGlobalHc().clearCookies();
    }
    
    /**
     * Sends method_invoke_key, state and mobile to the login-info URL exactly as given, nulls
     * included. The caller chooses the response type through type, so one method can decode
     * different login payloads.
     */
    public <T> void doLogin(String method_invoke_key, String state, String mobile, 
        TypeToken<ZentevioRestapiRes<T>> type, HcAsyncTaskPostExe<T> hcAsyncTaskPostExe)
    {
        DebugUtil.logInfo(this.getLogTag(), "doLogin()");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("method_invoke_key", method_invoke_key);
        params.put("state", state);
        params.put("mobile", mobile);
        HcFactory.getGlobalHc().postAsyn(ResourceConfig.URL_LOAD_LOGIN_INFO, 
            params, type, hcAsyncTaskPostExe);
    }
    
    public void checkIfUpdated(GActivity activity)
    {
        DebugUtil.logInfo(this.getLogTag(), "checkIfUpdated()");
        // The version manifest is read from the asset host and the APK from the download host; the
        // random v parameter makes each APK URL distinct, e.g. "bpm.apk?v=0.5812".
        VersionManager.getInstance().checkAndDownload(BaseApplication.httpAssetHost() + "/platform/softwares/androidApps/bpm/version.json", 
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/bpm/bpm.apk?v=" + Math.random(), activity);
        // Set right after the check is launched, not when it finishes, so the flag means a check
        // was started this session.
        this.setVersionDetected(true);
    }
    
    public static final String URL_GLIMPSE_SEAL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/seal/glimpse/seal.json";
    /**
     * Reply of glimpseSeal; Gson fills seals from the decoded response.
     */
    public static class GlimpseSealRt
    {
    	public List<SealDocument> seals;
    }
    public void glimpseSeal(HcAsyncTaskPostExe<GlimpseSealRt> hcAsyncTaskPostExe)
    {
        // No parameters are needed, but an empty map is posted rather than null.
        Map<String, Object> params = new HashMap<String, Object>();
        HcFactory.getGlobalHc().postAsyn(URL_GLIMPSE_SEAL, 
            params, new TypeToken<ZentevioRestapiRes<GlimpseSealRt>>(){}, hcAsyncTaskPostExe);
    }
    
    public static final String URL_APPLY_SEAL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/seal/apply/seal.json";
    /**
     * Reply of applySeal, carrying only applyId as a string.
     */
    public static class ApplySealRt
    {
    	public String applyId;
    }
    /**
     * All four values are put into the map even when null, unlike the attachment and category
     * models, which leave out null arguments.
     */
    public void applySeal(Long sealId, Long idx, Long random, String password, HcAsyncTaskPostExe<ApplySealRt> hcAsyncTaskPostExe)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sealId", sealId);
        params.put("idx", idx);
        params.put("random", random);
        params.put("password", password);
        HcFactory.getGlobalHc().postAsyn(URL_APPLY_SEAL, 
            params, new TypeToken<ZentevioRestapiRes<ApplySealRt>>(){}, hcAsyncTaskPostExe);
    }
    
    public static final String URL_SMS_SEAL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/seal/sms/seal.json";
    /**
     * Sends the same seal identifiers as applySeal, but with workName and componentName in place
     * of password; the reply stays a raw JsonObject for the caller to read.
     */
    public void smsSeal(Long sealId, Long idx, Long random, String workName, String componentName, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sealId", sealId);
        params.put("idx", idx);
        params.put("random", random);
        params.put("workName", workName);
        params.put("componentName", componentName);
        HcFactory.getGlobalHc().postAsyn(URL_SMS_SEAL, 
            params, new TypeToken<ZentevioRestapiRes<JsonObject>>(){}, hcAsyncTaskPostExe);
    }
    
    /**
     * Account security settings returned by securePre as the values of a string-keyed map; it
     * implements Serializable with a fixed serialVersionUID and extends JSONObjectAble.
     */
    public static class SecureSetting extends JSONObjectAble implements Serializable
    {
        private static final long serialVersionUID = 3805258490489935153L;
        
        public String email;
        public String mobile;
        public Integer smsAvailableNum;
        public boolean passwdProtectionBinded;
        public boolean backupEmailBinded;
        public boolean securelogin;
        public boolean mobileBinded;
        public String question;
        public List<String> questions;
    }
    
    /**
     * Uses the common host's ucenter endpoint rather than the BPM prefix, and decodes the reply as
     * a map from string keys to SecureSetting.
     */
    public void securePre(String username, HcAsyncTaskPostExe<Map<String, SecureSetting>> hcAsyncTaskPostExe)
    {
        final String url = BaseApplication.httpCommonHost() + "/ucenter/login/securePre.json";
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", username);
        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, SecureSetting>>>(){}, hcAsyncTaskPostExe);
    }

    @Override
    public void destroyModel()
    {
    	// The static reference is dropped before the base-class cleanup runs, so a later
    	// getInstance builds a fresh model whose flags are false and whose ids, names and caches
    	// are unset.
    	instance = null;
    	super.destroyModel();
    }
}
