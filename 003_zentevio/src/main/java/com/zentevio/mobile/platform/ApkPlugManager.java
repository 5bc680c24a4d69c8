/*
 * Wraps one process-wide apkplug OSGi framework used to install, start, look up and uninstall
 * plugin bundles. getAndInit must run once with a Context before getInstance, which throws
 * otherwise. Construction starts the framework; if starting fails, the error is logged and frame
 * stays null. batchInstall copies each plugin stream to a temporary file and installs them one at
 * a time, waiting for each install callback before moving on. lockManager and unlockManager expose
 * a ReentrantLock so callers can serialize their own sequences of operations.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apkplug.Bundle.BundleControl;
import org.apkplug.Bundle.installCallback;
import org.apkplug.app.FrameworkFactory;
import org.apkplug.app.FrameworkInstance;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

public class ApkPlugManager{	
    private static ApkPlugManager instance;
    private FrameworkInstance frame=null;
    private ReentrantLock mlock=new ReentrantLock();
    private Context context;
    
    private static String getLogTag(){
       return ApkPlugManager.class.getName(); 
    }
    private ApkPlugManager(Context context){
        this.context=context;
        init();
    }
    
	/**
	 * 启动应用框架
	 */
	private void init() {
	    List<BundleActivator> activators = new ArrayList<BundleActivator>();  
	    try {			
	    	// The framework starts with no extra activators, and its properties come from a
	    	// SharedPreferences-backed ApkPlugProperty.
	    	frame=FrameworkFactory.getInstance().start(activators, context, new ApkPlugProperty(context));
		} catch (Exception e) {
		    Log.e(getLogTag(), "", e);
		}
	}
	
	private void install(File file,installCallback callback)throws Exception{
		 // The framework is given a file: URI built from the absolute path.
		 String path="file:" +file.getAbsolutePath();            	        	
     	 Log.i(getLogTag(), "安装 :"+path);
       	 BundleContext mcontext=frame.getSystemBundleContext();
       	 ServiceReference reference=mcontext.getServiceReference(BundleControl.class.getName());
       	 BundleControl  service=(BundleControl)mcontext.getService(reference);
       	 service.install(mcontext, path,callback);
       	 // The service reference is released as soon as install returns. The callback may arrive
       	 // later, which is why batchInstall waits on a latch.
       	 mcontext.ungetService(reference);
	}
	
	/**
	 * Copies in 4096-byte chunks and closes both streams in finally, including the caller's input
	 * stream, even when the copy fails.
	 */
	private void copy(InputStream is,File outputFile)throws IOException{
		OutputStream os=null;
		try{
			os=new BufferedOutputStream(new FileOutputStream(outputFile),4096);
			byte[] b=new byte[4096];
			int len=0;
			while((len=is.read(b))!=-1){
				os.write(b, 0, len);
			}
		}finally{
			if(is!=null){
				is.close();
			}
			if(os!=null){
				os.close();
			}
		}
	}
	
	/**
	 * Bridges the asynchronous install callback to a waiting thread. Each callback logs the
	 * outcome and then counts the latch down.
	 */
	static class SyncInstallCallback implements installCallback{
		private CountDownLatch countDownLatch;
		
		
		public SyncInstallCallback(CountDownLatch countDownLatch) {
			this.countDownLatch = countDownLatch;
		}


		@Override
		public void callback(int arg0, Bundle arg1) {
		    // 5: update succeeded, 7: install succeeded
		    if(arg0==5||arg0==7){
                Log.i(getLogTag(), "插件安装成功 ： " + showBundle(arg1));
            }else{
                Log.i(getLogTag(), "插件安装失败 ："+stutasToStr(arg0));
            }
		    
		    if(countDownLatch!=null)countDownLatch.countDown();
		}
		/**
		 * Maps install status codes 0 to 7 to log messages. Any other code gets a fallback message
		 * and also counts the latch down here.
		 */
		private String stutasToStr(int stutas){
			String s=null;
			if(stutas==0){
				s="缺少SymbolicName";
			}else if(stutas==1){
				s="已是最新版本";
			}else if(stutas==2){
				s="版本号不正确";
			}else if(stutas==3){
				s=" 版本相等";
			}else if(stutas==4){
				s="无法获取正确的证书";
			}else if(stutas==5){
				s="更新成功";
			}else if(stutas==6){
				s="证书不一致";
			}else if(stutas==7){
				s="安装成功";
			}else{
				if(countDownLatch!=null)countDownLatch.countDown();
				s="状态信息不正确";
			}
			
			return s;
		}
	}
	static String showBundle(Bundle b)
	{
        StringBuffer sb = new StringBuffer();
        sb.append("\n插件名称:"+b.getName());
        sb.append("\n插件应用名称:"+b.getSymbolicName());
        sb.append("\n插件版本:"+b.getVersion());
        sb.append("\n插件ID:"+b.getBundleId());
        sb.append("\n插件当前状态:"+b.getState());
        sb.append("\n插件启动Activity:"+b.getBundleActivity());
        return sb.toString();
	}
	
	public FrameworkInstance getFrame() {
		return frame;
	}
	
	public void batchInstall(List<InputStream> streams){
		if(streams!=null){
			for(InputStream s:streams){
				File f=null;
				try{
					// The temporary file sits in the app's private files directory. It is deleted
					// in finally once that stream's install has finished or failed.
					f=File.createTempFile("temp", ".apk", context.getFilesDir());	
					copy(s, f);
					
					//install -----------------------------------
					CountDownLatch countDownLatch=new CountDownLatch(1);
		        	 install(f, new SyncInstallCallback(countDownLatch));
		        	 // Blocks the calling thread until the install callback fires, so installs run
		        	 // strictly in list order.
		        	 countDownLatch.await();			
					
					s.close();
				}catch(Exception e){
					Log.e(getLogTag(), "", e);
				}finally{
					if(f!=null)f.delete();
				}
			}
		}
	}
	
	public void unInstallBundle(String symbolicName){
		Bundle b=getBundle(symbolicName);
    	if(b!=null){								                
			try {
				b.uninstall();
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}			                			               	
    	}
	}
	
	public void startBundle(String symbolicName){
		Bundle b=getBundle(symbolicName);
	    // A bundle that is already active is left alone, and an unknown name does nothing.
	    if(b!=null&&b.getState()!=Bundle.ACTIVE){			
	        try {
				b.start();
				Log.i(getLogTag(), "bundle started:"+symbolicName);
			} catch (BundleException e) {
				Log.e(getLogTag(), "", e);
			}	               
	    }
	}
	
	public Bundle getBundle(String symbolicName){
	    Bundle ret=null;
	    // Scans all installed bundles in order and returns the first one whose symbolic name
	    // matches, or null if none does. StringUtils.equals treats two nulls as equal.
	    Bundle[] list=frame.getSystemBundleContext().getBundles();		    
        if(list!=null){
            for(int i=0;i<list.length;i++){
                if(StringUtils.equals(list[i].getSymbolicName(),symbolicName)){
                    ret=list[i];
                    break;
                }
            }
        }
        Log.i(getLogTag(), "getBundle:"+symbolicName+"|"+ret);
        return ret;
	}
	
	public boolean isInstalled(String symbolicName){
	    boolean ret=false;
	    Bundle[] list=frame.getSystemBundleContext().getBundles();		    
        if(list!=null){
            for(int i=0;i<list.length;i++){
                if(StringUtils.equals(list[i].getSymbolicName(),symbolicName)){
                    ret=true;
                    break;
                }
            }
        }
        Log.i(getLogTag(), "isInstalled:"+symbolicName+"|"+ret);
        return ret;
	}
	
	public boolean lockManager()throws InterruptedException{
		// Waits at most two minutes for the lock and returns false on timeout. Callers should call
		// unlockManager only after a true result.
		return mlock.tryLock(2, TimeUnit.MINUTES);
	}
	public void unlockManager(){
		try{
			// ReentrantLock.unlock throws IllegalMonitorStateException when the current thread
			// does not hold the lock. That case is logged instead of being passed on.
			mlock.unlock();
		}catch(Exception e){
			Log.e(getLogTag(), "", e);
		}
	}


	public static synchronized ApkPlugManager getAndInit(Context context){
	    // The Context from the first call is kept for the life of the process, and later calls
	    // ignore their argument.
	    if(instance==null)instance=new ApkPlugManager(context);
        return instance;
	}

	/**
	 * Throws a RuntimeException if getAndInit has not run yet.
	 */
	public static ApkPlugManager getInstance(){
	    if(instance==null)throw new RuntimeException("not init!");
	    return instance;
	}
    
}
