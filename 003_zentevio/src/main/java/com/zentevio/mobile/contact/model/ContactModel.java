/*
 * Holds the signed-in user's contact data as a process-wide singleton: cards, box mapping, staff
 * ids, staff user infos, departments, company and deleted staffs. Each set is served from memory
 * or loaded through the global HTTP client from HcFactory, and most server loaders use an internal
 * listener that stores the parsed result in a field and saves it to a per-user disk file that
 * readCache restores at login. Loads are chained: the card list comes first because the
 * box-mapping request sends its card ids, and the staff id list feeds the user-info request. A
 * second layer resolves single contacts by user id, card id or email through a GCache, in-memory
 * fallbacks and a blocking contacts request, with an async variant that answers through a Handler
 * and a background thread that refreshes and persists that cache every five minutes.
 */
package com.zentevio.mobile.contact.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.domain.gson.Boxes;
import com.zentevio.mobile.contact.domain.gson.BoxesMap;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.domain.gson.DeletedStaffs;
import com.zentevio.mobile.contact.domain.gson.Departments;
import com.zentevio.mobile.contact.domain.gson.Staffs;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.rt.BoxesAndCardsRT;
import com.zentevio.mobile.contact.model.rt.DepartmentsAndStaffsMapRT;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.LoginManager.LoginCtx;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.GCache;
import com.zentevio.mobile.util.GCacheManager;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The constructor is private and callers go through getInstance, so every caller shares the fields
 * below until destroyModel drops the instance.
 */
public class ContactModel extends BaseModel {
	/**
	 * Request codes passed to postAsyn; the same codes are the first argument whenever this class
	 * calls onFetch directly, for example STAFF_LIST with in-memory userInfos.
	 */
	public static final int CARD_INFO_LIST = 1;
	public static final int BOX_INFO_LIST = 2;
	public static final int BOXES_MAP = 3;
	public static final int STAFF_LIST = 4;
	public static final int DEPARTMENT_LIST = 5;
	public static final int FIND_CARD_LIST = 6;
	public static final int SAVE_BOX = 7;
	public static final int COPYTO_BOX = 8;
	public static final int COMPANY = 9;
	public static final int FIX_BOXES_MAP = 10;
	public static final int STAFF_LIST_IDS = 11;
	public static final int FIX_FIND_CARD_LIST = 12;
	public static final int USER_INFOS = 13;
	public static final int DELETED_STAFF_LIST = 20;
	public static final int BOXES_AND_CARDS = 21;
	public static final int DEPARTMENTS_AND_USERINFOS = 22;

	/**
	 * Ends in rand= so a random number can be appended per call; the host is read once, when the
	 * class is initialised.
	 */
	public static final String GET_BOXES_AND_CARDS_BY_FRIENDS_ACTION = BaseApplication
			.httpCommonHost()
			+ "/gtalk/user/getBoxesAndCardsByFriendsAction.json?rand=";

	public static final String GET_DEPARTMENTS_AND_USERINFOS_BY_COMPANY_ACTION = BaseApplication
			.httpCommonHost()
			+ "/gtalk/user/getDepartmentsAndUserInfosByCompanyAction.json?rand=";

	/**
	 * Card list of the current owner; null until restored from disk or loaded by loadCardsServer.
	 * fixFindCardList, fixUserInfoList and loadBoxesMapServer dereference it directly, so it must
	 * be loaded before they run.
	 */
	Cards cards;
	private BoxesMap boxesMap;
	private Staffs staffs;
	/**
	 * Volatile because network callbacks replace it while cntactCacheGet reads it from
	 * executorService threads.
	 */
	private volatile UserInfos userInfos;
	private Departments departments;
	private Map<String, Object> company;
	private Boxes boxes;
	/**
	 * Emails and user ids already sent to the default box during this instance's life, so repeated
	 * calls send only entries not seen before.
	 */
	private Set<String> emailHistorySet4put2DftBox = new HashSet<String>();
	private Set<Long> userHistorySet4put2DftBox = new HashSet<Long>();

