/*
 * Records, per audio message, whether it has been read, in the private "imAudio" SharedPreferences
 * file, so the flag outlives the process. getInstance lazily builds the singleton that holds the
 * preferences handle.
 */
package com.zentevio.mobile.im.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.util.BaseModel;

public class ImAudioExtraModel extends BaseModel {

    private static ImAudioExtraModel instance = null;

    private SharedPreferences sp = null;

    private ImAudioExtraModel() {
        sp = ZentevioApplication.getApp().getSharedPreferences("imAudio",
                Context.MODE_PRIVATE);
    }

    /**
     * Message id 42 gives key "audioReaded:42", so each id has one boolean.
     */
    private String genReadedKey(long msgId) {
        return "audioReaded:" + msgId;
    }

    /**
     * Ids never marked read return false.
     */
    public boolean isReaded(long msgId) {
        return sp.getBoolean(genReadedKey(msgId), false);
    }

    public void setReaded(long msgId) {
        Editor edit = sp.edit();
        edit.putBoolean(genReadedKey(msgId), true);
        edit.commit();
    }

    public static synchronized ImAudioExtraModel getInstance() {
        if (instance == null)
            instance = new ImAudioExtraModel();
        return instance;
    }

    @Override
    public void destroyModel() {
        // Drops only the singleton; stored flags remain, and the next getInstance reopens them.
        instance = null;
    }

}
