/*
 * Singleton that fetches card data from the common host with async POST requests and passes
 * results to caller callbacks. Extra info and box maps are first looked up in static maps and
 * returned at once when present; otherwise the named entry of the response map is passed on. The
 * email list is cached in the instance. A flag and a queue make calls that arrive during a fetch
 * wait for that fetch instead of starting another. destroyModel drops the singleton, so the next
 * getInstance builds a fresh one with an empty email cache.
 */
package com.zentevio.mobile.contact.model;

import com.zentevio.mobile.contact.domain.Card4Email;
import com.zentevio.mobile.contact.domain.CardExtraInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CardModel extends BaseModel {

	private CardModel() {
	}

	private static CardModel instance = null;

	/**
	 * Keyed by the card id as a string, so callers must pass a non-null cardId for the toString
	 * lookup.
	 */
	public static Map<String, List<CardExtraInfo>> cardExtMap = null;

	/**
	 * Keyed by the Long card id itself; each value is whatever object the box-map request
	 * delivered for that card.
	 */
	public static Map<Long, Object> cardBoxMap = null;

	public void loadCardExtInfo(Long cardId,
			AsyncTaskPostExe<List<CardExtraInfo>> asyncTaskPostExe) {
		// On a cache hit, the callback runs at once on the calling thread and no request is sent.
		if (cardExtMap != null && cardExtMap.get(cardId.toString()) != null) {
			asyncTaskPostExe.runExecute(cardExtMap.get(cardId.toString()));
		} else {
			String _url = BaseApplication.httpCommonHost()
					+ "/person/card/extra/getCardExtraInfosByCardIdAction.json";
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			reqParams.put("cardId", cardId);
			HcFactory
					.getGlobalHc()
					.postAsyn(
							_url,
							reqParams,
							new TypeToken<ZentevioRestapiRes<Map<String, List<CardExtraInfo>>>>() {
							},
							new HcAsyncTaskPostExe<Map<String, List<CardExtraInfo>>>() {

								@Override
								public void ok(
										Map<String, List<CardExtraInfo>> t) {
									// Only the cardExtraInfos entry reaches the caller; if that
									// key is absent, the caller gets null.
									List<CardExtraInfo> ret = t
											.get("cardExtraInfos");
									runAsyncTaskPostExe(asyncTaskPostExe, ret);
								}

							});

		}
	}

	public void readCardByCardId(Long cardId,
			AsyncTaskPostExe<List<CardExtraInfo>> asyncTaskPostExe) {
		String _url = BaseApplication.httpCommonHost()
				+ "/person/card/readCardByCardIdAction.json";
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("cardId", cardId);
		HcFactory.getGlobalHc().postAsyn(_url, reqParams,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
				}, new HcAsyncTaskPostExe<Map<String, Object>>() {

					@Override
					public void ok(Map<String, Object> t) {
						// The response body is ignored; success is signalled by calling back with
						// null.
						runAsyncTaskPostExe(asyncTaskPostExe, null);
					}

				});
	}
	
	public void loadBoxMap(Long cardId,
			AsyncTaskPostExe<Object> asyncTaskPostExe) {
		if (cardBoxMap != null && cardBoxMap.get(cardId) != null) {
			asyncTaskPostExe.runExecute(cardBoxMap.get(cardId));
		} else {
			String _url = BaseApplication.httpCommonHost()
					+ "/person/contact/getBoxMapAction.json";
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			reqParams.put("cardId", cardId);
			HcFactory.getGlobalHc().postAsyn(_url, reqParams,
					new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
					}, new HcAsyncTaskPostExe<Map<String, Object>>() {

						@Override
						public void ok(Map<String, Object> t) {
							// Only the boxMap entry of the response is passed on.
							runAsyncTaskPostExe(asyncTaskPostExe, t.get("boxMap"));
						}

					});

		}

	}	

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized CardModel getInstance() {
		if (instance == null) {
			instance = new CardModel();
		}
		return instance;
	}
	
	@Override
	public void destroyModel() {
		instance = null;
	}

	/**
	 * Null means the list has never been loaded; after a successful fetch it is non-null, possibly
	 * empty.
	 */
	private List<Card4Email> card4Emails = null;
	/**
	 * Callbacks that arrived during an in-flight fetch; the success or error handler answers them
	 * and empties the list.
	 */
	private List<HcAsyncTaskPostExe<Map<String, List<Card4Email>>>> getEmailsCacheQue = new ArrayList<HcAsyncTaskPostExe<Map<String, List<Card4Email>>>>();
	/**
	 * True from the start of a getEmailsCache call until its result or error has been delivered.
	 */
	private boolean doingGetEmailsCache = false;

	private void getEmailsCacheCallCb(List<Card4Email> card4EmailsInput,
			HcAsyncTaskPostExe<Map<String, List<Card4Email>>> hcAsyncTaskPostExe) {
		this.card4Emails = card4EmailsInput;
		// A missing cards entry becomes an empty list, so isGetEmailsCached reports true and no
		// refetch follows.
		if (this.card4Emails == null) {
			this.card4Emails = new ArrayList<Card4Email>();
		}

		// Cleared before any callback runs, so a getEmailsCache call made after this point is not
		// queued.
		this.doingGetEmailsCache = false;
		Map<String, List<Card4Email>> data = new HashMap<String, List<Card4Email>>();
		data.put("cards", this.card4Emails);

		// The direct caller is answered first, then each queued callback in arrival order;
		// iterator.remove empties the queue as it goes.
		if (hcAsyncTaskPostExe != null) {
			hcAsyncTaskPostExe.sendOkData(data);
		}
		for (Iterator<HcAsyncTaskPostExe<Map<String, List<Card4Email>>>> iterator = this.getEmailsCacheQue
				.iterator(); iterator.hasNext();) {
			HcAsyncTaskPostExe<Map<String, List<Card4Email>>> tmp = iterator
					.next();
			if (tmp != null) {
				tmp.sendOkData(data);
			}
			iterator.remove();
		}
	}

	/**
	 * Clears the in-flight flag after a failed fetch and hands the failed answer to the direct
	 * caller before the queued ones, so each gets its error and a later call fetches again.
	 */
	private void getEmailsCacheCallErr(ZentevioRestapiRes<Map<String, List<Card4Email>>> ret,
			HcAsyncTaskPostExe<Map<String, List<Card4Email>>> hcAsyncTaskPostExe) {
		this.doingGetEmailsCache = false;
		if (hcAsyncTaskPostExe != null) {
			hcAsyncTaskPostExe.runExecute(ret);
		}
		for (Iterator<HcAsyncTaskPostExe<Map<String, List<Card4Email>>>> iterator = this.getEmailsCacheQue
				.iterator(); iterator.hasNext();) {
			HcAsyncTaskPostExe<Map<String, List<Card4Email>>> tmp = iterator
					.next();
			if (tmp != null) {
				tmp.runExecute(ret);
			}
			iterator.remove();
		}
	}

	public boolean isGetEmailsCached() {
		return this.card4Emails != null;
	}

	public void getEmailsCache(
			final HcAsyncTaskPostExe<Map<String, List<Card4Email>>> hcAsyncTaskPostExe) {
		// During a fetch, the callback only joins the queue; a null callback is dropped.
		if (this.doingGetEmailsCache) {
			if (hcAsyncTaskPostExe != null) {
				this.getEmailsCacheQue.add(hcAsyncTaskPostExe);
			}
			return;
		} else {
			this.doingGetEmailsCache = true;
			// With a cached list, the result goes out right away through getEmailsCacheCallCb,
			// which also clears the flag set just above. A null callback skips this branch and
			// fetches again.
			if (this.card4Emails != null && hcAsyncTaskPostExe != null) {
				this.getEmailsCacheCallCb(this.card4Emails, hcAsyncTaskPostExe);
				return;
			} else {
				String _url = BaseApplication.httpCommonHost()
						+ "/person/cardSelector/getEmailsAction.json";
				// The request carries no parameters.
				Map<String, Object> reqParams = new HashMap<String, Object>();
				HcFactory
						.getGlobalHc()
						.postAsyn(
								_url,
								reqParams,
								new TypeToken<ZentevioRestapiRes<Map<String, List<Card4Email>>>>() {
								},
								new HcAsyncTaskPostExe<Map<String, List<Card4Email>>>() {

									@Override
									protected void ok(
											Map<String, List<Card4Email>> data) {
										getEmailsCacheCallCb(
												data.get("cards"),
												hcAsyncTaskPostExe);
									}

									@Override
									protected void statusCodeErr(
											ZentevioRestapiRes<Map<String, List<Card4Email>>> ret) {
										getEmailsCacheCallErr(ret, hcAsyncTaskPostExe);
									}

									@Override
									protected void ohterErr(int httpCode, Exception e) {
										// A transport failure has no response object, so the value
										// getRunExecuteInput() gives this callback is passed on.
										getEmailsCacheCallErr(getRunExecuteInput(),
												hcAsyncTaskPostExe);
									}

								});
			}
		}
	}

}