	/**
	 * Runs the blocking getContactsCache calls for the asynchronous variant; threads are created
	 * as needed.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Shared contact cache keyed by strings from genCntactCacheKey; one Contact may sit under up
	 * to three keys.
	 */
	private GCache<Contact> contactCache = GCacheManager.getInstance()
			.getGCache(GCacheManager.SCHEME_CONTACT_CONTACT);
	/**
	 * Created once by startContactCacheRefresher and shut down by destroyModel.
	 */
	private ExecutorService contactCacheRefresher = null;

	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructed this
	 * instance; the async getContactsCache relies on it to hand results back to that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Within this class only the async getContactsCache sends messages here, always with a
			// HandlerObjWrapper as obj.
			HandlerObjWrapper obj = (HandlerObjWrapper) msg.obj;
			runAsyncTaskPostExe(obj.asyncTaskPostExe, obj.result);
			return true;
		}
	});

	/**
	 * Contacts for the staff ids returned for departmentId 0; for user type "1" an empty list
	 * built locally without a request.
	 */
	private DeletedStaffs deletedStaffs;

	private ContactModel() {
	}

	/**
	 * Pairs a callback with its result so both travel in one Message from the worker thread to the
	 * handler.
	 */
	public class HandlerObjWrapper {
		public AsyncTaskPostExe<List<Contact>> asyncTaskPostExe;
		public List<Contact> result;

		public HandlerObjWrapper(
				AsyncTaskPostExe<List<Contact>> asyncTaskPostExe,
				List<Contact> result) {
			this.asyncTaskPostExe = asyncTaskPostExe;
			this.result = result;
		}
	}

	/**
	 * Restores the disk copies first so readers see old data at once, then reloads cards with
	 * allRefresh set, which forces every dependent set from the server rather than from those
	 * restored fields, and reloads deleted staffs. No listener is passed, so results only land in
	 * the fields and on disk.
	 */
	public void loginRefresh(LoginCtx loginCtx) {
		restoreLoginRefresh(loginCtx);
		loadCardsServer(null, loginCtx, true);
		loadDeletedStaffsServer(null, loginCtx);

	}

	private void restoreLoginRefresh(LoginCtx loginCtx) {
		// Each read may return null when there is no file yet for this uid or it cannot be read; a
		// null field makes the matching load method go to the server. These keys must match the
		// ones given to saveCache2DiskAsyn. The boxes field is not restored here.
		cards = (Cards) readCache("zentevioContactModelCardsCache");
		boxesMap = (BoxesMap) readCache("zentevioBoxesMapCache");
		staffs = (Staffs) readCache("zentevioContactModelStaffsCache");
		userInfos = (UserInfos) readCache("zentevioContactModelUserInfosCache");
		departments = (Departments) readCache("zentevioContactModelDepartmentsCache");
		company = (Map) readCache("zentevioContactModelCompanyCache");
		deletedStaffs = (DeletedStaffs) readCache("zentevioContactModelDeletedStaffsCache");
	}

	public Cards getCards() {
		return cards;
	}

	public BoxesMap getBoxesMap() {
		return boxesMap;
	}

	/**
	 * Listener-style lookup by identifier; the result is delivered with code FIND_CARD_LIST and
	 * nothing is stored in this model.
	 */
	public void searchCardList(String identifier, OnFetchListener onFetch) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/info/getUserInfoByIdentifierAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("identifier", identifier);
		HcFactory.getGlobalHc().postAsyn(FIND_CARD_LIST, url, parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, UserInfo>>>() {
				}, fetches);
	}

	/**
	 * Same endpoint as searchCardList, but reports through an HcAsyncTaskPostExe instead of an
	 * OnFetchListener list.
	 */
	public void getUserInfoByIdentifier(String identifier,
			HcAsyncTaskPostExe<Map<String, UserInfo>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost()
				+ "/person/info/getUserInfoByIdentifierAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("identifier", identifier);
		HcFactory.getGlobalHc().postAsyn(
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, UserInfo>>>() {
				}, hcAsyncTaskPostExe);
	}

	/**
	 * Scans the in-memory card list for the first card whose user id equals userid and returns it
	 * in a new one-element list, or null when none matches. It works only from memory, so cards
	 * must already be loaded.
	 */
	public List<Card> fixFindCardList(long userid, OnFetchListener onFetch) {
		List<Card> cardLst = cards.getCards();
		for (Card card : cardLst) {
			// The null check comes first because equals is called on the boxed user id; the long
			// argument is autoboxed to Long for the comparison.
			if (card.getUserId() != null && card.getUserId().equals(userid)) {
				List<Card> list = new ArrayList<Card>();
				list.add(card);
				return list;
			}
		}

		return null;
	}

	/**
	 * True when the id belongs to a card owner, appears in the staff id list, or equals the
	 * company's own user id. Each source is checked only if it is loaded, so before any load this
	 * answers false.
	 */
	public boolean canTalk(Long userid) {
		if (userid == null) {
			return false;
		}

		if (cards != null && cards.getCards() != null) {
			List<Card> cardLst = cards.getCards();
			for (Card card : cardLst) {
				if (card.getUserId() != null
						&& card.getUserId().equals(userid)) {
					return true;
				}
			}
		}

		if (staffs != null && staffs.getStaffs() != null) {
			List<Long> staffLst = staffs.getStaffs();
			for (Long staff : staffLst) {
				if (staff.equals(userid)) {
					return true;
				}
			}
		}

		// company is the raw map from loadCompanyServer with the owner's id under company.userId.
		// Going through String.valueOf and BigDecimal converts any numeric form: a value 12345.0
		// becomes "12345.0", then BigDecimal 12345.0, then longValue 12345.
		if (company != null && company instanceof Map) {

			Map<String, Object> companyMap = (Map<String, Object>) company
					.get("company");

			BigDecimal bg = new BigDecimal(String.valueOf(companyMap
					.get("userId")));
			long comanyid = bg.longValue();
			// userid is unboxed for this comparison; entry already returned false for null.
			if (comanyid == userid) {
				return true;
			}
		}

		return false;

	}

	/**
	 * With cards in memory the listener gets CARD_INFO_LIST at once and the dependent sets load
	 * from memory or the server; when onFetch is null nothing further happens in that case.
	 * Without cards, loadCardsServer fetches them and then starts the same dependent loads.
	 */
	public void loadUserInfoList(OnFetchListener onFetch, LoginCtx loginCtx) {
		if (cards != null) {
			if (onFetch != null) {
				onFetch.onFetch(CARD_INFO_LIST, cards);
				loadBoxesMap(null);
				loadStaffList(onFetch, loginCtx);
				loadDepartmentList(null, loginCtx);
				loadCompany(null, loginCtx);
			}
		} else {
			loadCardsServer(onFetch, loginCtx, false);
		}
	}

	/**
	 * Deserialises the file named from prefix and the current uid; when no one is logged in uid
	 * stays null and is passed on as null. Any failure, including a missing file, is logged and
	 * yields null.
	 */
	private Serializable readCache(String prefix) {
		FileInputStream cacheInput = null;
		try {

			Long uid = null;

			if (LoginManager.getInstance().getLoginCtx() != null) {
				uid = LoginManager.getInstance().getLoginCtx().getUid();
			}

			cacheInput = ZentevioApplication.getApp().openFileInput(
					ZentevioConstants.LocalFiles.getCacheFile(prefix, uid));
			ObjectInputStream in = new ObjectInputStream(cacheInput);
			Serializable obj = (Serializable) in.readObject();
			Log.i(getLogTag(), prefix + " cache restore suc:");
			return obj;
		} catch (Exception e) {
			Log.w(getLogTag(), prefix + "contact cache err", e);
		} finally {
			IOUtils.closeQuietly(cacheInput);
		}
		return null;
	}

	/**
	 * Queues the write on the global client's thread pool and returns at once. The uid is read
	 * when the task runs, not when it is queued, and a missing login context at that moment ends
	 * in a logged exception instead of a write.
	 */
	final void saveCache2DiskAsyn(final String prefix,
			final Serializable obj) {
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR
				.execute(new BaseRunnalble() {

					@Override
					public void doRun() {
						FileOutputStream output = null;
						try {
							Long uid = LoginManager.getInstance().getLoginCtx()
									.getUid();
							output = ZentevioApplication.getApp().openFileOutput(
									ZentevioConstants.LocalFiles.getCacheFile(
											prefix, uid),
									Context.MODE_PRIVATE);
							ObjectOutputStream o = new ObjectOutputStream(
									output);
							o.writeObject(obj);
							Log.i(getLogTag(), prefix + "cache save 2 disk suc");

						} catch (Exception e) {
							Log.e(getLogTag(), prefix + " save 2 disk fail", e);
						} finally {
							IOUtils.closeQuietly(output);
						}
					}
				});

		return;
	}

	/**
	 * Fetches staff ids for departmentId 0, then resolves them to contacts through the async
	 * getContactsCache; only in that callback, on the handler's thread, is the result stored,
	 * saved and reported as DELETED_STAFF_LIST.
	 */
	private void loadDeletedStaffsServer(final OnFetchListener onFetch,
			final LoginCtx loginCtx) {
		String url = BaseApplication.httpCommonHost()
				+ "/ucenter/companyPanel/getStaffs.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("departmentId", "0");

		HcFactory.getGlobalHc().postAsyn(
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, List<Long>>>>() {
				},
				new HcAsyncTaskPostExe<Map<String, List<Long>>>() {

					@Override
					protected void ok(Map<String, List<Long>> data) {
						List<Long> staffLst = data.get("staffs");
						getContactsCache(null, staffLst, null,
								new AsyncTaskPostExe<List<Contact>>() {

									@Override
									protected void onPostExecute(
											List<Contact> t) {
										deletedStaffs = new DeletedStaffs();
										deletedStaffs.setUserInfos(t);
										saveCache2DiskAsyn(
												"zentevioContactModelDeletedStaffsCache",
												deletedStaffs);
										if (onFetch != null) {
											onFetch.onFetch(DELETED_STAFF_LIST,
													deletedStaffs);
										}
									}
								});
					}
				}

		);
	}

	/**
	 * Serves the memory copy; for user type "1" builds an empty list locally and reports it
	 * without a request; otherwise goes to the server. loginCtx must be non-null whenever no copy
	 * exists.
	 */
	public void loadDeletedStaffs(OnFetchListener onFetch, LoginCtx loginCtx) {
		if (deletedStaffs != null) {
			if (onFetch != null) {
				onFetch.onFetch(DELETED_STAFF_LIST, deletedStaffs);
			}
		} else if ("1".equals(loginCtx.getUserType())) {
			deletedStaffs = new DeletedStaffs();
			deletedStaffs.setUserInfos(new LinkedList<Contact>());
			if (onFetch != null) {
				onFetch.onFetch(DELETED_STAFF_LIST, deletedStaffs);
			}
		} else {
			loadDeletedStaffsServer(onFetch, loginCtx);
		}
	}

	/**
	 * fonFetch is listed ahead of the caller's listener and stores the cards, saves them, then
	 * starts the dependent loads. allRefresh true calls the server loaders so restored data is
	 * replaced; false reuses whatever is in memory. The box-map load must follow the card load
	 * because it reads cards. The caller's listener is also handed to the staff loader, so it
	 * hears CARD_INFO_LIST and later STAFF_LIST.
	 */
	private void loadCardsServer(final OnFetchListener onFetch,
			final LoginCtx loginCtx, final boolean allRefresh) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				cards = (Cards) obj;

				saveCache2DiskAsyn("zentevioContactModelCardsCache", cards);

				if (allRefresh) {
					ContactModel.this.loadBoxesMapServer(null);
					ContactModel.this.loadStaffListServer(onFetch, loginCtx);
					ContactModel.this.loadDepartmentListServer(null, loginCtx);
					ContactModel.this.loadCompanyServer(null, loginCtx);
				} else {
					ContactModel.this.loadBoxesMap(null);
					ContactModel.this.loadStaffList(onFetch, loginCtx);
					ContactModel.this.loadDepartmentList(null, loginCtx);
					ContactModel.this.loadCompany(null, loginCtx);
				}
			}

			// The dependent loads start only from onFetch, so none of them runs when the card
			// request fails.
			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/card/getCardsByOwnerIdAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(CARD_INFO_LIST, url, parameters,
				new TypeToken<ZentevioRestapiRes<Cards>>() {
				}, fetches);
	}

	/**
	 * Merges cardLst into the in-memory list in place: a card whose id matches replaces each
	 * matching entry, others are appended. Example: memory [1,2] and input [2',3] give [1,2',3].
	 * Nothing is saved to disk, and cards must be loaded.
	 */
	public void fixUserInfoList(List<Card> cardLst) {
		List<Card> ocardLst = cards.getCards();
		for (int i = 0; i < cardLst.size(); i++) {
			Card card = cardLst.get(i);
			boolean exists = false;
			for (int j = 0; j < ocardLst.size(); j++) {
				Card ocard = ocardLst.get(j);
				if (ocard.getId() == card.getId()) {
					exists = true;
					ocardLst.set(j, card);
				}
			}

			if (!exists) {
				ocardLst.add(card);
			}
		}
	}

	/**
	 * The box list is kept only in memory; the first call fetches it and later calls reuse it
	 * until refreshBoxInfoList clears it.
	 */
	public void loadBoxInfoList(OnFetchListener onFetch) {
		if (boxes != null) {
			if (onFetch != null) {
				onFetch.onFetch(BOX_INFO_LIST, boxes);
			}
		} else {
			OnFetchListener fonFetch = new OnFetchListener() {
				@Override
				public void onFetch(int posttype, Object obj) {
					boxes = (Boxes) obj;
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {

				}

				@Override
				public void ohterErr(int httpCode, Exception e) {

				}
			};
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			if (onFetch != null) {
				fetches.add(onFetch);
			}

			String url = BaseApplication.httpCommonHost()
					+ "/person/box/getBoxesByOwnerIdAction.json";
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			HcFactory.getGlobalHc().postAsyn(BOX_INFO_LIST, url, parameters,
					new TypeToken<ZentevioRestapiRes<Boxes>>() {
					}, fetches);
		}
	}

	public void refreshBoxInfoList(OnFetchListener onFetch) {
		// Clearing the field is what makes loadBoxInfoList request again.
		boxes = null;
		loadBoxInfoList(onFetch);
	}

	/**
	 * Reports BOXES_MAP from memory, or falls through to the server load when the field is null.
	 */
	public void loadBoxesMap(OnFetchListener onFetch) {
		if (boxesMap != null) {
			if (onFetch != null) {
				onFetch.onFetch(BOXES_MAP, boxesMap);
			}
		} else {
			loadBoxesMapServer(onFetch);
		}
	}

	/**
	 * Sends the id of every card in the current card list, so cards must be loaded first;
	 * loadCardsServer keeps that order.
	 */
	final void loadBoxesMapServer(OnFetchListener onFetch) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				boxesMap = (BoxesMap) obj;
				saveCache2DiskAsyn("zentevioBoxesMapCache", boxesMap);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/contact/getBoxesMapAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		List<Long> cardIds = new ArrayList<Long>();
		for (Card card : cards.getCards()) {
			cardIds.add(card.getId());
		}
		// List.toString gives "[3, 7, 12]"; stripping the brackets and removing spaces yields
		// "3,7,12". An empty list gives "[]" and so an empty parameter.
		String cardIdsStr = cardIds.toString();
		cardIdsStr = cardIdsStr.substring(1, cardIdsStr.length() - 1).replace(
				" ", "");
		parameters.put("cardIds", cardIdsStr);
		Log.i("cardIdsStr", cardIdsStr);
		HcFactory.getGlobalHc().postAsyn(BOXES_MAP, url, parameters,
				new TypeToken<ZentevioRestapiRes<BoxesMap>>() {
				}, fetches);
	}

	/**
	 * Forces a fresh box map and relabels its result FIX_BOXES_MAP before passing it on; onFetch
	 * must be non-null because the proxy calls it unconditionally.
	 */
	public void fixBoxesMap(final OnFetchListener onFetch, long cardId) {
		OnFetchListener proxyFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				onFetch.onFetch(FIX_BOXES_MAP, obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
			}
		};
		// Clearing the field first is what makes loadBoxesMap go to the server instead of
		// answering from memory.
		boxesMap = null;
		loadBoxesMap(proxyFetch);
	}

	/**
	 * 加载userinfos
	 * */
	public void loadStaffList(OnFetchListener onFetch, LoginCtx loginCtx) {
		// The value delivered as STAFF_LIST is UserInfos: for user type "1" an empty list built
		// locally, otherwise the staff ids are fetched and then resolved. loginCtx must be
		// non-null while userInfos is unset.
		if (userInfos != null) {

			if (onFetch != null) {
				onFetch.onFetch(STAFF_LIST, userInfos);
			}
		} else if ("1".equals(loginCtx.getUserType())) {
			userInfos = new UserInfos();
			userInfos.setUserInfos(new LinkedList<Staff>());
			if (onFetch != null) {
				onFetch.onFetch(STAFF_LIST, userInfos);
			}
			return;
		} else {
			loadStaffListServer(onFetch, loginCtx);
		}
	}

	/**
	 * Two requests in sequence: the staff id list, then user infos for those ids. The caller's
	 * listener is not in this request's list; it is handed to loadUserInfosServer, so it hears
	 * only the second result.
	 */
	final void loadStaffListServer(final OnFetchListener onFetch,
			final LoginCtx loginCtx) {

		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				staffs = (Staffs) obj;
				List<Long> staffLst = staffs.getStaffs();
				ContactModel.this.loadUserInfosServer(onFetch, loginCtx,
						staffLst);
				saveCache2DiskAsyn("zentevioContactModelStaffsCache", staffs);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = BaseApplication.httpCommonHost()
				+ "/ucenter/companyPanel/getStaffs.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		// The company id comes from the user's own id for type "2" and from its companyId for type
		// "4"; other types send no companyId.
		if ("2".equals(loginCtx.getUserType())) {

			parameters.put("companyId", loginCtx.getUserInfo().getUserId());

		} else if ("4".equals(loginCtx.getUserType())) {

			parameters.put("companyId", loginCtx.getUserInfo().getCompanyId());

		}

		HcFactory.getGlobalHc().postAsyn(STAFF_LIST_IDS, url, parameters,
				new TypeToken<ZentevioRestapiRes<Staffs>>() {
				}, fetches);
	}

	/**
	 * 根据staffs加载相应的人员，根据不同的HttpPost类型返回不同的消息参数
	 * */
	public void loadUserInfosServer(OnFetchListener onFetch, LoginCtx loginCtx,
			List<Long> userIds, int postType) {

		// Unlike the private overload, nothing is stored or saved here; the result goes only to
		// onFetch under the caller's postType.
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/info/getUserInfosByUserIdsAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// A null list becomes a new one; a passed list is modified in place by appending the
		// company id, so the caller's list grows by one entry.
		if (userIds == null) {
			userIds = new ArrayList<Long>();
		}
		userIds.add(loginCtx.getUserInfo().getCompanyId());

		removeNullInList(userIds);

		// Joins the ids with commas: [10, 11] plus company id 99 gives "10,11,99"; count only
		// tells the first element from the rest.
		StringBuilder sb = new StringBuilder();

		int count = 1;
		for (Long u : userIds) {
			if (count > 1) {
				sb.append(",");
			}

			sb.append(u);
			count++;
		}

		parameters.put("userIds", sb.toString());

		HcFactory.getGlobalHc().postAsyn(postType, url, parameters,
				new TypeToken<ZentevioRestapiRes<UserInfos>>() {
				}, fetches);
	}

	/**
	 * Used after the staff id list arrives: stores the result, copies each staff's card id into
	 * its id, saves it to disk and reports STAFF_LIST to the caller's listener.
	 */
	private void loadUserInfosServer(OnFetchListener onFetch, LoginCtx loginCtx,
			List<Long> userIds) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {

				Log.i(getLogTag(), "userInfos null?:" + (obj == null));
				userInfos = (UserInfos) obj;

				List<Staff> staffLst = userInfos.getUserInfos();
				if (staffLst != null) {
					for (Staff staff : staffLst) {
						// After this, each staff's id holds its card id.
						staff.setId(staff.getCardId());
					}
				}

				saveCache2DiskAsyn("zentevioContactModelUserInfosCache", userInfos);

			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/info/getUserInfosByUserIdsAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		if (userIds == null) {
			userIds = new ArrayList<Long>();
		}
		// The company's own id is requested along with the staff ids.
		userIds.add(loginCtx.getUserInfo().getCompanyId());

		removeNullInList(userIds);

		StringBuilder sb = new StringBuilder();

		int count = 1;
		for (Long u : userIds) {
			if (count > 1) {
				sb.append(",");
			}

			sb.append(u);
			count++;
		}

		parameters.put("userIds", sb.toString());

		HcFactory.getGlobalHc().postAsyn(STAFF_LIST, url, parameters,
				new TypeToken<ZentevioRestapiRes<UserInfos>>() {
				}, fetches);
	}

	/**
	 * Reports DEPARTMENT_LIST from memory or delegates to the server loader, which decides by user
	 * type.
	 */
	public void loadDepartmentList(OnFetchListener onFetch, LoginCtx ctx) {
		if (departments != null) {
			if (onFetch != null) {
				onFetch.onFetch(DEPARTMENT_LIST, departments);
			}
		} else {
			loadDepartmentListServer(onFetch, ctx);
		}
	}

	final void loadDepartmentListServer(OnFetchListener onFetch, LoginCtx ctx) {

		// Only types "2" and "4" request departments; type "1" gets an empty list built locally;
		// any other type leaves departments unset and calls no listener.
		if ("4".equals(ctx.getUserType()) || "2".equals(ctx.getUserType())) {

			OnFetchListener fonFetch = new OnFetchListener() {
				@Override
				public void onFetch(int posttype, Object obj) {
					departments = (Departments) obj;

					saveCache2DiskAsyn("zentevioContactModelDepartmentsCache",
							departments);

				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {

				}

				@Override
				public void ohterErr(int httpCode, Exception e) {

				}
			};
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			if (onFetch != null) {
				fetches.add(onFetch);
			}

			String url = BaseApplication.httpCommonHost()
					+ "/person/cardSelector/getDepartmentsAction.json";
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			HcFactory.getGlobalHc().postAsyn(DEPARTMENT_LIST, url, parameters,
					new TypeToken<ZentevioRestapiRes<Departments>>() {
					}, fetches);
		} else if ("1".equals(ctx.getUserType())) {
			departments = new Departments();
			departments.setDepartments(new LinkedList<>());
			if (onFetch != null) {
				onFetch.onFetch(DEPARTMENT_LIST, departments);
			}
			return;
		}
	}

	public void loadCompany(OnFetchListener onFetch, LoginCtx ctx) {
		// For types "2" and "4" the company is served from memory or the server; other types get
		// the current field, which may be null, with no request.
		if ("4".equals(ctx.getUserType()) || "2".equals(ctx.getUserType())) {
			if (company != null) {

				if (onFetch != null) {
					onFetch.onFetch(COMPANY, company);
				}
			} else {
				loadCompanyServer(onFetch, ctx);
			}
		} else {
			if (onFetch != null) {
				onFetch.onFetch(COMPANY, company);
			}
		}
	}

	/**
	 * The response is parsed as a plain Object and kept as a Map; it is cast to Serializable for
	 * the disk save, and canTalk later reads its company.userId entry.
	 */
	final void loadCompanyServer(OnFetchListener onFetch, LoginCtx ctx) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {

				Log.i("load object", obj.toString());

				company = (Map) obj;

				saveCache2DiskAsyn("zentevioContactModelCompanyCache", (Serializable) company);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpCode, Exception e) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/cardSelector/getCompanyAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(COMPANY, url, parameters,
				new TypeToken<ZentevioRestapiRes<Object>>() {
				}, fetches);
	}

	/**
	 * Creates a box by name; the result is only passed on as SAVE_BOX, and the in-memory boxes
	 * field is not changed.
	 */
	public void saveBox(String name, OnFetchListener onFetch) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/box/saveBoxAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", name);
		HcFactory.getGlobalHc().postAsyn(SAVE_BOX, url, parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, Box>>>() {
				}, fetches);
	}

	/**
	 * Builds the JSON body by hand with ids as quoted strings: cardid 5, added [1,2], deleted [3]
	 * give {"5":{"put":["1","2"],"remove":["3"]}}. An empty list gives []; both lists must be
	 * non-null for the loops.
	 */
	public void copyToBoxes(List<Long> addedids, List<Long> deletedids,
			long cardid, OnFetchListener onFetch, String type) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		if (onFetch != null) {
			fetches.add(onFetch);
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/card/copyToBoxesAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// first suppresses the comma before the first id and is reset before the remove list.
		boolean first = true;
		StringBuilder copyTo = new StringBuilder();
		copyTo.append("{\"" + cardid + "\":{\"put\":[");
		for (Long boxid : addedids) {
			if (first) {
				copyTo.append("\"" + boxid + "\"");
				first = false;
			} else {
				copyTo.append(",\"" + boxid + "\"");
			}
		}

		copyTo.append("],\"remove\":[");
		first = true;

		for (Long boxid : deletedids) {
			if (first) {
				copyTo.append("\"" + boxid + "\"");
				first = false;
			} else {
				copyTo.append(",\"" + boxid + "\"");
			}
		}

		copyTo.append("]}}");
		parameters.put("type", type);
		parameters.put("copyToBoxesJson", copyTo.toString());
		HcFactory.getGlobalHc().postAsyn(COPYTO_BOX, url, parameters,
				new TypeToken<ZentevioRestapiRes<Cards>>() {
				}, fetches);
	}

	/**
	 * Starts the refresh thread once per instance; later calls return without effect, and uidList
	 * is used only by the first pass. synchronized keeps two callers from creating two executors.
	 */
	public synchronized void startContactCacheRefresher(final List<Long> uidList) {

		if (contactCacheRefresher == null) {
			contactCacheRefresher = Executors.newFixedThreadPool(1);
			contactCacheRefresher.execute(new BaseRunnalble() {
				private boolean stop = false;
				private boolean runfirsttime = false;

				@Override
				public void doRun() {

					while (!stop) {
						try {
							// The first pass loads the given user ids into the cache; later passes
							// reload every cached contact that has a card id, and
							// getContactsWithoutCache writes the fresh copies back through
							// contactCacheSet.
							if (!runfirsttime) {
								getContactsWithoutCache(null, uidList, null);
								runfirsttime = true;
								Log.i("cache performance",
										"startContactCacheRefresher runfirsttime");
							} else {
								List<Contact> oldContacts = contactCache
										.getAllValues();

								List<Long> cardids = new ArrayList<Long>();
								for (Contact old : oldContacts) {
									if (old.getCardId() != null) {
										cardids.add(old.getCardId());
									}
								}
								if (cardids.size() > 0) {
									long start = System.currentTimeMillis();
									Log.i("cache performance",
											"internal refresh start");
									List<Contact> caontacts = getContactsWithoutCache(
											cardids, null, null);
									long end = System.currentTimeMillis();
									Log.i("cache performance",
											"internal refresh end:"
													+ (end - start) + "|"
													+ caontacts.size());
								}
							}
						} catch (Exception e) {
							Log.e("cache performance", "refresh ex", e);
						}

						// After every pass, whether or not it succeeded, the whole cache is
						// written to the per-user contact file that restoreContactCache reads.
						FileOutputStream output = null;
						try {
							long start = System.currentTimeMillis();
							Long uid = LoginManager.getInstance().getLoginCtx()
									.getUid();
							output = ZentevioApplication
									.getApp()
									.openFileOutput(
											ZentevioConstants.LocalFiles
													.getContactCacheFile(uid),
											Context.MODE_PRIVATE);
							ObjectOutputStream o = new ObjectOutputStream(
									output);
							o.writeObject(contactCache.getAllValues());
							long end = System.currentTimeMillis();
							Log.i("cache performance",
									"cache save 2 disk suc:" + (end - start));
						} catch (Exception e) {
							Log.e("cache performance", "cache save 2 disk fail", e);
						} finally {
							IOUtils.closeQuietly(output);
						}

						try {
							// Waits five minutes (1000 * 60 * 5 = 300000 ms). shutdownNow in
							// destroyModel interrupts this thread; an interrupt that reaches the
							// sleep sets stop and ends the loop.
							Thread.sleep(1000 * 60 * 5L);
						} catch (InterruptedException e) {
							Log.i("cache performance", "stop because InterruptedException");
							stop = true;
						}

					}// end while

					Log.i("cache performance", "contactCacheRefresher exit");
				}
			});
		}

	}

	/**
	 * Reloads the list saved by the refresher and re-indexes each contact under all of its keys;
	 * skipped when no one is logged in, and any read failure is only logged.
	 */
	public void restoreContactCache() {

		long start = System.currentTimeMillis();

		Long uid = null;

		if (LoginManager.getInstance().getLoginCtx() != null) {
			uid = LoginManager.getInstance().getLoginCtx().getUid();
		}

		if (uid != null) {
			FileInputStream cacheInput = null;
			try {
				cacheInput = ZentevioApplication.getApp().openFileInput(
						ZentevioConstants.LocalFiles.getContactCacheFile(uid));
				ObjectInputStream in = new ObjectInputStream(cacheInput);
				List<Contact> contacts = (List<Contact>) in.readObject();

				if (contacts != null) {
					for (Contact contact : contacts) {
						contactCacheSet(contact);
					}
				}

				Log.i("cache performance", "contact cache restore suc:" + contacts.size());
			} catch (Exception e) {
				Log.w("cache performance", "contact cache err", e);
			} finally {
				IOUtils.closeQuietly(cacheInput);
			}
		}

		long end = System.currentTimeMillis();

		Log.i("cache performance", "restoreContactCache need time:"
				+ (end - start));

	}

	/**
	 * Picks one key with priority userId, then cardId, then email: (7, 3, "e1") gives "userId:7"
	 * and (null, 3, null) gives "cardId:3". When all are empty the result is null.
	 */
	private String genCntactCacheKey(Long userId, Long cardId, String email) {
		if (userId != null) {
			return "userId:" + userId;
		} else if (cardId != null) {
			return "cardId:" + cardId;
		} else if (StringUtils.isNotEmpty(email)) {
			return "email:" + email;
		}

		Log.e(getLogTag(), "not any key condition!!!!!!!!!!!!!");
		return null;
	}

	/**
	 * Stores the same Contact under every key it has, so a later lookup by user id, card id or
	 * email finds it.
	 */
	private void contactCacheSet(Contact contact) {
		if (contact.getUserId() != null) {
			contactCache.set(genCntactCacheKey(contact.getUserId(), null, null),
					contact);
		}

		if (contact.getCardId() != null) {
			contactCache.set(genCntactCacheKey(null, contact.getCardId(), null),
					contact);
		}

		if (contact.getEmail() != null) {
			contactCache.set(genCntactCacheKey(null, null, contact.getEmail()),
					contact);
		}

	}

	/**
	 * Lookup chain: the contact cache, then staff user infos by user id, deleted staffs by user
	 * id, cards by card id, cards by user id. Fallback hits are built from in-memory data and are
	 * not written into contactCache, so each later miss walks the chain again.
	 */
	private Contact cntactCacheGet(Long userId, Long cardId, String email) {
		Contact contact = contactCache.get(genCntactCacheKey(userId, cardId,
				email));

		if (contact == null) {
			Log.w(getLogTag(), "contactCache level contact cache not bingle: "
					+ userId + "|" + cardId + "|" + email);
			// userInfos
			if (userId != null && userInfos != null
					&& userInfos.getUserInfosUidMap() != null) {
				Staff target = userInfos.getUserInfosUidMap().get(userId);
				if (target != null) {
					long start = System.currentTimeMillis();
					// A Staff becomes a Contact by going through its JSON form; the card id is
					// then set explicitly.
					contact = MobileJsonUtil.getGson().fromJson(
							target.toJSONObject().toString(), Contact.class);
					contact.setCardId(target.getCardId());
					long end = System.currentTimeMillis();

					Log.w(getLogTag(),
							"userInfos level contact cache bingle need time: "
									+ (end - start));
				}
			}
		}

		if (contact == null) {
			Log.w(getLogTag(), "userInfos level contact cache not bingle: "
					+ userId + "|" + cardId + "|" + email);
			// deletedStaffs
			if (userId != null && deletedStaffs != null
					&& deletedStaffs.getUserInfosUidMap() != null) {
				Contact target = deletedStaffs.getUserInfosUidMap().get(userId);
				if (target != null) {
					contact = target;
					Log.w(getLogTag(),
							"deletedStaffs level contact cache bingle ");
				}
			}
		}

		if (contact == null) {
			Log.w(getLogTag(), "deletedStaffs level contact cache not bingle: "
					+ userId + "|" + cardId + "|" + email);
			// cards
			if (cardId != null && cards != null
					&& cards.getCardsIdMap() != null) {
				Card target = cards.getCardsIdMap().get(cardId);
				if (target != null) {
					contact = MobileJsonUtil.getGson().fromJson(
							target.toJSONObject().toString(), Contact.class);
					// For a card, its own id is the contact's card id.
					contact.setCardId(target.getId());
				}
			}
		}

		if (contact == null) {
			Log.w(getLogTag(), "cards level contact cache not bingle: "
					+ userId + "|" + cardId + "|" + email);
			// cards
			if (userId != null && cards != null
					&& cards.getCardsUidMap() != null) {
				Card target = cards.getCardsUidMap().get(userId);
				if (target != null) {
					contact = MobileJsonUtil.getGson().fromJson(
							target.toJSONObject().toString(), Contact.class);

					contact.setCardId(target.getId());
				}
			}
		}

		if (contact == null) {
			Log.w(getLogTag(), "contact finally not bingle: " + userId + "|"
					+ cardId + "|" + email);
		}

		return contact;
	}

	/**
	 * Blocking: a miss leads to a network request, so this should run off the main thread. Returns
	 * the first match; with several arguments the order follows getContactsCache, card ids first.
	 */
	public Contact getContactCache(Long cardId, Long userId, String email) {

		List<Long> cardIds = new ArrayList<Long>();
		List<Long> userIds = new ArrayList<Long>();
		List<String> emails = new ArrayList<String>();
		if (userId != null) {
			userIds.add(userId);
		}

		if (cardId != null) {
			cardIds.add(cardId);
		}

		if (email != null) {
			emails.add(email);
		}

		List<Contact> ret = getContactsCache(cardIds, userIds, emails);
		return ret != null && ret.size() > 0 ? ret.get(0) : null;
	}

	/**
	 * Async form: the list lookup runs on executorService, and the first contact, or null, is
	 * delivered on the handler's thread.
	 */
	public void getContactCache(Long cardId, Long userId, String email,
			final AsyncTaskPostExe<Contact> asyncTaskPostExe) {

		List<Long> cardIds = new ArrayList<Long>();
		List<Long> userIds = new ArrayList<Long>();
		List<String> emails = new ArrayList<String>();
		if (userId != null) {
			userIds.add(userId);
		}

		if (cardId != null) {
			cardIds.add(cardId);
		}

		if (email != null) {
			emails.add(email);
		}

		getContactsCache(cardIds, userIds, emails,
				new AsyncTaskPostExe<List<Contact>>() {
					@Override
					protected void onPostExecute(List<Contact> t) {
						if (t != null && t.size() > 0) {
							runAsyncTaskPostExe(asyncTaskPostExe, t.get(0));
						} else {
							runAsyncTaskPostExe(asyncTaskPostExe,
									(Contact) null);
						}

					}
				});
	}

	/**
	 * Splits each input into cache hits and misses, then asks the server once for all misses.
	 * Result order: card id hits, user id hits, email hits, then fetched contacts, which are also
	 * cached. Blocks on the network whenever anything misses.
	 */
	public List<Contact> getContactsCache(List<Long> cardIds,
			List<Long> userIds, List<String> emails) {
		List<Contact> ret = new ArrayList<Contact>();

		List<Long> cardIds2 = new ArrayList<Long>();
		List<Long> userIds2 = new ArrayList<Long>();
		List<String> emails2 = new ArrayList<String>();
		if (cardIds != null) {
			for (Long c : cardIds) {
				Contact cacheobj = cntactCacheGet(null, c, null);
				if (cacheobj != null) {
					ret.add(cacheobj);
				} else {
					cardIds2.add(c);
				}
			}
		}

		if (userIds != null) {
			for (Long u : userIds) {
				Contact cacheobj = cntactCacheGet(u, null, null);
				if (cacheobj != null) {
					ret.add(cacheobj);
				} else {
					userIds2.add(u);
				}
			}
		}

		if (emails != null) {
			for (String e : emails) {
				Contact cacheobj = cntactCacheGet(null, null, e);
				if (cacheobj != null) {
					ret.add(cacheobj);
				} else {
					emails2.add(e);
				}
			}
		}

		// && binds tighter than ||, so this reads as any of the three miss lists being non-empty.
		if (cardIds2 != null && cardIds2.size() > 0 || userIds2 != null
				&& userIds2.size() > 0 || emails2 != null && emails2.size() > 0) {
			Log.i(getLogTag(),
					"session init performance particpator synSetUserInfoMap go into not cache");
			ret.addAll(getContactsWithoutCache(cardIds2, userIds2, emails2));
		}

		return ret;
	}

	/**
	 * Synchronous POST; on any exception the error is logged and the contacts gathered so far,
	 * possibly none, are returned. Every returned contact is also written into contactCache.
	 */
	public List<Contact> getContactsWithoutCache(List<Long> cardIds,
			List<Long> userIds, List<String> emails) {
		List<Contact> ret = new ArrayList<Contact>();
		String url = BaseApplication.httpCommonHost()
				+ "/person/contact/getContactsAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("cardIds", list2str(cardIds));
		parameters.put("userIds", list2str(userIds));
		parameters.put("emails", list2str(emails));

		try {
			ZentevioRestapiRes<Map<String, List<Contact>>> contactsRemote = HcFactory
					.getGlobalHc().post(
							url,
							parameters,
							new TypeToken<ZentevioRestapiRes<Map<String, List<Contact>>>>() {
							});
			if ((contactsRemote != null) && (contactsRemote.getData() != null)
					&& (contactsRemote.getData().get("contacts") != null)) {
				for (Contact tmp : contactsRemote.getData().get("contacts")) {
					ret.add(tmp);
					contactCacheSet(tmp);
				}
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		return ret;
	}

	public void getContactsCache(final List<Long> cardIds,
			final List<Long> userIds, final List<String> emails,
			final AsyncTaskPostExe<List<Contact>> asyncTaskPostExe) {
		// Runs the blocking lookup on a pool thread and posts the result to handler, whose
		// callback calls runAsyncTaskPostExe on the handler's thread.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				List<Contact> result = getContactsCache(cardIds, userIds,
						emails);

				// deliver the result on the handler's thread
				handler.obtainMessage(
						0,
						new HandlerObjWrapper(asyncTaskPostExe, result))
						.sendToTarget();
			}
		});
	}

	public UserInfos getUserInfos() {
		return userInfos;
	}

	public void putEmailsToDefaultBox(List<String> emails, List<String> names,
			final AsyncTaskPostExe<Boolean> cb) {

		// Null, empty or mismatched lists are reported as false with no request. Otherwise each
		// pair is trimmed and only non-empty emails not sent earlier by this instance are kept,
		// with names aligned by index; emails [" e1 ", "e1"] send "e1" once. The request goes out
		// even if no new email remains.
		if (emails == null || names == null || emails.size() == 0
				|| emails.size() != names.size()) {
			Log.e(getLogTag(), "emails and names length not equal");
			runAsyncTaskPostExe(cb, false);
			return;
		}

		List<String> emails2 = new ArrayList<String>();
		List<String> names2 = new ArrayList<String>();
		for (int i = 0; i < emails.size(); i++) {
			String email = emails.get(i);
			String name = names.get(i);
			email = StringUtils.trim(email);
			name = StringUtils.trim(name);
			if (email.length() > 0
					&& !emailHistorySet4put2DftBox.contains(email)) {
				emails2.add(email);
				names2.add(name);
				// Recorded before the request result is known, so this email is skipped on later
				// calls even if the request fails.
				emailHistorySet4put2DftBox.add(email);
			}
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/cardSelector/putEmailsToDefaultBoxAction.json?rand=";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("emails", list2str(emails2));
		parameters.put("names", list2str(names2));
		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken,
				new HcAsyncTaskPostExe<JsonObject>() {

					@Override
					protected void ok(JsonObject data) {
						runAsyncTaskPostExe(cb, true);
					}

					@Override
					protected void ohterErr(int httpCode, Exception e) {
						runAsyncTaskPostExe(cb, false);
					}

					@Override
					protected void statusCodeErr(
							ZentevioRestapiRes<JsonObject> ret) {
						runAsyncTaskPostExe(cb, false);
					}

				});
	}

	/**
	 * Keeps positive ids not sent earlier by this instance; a null list leads to a request with an
	 * empty id list. The outcome is reported to cb as true or false.
	 */
	public void putUserIdsToDefaultBox(List<Long> userIds,
			final AsyncTaskPostExe<Boolean> cb) {

		List<Long> finalUserIds = new ArrayList<Long>();
		if (userIds != null) {
			for (Long userId : userIds) {
				if (userId > 0
						&& !userHistorySet4put2DftBox.contains(Long
								.valueOf(userId.longValue()))) {
					finalUserIds.add(userId);
					userHistorySet4put2DftBox.add(userId);
				}
			}
		}

		String url = BaseApplication.httpCommonHost()
				+ "/person/cardSelector/putUserIdsToDefaultBoxAction.json?rand=";
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (finalUserIds != null) {
			parameters.put("userIds", list2str(finalUserIds));
		}
		TypeToken<ZentevioRestapiRes<JsonElement>> typeToken = new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken,
				new HcAsyncTaskPostExe<JsonElement>() {

					@Override
					protected void ok(JsonElement data) {
						runAsyncTaskPostExe(cb, true);
					}

					@Override
					protected void ohterErr(int httpCode, Exception e) {
						runAsyncTaskPostExe(cb, false);
					}

					@Override
					protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
						runAsyncTaskPostExe(cb, false);
					}

				});
	}

	/**
	 * Shared instance, created lazily by getInstance and cleared by destroyModel.
	 */
	private static ContactModel instance = null;

	/**
	 * synchronized so concurrent first calls get one instance; after destroyModel the next call
	 * builds a new, empty model.
	 */
	public static synchronized ContactModel getInstance() {
		if (instance == null) {
			instance = new ContactModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		// Drops the singleton and calls shutdownNow on both executors, which interrupts their
		// threads; the refresher leaves its loop once the interrupt reaches its sleep.
		Log.i(getLogTag(), "ContactModel destroyModel");

		instance = null;
		if (contactCacheRefresher != null) {
			contactCacheRefresher.shutdownNow();
		}

		executorService.shutdownNow();
	}

	public void getBoxesAndCardsByFriendsAction(
			HcAsyncTaskPostExe<BoxesAndCardsRT> hcAsyncTaskPostExe) {
		// Appending Math.random() after rand= gives each request a distinct URL.
		String url = GET_BOXES_AND_CARDS_BY_FRIENDS_ACTION + Math.random();
		HcFactory.getGlobalHc().postAsyn(
				url,
				new HashMap(),
				new TypeToken<ZentevioRestapiRes<BoxesAndCardsRT>>() {
				}, hcAsyncTaskPostExe);
	}

	public void getDepartmentsAndUserInfosByCompanyAction(
			HcAsyncTaskPostExe<DepartmentsAndStaffsMapRT> hcAsyncTaskPostExe) {
		// Same distinct-URL scheme as the boxes-and-cards request above.
		String url = GET_DEPARTMENTS_AND_USERINFOS_BY_COMPANY_ACTION
				+ Math.random();
		HcFactory.getGlobalHc()
				.postAsyn(
						url,
						new HashMap(),
						new TypeToken<ZentevioRestapiRes<DepartmentsAndStaffsMapRT>>() {
						}, hcAsyncTaskPostExe);
	}
}
