/*
 * Talks to the server's network-disk endpoints for creating a path, starting a break-point upload
 * and sending break-point upload data. Each endpoint has two forms: an asynchronous one that
 * passes the reply to the given callback, and a blocking one that returns the reply or throws.
 * Every method builds its URL from BaseApplication.httpCommonHost() plus a fixed path and puts its
 * arguments into a parameter map. It then posts through the global client from HcFactory and
 * parses the reply as ZentevioRestapiRes<Map<String, File>>. The class is a lazily created
 * singleton, and destroyModel drops it so the next getInstance builds a new one.
 */
package com.zentevio.mobile.gcd.model;

import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 网盘Model
 *
 */
public class GcdModel extends BaseModel {
    /**
     * Null until the first getInstance call, and null again after destroyModel.
     */
    private static GcdModel instance = null;

    /**
     * 创建路径
     *
     * @param hcAsyncTaskPostExe
     */
    public void createPath(String path, HcAsyncTaskPostExe<Map<String, File>> hcAsyncTaskPostExe) {
        // The host is read on every call, so requests go to whatever httpCommonHost() returns at
        // that moment.
        String url = BaseApplication.httpCommonHost() + "/gcd/createPathAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("path", path);

        // The anonymous TypeToken subclass keeps the full generic type, so the reply can be parsed
        // into a ZentevioRestapiRes wrapping a map of File. The result goes to hcAsyncTaskPostExe
        // instead of being returned.
        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
                                         },
                hcAsyncTaskPostExe
        );
    }

    /**
     * 创建路径
     *
     * @throws Exception
     */
    public ZentevioRestapiRes<Map<String, File>> createPath(String path) throws Exception {
        String url = BaseApplication.httpCommonHost() + "/gcd/createPathAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("path", path);

        // The blocking counterpart of the method above; any exception from the client reaches the
        // caller unchanged.
        return HcFactory.getGlobalHc().post(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
        });
    }

    /**
     * 断点续传
     *
     * @param hcAsyncTaskPostExe
     */
    public void breakPointUpload(Long fid, Long breakPoint, Long size, String hash,
                                 InputStream is, HcAsyncTaskPostExe<Map<String, File>> hcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("fid", fid);
        parameters.put("breakPoint", breakPoint);
        parameters.put("size", size);
        parameters.put("hash", hash);
        // The stream goes into the same map as the plain values under the key "is". This method
        // does not close it.
        parameters.put("is", is);

        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
                                         },
                hcAsyncTaskPostExe
        );
    }

    /**
     * 断点续传
     *
     * @throws Exception
     */
    public ZentevioRestapiRes<Map<String, File>> breakPointUpload(Long fid, Long breakPoint, Long size, String hash,
                                                                InputStream is) throws Exception {
        String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("fid", fid);
        parameters.put("breakPoint", breakPoint);
        parameters.put("size", size);
        parameters.put("hash", hash);
        parameters.put("is", is);

        // Unlike the other blocking calls, this one uses postMultiPart, so the stream is sent as a
        // multipart part.
        return HcFactory.getGlobalHc().postMultiPart(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
        });
    }

    /**
     * 断点续传初始化
     *
     * @param hcAsyncTaskPostExe
     */
    public void breakPointUploadInit(Long pid, String name, Long size, HcAsyncTaskPostExe<Map<String, File>> hcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadInitAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        // Only metadata is sent here, with no stream; the reply is parsed into the same map shape
        // as the upload reply.
        parameters.put("pid", pid);
        parameters.put("name", name);
        parameters.put("size", size);

        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
                                         },
                hcAsyncTaskPostExe
        );
    }

    /**
     * 断点续传初始化
     *
     * @throws Exception
     */
    public ZentevioRestapiRes<Map<String, File>> breakPointUploadInit(Long pid, String name, Long size) throws Exception {
        String url = BaseApplication.httpCommonHost() + "/gcd/filebackup/breakPointUploadInitAction.json";
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("pid", pid);
        parameters.put("name", name);
        parameters.put("size", size);

        return HcFactory.getGlobalHc().post(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
        });
    }


    private GcdModel() {
    }

    /**
     * Being synchronized stops two threads that call this together for the first time from each
     * creating an instance.
     */
    public static synchronized GcdModel getInstance() {
        if (instance == null) {
            instance = new GcdModel();
        }
        return instance;
    }

    @Override
    public void destroyModel() {
        // The class keeps no other state, so references to the old instance still work; only
        // getInstance starts returning a new object.
        instance = null;
    }
}
