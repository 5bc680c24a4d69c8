package com.zentevio.mobile.bpm.loader;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.AbstractWork;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkDocument;
import com.zentevio.mobile.bpm.domain.WorkListItemEntry;
import com.zentevio.mobile.bpm.domain.WorkStatus;
import com.zentevio.mobile.bpm.domain.rt.AbstractWorkRT;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;

/**
 * Loads one page of work entries for the tab named by the pager type and keeps the paging counters
 * between loads. On failure it returns a list holding only the poison entry. An empty list means
 * the query returned no works and raised no error.
 */
public class WorkListLoader extends AsyncTaskLoader<List<WorkListItemEntry>> {

	// tag for logging
	public static final String TAG = "WorkListLoader";

	// keys to the incoming arguments
	public static final String ARG_PAGER_TYPE = "pagerType";
	public static final String ARG_TMPL_ID = "tmplId";
	public static final String ARG_OPENWORK_APPID = "ARG_OPENWORK_APPID";
	public static final String ARG_OPENWORK_OPENID = "ARG_OPENWORK_OPENID";
	public static final String ARG_OPENWORK_OPENTYPE = "ARG_OPENWORK_OPENTYPE";
	
	// poison object identifier
	public static final Long POISON_OBJECT_ID = -999L;

	// poison object
	private static WorkListItemEntry poisonObject = null;

	// the activity context holding this loader
	private BaseActivity context = null;

	// counters used for paging the works
	private int totalCount = 0;
	private int loadedCount = 0;
	private boolean loadMore = false;

	// a simple flag used to load only the 1st time the loader is started
	private boolean firstIn = true;

	// the unread works count
	private int unReadCount = 0;

	// the type of pager
	private String type = "ALL";

	// the id of work template
	private Long tmplId = null;
	
