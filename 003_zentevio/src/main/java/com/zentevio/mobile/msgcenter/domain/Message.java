/*
 * Message-center message as deserialized from the server. Display titles and briefs are derived
 * lazily from the JSON text in content. A structured "title2"/"subTitle2" entry is resolved into a
 * localized string resource with placeholder substitution. If that yields nothing, the plain
 * "title"/"subTitle" entry is used. Both the parsed JSON and the resolved strings are cached on
 * the instance after the first successful lookup.
 */
package com.zentevio.mobile.msgcenter.domain;

import android.util.Log;

import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.ReflectUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Message implements Serializable, ICenterMsg, Cloneable {

	private static final long	serialVersionUID	= -6926027389575298086L;

	public static final String	MESSAGE_READ_0		= "0";
	public static final String	MESSAGE_READ_1		= "1";

	private Long				id;
	private Long				uid;
	private String				template;
	private String				content;
	private String				app;
	private String				pname;
	private String				uuid;
	/**
	 * Defaults apply whenever the server payload omits these fields.
	 */
	private Integer				autoremove			= 1;
	private String				type;
	private String				ctype;
	private String				top					= "0";
	private String				read				= MESSAGE_READ_0;
	private Long				time;
	/**
	 * Parsed form of content, filled lazily. It is transient, so after Java deserialization it is
	 * null and gets re-parsed on first use.
	 */
	private transient JSONObject	contentJSON			= null;
	/**
	 * Cached results of getCenterMsgTitle and getCenterMsgBrief. A non-blank value is never
	 * recomputed, even if content changes later.
	 */
	private String titleTmp;
	private String subTitleTmp;
	/**
	 * -1 means unpinned, the same convention ImMessage uses.
	 */
	private int topOrder = -1;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getAutoremove() {
		return autoremove;
	}

	public void setAutoremove(Integer autoremove) {
		this.autoremove = autoremove;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getTop() {
		// A null field still reads as "0", so callers can compare without a null check.
		return top == null ? "0" : top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getRead() {
		return read == null ? "0" : read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public Long getUserId() {
		// 在取本地时,有可能是user locale msgs 所以uid 为非本人
		return uid;
	}

	@Override
	public String getCenterMsgType() {
		return ICenterMsg.MESSAGETYPE_MSG_CENTER;
	}

	@Override
	public Date getCenterMsgCreateDate() {
		// Epoch milliseconds. Null or 0 yields a null date instead of the 1970 epoch: time 0 gives
		// null, while 1000 gives one second past the epoch.
		return getTime() == null || getTime() == 0 ? null : new Date(getTime());
	}

	@Override
	public Long getCenterMsgId() {
		return getId();
	}

	public JSONObject getContentJSON() {
		// Parsing is attempted only while the cache is empty. Content that cannot be parsed leaves
		// it null, so every later call retries and returns null.
		if (contentJSON == null) {
			try {
				contentJSON = new JSONObject(content);
			}
			catch (Exception e) {
				/* 没法处理 */
			}
		}
		return contentJSON;
	}

	/** 本地化处理
	 * 	{"code": "MC_teamJoin", "values": ["$0.user.me", "$0.team.me"]} */
	private String parseLocalizeJson(JSONObject titlejson) {
		// Resolves "code" to a string resource through reflection on R$string, then replaces "$0",
		// "$1" and so on with the matching entries of "values". Nested objects are resolved
		// recursively first. For example, a template "$0 joined $1" with values ["Ann", "Team A"]
		// becomes "Ann joined Team A". Any failure, such as an unknown code, is logged and yields
		// "".
		String title = "";
		try {
			String code = titlejson.optString("code");
			JSONArray values = titlejson.optJSONArray("values");
			title = BaseApplication.getApp()
					.getResources()
					.getString(
							ReflectUtil.getIntFromField("com.zentevio.mobile.R$string." + code.replaceAll("\\.", "_")));
			if (values != null && values.length() > 0) {
				for (int i = 0; i < values.length(); i++) {
					Object value = values.get(i);
					String valueTmp;
					if (value instanceof JSONObject) {
						valueTmp = parseLocalizeJson((JSONObject) value);
					}
					else {
						valueTmp = value.toString();
					}
					// String.replace swaps every occurrence of the placeholder, not just the first
					// one.
					title = title.replace("$" + i, valueTmp);
				}
			}
		}
		catch (Exception e) {
			Log.w("CenterMsgTitle", "CenterMsgTitle err", e);
			title = "";
		}
		return title;
	}

	@Override
	public String getCenterMsgTitle() {
		// Only recomputed while the cache is blank. If content cannot be parsed, getContentJSON
		// returns null and the resulting exception is caught and logged here. The null check below
		// then also skips the plain-title step, and the method returns whatever was cached,
		// possibly null.
		if (StringUtils.isBlank(titleTmp)) {
			try {
				String titleStr = getContentJSON().optString("title2");
				if (StringUtils.isNotBlank(titleStr)) {
					JSONObject titlejson = new JSONObject(titleStr);
					titleTmp = parseLocalizeJson(titlejson);
				}
			}
			catch (Exception e) {/* 没法处理 */
				Log.w("CenterMsgTitle", "CenterMsgTitle err", e);
			}
		}
		if (StringUtils.isBlank(titleTmp) && getContentJSON() != null) {
			// optString gives "" for a missing key, so a parsed message without any title yields
			// an empty string, not null.
			titleTmp = getContentJSON().optString("title");
		}
		return titleTmp;
	}

	@Override
	public String getCenterMsgBrief() {
		// Mirrors the title logic with "subTitle2" and "subTitle", including the same caching and
		// null handling.
		if (StringUtils.isBlank(subTitleTmp)) {
			try {
				String subTitleStr = getContentJSON().optString("subTitle2");
				if (StringUtils.isNotBlank(subTitleStr)) {
					JSONObject titlejson = new JSONObject(subTitleStr);
					subTitleTmp = parseLocalizeJson(titlejson);
				}
			}
			catch (Exception e) {
				Log.w("CenterMsgBrief", "CenterMsgBrief err", e);
			}
		}
		if (StringUtils.isBlank(subTitleTmp) && getContentJSON() != null) {
			subTitleTmp = getContentJSON().optString("subTitle");
		}
		return subTitleTmp;
	}

	@Override
	public int getTopOrder() {
		return topOrder;
	}

	@Override
	public void setTopOrder(int to) {
		topOrder = to;
	}

	@Override
	public Message clone() throws CloneNotSupportedException {
		// Shallow copy: both copies share the cached contentJSON object along with the resolved
		// title strings.
		return (Message) super.clone();
	}

}
