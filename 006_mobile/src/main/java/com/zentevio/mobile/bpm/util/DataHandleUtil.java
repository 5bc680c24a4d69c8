/*
 * Turns a work-list result into display entries for list items. genEntries walks the result's
 * works in order and builds one WorkListItemEntry per work, filling it through the helpers here: a
 * localized state label, a shortened publish time, a read flag based on the result's notified work
 * ids, and starred and self-published flags that compare against the logged-in uid from the
 * BpmModel singleton. The state label is built from the work's action first and is then overridden
 * by the list type taken from the pager. Every helper is static and keeps no state between calls,
 * so each can also be called on its own.
 */
package com.zentevio.mobile.bpm.util;

import android.content.Context;
import android.content.res.Resources;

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

/**
 * 待处理的公文列表数据获取工具类
 */
public class DataHandleUtil {
	/**
	 * rt must be non-null, because getWorks is called on it before genNotifications does its own
	 * null check. The notified id list is built once and then reused for every work's read check.
	 */
	public static List<WorkListItemEntry> genEntries(Context context, AbstractWorkRT rt, Map<Long, UserInfo> userInfo, String initType, int unreadCount){
		List<? extends AbstractWork> works = rt.getWorks();
		Pager pager = rt.getPager();
		List<Long> notifyWorks = DataHandleUtil.genNotifications(rt);
		if("ALL".equals(initType)){
			notifyWorks.size();
		}
		List<WorkListItemEntry> workEntries = new ArrayList<WorkListItemEntry>();
		int size = works.size();
		// Entries keep the same order and count as rt.getWorks(), so index i of the result
		// describes work i.
		for (int index = 0; index < size; index++) {
			AbstractWork aworkTmp = works.get(index);
			WorkListItemEntry entry = new WorkListItemEntry();
			entry.setWorkId(aworkTmp.getWid());
			entry.setWorkName(aworkTmp.getName());
			entry.setStateDescription(DataHandleUtil.genStateDescription(context, aworkTmp, pager, BpmModel.getInstance().getUid(), userInfo, entry));
			entry.setPublishTime(DataHandleUtil.genPublishTime(aworkTmp.getCdate()));
			entry.setRead(DataHandleUtil.checkIfRead(aworkTmp, notifyWorks));
			entry.setAction(aworkTmp.getAction());
			entry.setPublishedBySelf(DataHandleUtil.checkIfPublishedBySelf(aworkTmp));
			entry.setStared(checkIfStarred(aworkTmp));
			entry.setHasAttachment(aworkTmp.hasAttachment());
			workEntries.add(entry);
		}
		return workEntries;
	}
	
	/**
	 * 生成状态描述
	 */
	public static String genStateDescription(Context context, AbstractWork work, Pager pager, Long uid, Map<Long, UserInfo> userInfo, WorkListItemEntry workEntry) {
		// Only the pager's list type feeds the label.
		String type = pager.getType();
		return genStateDescription(context, work, type, uid, userInfo);
	}
	
