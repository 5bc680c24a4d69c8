/*
 * Holds an account and password pair and persists it in the private SharedPreferences file
 * "currentLoginInfoSp". save writes both values. readFromFile rebuilds a pair only when both
 * values are stored and non-empty. clearFile wipes the whole file, so the next read returns null.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLoginPersist {
    private static String getLogTag(){
        return CurrentLoginPersist.class.getSimpleName();
    }
    private String account;
    private String psd;
    

    public String getAccount() {
        return account;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }


    public CurrentLoginPersist(String account, String psd) {
        super();
        this.account = account;
        this.psd = psd;
    }

    /**
     * org.json removes a key when it is put with a null value, so a null field is simply absent
     * from the result.
     */
    public JSONObject toJsonObject(){
        JSONObject j=new JSONObject();
        try {
            j.put("account",account);
            j.put("psd",psd);
        } catch (JSONException e) {
            Log.e("zentevio:", "", e);
        }
        return j;
    }
    
    public void save(Context context){
        SharedPreferences sp=context.getSharedPreferences("currentLoginInfoSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("account", account);
        // Saving a null value removes that key, so a later readFromFile returns null.
        edit.putString("psd", psd);
        edit.commit();
    }
    
    public static CurrentLoginPersist readFromFile(Context context){
        SharedPreferences sp=context.getSharedPreferences("currentLoginInfoSp", Context.MODE_PRIVATE);
        String account=sp.getString("account", "");
        String psd=sp.getString("psd", "");
        CurrentLoginPersist ret=null;
        // Missing keys read as "", so a pair is returned only when both values are non-empty;
        // otherwise the result is null.
        if(!StringUtils.isEmpty(account)&&!StringUtils.isEmpty(psd)){
            ret=new CurrentLoginPersist(account, psd);
        }
        return ret;
    }
    
    public static void clearFile(Context context){
        SharedPreferences sp=context.getSharedPreferences("currentLoginInfoSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Removes every key in the file, not just account and psd.
        edit.clear();
        edit.commit();
    }
    
}
