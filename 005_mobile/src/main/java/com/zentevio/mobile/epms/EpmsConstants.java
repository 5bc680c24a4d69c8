/*
 * Holds the EPMS client's URL roots, event keys, date patterns, type codes and static helpers that
 * build links, pick file icons, format sizes, rewrite log titles and HTML image sources, and walk
 * project parent chains. Every URL field starts as null, so initUrl must run before any of them,
 * or the helpers that read them (genImgUrl, genUrlForGcdFile, parseSrc), is used. The session
 * helpers read the GSESSIONID cookie from the global HTTP client. The project helpers read parents
 * from the ProjectModel singleton, so their answers depend on what that model has loaded.
 */
package com.zentevio.mobile.epms;

import android.net.Uri;
import android.util.Log;

import com.zentevio.mobile.epms.domain.NewsLog;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpmsConstants {

	/* for url */
	public static String HOST = null;
	/**
	 * Each URL field stays null until initUrl fills it from the current common or download host;
	 * calling initUrl again rebuilds them all from the hosts at that moment.
	 */
	public static String EPMS_URL = null;
	public static String QIYEHOME = null;
	public static String IMGHOST = null;
	public static String GCD_ICON_URL = null;
	public static String BreakPointUploadInitAction = null; //断点上传初始化
	public static String BreakPointUploadAction = null;
	public static String copy2AppAttachment;
	
	/**
	 * An event is identified by the string value, which does not always match the constant name
	 * (ET_MSG_READALL is epms_et_createUnreadMsgNum), so listeners must compare values.
	 */
	public static final String ET_REFRESH_TASK = "ET_REFRESH_TASK";
	public static final String ET_ATTS_REFLRESH = "ET_ATTS_REFLRESH";
	public static final String ET_DELETE_TASK = "EPMS_ET_DELETE_TASK";
	public static final String ET_SAVE_TASK = "EPMS_ET_SAVE_TASK";
	public static final String ET_UPDATE_TASK = "EPMS_ET_UPDATE_TASK";
	public static final String ET_CHGPROC_TASK = "EPMS_ET_CHGPROC_TASK";
	public static final String ET_SAVE_MILESTONE = "EPMS_ET_SAVE_MILESTONE";
	public static final String ET_LEFT_MENU_READY = "ET_LEFT_MENU_READY";
	public static final String ET_VIEW_OTHER = "EPMS_ET_VIEW_OTHER";
	public static final String ET_MSG_READALL = "epms_et_createUnreadMsgNum";
	public static final String ET_DELETE_LOG = "EPMS_ET_DELETE_LOG";
	public static final String ET_DELETE_ATT = "ET_DELETE_ATT";
	public static final int THIRTY = 30;
	/* for date show */
	public final static String DATEFORMAT = "yyyy-MM-dd kk:mm";
	/**
	 * In these patterns kk is the hour of day from 1 to 24, so a time just after midnight prints
	 * as 24:05, not 00:05.
	 */
	public static final String DATEFORMAT_LOG = "MM/dd kk:mm";
	public static final String DATEFORMAT_MSG = "MM/dd";
	public static final String DATEFORMAT_MSG_TIME = "kk:mm";

	// @用户添加的模板
	public static final String AT_TMPL = "<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>";
	
	/* for img */
	public static final String patternSrcStr = "src(\\s){0,}=(\\s){0,}['\"](([^'\"]){1,})['\"]";
	/**
	 * Allows optional whitespace around the equals sign and a non-empty value in single or double
	 * quotes, with group 3 holding the value; the compiled Pattern is shared and each call makes
	 * its own Matcher.
	 */
	public static final Pattern pattern = Pattern.compile(patternSrcStr);
	
	/**
	 * Extensions include the leading dot; isImg compares them without regard to case.
	 */
	public static final String[] IMG_SUFFIX = new String[]{ ".jpg", ".png", ".jpeg", ".gif", ".bmp", ".icon" };
	public static final String appName = "1221";
	public static final long appId = (long)1221;
	/**
	 * Used as the log tag by the helpers below.
	 */
	public static final String TAG_PREFIX = "EPMS_GFRAGMENT:";
	/**
	 * HOST ends with a slash so endpoint names such as listRoleBigproject can be appended
	 * directly; IMGHOST is a format string whose three slots genImgUrl fills with path, encoded
	 * file name and fid.
	 */
	public static void initUrl() {
		HOST = BaseApplication.httpCommonHost() + "/epms/ajax/";
		EPMS_URL = BaseApplication.httpCommonHost() + "/epms/";
		QIYEHOME = BaseApplication.httpCommonHost();
		
		BreakPointUploadInitAction = QIYEHOME + "/epms/breakPointUploadInitAction.json";
		BreakPointUploadAction = QIYEHOME + "/epms/breakPointUploadAction.json";
		
		IMGHOST = BaseApplication.httpDownloadHost() + "/epms/servlet/DownloadImgFileThumbnailServlet?path=%1$s&fileName=%2$s&fid=%3$d";
		GCD_ICON_URL = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadFileAction.json?fid=";  
		copy2AppAttachment = QIYEHOME + "/epms/ajax/copy2AppAttachment";

	}
	
	/**
	 * 25 MiB, which is 26,214,400 bytes.
	 */
	public static final int MAX_FILE = 1024 * 1024 * 25; //上传最大文件25M
	/**
	 * Numeric type codes run from 1 to 35, one per constant with no gaps or repeats; compare
	 * against these constants rather than literal numbers.
	 */
	public static final int TYPE_TASK_ASSIGNE_TO_ME = 1;
	public static final int TYPE_TASK_BE_DELETE = 2;
	public static final int TYPE_TASK_BE_REDO = 3;
	public static final int TYPE_TASK_CHANGE_PROGRESS = 4;
	public static final int TYPE_TASK_MODIFY = 5;
	public static final int TYPE_TASK_COMMENT_ADD = 6;
	public static final int TYPE_TASK_ATT_ADD = 7;
	public static final int TYPE_TASK_ATT_DEL = 8;
	public static final int TYPE_TASK_BEFOREDUE = 9;
	public static final int TYPE_TASK_OVERDUE = 10;
	public static final int TYPE_PROJECT_INVITED = 11;
	public static final int TYPE_PROJECT_OUT = 12;
	public static final int TYPE_MILESTONE_ADD = 13;
	public static final int TYPE_MILESTONE_MODIFY = 14;
	public static final int TYPE_PROJECT_ATT_ADD = 15;
	public static final int TYPE_PROJECT_ATT_DEL = 16;
	public static final int TYPE_MILESTONE_DEL = 17;
	public static final int TYPE_TASK_BEGIN = 18;  //分类型：启动
	public static final int TYPE_PROJECT_DEL = 19;
	public static final int TYPE_PROJECT_TRS = 20;
	public static final int TYPE_PROJECT_ROLE_CHANGE = 21;
	public static final int TYPE_TASK_COMMENT_AT = 22;
	public static final int TYPE_TASK_COPY_TO_ME = 23;
	public static final int TYPE_PROJECT_FILED = 24;
	public static final int TYPE_PROJECT_UNFILED = 25;
	public static final int TYPE_PROJECT_CREATE = 26;
	public static final int TYPE_PROJECT_UPDATE = 27;
	public static final int TYPE_TASK_CREATE = 28;
	public static final int TYPE_TASK_UPDATE = 29;
	public static final int TYPE_TASK_DELETE = 30;
	public static final int TYPE_SUBTASK_CREATE = 31;
	public static final int TYPE_SUBTASK_UPDATE = 32;
	public static final int TYPE_SUBTASK_DELETE = 33;
	public static final int TYPE_PROJECT_MEMBER_DEL = 34;
	public static final int TYPE_PROJECT_MEMBER_ADD = 35;
	
	/**
	 * judge isImg
	 * @param suffix
	 * @return
	 */
	public static boolean isImg(String suffix) {
		boolean returnFlag = false;
		// A null suffix matches nothing, because equalsIgnoreCase returns false for null, so the
		// result is false.
		for (String temp : IMG_SUFFIX) {
			if (temp.equalsIgnoreCase(suffix)) {
				returnFlag = true;
				break;
			}
		}
		
		return returnFlag;
	}
	
	/**
	 * Expects the extension with its leading dot, compared case-insensitively, so ".PDF" gives the
	 * PDF icon, and unknown extensions fall through to the default icon. suffix must not be null:
	 * isImg tolerates null, but the later toLowerCase calls do not.
	 */
	public static int getImgIcon(String suffix) {
		if(isImg(suffix)) {
			return R.drawable.cd_big_img_1;
		}  else if(".mp3".equals(suffix.toLowerCase(Locale.US)) || ".wma".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_audio;
		} else if(".rmvb".equals(suffix.toLowerCase(Locale.US)) || ".mp4".equals(suffix.toLowerCase(Locale.US)) || ".avi".equals(suffix.toLowerCase(Locale.US))
				|| ".flv".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_video;
		} else if(".csv".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_csv;
		} else if(".xls".equals(suffix.toLowerCase(Locale.US)) || ".xlsx".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_excel;
		} else if(".grid".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_grid;
		} else if(".pdf".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_pdf;
		} else if(".ppt".equals(suffix.toLowerCase(Locale.US)) || ".pptx".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_ppt;
		} else if(".rar".equals(suffix.toLowerCase(Locale.US)) || ".zip".equals(suffix.toLowerCase(Locale.US)) || ".7z".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_rar;
		} else if(".txt".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_txt;
		} else if(".vcf".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_vcf;
		} else if(".doc".equals(suffix.toLowerCase(Locale.US)) || ".docx".equals(suffix.toLowerCase(Locale.US))){
			return R.drawable.cd_big_word;
		}
		return R.drawable.cd_big_default;
	}
	
	/**
	 * Uses 1024-based units and integer division, so values round down and only whole numbers
	 * print; any size from 1 to 1024 bytes, and any negative size, shows as 1KB. For 5,000,000
	 * bytes, 5000000/1024 is 4882, which is not under 1024, so the next branch gives
	 * 5000000/1024/1024 = 4 and the result is "4MB".
	 */
	public static String computeAttachmentSize(long size) {
		String str = "";
		if (size == 0) {
			str = "0KB";
		} else if(size <= 1024){
			str = "1KB";
		} else if(size/1024 < 1024){
			str = size/1024 + "KB";
		} else if(size/1024/1024 < 1024){
			str = size/1024/1024 + "MB";
		} else if(size/1024/1024/1024 < 1024){
			str = size/1024/1024/1024 + "GB";
		} else {
			str = size/1024/1024/1024/1024 + "TB";
		}
		
		return str;
	}
	
	
	/**
	 * Needs IMGHOST from initUrl. The file name is URL-encoded as UTF-8 because it sits in a query
	 * parameter, and path is inserted as given; the catch branch falls back to the raw name.
	 */
	public static String genImgUrl(String path, String filename, Long fid) {
		String result;
		try {
			result = String.format(IMGHOST, path, URLEncoder.encode(filename, "utf-8"), fid);
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG_PREFIX,e.getMessage());
			result = String.format(IMGHOST, path, filename, fid);
		}
		
		return result;
	}
	
	/**
	 * Nothing changes when the global client has no GSESSIONID cookie or the URL already contains
	 * GSESSIONID anywhere. Otherwise the cookie value is appended unencoded, after '&' if a '?' is
	 * present and after '?' if not. For example, "/a.png" becomes "/a.png?GSESSIONID=v" and
	 * "/a?x=1" becomes "/a?x=1&GSESSIONID=v".
	 */
	public static String addAuthParam2Url(String urlInput) {
		// 此cookie已经在提交的请求里面
		Cookie cookie = findCookie(HcFactory.getGlobalHc().getCookies(),
				"GSESSIONID");
		String returl = urlInput;
		if (null != cookie && urlInput.indexOf("GSESSIONID")<0) {
			if (urlInput.indexOf('?') != -1) {
				// 这是已经有参数
				returl = urlInput + "&" + cookie.getName() + "="
						+ cookie.getValue();
			} else {
				returl = urlInput + "?" + cookie.getName() + "="
						+ cookie.getValue();
			}
		}
		
		return returl;
	}
	
	/**
	 * Matches names exactly and with case, over a list that may be null; returns null when nothing
	 * matches, and the first match, after logging an error, when several do.
	 */
	private static Cookie findCookie(final List<Cookie> cookies, final String name) {
		final List<Cookie> ret = new ArrayList<Cookie>();
		if(cookies != null){
			for(final Cookie c : cookies){
				if(c.getName().equals(name)){
					ret.add(c);
				}
			}
		}
		Cookie cookie;
		if(ret.size() > 1){
			Log.e(TAG_PREFIX, "cookie err:" + name + " has multi values");
			cookie = ret.get(0);
		} else if(ret.size() == 1){
			cookie = ret.get(0);
		} else {
			cookie = null;
		}
		return cookie;
	}
	
	/**
	 * A null fid yields a URL ending in "fid=null", since string concatenation prints null.
	 */
	public static String genUrlForGcdFile(Long fid, boolean addAuthParam) {
		String url = GCD_ICON_URL + fid;
		if (addAuthParam) {
			url = addAuthParam2Url(url);
		}
		
		return url;
	}

	/**
	 * Rewrites the log title in place for a task progress change and the three known keys and
	 * returns the replacement text.
	 * It returns "" when no rule applies. The log title must not be null.
	 */
	public static String parseLog(NewsLog log) {
		String TASK_PROGRESS = "\u8fdb\u5ea6";
		String EPMS_MODIFY_TASK = "\u4fee\u6539\u4e86\u4efb\u52a1";
		String EPMS_TASK = "\u4efb\u52a1";
		String EPMS_UPDATE_ATTACHMENT = "\u4e0a\u4f20\u4e86\u9644\u4ef6";

		String EPMS_DELETE_ATTACHMENT = "\u5220\u9664\u4e86\u9644\u4ef6";

		String EPMS_LEAVEMESSAGE = "\u7559\u8a00\u4e86";
		String log_extra = "";
		String logTittle = log.getLogTittle();
		// This branch needs both markers in the title. It then rebuilds the title from the two
		// constants and replaces each progress marker in the description with the task marker
		// followed by it, so the description must not be null here.
		if (logTittle.indexOf(EPMS_MODIFY_TASK) >= 0 && logTittle.indexOf(TASK_PROGRESS) >= 0) {
			String description = log.getLogDescription();
			log_extra = TASK_PROGRESS;
			logTittle = EPMS_MODIFY_TASK + log_extra;
			description = description.replace(TASK_PROGRESS, EPMS_TASK
					+ log_extra);
			log.setLogTittle(logTittle);
			log.setLogDescription(description);
		} else {
			// These raw keys are compared with equals, so a title that only contains one of them
			// is left unchanged and the method returns "".
			if (logTittle.equals("task_attachment")) {
				logTittle = EPMS_UPDATE_ATTACHMENT;
				log.setLogTittle(logTittle);
				log_extra = EPMS_UPDATE_ATTACHMENT;
			} else {
				if (logTittle.equals("task_delete_attachment")) {
					logTittle = EPMS_DELETE_ATTACHMENT;
					log.setLogTittle(logTittle);
					log_extra = EPMS_DELETE_ATTACHMENT;
				} else {
					if (logTittle.equals("task_comment")) {
						logTittle = EPMS_LEAVEMESSAGE;
						log.setLogTittle(logTittle);
						log_extra = EPMS_LEAVEMESSAGE;
					}
				}
			}
		}
		return log_extra;
	}
	
	/**
	 * Rewrites every src attribute in an HTML fragment. Relative paths get QIYEHOME prepended.
	 * Those paths and any absolute URL on zentevio.com or one of its subdomains are HTML-unescaped
	 * and given the session parameter. Other hosts are copied through unchanged. For example,
	 * src='/a.png' becomes src="<QIYEHOME>/a.png?GSESSIONID=<value>".
	 */
	public static String parseSrc(String content) {
		String result = content;
		
		Matcher matcher = pattern.matcher(content);
		StringBuilder sb = new StringBuilder();
		
		// lastEnd marks how much of content has been copied; text between matches is copied
		// unchanged, and the tail after the last match is appended after the loop.
		int lastEnd = 0;
		while(matcher.find()) {
			int start = matcher.start();
			if(start > lastEnd) {
				sb.append(content.substring(lastEnd, start));
			}
			lastEnd = matcher.end();
			String src = matcher.group(3);
			
			// Both http and https values count as absolute here; any other value is treated as a
			// path under QIYEHOME.
			if(!src.startsWith("http")) {
				src = QIYEHOME + src;
				
				// Unescaping comes before adding the session parameter, so an "&amp;" already in
				// the source becomes "&" and the appended "&" stays literal.
				src = StringEscapeUtils.unescapeHtml(src);
				src = EpmsConstants.addAuthParam2Url(src);
				
				// Rewritten attributes always use double quotes and no spaces around the equals
				// sign, whatever the original form.
				src = "src=\"" + src + "\"";
				sb.append(src);
			} else {
				// A value with no parsable host gives a null host and falls into the unchanged
				// branch.
				Uri uri = Uri.parse(src);
				String host = uri.getHost();
				// Checking for the ".zentevio.com" suffix, and not just "zentevio.com", keeps hosts
				// such as "xgleasy.com" from receiving the session parameter.
				if(host != null && ("zentevio.com".equalsIgnoreCase(host)
						|| host.toLowerCase(Locale.US).endsWith(".zentevio.com"))) {
					src = StringEscapeUtils.unescapeHtml(src);
					src = EpmsConstants.addAuthParam2Url(src);
					
					src = "src=\"" + src + "\"";
					sb.append(src);
				} else {
					int end = matcher.end();
					// Copies the original matched text, quotes and spacing included.
					sb.append(result.substring(matcher.start(), matcher.end()));
				}
			}
		}
		
		sb.append(content.substring(lastEnd));
		return sb.toString();
	}
	
	/**
	 * The fragment's activity is cast to BaseActivity, so it must be one.
	 */
	public static void selectColleague(BaseFragment basefrag, IGcontext.JsonFunc func) {
		selectColleague((BaseActivity)basefrag.getActivity(), func);
	}
	
	/**
	 * Opens the contact list in single-select mode, limited to active contacts, with the current
	 * user preselected; the choice arrives in func, which is registered under the select key
	 * before the message is sent. getUid throws IllegalStateException before login, and only
	 * JSONException is caught here. A JSON error is logged and the message is still sent with
	 * whatever fields were already set.
	 */
	public static void selectColleague(BaseActivity baseacti, IGcontext.JsonFunc func) {
		JSONObject messageBody = new JSONObject();
		//选择同事:通讯录得共同配置字段(参数)
		try {
			messageBody.put("mode", "singleselect");
			messageBody.put("type", "ScopeFilter");
			List<UserInfo> users = new ArrayList<UserInfo>();
			users.addAll(EpmsModel.getInstance().getAvalibleContacts().values());
			JSONArray ja = new JSONArray();
			for(UserInfo user : users) {
				ja.put(user.getUserId());
			}
			messageBody.put("scope", ja);
			
			JSONArray ja1 = new JSONArray();
			ja1.put(EpmsModel.getInstance().getUid());
			messageBody.put("select", ja1);
			
			baseacti.gapiSetFuncToJson(messageBody, "select", func);
		} catch (JSONException e) {
			Log.e("select Colleague", e.getMessage());
		}
		
		IGcontext.ProcParam p = new IGcontext.ProcParam(
				"com.zentevio.mobile.contact.activity.local.ContactListActivity",
				"", messageBody, null, null);
		baseacti.gapiSendMsgToProcFall(p);
	}
	
	/**
	 * Follows parent ids until getPPid returns null and returns the last id reached. getPPid also
	 * returns null for an id ProjectModel does not know, so an unknown pid comes back as itself.
	 * Example: 7, whose parent 3 has a null parent, gives 3; a null pid gives null.
	 */
	public static Long getRootPid(Long pid) {
		while(pid!=null) {
			Long tid = getPPid(pid);
			if(tid== null) {
				return pid;
			}
			pid = tid;
		}
		return null;
	}
	
	
	/**
	 * Looks up, in ProjectModel, the root id that getRootPid finds.
	 */
	public static Project getRootProject(Long pid) {
		pid = getRootPid(pid);
		return ProjectModel.getInstance().getProject(pid);
	}
	
	/**
	 * Returns null both when pid is unknown and when the project has no parent, and callers cannot
	 * tell these two cases apart.
	 */
	public static Long getPPid(Long pid) {
		ProjectModel projectModel = ProjectModel.getInstance();
		Project project = projectModel.getProject(pid);
		if(project == null) {
			return null;
		}
		return project.getpParentId();
	}
	
	/**
	 * Recursive form of the root lookup that returns the Project itself. It reads each looked-up
	 * project directly, so pid and every ancestor must be loaded in ProjectModel.
	 */
	public static Project getPProject(Long pid) {
		ProjectModel projectModel = ProjectModel.getInstance();
		Project parent = projectModel.getProject(pid);
		return (parent.getpParentId() != null) ? getPProject(parent.getpParentId()) : parent;
	}
	
	//查找pid，spid 的parent_project_id 是否第一个参数pid
	public static boolean isParent(Long fpid, Long spid) {
		// Walks the whole ancestor chain of spid, so it is true for a grandparent or any higher
		// ancestor, not only the direct parent, and spid itself is never compared. With 5 under 3
		// under 1, isParent(1, 5) is true and isParent(5, 5) is false. fpid must be non-null
		// whenever spid is.
		while (spid != null) {
			Long tid = getPPid(spid);
			if (fpid.equals(tid)) {
				return true;
			}
			spid = tid;
		}
		return false;
	}
	
	/**
	 * Formats the resource string with args through the running EpmsApplication's resources.
	 */
	public static String getString(int resId, Object... args) {
		return EpmsApplication.getApp().getResources().getString(resId, args);
	}
}