	/**
	 * Returns an empty string unless suid, action and type are all non-null. The action chain sets
	 * a first label. The type chain then replaces it whenever type matches one of its values, so
	 * the type wins. For example, action "TERMINAL" with type "HDL" ends up as the handling label,
	 * not the finished label. sendids must be non-null in the branches that read it.
	 */
	public static String genStateDescription(Context context, AbstractWork work, String type, Long uid, Map<Long, UserInfo> userInfo) {
		Long suid = work.getSuid();
		List<Long> sendids = work.getSendids();
		String typeName = "";
		boolean isSendMan = false;
		boolean isSendee = false;
		if (suid != null) {
			String action = work.getAction();
			if (action != null) {
				if (type != null) {
					Resources resources = context.getResources();
						if("NEXT".equals(action) || "NEXT_SIGN".equals(action)
								|| "NEXT_SIGNED".equals(action)
								|| "NEXT_UNSIGN".equals(action)) {
							typeName = resources
									.getString(R.string.typeOfHandling);
							// The name of the first sender is appended in parentheses, plus the
							// "more" text when there are two or more senders. For example, sendids
							// [7, 9] with 7 mapped to name "A" gives label + " (A" + more + ")".
							if (sendids.size() > 0) {
								String moreString = "";
								String operationMan = DataHandleUtil
										.genOperationMan(sendids.get(0),
												userInfo);
								if (sendids.size() > 1) {
									moreString = resources
											.getString(R.string.workListLoader_more);
								}
								typeName += " (" + operationMan + moreString
										+ ")";
							}
						} else if("START".equals(action) || "BCKPREVIOUS".equals(action)) {
							typeName = resources
									.getString(R.string.typeOfHandling);
							if (sendids.size() > 0) {
								String moreString = "";
								String operationMan = DataHandleUtil
										.genOperationMan(sendids.get(0),
												userInfo);
								if (sendids.size() > 1) {
									moreString = resources
											.getString(R.string.workListLoader_more);
								}
								typeName += " (" + operationMan + moreString
										+ ")";
							}
						} else if("TERMINAL".equals(action)) {
							typeName = resources
									.getString(R.string.typeOfFinished);
						} else if("TERMINAL_EXCEPTION".equals(action)) {
							typeName = resources
									.getString(R.string.typeOfFinishedForException);
						} else if("BCKFRONTIER".equals(action)) {
							typeName = resources.getString(R.string.typeOfBack);
						} else if("DRAFT".equals(action)) {
							typeName = resources
									.getString(R.string.titleOfDraft);
						} else if("CANCEL".equals(action)) {
							typeName = resources
									.getString(R.string.typeOfHandledByMe);
						}
					// This second chain runs after the action-based one and overwrites typeName
					// for each type it recognizes. For any other type, the action-based label
					// stays.
					if ("HDL".equals(type)) {
						typeName = resources.getString(R.string.typeOfHandling);
						if (sendids.size() > 0) {
							String moreString = "";
							String operationMan = DataHandleUtil
									.genOperationMan(sendids.get(0), userInfo);
							if (sendids.size() > 1) {
								moreString = resources
										.getString(R.string.workListLoader_more);
							}
							typeName += " (" + operationMan + moreString + ")";
						}
					} else if ("TERMINAL".equals(type)) {
						typeName = resources.getString(R.string.typeOfFinished);
					} else if ("BACK".equals(type)) {
						typeName = resources.getString(R.string.typeOfBack);
					} else if ("DRAFT".equals(type)) {
						typeName = resources.getString(R.string.typeOfDraft);
					} else if ("PENDING".equals(type)) {
						// PENDING and SIGN name the work's auid, not the first sendid.
						typeName = resources.getString(R.string.typeOfWaitforMe)
								+ " (" + genOperationMan(work.getAuid(), userInfo) + ")";
					} else if ("HDLD".equals(type)) {
						typeName = resources
								.getString(R.string.typeOfHandledByMe);
					} else if ("SIGN".equals(type)) {
						typeName = resources
								.getString(R.string.typeOfWaitForMeOfCountersign)
								+ " (" + genOperationMan(work.getAuid(), userInfo) + ")";
					} else if ("SIGNED".equals(type)) {
						typeName = resources
								.getString(R.string.typeOfHandleByMeOfCountersign);
					} else if ("ALL".equals(type)) {
						// For works that are not finished, this works out the viewer's role. A
						// sender (suid equal to uid) skips every check, so the action-based label
						// is kept. Otherwise the sendids are checked first, then the signed and
						// unsigned ids, then the signids, and the handled-by-me label is used as
						// the fallback. For finished actions, the action label stays.
						if (!"TERMINAL".equals(action) && !"TERMINAL_EXCEPTION".equals(action)) {
							if (suid.equals(uid)) {
								isSendMan = true;
							}
							boolean isSiger = false;
							if (!isSendMan) {
								for (Long sendid : sendids) {
									if (sendid.equals(uid)) {
										isSendee = true;
										typeName = resources
												.getString(R.string.typeOfWaitforMe)
												+ " (" + genOperationMan(work.getAuid(), userInfo) + ")";
										break;
									}
								}
								if (!isSendee) {
									// The signed and unsigned lists set the same
									// countersign-handled label. The unsigned loop runs even when
									// the signed loop already matched.
									List<Long> signedids = work.getSignedids();
									for (Long signedid : signedids) {
										if (signedid.equals(uid)) {
											isSiger = true;
											typeName = resources
													.getString(R.string.typeOfHandleByMeOfCountersign);
											break;
										}
									}
									List<Long> unSignedids = work
											.getUnsignedids();
									for (Long unSignedid : unSignedids) {
										if (unSignedid.equals(uid)) {
											isSiger = true;
											typeName = resources
													.getString(R.string.typeOfHandleByMeOfCountersign);
											break;
										}
									}
								}
								// Sign ids are checked only when the uid matched neither sendids
								// nor the signed and unsigned lists.
								if (!isSiger && !isSendee) {
									List<Long> signids = work.getSignids();
									for (Long signid : signids) {
										if (signid.equals(uid)) {
											isSiger = true;
											typeName = resources
													.getString(R.string.typeOfWaitForMeOfCountersign)
													+ " ("
													+ genOperationMan(work.getAuid(), userInfo)
													+ ")";
											break;
										}
									}
								}
								// This is reached only when the uid is in none of the lists
								// checked above.
								if (!isSiger && !isSendee && !isSendMan) {
									typeName = resources
											.getString(R.string.typeOfHandledByMe);
								}
							}
						}
					}
				}
			}
		}
		return typeName;
	}
	
