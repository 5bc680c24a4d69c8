/*
 * Wraps each process-template endpoint of the BPM service in one method. Each method appends a
 * random number to its endpoint URL, copies its non-null arguments into a parameter map under the
 * keys the server reads, and hands the map to the shared client from HcFactory.getGlobalHc() for
 * an asynchronous POST. No method returns a value: the parsed response reaches the caller's
 * HcAsyncTaskPostExe, typed by the TypeToken passed with the request. getInstance hands out one
 * shared instance, and destroyModel drops it so the next getInstance builds a new one. That
 * instance is the only state the class holds.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.rt.TmplRT;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: TmplModel
 * @Description: 客户端与服务端的接加层
 *
 */
public class TmplModel extends BaseModel {

    // 流程模板保存
    public final static String URL_SAVE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/save/tmpl.json?rand=";
    // 流程模板更新
    public final static String URL_UPDATE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/update/tmpl.json?rand=";
    // 模板列表
    public final static String URL_LINE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/line/tmpl.json?rand=";
    // 删除模板分类
    public final static String URL_REMOVE_CATE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/removecate/tmpl.json?rand=";
    // 流程模板加载
    public final static String URL_LOAD_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/load/tmpl.json?rand=";
    // 流程模板列表 使用权限
    public final static String URL_LIST_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/list/tmpl.json?rand=";
    // 判断发布模板是否已经存在
    public final static String URL_IS_PUB_TMPL_EXISTED = ResourceConfig.URL_PREFIX_QIYE_BPM
            + "/tmpl/isexistspub/tmpl.json?rand=";
    // 流程模板列表列表
    public final static String URL_LIST_ALL_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/listall/tmpl.json?rand=";
    // 模板归类
    public final static String URL_CLASSIFY_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/classify/tmpl.json?rand=";
    // 反向保存模板
    public final static String URL_REVERSE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/reverse/tmpl.json?rand=";
    // 流程模板状态修改
    public final static String URL_UPSTATE_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/upstate/tmpl.json?rand=";
    // 流程模板简要信息加载
    public final static String URL_BRIEF_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/brief/tmpl.json?rand=";
    // 流程模板预览
    public final static String URL_PREVIEW_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/preview/tmpl.json?rand=";
    // 公共模板复制
    public final static String URL_COPY_TMPL = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/copy/tmpl.json?rand=";
    // 图片上传
    public final static String URL_UPLOAD_IMAGE = ResourceConfig.URL_PREFIX_QIYE_BPM + "/tmpl/uploadImg.json?rand=";

    /**
     * Shared instance, created lazily by getInstance and cleared by destroyModel. It is null from
     * a destroyModel call until the next getInstance.
     */
    private static TmplModel instance = null;

    /**
     * Private so that instances are obtained only through getInstance.
     */
    private TmplModel() {

    }

    /**
     * Synchronized on the class, so two threads calling at once take the null check in turn and
     * cannot both create an instance. After destroyModel the next call creates a new object, while
     * callers that kept the old reference go on using that one.
     */
    public synchronized static TmplModel getInstance() {

        if (instance == null) {
            instance = new TmplModel();
        }

        return instance;
    }

