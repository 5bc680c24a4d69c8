/*
 * Singleton model that sends asynchronous case-box requests through the global HTTP client and
 * passes the results to a caller's OnFetchListener. Each request method wraps the caller's
 * listener in one that replaces the post-type ordinal with a fixed one. It puts that wrapper in a
 * one-element list and posts a parameter map to a path under CrmConstants.HOST, with a TypeToken
 * naming the expected response body. The two list methods answer from the allcasebox field without
 * a request whenever it is set. checkAndGoDetail asks MsgModel whether a case box exists before it
 * opens that box's detail screen.
 */
package com.zentevio.mobile.crm.casebox;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.list.ListCaseBox;
import com.zentevio.mobile.crm.list.ListClient;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

public class CaseBoxModel extends BaseModel {

	/**
	 * Shared instance, created lazily by getInstance and cleared by destroyModel. The next
	 * getInstance after a clear builds a fresh model whose allcasebox is unset.
	 */
	private static CaseBoxModel instance = null;
	/**
	 * Cached case-box list. When it is non-null, listAllCaseBox and listCaseBox hand it to the
	 * listener synchronously instead of posting.
	 */
	ListCaseBox allcasebox;

	/**
	 * Posts the case-box id to the by-id endpoint. The response is parsed as a LoadCaseBox body,
	 * and a success reaches fetchLsn tagged LOAD_CASEBOX.
	 */
	public void loadCaseBoxAction(long id, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LOAD_CASEBOX.ordinal(), obj);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				// Wraps the server's description in a BusinessLevelException tied to LOAD_CASEBOX
				// before passing the response on, so the caller receives an exception object along
				// with the raw result.
				ret.setException(new BusinessLevelException(ret.getDescription(), PostType.LOAD_CASEBOX));
				fetchLsn.statusCodeErr(ret);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = CrmConstants.HOST + "caseBox/listCaseBoxByIdAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("caseBoxId", id);
		HcFactory.getGlobalHc().postAsyn(PostType.LIST_CASEBOX.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<LoadCaseBox>>() {
		}, fetches);
	}
	
	/**
	 * Fetches the clients of one case box, parsed as ListClient. Success is forwarded tagged
	 * LIST_CASEBOX_CLIENT; both error callbacks have empty bodies, so fetchLsn hears only of
	 * success.
	 */
	public void listClientAction(Long id,final OnFetchListener fetchLsn){
		OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LIST_CASEBOX_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "caseBox/listCaseBoxClientAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("caseBoxId", id);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_CASEBOX_CLIENT.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListClient>>() {}, fetches);
		
	}

	
	public void loadCaseBox(OnFetchListener fetchLsn) {
	}

	/**
	 * Returns every case box, from the cache when set or otherwise by posting to the list-all
	 * endpoint. On a cache hit, fetchLsn.onFetch runs before this method returns.
	 */
	public void listAllCaseBox(final OnFetchListener fetchLsn) {
		if (allcasebox != null) {
			fetchLsn.onFetch(PostType.LIST_ALLCASEBOX.ordinal(), allcasebox);
		} else {
			OnFetchListener fonFetch = new OnFetchListener() {

				@Override
				public void onFetch(int posttype, Object obj) {
					fetchLsn.onFetch(PostType.LIST_ALLCASEBOX.ordinal(), obj);
				}

				@Override
				public void ohterErr(int httpCode, Exception e) {

				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
				}
			};
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			String url = CrmConstants.HOST + "caseBox/listAllCaseBoxAction.json";
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// A fresh random double on each call makes the parameter set differ between otherwise
			// identical requests.
			parameters.put("rand", RandomUtils.nextDouble());
			HcFactory.getGlobalHc().postAsyn(PostType.LIST_ALLCASEBOX.ordinal(), url, parameters,
					new TypeToken<ZentevioRestapiRes<ListCaseBox>>() {
					}, fetches);
		}
	}

	/**
	 * Uses the same cache check and result tag as listAllCaseBox but posts to the paged list
	 * endpoint.
	 */
	public void listCaseBox(final OnFetchListener fetchLsn) {
		if (allcasebox != null) {
			fetchLsn.onFetch(PostType.LIST_ALLCASEBOX.ordinal(), allcasebox);
		} else {
			OnFetchListener fonFetch = new OnFetchListener() {

				@Override
				public void onFetch(int posttype, Object obj) {
					fetchLsn.onFetch(PostType.LIST_ALLCASEBOX.ordinal(), obj);
				}

				@Override
				public void ohterErr(int httpCode, Exception e) {

				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
				}
			};
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			String url = CrmConstants.HOST + "caseBox/listCaseBoxAction.json";
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// Offset 0 with a page size of Integer.MAX_VALUE asks for a single page that starts at
			// the first entry and is as large as an int allows.
			parameters.put("start", 0);
			parameters.put("pageSize", Integer.MAX_VALUE);
			parameters.put("rand", RandomUtils.nextDouble());
			HcFactory.getGlobalHc().postAsyn(PostType.LIST_ALLCASEBOX.ordinal(), url, parameters,
					new TypeToken<ZentevioRestapiRes<ListCaseBox>>() {
					}, fetches);
		}
	}

	/**
	 * Opens the detail screen for a case box only after MsgModel reports that it exists. The id
	 * and the value 5 are passed to that check.
	 */
	public void checkAndGoDetail(final CaseBox casebox, final BaseActivity baseActivity) {
		MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				// Boolean.valueOf(true).equals(obj) is false for null, for Boolean.FALSE and for
				// any non-Boolean object, so each of those takes the toast branch.
				if (Boolean.valueOf(true).equals(obj)) {
					Intent data = new Intent();
					// A failure while attaching the extra is logged, and the screen is still
					// opened with whatever the Intent then holds.
					try {
						data.putExtra("casebox", casebox);						
					} catch (Exception e) {
						Log.e(getLogTag(), e.getMessage());
					}
					// The detail screen is launched by class name through the framework's
					// process-message call on the given activity.
					IGcontext.ProcParam p = new IGcontext.ProcParam(CaseBoxActivity.class.getName(), data, null, null);
					baseActivity.gapiSendMsgToProc(p);
				} else {
					Toast.makeText(baseActivity, "找不到归纳", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				
			}
		}, casebox.getId(), 5);
	}

	@Override
	public void destroyModel() {
		instance = null;
	}

	/**
	 * Synchronized, so two threads calling at the same time cannot each create an instance.
	 */
	public synchronized static CaseBoxModel getInstance() {
		if (instance == null) {
			instance = new CaseBoxModel();
		}
		return instance;
	}

}