	/**
	 * Returns the key set of the notify map as a list. It is empty when rt or its map is null.
	 * Arrays.asList gives a fixed-size list, so callers can't add to it. The order follows the
	 * map's key iteration.
	 */
	public static List<Long> genNotifications(AbstractWorkRT rt) {
		List<Long> notifications;
		if (rt == null) {
			notifications = new ArrayList<Long>();
		} else {
			Map<Long, Long> allNotifications = rt.getNotifyWorks();
			if (allNotifications == null) {
				notifications = new ArrayList<Long>();
			} else {
				Set<Long> notifySet = rt.getNotifyWorks().keySet();
				notifications = Arrays.asList(notifySet.toArray(new Long[] {}));
			}
		}
		return notifications;
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and shortens it relative to now. Another year gives
	 * year/month/day. The same year gives month/day when the month or day differs. The same day
	 * gives hour:minute, so a same-day 14:05 becomes "14:05". A null input gives "".
	 */
	public static String genPublishTime(String publishTime) {
		String typeTime = "";
		if (publishTime == null) {
			typeTime = "";
		} else {
			StringBuilder sb = new StringBuilder();
			{// 设置公文时间
				Calendar currCal = Calendar.getInstance();
				Calendar checkCal = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				try {
					// If parsing fails, checkCal keeps the current time, so the result falls into
					// the same-day branch and shows the current hour and minute.
					checkCal.setTime(df.parse(publishTime));
				} catch (ParseException e) {
					
				}
				if (currCal.get(Calendar.YEAR) != checkCal.get(Calendar.YEAR)) {
					sb.append(checkCal.get(Calendar.YEAR))
							.append("/")
							.append(StringUtil.pad(checkCal.get(Calendar.MONTH) + 1)).append("/")
							.append(StringUtil.pad(checkCal.get(Calendar.DAY_OF_MONTH)));
				} else if (currCal.get(Calendar.MONTH) != checkCal.get(Calendar.MONTH)) {
					sb.append(
							StringUtil.pad(checkCal.get(Calendar.MONTH) + 1)).append("/")
							.append(StringUtil.pad(checkCal.get(Calendar.DAY_OF_MONTH)));
				} else if (currCal.get(Calendar.DAY_OF_MONTH) != checkCal
						.get(Calendar.DAY_OF_MONTH)) {
					sb.append(
							StringUtil.pad(checkCal.get(Calendar.MONTH) + 1)).append("/")
							.append(StringUtil.pad(checkCal.get(Calendar.DAY_OF_MONTH)));
				} else {
					sb.append(
							StringUtil.pad(checkCal.get(Calendar.HOUR_OF_DAY))).append(":")
							.append(StringUtil.pad(checkCal.get(Calendar.MINUTE)));
				}
				
			}
			typeTime = sb.toString();
		}
		return typeTime;
	}
	
	/**
	 * 生成操作人的用户名
	 */
	public static String genOperationMan(Long userid, Map<Long, UserInfo> userInfo) {
		// Returns "" for a null or 0 id, or for a null or empty map. Otherwise it returns the
		// mapped user's name, or the numeric id itself when the id isn't in the map. For example,
		// id 42 that is absent from a non-empty map gives "42".
		StringBuilder sb = new StringBuilder();
		if (userid != null && 0l != userid && userInfo != null && userInfo.size() > 0) {
			UserInfo user = userInfo.get(userid);
			sb.append(user != null ? user.getName() : userid);
		}
		return sb.toString();
	}
	
	/**
	 * 判断未读还是已读
	 */
	public static boolean checkIfRead(AbstractWork work, List<Long> notifications){
		// Returns true when the notification list is null or empty, or when it lacks this work's
		// wid. Returns false when the wid is listed or the work is null. So a work present among
		// the notified ids yields false.
		boolean isRead = false;		//默认是未读公文
		boolean unRead=false;
		if (work != null) {
			if(notifications != null && notifications.size() > 0) {
				if (!notifications.contains(work.getWid())) {
					unRead = true;
				}
			} else {
				unRead = true;
			}
		}
		isRead = unRead;
		return isRead;
	}
	
	/**
	 * 判断是否被标星
	 */
	public static boolean checkIfStarred(AbstractWork work){
		// Work reads its stars from wstatus, and WorkDocument reads them from its own star set.
		// Each star is compared as a string against the logged-in uid's toString. Other types, or
		// a Work with null wstatus, give false. The star sets must be non-null.
		boolean isStared = false;
		String selfUid;
		if(work instanceof Work){
			WorkStatus wstatus=work.getWstatus();
			if (wstatus != null) {
				Set<String> stars = wstatus.getStars();
				for (String uid : stars) {
					if (uid.equals(BpmModel.getInstance().getUid().toString())) {
						isStared = true;
						break;
					}
				}
			}
		}else if(work instanceof WorkDocument){
			Set<String> stars=((WorkDocument)work).get_long_m_flag_stars();
			selfUid = BpmModel.getInstance().getUid().toString();
			for (String uid : stars) {
				if (uid.equals(selfUid)) {
					isStared = true;
					break;
				}
			}
		}
		return isStared;
	}
	
	/**
	 * 判断公文是否由登录用户起草
	 */
	private static boolean checkIfPublishedBySelf(AbstractWork work) {
		// True only when the logged-in uid equals the work's suid. A null suid makes Long.equals
		// return false.
		boolean published = false;
		if(work == null){
			return published;
		}
		BpmModel model = BpmModel.getInstance();
		if(model.getUid().equals(work.getSuid())){
			published = true;
		}
		return published;
	}
}