    /**
     * 流程模板保存
     * 
     * @param strTmplJson
     * @param hcAsynTaskPostExe
     */
    public void saveTmpl(String strTmplJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        // Every endpoint constant ends in "?rand=". Appending Math.random() gives a query value
        // such as ?rand=0.731..., so the URL differs on practically every call and a cached answer
        // to an earlier identical request is not reused.
        String url = URL_SAVE_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        // A null argument leaves the "tmpl" key out of the map rather than storing a null value.
        // Every optional argument in this class follows the same pattern.
        if (strTmplJson != null) {
            params.put("tmpl", strTmplJson);
        }

        // The anonymous TypeToken subclass keeps the full generic type ZentevioRestapiRes<Object>
        // available at runtime, so the response can be parsed into that wrapper. Its inner type is
        // kept equal to the callback's type parameter, here Object.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 流程模板加载
     * 
     * @param tmplId
     * @param hcAsynTaskPostExe
     */
    public void loadTmpl(Long tmplId, HcAsyncTaskPostExe<TmplRT> hcAsynTaskPostExe) {

        String url = URL_LOAD_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (tmplId != null) {
            // The id is sent as a Long under "tmplid". briefTmpl builds the same map and differs
            // only in its endpoint.
            params.put("tmplid", tmplId);
        }

        // The response is parsed as TmplRT, the same type the callback is declared with.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<TmplRT>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 流程模板更新
     * 
     * @param strTmplsJson
     * @param hcAsynTaskPostExe
     */
    public void updateTmpl(String strTmplsJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_UPDATE_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (strTmplsJson != null) {
            // Unlike saveTmpl, the JSON goes under the plural key "tmpls", the key reverseTmpl
            // also uses for its second string.
            params.put("tmpls", strTmplsJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 模板更新
     * 
     * @param strTmplJson
     * @param hcAsynTaskPostExe
     */
    public void lineTmpl(String strTmplJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_LINE_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (strTmplJson != null) {
            // Uses the same single "tmpl" key as saveTmpl, so only the endpoint tells the two
            // requests apart.
            params.put("tmpl", strTmplJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 删除分类
     * 
     * @param catId
     * @param hcAsynTaskPostExe
     */
    public void removeCate(Long catId, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_REMOVE_CATE + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (catId != null) {
            // catid is sent as a Long. listTmpl, listAllTmpl and reverseTmpl send a category under
            // the same key.
            params.put("catid", catId);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }


    /**
     * 流程模板列表使用权限
     * 
     * @param catId
     * @param discard
     * @param hcAsynTaskPostExe
     */
    public void listTmpl(Long catId, Boolean discard,
            HcAsyncTaskPostExe<TmplRT> hcAsynTaskPostExe) {

        String url = URL_LIST_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        // The two filters are optional and independent: listTmpl(5L, null, cb) sends only catid=5,
        // and passing null for both sends an empty map.
        if (catId != null) {
            params.put("catid", catId);
        }

        if (discard != null) {
            params.put("discard", discard);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<TmplRT>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 判断发布模板是否已经存在
     * 
     * @param hcAsynTaskPostExe
     */
    public void isPubTmplExisted(HcAsyncTaskPostExe<TmplRT> hcAsynTaskPostExe) {

        String url = URL_IS_PUB_TMPL_EXISTED + Math.random();

        // This endpoint takes no parameters, so null is passed in place of a map. How an absent
        // map goes on the wire is decided by the client's postAsyn.
        HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<TmplRT>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 流程模板列表列表
     * 
     * @param catId
     * @param discard
     * @param hcAsynTaskPostExe
     */
    public void listAllTmpl(Long catId, Boolean discard,
            HcAsyncTaskPostExe<TmplRT> hcAsynTaskPostExe) {

        String url = URL_LIST_ALL_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        // Builds the same catid/discard map as listTmpl; only the endpoint differs.
        if (catId != null) {
            params.put("catid", catId);
        }

        if (discard != null) {
            params.put("discard", discard);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<TmplRT>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 反向保存模板
     * 
     * @param strTmplJson
     * @param strTmplsJson
     * @param catId
     * @param hcAsynTaskPostExe
     */
    public void reverseTmpl(String strTmplJson, String strTmplsJson, Long catId, 
            HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_REVERSE_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        // All three values are optional and each goes under its own key. A call with only catId
        // set sends just catid.
        if (strTmplJson != null) {
            params.put("tmpl", strTmplJson);
        }

        if (strTmplsJson != null) {
            params.put("tmpls", strTmplsJson);
        }

        if (catId != null) {
            params.put("catid", catId);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 流程模板状态修改
     * 
     * @param strTmplJson
     * @param hcAsynTaskPostExe
     */
    public void upstateTmpl(String strTmplJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_UPSTATE_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (strTmplJson != null) {
            // Same "tmpl" key as saveTmpl; the server tells a state change apart only by this
            // endpoint.
            params.put("tmpl", strTmplJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 流程模板简要信息加载
     * 
     * @param tmplId
     * @param hcAsynTaskPostExe
     */
    public void briefTmpl(Long tmplId, HcAsyncTaskPostExe<TmplRT> hcAsynTaskPostExe) {

        String url = URL_BRIEF_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (tmplId != null) {
            params.put("tmplid", tmplId);
        }

        // Parsed as TmplRT, like loadTmpl.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<TmplRT>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 流程模板预览
     * 
     * @param strTmplJson
     * @param hcAsynTaskPostExe
     */
    public void previewTmpl(String strTmplJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_PREVIEW_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (strTmplJson != null) {
            // previewTmpl, copyTmpl, upstateTmpl and saveTmpl all send the template JSON under
            // "tmpl".
            params.put("tmpl", strTmplJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 公共模板复制
     * 
     * @param strTmplJson
     * @param hcAsynTaskPostExe
     */
    public void copyTmpl(String strTmplJson, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_COPY_TMPL + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (strTmplJson != null) {
            params.put("tmpl", strTmplJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 上传图片
     * 
     * @param content
     * @param random
     * @param hcAsynTaskPostExe
     */
    public void uploadImage(String content, int random, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        // The URL's rand value comes from Math.random() and has nothing to do with the int random
        // argument, which travels in the parameter map.
        String url = URL_UPLOAD_IMAGE + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (content != null) {
            params.put("content", content);
        }
        // random is a primitive int, so it is always added, autoboxed to Integer, even when
        // content is null and left out.
        params.put("random", random);

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }


    @Override
    public void destroyModel() {

        // Only the static reference is cleared. Requests already passed to the client are not
        // cancelled here, and the next getInstance builds a fresh model.
        instance = null;
    }
}
