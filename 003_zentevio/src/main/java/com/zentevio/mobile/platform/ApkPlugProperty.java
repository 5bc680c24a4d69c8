/*
 * Supplies apkplug framework properties and stores them as strings in the private
 * SharedPreferences file "apkPlug". Each construction writes apkplug_class_conflict as "true".
 * Debug is off, and no bundles are auto-started or auto-installed.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.SharedPreferences;

import org.apkplug.app.PropertyInstance;

public class ApkPlugProperty implements PropertyInstance{
    private static ApkPlugProperty _instance=null;
    private  Context context;
    public ApkPlugProperty(Context context){
	this.context=context;
	setProperty("apkplug_class_conflict", "true");
    }

    public static synchronized ApkPlugProperty getInstance(Context context){
	if(_instance==null){
	    _instance=new ApkPlugProperty(context);
	}
	return _instance;
    }

    @Override
    public boolean Debug() {
	return false;
    }

    @Override
    public String getProperty(String key) {
	SharedPreferences settings;
	String data;
	
	settings = context.getSharedPreferences("apkPlug", Context.MODE_PRIVATE);
	
	// Returns null for a key that was never set.
	data = settings.getString(key, null);
	if ("apkplug_class_conflict".equals(key)) {
	}

	return data;
    }

    @Override
    public void setProperty(String name, String v) {
	SharedPreferences settings;
	SharedPreferences.Editor edit;

	settings = context.getSharedPreferences("apkPlug",
		Context.MODE_PRIVATE);
	edit = settings.edit();
	edit.putString(name, v);
	// commit writes synchronously, so the value is stored before setProperty returns.
	edit.commit();
    }

    @Override
    public String[] AutoStart() {
	return null;
    }

    @Override
    public String[] AutoInstall() {
	return null;
    }
}