	// for openWork
	private Long appid = null;
	private Long openid = null;
	private String opentype = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Supplied to the AsyncTaskLoader
	 */
	public WorkListLoader(Context context) {
		super(context);
		this.context = (BaseActivity) context;

		// create the poison object
		poisonObject = new WorkListItemEntry();
		// An entry whose work id equals POISON_OBJECT_ID is the error marker returned by
		// loadInBackground. The field is static, so every new loader replaces the shared marker.
		poisonObject.setWorkId(POISON_OBJECT_ID);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Supplied to the AsyncTaskLoader
	 * @param args
	 *            holding the arguments from the activity
	 */
	public WorkListLoader(Context context, Bundle args) {
		this(context);
		if (null != args) {
			type = args.getString(ARG_PAGER_TYPE);
			// Bundle.getLong returns 0 for a missing key, so tmplId is never null here. A value of
			// 0 keeps the plain LIST mode.
			tmplId = args.getLong(ARG_TMPL_ID);
			if(StringUtils.endsWithIgnoreCase("OPENWORK", type)){
				appid = args.getLong(ARG_OPENWORK_APPID);
				openid = args.getLong(ARG_OPENWORK_OPENID);
				opentype = args.getString(ARG_OPENWORK_OPENTYPE);
			}
		}
	}

	/*
	 * The loading behavior.
	 * 
	 * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public List<WorkListItemEntry> loadInBackground() {
		// make the loading alert visible
		BpmUtil.showLoadingAlert(context, "BpmWorkBodyFragment");

		// initialize the return value and the error flag
		AbstractWorkRT rt = null;
		boolean loadError = false;

		try {
			Pager pager = new Pager();
			// A load-more request asks from offset loadedCount with qty set to the last total. For
			// example, after 20 of 57 works the next pager has qty 57 and offset 20. A fresh load
			// resets both counters so paging restarts at the top.
			if (loadMore) {
				pager.setQty(totalCount);
				pager.setOffset(loadedCount);
			} else {
				loadedCount = totalCount = 0;
			}
			pager.setType(type);
			pager.setMode("LIST");
			// Only a positive template id switches the request to TMPL_LIST mode; 0 or a negative
			// id keeps LIST.
			if (null != tmplId && 0l < tmplId) {
				pager.setTmplid(tmplId);
				pager.setMode("TMPL_LIST");
			}

			// An unrecognised type falls through to the last branch, which queries "ALL" while the
			// pager still carries the original type.
			if ("ALL".equals(type)) {
				// list all works(including all types)
				rt = WorkModel.getInstance().listWork(type, null, "ALL", pager,
						null, false);
			} else if ("HDL".equals(type) || "BACK".equals(type)
					|| "TERMINAL".equals(type) || "DRAFT".equals(type)) {
				// list all types of start works
				rt = WorkModel.getInstance().listStartWork(type, null, "ALL",
						pager, null, false);
			} else if ("PENDING".equals(type) || "HDLD".equals(type)
					|| "SIGN".equals(type) || "SIGNED".equals(type)) {
				// list all types of deal works
				rt = WorkModel.getInstance().listDealWork(type, null, "ALL",
						pager, null, false);
			} else if ("STATUS".equals(type)) {
				// list works by status
				rt = WorkModel.getInstance().srhStatusWork(type, null, "ALL",
						pager, null, false);
			} else if ("OPENWORK".equals(type)) {
				// list all types of openWorks
				rt = WorkModel.getInstance().listOpenWork(type, null, "ALL", pager, 
						appid, openid, opentype, null, false);
			} else {
				// default: list all works(including all types)
				rt = WorkModel.getInstance().listWork("ALL", null, "ALL", pager,
						null, false);
			}
		} catch (ClientProtocolException e) {
			// Every failure leaves rt null and sets this flag, so the caller receives the error
			// marker instead of an empty list.
			loadError = true;
			DebugUtil.logError(TAG, "loadInBackground: ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			loadError = true;
			DebugUtil.logError(TAG, "loadInBackground: IOException: " + e.getMessage());
		} catch (Exception e) {
			loadError = true;
			DebugUtil.logError(TAG, "loadInBackground: Exception: " + e.getMessage());
		}

		// generated entry list
		List<WorkListItemEntry> workListItemEntries = new ArrayList<WorkListItemEntry>();

		// assign result from RT
		if (null != rt && null != rt.getWorks()) {
			// save the total works count and the loaded works count
			totalCount = rt.getPager().getQty();
			// loadedCount accumulates across load-more calls, while totalCount is overwritten from
			// the returned pager each time. For example, pages of 20 and 20 give loadedCount 40.
			loadedCount += rt.getWorks().size();

			DebugUtil.logDebug(TAG, "loadInBackground | type: " + type + " | totalCount: " + totalCount
					+ " | loadedCount: " + loadedCount);

			// load users info, contact loading process will be skipped if data
			// is already prepared when work list is displayed
			if (null != BpmModel.getInstance().getUsers()
					&& BpmModel.getInstance().getUsers().size() > 0) {
				DebugUtil.logInfo(TAG, "loadInBackground: users' data is prepared");
			} else {
				// contacts is not ready, waiting for the loading process(that
				// starts when work list is displayed) to complete
				DebugUtil.logInfo(TAG, "loadInBackground: loading users' data");
				// This blocks the background thread, polling every 100 ms until the activity
				// finishes loading contacts, so that sender names can be resolved. An interrupt is
				// only logged and polling continues.
				while (context.isContactLoading()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						DebugUtil.logError(TAG, "loadInBackground : InterruptedException : " + e.getMessage());
					}
				}
			}
			workListItemEntries.addAll(genEntries(rt, BpmModel.getInstance().getUsers()));
		} else if (loadError) {
			// The marker is added only when no works came back and a failure occurred. A result
			// with null works and no error yields an empty list.
			workListItemEntries.add(poisonObject);
		}

		// make the alert invisible
		BpmUtil.hideLoadingAlert(context, "BpmWorkBodyFragment");

		return workListItemEntries;
	}

	/*
	 * If the loading is post-canceled, this method will be called
	 * 
	 * @see
	 * android.support.v4.content.Loader#onCanceled(java.lang.Object)
	 */
	@Override
	public void onCanceled(List<WorkListItemEntry> data) {
		super.onCanceled(data);
	}

	/*
	 * Implement to put the loading code. Note: onStartLoading will be called
	 * when a Loader is started, before calling load-n-delivery.
	 * 
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {
		// Only the first start triggers a load; later starts do not reload on their own. The flag
		// is cleared even when the activity is finishing, so a finishing activity never loads.
		if (firstIn) {
			if (!context.isFinishing()) {
				forceLoad();
			}
			firstIn = false;
		}
	}

	/*
	 * Force to cancel a task ASAP because can't interrupt an existing task.
	 * 
	 * @see android.support.v4.content.AsyncTaskLoader#onStopLoading()
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/*
	 * Implement to put the clear-up code. Handles a request to completely reset
	 * the Loader.
	 * 
	 * @see android.support.v4.content.Loader#onReset()
	 */
	@Override
	protected void onReset() {
		// Resetting also cancels any load still running.
		super.onReset();
		// Ensure the loader is stopped.
		onStopLoading();
	}

	/*
	 * Delivers the loaded result.
	 * 
	 * @see
	 * android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	@Override
	public void deliverResult(List<WorkListItemEntry> data) {
		super.deliverResult(data);
	}

	/**
	 * Returns the total number of works
	 * 
	 * @return total number of works
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Returns the count of works that have been loaded
	 * 
	 * @return count of works that have been loaded
	 */
	public int getLoadedCount() {
		return loadedCount;
	}

	/**
	 * Returns the count of unread works
	 * 
	 * @return count of unread works
	 */
	public int getUnReadCount() {
		return unReadCount;
	}

	/**
	 * Decreases one count of unread works
	 */
	public void decrOneUnReadCount() {
		unReadCount--;
	}

	/**
	 * Set loading flag that indicates if 'load more' works
	 * 
	 * @param loadMore
	 *            the loading flag
	 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * Check if 'load more' works
	 * 
	 * @return true if doing 'load more' operation
	 */
	public boolean isLoadMore() {
		return this.loadMore;
	}

	/**
	 * Generates list of entries according to the RT and users' info
	 * 
	 * @param rt
	 *            the RT holding the work list
	 * @param users
	 *            map of user ids to the users' info
	 * @return list of entries
	 */
	private List<WorkListItemEntry> genEntries(AbstractWorkRT rt, Map<Long, UserInfo> users) {
		// original works
		List<? extends AbstractWork> works = rt.getWorks();
		// original Pager
		Pager pager = rt.getPager();
		// notifications
		List<Long> notifications = genNotifications(rt);
		// The unread count is refreshed only on the ALL tab; other tabs leave the previous value
		// in place.
		if ("ALL".equals(type)) {
			unReadCount = notifications.size();
		}

		// entries container
		List<WorkListItemEntry> entries = new ArrayList<WorkListItemEntry>();

		// generate the entry list
		for (int i = 0, len = works.size(); i < len; i++) {
			// The description is computed before the read flag, and each entry depends only on its
			// own work.
			AbstractWork work = (AbstractWork) works.get(i);
			WorkListItemEntry entry = new WorkListItemEntry();
			entry.setWorkId(work.getWid());
			entry.setWorkName(work.getName());
			entry.setStateDescription(genStateDescription(work, pager,
					BpmModel.getInstance().getUid(), users, entry));
			entry.setPublishTime(genPublishTime(work.getCdate()));
			entry.setRead(checkIfRead(work, notifications));
			entry.setAction(work.getAction());
			entry.setPublishedBySelf(this.checkIfPublishedBySelf(work));
			entry.setStared(this.checkIfStarred(work));
			entry.setHasAttachment(work.hasAttachment());

			entries.add(entry);
		}

		return entries;
	}

	/**
	 * Generates work state description to be used by work list entries
	 * 
	 * @param work
	 *            individual work
	 * @param pager
	 *            the involved Pager of works
	 * @param ownId
	 *            own user id
	 * @param users
	 *            map of user ids to the users' info
	 * @param entry
	 *            the entry being generated
	 * @return work state description
	 */
	private String genStateDescription(AbstractWork work, Pager pager,
			Long ownId, Map<Long, UserInfo> users, WorkListItemEntry entry) {
		Long senderId = work.getSuid();
		List<Long> sendeeIds = work.getSendids();
		String result = "";
		// With no sender, action or pager type, the description is empty. The action decides the
		// text first. A known tab type then overrides it. On the ALL tab, only non-terminal works
		// sent by someone else are overridden.
		if (null != senderId) {
			String action = work.getAction();
			String type = pager.getType();
			if (null != action && null != type) {
				Resources res = context.getResources();
				if ("NEXT".equals(action) || "NEXT_SIGN".equals(action)
						|| "NEXT_SIGNED".equals(action)
						|| "NEXT_UNSIGN".equals(action)) {
					// within a workflow(for ALL works tab)
					result = res.getString(R.string.typeOfHandling);
					// Shows the first recipient's name and appends the "more" text when there are
					// several. For example, recipients [12, 34] give the typeOfHandling text
					// followed by " (name of 12" plus the more text and ")".
					if (sendeeIds.size() > 0) {
						String more = "";
						Long sendeeId = sendeeIds.get(0);
						String workOperationMan = genOperationMan(
								sendeeId, users);
						if (sendeeIds.size() > 1) {
							more = context.getString(R.string.workListLoader_more);
						}
						result += " (" + workOperationMan + more + ")";
					}
				} else if ("START".equals(action)
						|| "BCKPREVIOUS".equals(action)) {
					// within a workflow(for ALL works tab)
					result = res.getString(R.string.typeOfHandling);
					if (sendeeIds.size() > 0) {
						String more = "";
						Long sendeeId = sendeeIds.get(0);
						String workOperationMan = genOperationMan(
								sendeeId, users);
						if (sendeeIds.size() > 1) {
							more = context.getString(R.string.workListLoader_more);
						}
						result += " (" + workOperationMan + more + ")";
					}
				} else if ("TERMINAL".equals(action)) {
					// in "TERMINAL" state(for ALL works tab)
					result = res.getString(R.string.typeOfFinished);
				} else if ("TERMINAL_EXCEPTION".equals(action)) {
					// in "TERMINAL_EXCEPTION" state(for ALL works tab)
					result = res.getString(R.string.typeOfFinishedForException);
				} else if ("BCKFRONTIER".equals(action)) {
					// in "BCKFRONTIER" state(for ALL works tab)
					result = res.getString(R.string.typeOfBack);
				} else if ("DRAFT".equals(action)) {
					// in "DRAFT" state(for DRAFT works tab)
					result = context.getString(R.string.titleOfDraft);
				} else if ("CANCEL".equals(action)) {
					// in "CANCEL" state(for HDL works tab)
					result = res.getString(R.string.typeOfHandledByMe);
				}
				if ("HDL".equals(type)) {
					// HDL works tab
					result = res.getString(R.string.typeOfHandling);
					if (sendeeIds.size() > 0) {
						String more = "";
						Long sendeeId = sendeeIds.get(0);
						String workOperationMan = genOperationMan(
								 sendeeId, users);
						if (sendeeIds.size() > 1) {
							more = context.getString(R.string.workListLoader_more);
						}
						result += " (" + workOperationMan + more + ")";
					}
				} else if ("TERMINAL".equals(type)) {
					// TERMINATED works tab
					result = res.getString(R.string.typeOfFinished);
				} else if ("BACK".equals(type)) {
					// BACK works tab
					result = res.getString(R.string.typeOfBack);
				} else if ("DRAFT".equals(type)) {
					// DRAFT works tab
					result = res.getString(R.string.typeOfDraft);
				} else if ("PENDING".equals(type)) {
					// PENDING works tab
					result = res.getString(R.string.typeOfWaitforMe) + " ("
							+ genOperationMan(work.getAuid(), users) + ")";
				} else if ("HDLD".equals(type)) {
					// HDLD works tab
					result = res.getString(R.string.typeOfHandledByMe);
				} else if ("SIGN".equals(type)) {
					// SIGN works tab
					result = res.getString(R.string.typeOfWaitForMeOfCountersign) + " ("
							+ genOperationMan(work.getAuid(), users) + ")";
				} else if ("SIGNED".equals(type)) {
					// SIGNED works tab
					result = res.getString(R.string.typeOfHandleByMeOfCountersign);
				} else if ("ALL".equals(type)) {
					// TERMINAL and TERMINAL_EXCEPTION works keep the text chosen from their
					// action.
					if (!"TERMINAL".equals(action)
							&& !"TERMINAL_EXCEPTION".equals(action)) {
						// within ALL works tab, works not in TERMINAL state
						// and not sent by own user
						if (!senderId.equals(ownId)) {
							// Matches are checked in priority order. A recipient is waiting for
							// me. Signed or unsigned means countersigned by me. Sign means waiting
							// for my countersign. Otherwise the work counts as handled by me.
							boolean found = false;
							// check except receiver and signer in workflow(sign
							// or counter sign)
							for (Long uid : sendeeIds) {
								if (uid.equals(ownId)) {
									result = res.getString(R.string.typeOfWaitforMe)
											+ " ("
											+ genOperationMan(work.getAuid(), users)
											+ ")";
									found = true;
									break;
								}
							}
							if (!found) {
								for (Long uid : work.getSignedids()) {
									if (uid.equals(ownId)) {
										result = res.getString(R.string.typeOfHandleByMeOfCountersign);
										found = true;
										break;
									}
								}
								for (Long uid : work.getUnsignedids()) {
									if (uid.equals(ownId)) {
										result = res.getString(R.string.typeOfHandleByMeOfCountersign);
										found = true;
										break;
									}
								}
							}
							if (!found) {
								for (Long uid : work.getSignids()) {
									if (uid.equals(ownId)) {
										result = res.getString(R.string.typeOfWaitForMeOfCountersign)
												+ " (" + genOperationMan(work.getAuid(), users) + ")";
										found = true;
										break;
									}
								}
							}
							if (!found) {
								result = res.getString(R.string.typeOfHandledByMe);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get operation man name from the users' info
	 * 
	 * @param uid
	 *            user id value
	 * @param users
	 *            map of user ids to the users' info
	 * @return operation man name, or the user id if the user is unknown
	 */
	private String genOperationMan(Long uid, Map<Long, UserInfo> users) {
		StringBuilder sb = new StringBuilder();
		// Returns an empty string for a null or zero id, or when no users are loaded. An unknown
		// id falls back to the numeric id itself.
		if (null != uid && 0l != uid && null != users && users.size() > 0) {
			UserInfo user = users.get(uid);
			sb.append(null == user ? uid : user.getName());
		}
		return sb.toString();
	}

	/**
	 * Generates well-formatted publish time
	 * 
	 * @param publishTime
	 *            original published time
	 * @return well-formatted publish time
	 */
	private String genPublishTime(String publishTime) {
		String result = "";
		if (null == publishTime) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		Calendar curCal = Calendar.getInstance();
		Calendar publishCal = Calendar.getInstance();
		// If parsing fails, publishCal keeps the current time, so the entry shows the current hour
		// and minute.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		try {
			publishCal.setTime(fmt.parse(publishTime));
		} catch (ParseException e) {
			DebugUtil.logError(TAG, "genPublishTime: ParseException: " + e.getMessage());
		}

		// A different year shows year/month/day. The same year with a different month or day shows
		// month/day. The same day shows hour:minute. Each field is padded by StringUtil.pad, and
		// the month is 1-based.
		if (curCal.get(Calendar.YEAR) != publishCal.get(Calendar.YEAR)) {
			sb.append(publishCal.get(Calendar.YEAR))
					.append("/")
					.append(StringUtil.pad(publishCal.get(Calendar.MONTH) + 1))
					.append("/")
					.append(StringUtil.pad(publishCal
							.get(Calendar.DAY_OF_MONTH)));
		} else if (curCal.get(Calendar.MONTH) != publishCal.get(Calendar.MONTH)) {
			sb.append(StringUtil.pad(publishCal.get(Calendar.MONTH) + 1))
					.append("/")
					.append(StringUtil.pad(publishCal
							.get(Calendar.DAY_OF_MONTH)));
		} else if (curCal.get(Calendar.DAY_OF_MONTH) != publishCal
				.get(Calendar.DAY_OF_MONTH)) {
			sb.append(StringUtil.pad(publishCal.get(Calendar.MONTH) + 1))
					.append("/")
					.append(StringUtil.pad(publishCal
							.get(Calendar.DAY_OF_MONTH)));
		} else {
			sb.append(
					StringUtil.pad(publishCal.get(Calendar.HOUR_OF_DAY)))
					.append(":")
					.append(StringUtil.pad(publishCal.get(Calendar.MINUTE)));
		}

		result = sb.toString();

		return result;
	}

	/**
	 * Generates an list of notifications
	 * 
	 * @param rt
	 *            work RT
	 * @return a list of notifications
	 */
	private List<Long> genNotifications(AbstractWorkRT rt) {
		List<Long> result = null;

		if (null == rt) {
			result = new ArrayList<Long>();
			return result;
		}
		if (null == rt.getNotifyWorks()) {
			result = new ArrayList<Long>();
			return result;
		}

		Set<Long> keys = rt.getNotifyWorks().keySet();
		// The keys of the notify map are the ids of unread works. Arrays.asList returns a
		// fixed-size list, so callers must not add to it or remove from it.
		result = Arrays.asList(keys.toArray(new Long[0]));

		return result;
	}

	/**
	 * Check if the given work is not among the {@code notifications}
	 * 
	 * @param work
	 *            individual work
	 * @param notifications
	 *            a list of notifications
	 * @return whether the work has been read
	 */
	private boolean checkIfRead(AbstractWork work, List<Long> notifications) {
		boolean result = false;

		if (null == work) {
			return result;
		}
		// With no notifications at all, every work counts as read.
		if (null == notifications || 0 >= notifications.size()) {
			result = true;
			return result;
		}
		if (!notifications.contains(work.getWid())) {
			result = true;
			return result;
		}

		return result;
	}

	/**
	 * Check if the work has been followed(stared) by OWN user
	 * 
	 * @param work
	 *            individual work
	 * @return whether the work has been followed(stared) by OWN user
	 */
	private boolean checkIfStarred(AbstractWork work) {
		boolean result = false;
		
		if(work instanceof Work) {
			WorkStatus ws = work.getWstatus();
			if (null != ws) {
				Set<String> stars = ws.getStars();
				for (String star : stars) {
					// Star sets hold user ids as strings, so the own uid is compared in its string
					// form.
					if (star.equals(BpmModel.getInstance().getUid().toString())) {
						result = true;
						break;
					}
				}
			}
		} else if(work instanceof WorkDocument) {
			Set<String> stars = ((WorkDocument)work).get_long_m_flag_stars();
			String uid = BpmModel.getInstance().getUid().toString();
			for (String star : stars) {
				if (star.equals(uid)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Check if the work has been published by OWN user
	 * 
	 * @param work
	 *            individual work
	 * @return whether the work has been published by OWN user
	 */
	private boolean checkIfPublishedBySelf(AbstractWork work) {
		boolean result = false;
		
		if (null == work) {
			return result;
		}
		
		// A work with a null sender id counts as not published by self.
		result = BpmModel.getInstance().getUid().equals(work.getSuid());
		
		return result;
	}
}
