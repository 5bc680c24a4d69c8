/*
 * Static helpers for instant-messaging screens: splitting message text into plain,
 * numbered-placeholder and face pieces, detecting audio attachments in a JSON ext list, formatting
 * message times relative to now, and opening other screens. Screens are opened by building a JSON
 * message body and passing it to the BaseLocalActivity through its gapi calls. selectAndNewTopic
 * chains the contact picker to openNewTopic through callbacks, so a topic opens only after the
 * user has chosen people. The only shared state is the static compiled patterns.
 */
package com.zentevio.mobile.im.util;

import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.model.FaceModel;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImUtil {
	/**
	 * Matches numeric placeholders such as "<12>"; filterRef and isPicMsg reuse its source string.
	 */
	public static Pattern placeHolderPattern = Pattern.compile("<\\d+>");
	/**
	 * Matches a bracketed token with no whitespace or inner brackets, such as "[abc]".
	 */
	public static Pattern facePattern = Pattern.compile("\\[[^\\s\\[\\]]+\\]");
	
	/**
	 * Same shape as placeHolderPattern but captures the digits, so splitContent can parse the
	 * number.
	 */
	private static Pattern PATTER_REF = Pattern.compile("<(\\d+)>");
	private static Pattern PATTER_FACE = Pattern.compile("\\[[^\\s\\[\\]]+\\]");

	private static String getLogTag() {
		return "zentevio:" + ImUtil.class.getSimpleName();
	}

	static Resources getResources() {
		return ZentevioApplication.getApp().getResources();
	}

	/**
	 * Removes every placeholder, e.g. "hi<3>there" gives "hithere"; null gives an empty string.
	 */
	public static String filterRef(String content) {
		return content != null ? content.replaceAll(placeHolderPattern
				.pattern(), "") : "";
	}

	/**
	 * Returns on the first element whose gContentType is "audio" in any case; non-object elements
	 * are skipped, and an empty array gives false.
	 */
	public static boolean isAudio(JSONArray extList) {
		for (int i = 0; i < extList.length(); i++) {
			JSONObject ext = extList.optJSONObject(i);
			if (ext != null && "audio".equalsIgnoreCase(ext.optString("gContentType"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * matches() needs the whole trimmed string to be one placeholder: "<5> " is true, "a<5>" is
	 * false, and null becomes "" and is false.
	 */
	public static boolean isPicMsg(String content) {
		return StringUtils.trimToEmpty(content).matches(placeHolderPattern.pattern());
	}
	/**
	 * An empty or unparsable ext leaves the array empty (the parse error is only logged), so the
	 * result is false.
	 */
	public static boolean isAudio(TopicMsg t) {
		JSONArray extListTmp = new JSONArray();
		if (!StringUtils.isEmpty(t.getExt())) {
			try {
				extListTmp = new JSONArray(t.getExt());
			} catch (JSONException e) {
				Log.e(getLogTag(), "", e);
			}
		}
		return isAudio(extListTmp);
	}

	/**
	 * <1>
	 *   <2>  参考图片
	 *   
	 * 表情
	 * [微笑]
	 * [鄙视]
	 */
	public static List<ContentSnippet> splitContent(String text) {
		List<ContentSnippet> ret = new ArrayList<ImUtil.ContentSnippet>();
		List<Object> attr = new ArrayList<Object>();
		
		// First pass: split at placeholders into strings and Integers; attr always starts and ends
		// with a string, possibly empty, e.g. "a<1>b" gives ["a", 1, "b"].
		Matcher m = PATTER_REF.matcher(text);
		int beginIndex = 0;
		while(m.find()) {
			attr.add(text.substring(beginIndex, m.start()));
			attr.add(Integer.parseInt(m.group(1)));
			beginIndex = m.end();
		}
		attr.add(text.substring(beginIndex));
		
		for (Object part: attr) {
			if (part instanceof String) {
				// Second pass: within each string, a bracket token that FaceModel knows becomes a
				// face snippet, with the text before it as its own string snippet. An unknown
				// token is emitted as one string snippet covering the text before it plus the
				// token itself.
				Matcher m2 = PATTER_FACE.matcher((String)part);
				int bidx = 0;
				while(m2.find()) {
					String face = m2.group(0);
					if (FaceModel.getInstance().isFace(face)) {
						String beforeFace = ((String)part).substring(bidx, m2.start());
						if (StringUtils.isNotEmpty(beforeFace)) {
							ret.add(new ContentSnippet(ContentSnippet.type_str, beforeFace));
						}

						ret.add(new ContentSnippet(ContentSnippet.type_face, face));
					} else {
						ret.add(new ContentSnippet(ContentSnippet.type_str, ((String)part).substring(bidx, m2.end())));
					}
					
					bidx = m2.end();
				}
				
				// Text after the last bracket token; skipped when empty.
				String finalStr = ((String)part).substring(bidx);
				if (StringUtils.isNotEmpty(finalStr)) {
					ret.add(new ContentSnippet(ContentSnippet.type_str, finalStr));
				}
			} else {
				// Integers from the first pass become ref snippets whose value is the placeholder
				// number.
				ret.add(new ContentSnippet(ContentSnippet.type_ref, part));
			}
		}
		
		List<ContentSnippet> retFinal = new ArrayList<ImUtil.ContentSnippet>();
		
		// Third pass merges neighbouring string snippets, trimming both sides before joining. For
		// "a [foo] b" with an unknown face, "a [foo]" and " b" become "a [foo]b".
		for (int i = 0; i < ret.size(); i++) {
			if (ret.get(i).getType() == ContentSnippet.type_str) {
				// retFinal is empty only at i == 0; element 0 is always added, so for later i the
				// last element exists.
				if (i == 0) {
					retFinal.add(ret.get(i));
				} else {
					ContentSnippet retFinalLast = retFinal.get(retFinal.size() - 1);
					if (retFinalLast.getType() == ContentSnippet.type_str) {
						retFinalLast.setValue(
								StringUtils.trimToEmpty((String)retFinalLast.getValue())
								+
								StringUtils.trimToEmpty((String)ret.get(i).getValue())
								);
					} else {
						retFinal.add(ret.get(i));
					}
				}
			} else {
				retFinal.add(ret.get(i));
			}
		}
		
		return retFinal;
	}
	
	/**
	 * type is one of the three constants below; value is a String for type_str and type_face and
	 * an Integer for type_ref.
	 */
	public static class ContentSnippet {
		public static final int type_str = 0;
		public static final int type_ref = 1;
		public static final int type_face = 2;
		
		private int type;
		private Object value;
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
		public ContentSnippet(int type, Object value) {
			super();
			this.type = type;
			this.value = value;
		}
		
	}
	
	/**
	 * Appends storageId to the image download action on the configured download host.
	 */
	public static String genTopicMsgImgUrl(String storageId) {
		return ZentevioConstants.DOWNOAD_HOST + "/gtalk/image/downloadImageAction.json?storageId="+storageId;
	}

	public static String getListDate(Date oridate, boolean isAutoSend) {
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat MMdd = new SimpleDateFormat("M/d");
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy/MM/dd");
		
		// Midnight at the start of today in the default time zone; thisyear is midnight on January
		// 1 and nextyear a year later.
		Date today = DateUtils.setHours(DateUtils.setMinutes(DateUtils.setSeconds(DateUtils.setMilliseconds(new Date(), 0), 0), 0), 0);
		Date tomorrow = DateUtils.addDays(today, 1);
		Date thisyear = DateUtils.setMonths(DateUtils.setDays(today, 1), 0);
		Date nextyear = DateUtils.addYears(thisyear, 1);
		
		String s = "";
		// Branches run from future to past, and each later test is weaker, so the order decides
		// the format. after() is strict, so a time exactly at a boundary falls into the next older
		// branch.
		if (oridate.after(nextyear))
		{
			s = yyyyMMdd.format(oridate);
		}
		else if (oridate.after(tomorrow)) {
			// Later than tomorrow's midnight but within this year: month and day only.
			s = MMdd.format(oridate);
		}
		else if (oridate.after(today) && isAutoSend){
			long miniutes = (oridate.getTime() - (new Date()).getTime())/1000/60;
			if (miniutes >= 60) {
				s = getResources().getString(R.string.im_timeAfterHoursTmpl, miniutes/60);
			} else if (miniutes > 0) {
				s = getResources().getString(R.string.im_timeAfterMinsTmpl, miniutes);
			} else {
				s = getResources().getString(R.string.im_timeAfterMinsTmpl, 1);
			}
		}
		else if (oridate.after(today)) {			s = hhmm.format(oridate);
		}
		else if (oridate.after(thisyear)) {
			// Earlier this year, before today: month/day plus time.
			s = MMdd.format(oridate) +" "+ hhmm.format(oridate);
		}
		else {
			s = yyyyMMdd.format(oridate) +" "+ hhmm.format(oridate);
		}
		
		return s;
	}
	
	/**
	 * Builds the participators array from the given users and adds the logged-in user unless their
	 * uid is already present. uidsFilter is used only for that check, so duplicates in gtalkUsers
	 * stay. Any exception is logged and swallowed.
	 */
	public static void openNewTopic(final List<GtalkUser> gtalkUsers, final BaseLocalActivity baseLocalActivity) {
		try {
			final JSONObject messageBody = new JSONObject();
			JSONArray participators = new JSONArray();
			messageBody.put("participators", participators);
			
			Set<Long> uidsFilter = new HashSet<Long>();
			if (gtalkUsers != null) {
				for (GtalkUser gtalkUser: gtalkUsers){
					uidsFilter.add(gtalkUser.getUid());
					participators.put(gtalkUser.toJSONObject());
				}
			}

			if (!uidsFilter.contains(baseLocalActivity.gapiGetLoginCtx()
					.getUid())) {
				participators.put(new GtalkUser(baseLocalActivity.gapiGetLoginCtx()
						.getUid(),baseLocalActivity.gapiGetLoginCtx().getUserInfo()
						.getName()).toJSONObject());
			}
			
			// The body is fully built before this point; the runnable only wraps it in a ProcParam
			// for ImSessionActivity.
			baseLocalActivity.gapiRunInForeground(new BaseRunnalble() {
				@Override
				public void doRun() {
					IGcontext.ProcParam p = null;
					p = new IGcontext.ProcParam(ImSessionActivity.class.getName(), null, messageBody, null, null);
					baseLocalActivity.gapiSendMsgToProc(p);
				}
			});
		
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}
	
	/**
	 * Opens the picker with nothing preselected. A null or empty selection does nothing, and the
	 * callback is not run. Otherwise addtionalGtalkUser, when given, comes first, followed by the
	 * chosen cards, and the callback runs after openNewTopic.
	 */
	public static void selectAndNewTopic(final GtalkUser addtionalGtalkUser, final BaseLocalActivity baseLocalActivity, final AsyncTaskPostExe<Void> afterNewTopicCb) {
		goToPersonSelectPage(null, null, baseLocalActivity, new AsyncTaskPostExe<List<Card>>(){
			@Override
			protected void onPostExecute(List<Card> cards) {
				if (cards != null && cards.size() > 0) {
					List<GtalkUser> finalUsers = new ArrayList<GtalkUser>();
					//加上talktoId
					if (addtionalGtalkUser != null) {
						finalUsers.add(addtionalGtalkUser);
					}
					for(Card c: cards) {
						finalUsers.add(new GtalkUser(c.getUserId(), c.getName()));
					}
					openNewTopic(finalUsers, baseLocalActivity);
					
					if (afterNewTopicCb != null) {
						afterNewTopicCb.runExecute(null);
					}
				}
			}
		});
	}

	/**
	 * Linear search by user id; it returns null and logs when no contact matches. A null uid
	 * throws on equals.
	 */
	private static Contact findInContacts(Long uid, List<Contact> contacts) {
		for (Contact contact : contacts) {
			if (uid.equals(contact.getUserId())) {
				return contact;
			}
		}
		Log.e(getLogTag(), "不妙，findInContacts返回null:" + uid);
		return null;
	}
	
	/**
	 * The readonly and select arrays are added only when their lists are non-empty. The result
	 * arrives through the JSON function stored under "select".
	 */
	public static void goToPersonSelectPage(final List<Long> selUids, final List<Long> readonlySelUids, final BaseLocalActivity baseLocalActivity, final AsyncTaskPostExe<List<Card>> select) {
		try {
			JSONObject contactSelBody = new JSONObject();
			contactSelBody.put(
					"title",
					getResources().getString(
							R.string.contact_staffsFriend));
			contactSelBody.put("mode", "select");
			contactSelBody.put("type", "StaffFriendFilter");
			if (readonlySelUids != null && readonlySelUids.size() > 0) {
				JSONArray readonlySelUidsJ = new JSONArray();
				for (int i=0; i < readonlySelUids.size(); i++) {
					readonlySelUidsJ.put(i, readonlySelUids.get(i));
				}
				contactSelBody.put("readonly", readonlySelUidsJ);
			}
			if (selUids != null && selUids.size() > 0) {
				JSONArray selUidsJ = new JSONArray();
				for (int i=0; i < selUids.size(); i++) {
					selUidsJ.put(i, selUids.get(i));
				}
				contactSelBody.put("select", selUidsJ);
			}
			
			baseLocalActivity.gapiSetFuncToJson(contactSelBody, "select",
					new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject o) {
							// A missing cardList gives an empty list, not null; otherwise Gson
							// maps the array to Card objects.
							JSONArray cardListJ = o.optJSONArray("cardList");
							List<Card> cardList = new ArrayList<Card>();
							
							if (cardListJ != null) {
								TypeToken<List<Card>> typetoken = new TypeToken<List<Card>>() {
								};
								cardList = MobileJsonUtil.getGson().fromJson(
										cardListJ.toString(),
										typetoken.getType());
							}
							if (select != null) {
								select.runExecute(cardList);
							}
						}
					});
			
			IGcontext.ProcParam p = null;
			p = new IGcontext.ProcParam(ContactListActivity.class.getName(), "", contactSelBody, null, null);
			baseLocalActivity.gapiSendMsgToProcPop(p);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public static void goToPersonPage(final BaseLocalActivity baseLocalActivity, final View v, final Long uid) {
		// Nothing happens unless gapiLockAndChkBtn returns true for the given view. A null uid
		// sends a body without userId.
		if (baseLocalActivity.gapiLockAndChkBtn(v)) {
			try {
				JSONObject messageBody = new JSONObject();
				if (uid != null) {
					messageBody.put("userId", uid);
				}
				IGcontext.ProcParam p = null;
				p = new IGcontext.ProcParam(CardInfoActivity.class.getName(), "", messageBody, null, null);
				baseLocalActivity.gapiSendMsgToProc(p);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		}
	}

	public static File getImRecordDir() {
		File dir = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File dirRet = new File(dir,"zentevioImRecord");
		// mkdir creates only the last directory level and returns false if it already exists; the
		// File is returned either way.
		dirRet.mkdir();
		return dirRet;
	}
}
