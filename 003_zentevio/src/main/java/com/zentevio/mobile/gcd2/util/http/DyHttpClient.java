/*
 * Sends form or multipart POST requests through the HTTP client shared via HcFactory and turns the
 * reply body into a DyHttpResponse with the shared Gson. Each request builds its body from a
 * parameter map, executes it, reads the body as a UTF-8 string, then parses it. The public methods
 * choose form or multipart, and blocking or asynchronous. Async calls run on a shared thread pool
 * and hand the response back through a Handler. A status of 0 goes to DyHttpCallback.success with
 * the response data, any other status goes to error, and the caller's token is passed along
 * untouched.
 */
package com.zentevio.mobile.gcd2.util.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentevio.mobile.gcd2.util.json.DyJsonUtil;
import com.zentevio.mobile.util.HcFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DyHttpClient {
	
	/**
	 * Cached pool: it creates threads as needed and reuses idle ones, so concurrent async requests
	 * are not capped. It is shared by every postAsyn call.
	 */
	private static ExecutorService THREADPOOL_EXECUTOR=Executors.newCachedThreadPool();
	
	public static DefaultHttpClient getHttpClient() {
		return HcFactory.getGlobalHc().getHttpClient();
	}


	/**
	 * Only non-null values are sent; {a=1, b=null} posts just a=1.
	 */
	private static String post(final String url,
			Map<String, Object> parameters) throws ParseException, IOException {
		// Both POST builders pass the URL through HcFactory's global instance before building the
		// request.
		String s=HcFactory.getGlobalHc().addAuthParam2Url(url);
		HttpPost httppost = new HttpPost(s);
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>(parameters.size());
			Iterator<String> ki=parameters.keySet().iterator();
			while (ki.hasNext()) {
				String k=ki.next();
				Object v=parameters.get(k);
				if(v!=null){
					if(v instanceof Date){
						// A new formatter is made per value, so no formatter is shared between
						// pool threads. It uses the default locale; a time of 15:05:09 is sent as
						// its date followed by 15:05:09.
						DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						String s_date=df.format((Date)v);
						data.add(new BasicNameValuePair(k, s_date));
					}else{
						data.add(new BasicNameValuePair(k, v.toString()));
					}
				}
				
			}
			UrlEncodedFormEntity reqEntity=new UrlEncodedFormEntity(data, "UTF-8");
			// The content type is set explicitly so that the charset is declared alongside the
			// UTF-8 encoded pairs.
			reqEntity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(reqEntity);
			HttpResponse response = getHttpClient().execute(httppost);
			// The body is read fully into a string here, before the finally block aborts the
			// request.
			return EntityUtils.toString(response.getEntity(),"UTF-8");
		} catch (ParseException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}finally{
			// Runs on both success and failure, releasing the request's connection once the body
			// has been copied out.
			httppost.abort();
		}
	}
	
	
	/**
	 * Builds a multipart body: each Date becomes a formatted text part, each File a file part, and
	 * each ByteArrayInputStream a stream part with a known length. Anything else is sent as UTF-8
	 * text from toString(). Null values are skipped.
	 */
	private static String postMuti(final String url,
			Map<String, Object> parameters) throws ParseException, IOException {
		String s=HcFactory.getGlobalHc().addAuthParam2Url(url);
		HttpPost httppost = new HttpPost(s);
		MultipartEntity reqEntity=new MultipartEntity();
		HttpEntity entity=null;
		try {
			
			Iterator<String> ki=parameters.keySet().iterator();
			while (ki.hasNext()) {
				String k=ki.next();
				Object v=parameters.get(k);
				if(v!=null){
					if(v instanceof Date){
						DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						String s_date=df.format((Date)v);
						StringBody sb=new StringBody(s_date);
						reqEntity.addPart(k, sb);
					}else if(v instanceof File){
						FileBody fb=new FileBody((File)v);
						reqEntity.addPart(k, fb);
					}else if(v instanceof ByteArrayInputStream){
						InputStreamBody isb=new DyHttpInputStreamBody((ByteArrayInputStream)v,"");
						reqEntity.addPart(k, isb);
					}else{
						StringBody sb=new StringBody(v.toString(),Charset.forName("UTF-8"));
						reqEntity.addPart(k, sb);
					}
				}
				
			}
			httppost.setEntity(reqEntity);
			HttpResponse response = getHttpClient().execute(httppost);
			entity=response.getEntity();
			return EntityUtils.toString(entity,"UTF-8");
		} catch (ParseException e) {
			Log.w("dhttp", "", e);
			
			throw e;
		} catch (IOException e) {
			Log.w("dhttp", "", e);
			
			throw e;
		}finally{
			// Each cleanup step has its own try so that a failure in one is logged and does not
			// skip the remaining steps.
			try {
				reqEntity.consumeContent();
			} catch (Exception e) {
				Log.w("dhttp", "", e);
			}
			try {
				entity.consumeContent();
			} catch (Exception e) {
				Log.w("dhttp", "", e);
			}
			try {
				httppost.abort();
			} catch (Exception e) {
				Log.w("dhttp", "", e);
			}
		}
	}
	
	/**
	 * The Handler is created on the calling thread, so the callback runs there; that thread must
	 * have a Looper, or the Handler constructor throws. The request itself runs on a pool thread.
	 */
	private static <T> void postAsyn(final boolean muti,final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				DyHttpResponse resp = (DyHttpResponse)msg.obj;
				if(callback != null){
					// Only status 0 counts as success; any other status, including locally built
					// failures, goes to error.
					if(resp.getStatus() == 0){
						callback.success(resp.getData(),token);
					}else{
						callback.error(resp,token);
					}
				}
				return true;
			}
		});
		
		THREADPOOL_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				DyHttpResponse resp = null;
				try{
					String ret = null;
					if(muti){
						ret = postMuti(url, parameters);
					}else{
						ret = post(url, parameters);
					}
					resp = DyJsonUtil.parseObject(ret, DyHttpResponse.class);
				}catch(Exception e){
					if(resp == null){
						resp = new DyHttpResponse();
					}
					resp.setStatus(DyHttpResponse.STATUS_FAIL);
					resp.setDescription(e.getMessage());
				}
				// Carries the response as the message object back to the Handler's thread.
				handler.obtainMessage(0, resp).sendToTarget();
			}
		});
	}
	
	/**
	 * Same flow as postAsyn, but the caller is blocked for the whole request and the callback runs
	 * inline before this method returns.
	 */
	private static <T> void post(final boolean muti,final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		DyHttpResponse resp = null;
		try{
			String ret = null;
			if(muti){
				ret = postMuti(url, parameters);
			}else{
				ret = post(url, parameters);
			}
			resp = DyJsonUtil.parseObject(ret, DyHttpResponse.class);
		}catch(Exception e){
			if(resp == null){
				resp = new DyHttpResponse();
			}
			resp.setStatus(DyHttpResponse.STATUS_FAIL);
			resp.setDescription(e.getMessage());
		}
		if(callback != null){
			if(resp.getStatus() == 0){
				callback.success(resp.getData(),token);
			}else{
				callback.error(resp,token);
			}
		}
	}
	
	/**
	 * Asynchronous form-encoded POST; see the private postAsyn for threading and callback rules.
	 */
	public static <T> void postAsyn(final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		postAsyn(false, url, parameters,callback,token);
	}
	
	public static <T> void postMutiAsyn(final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		postAsyn(true, url, parameters,callback,token);
	}
	
	/**
	 * Blocking form-encoded POST; the callback fires on the calling thread.
	 */
	public static <T> void post(final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		post(false, url, parameters,callback,token);
	}
	
	public static <T> void postMuti(final String url,final Map<String, Object> parameters,final DyHttpCallback callback,final Map<String, Object> token){
		post(true, url, parameters,callback,token);
	}
	
}
