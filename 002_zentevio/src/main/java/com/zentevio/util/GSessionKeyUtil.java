/*
 * Collects string keys for storing and looking up session attributes: forced logout, session key,
 * login ticket, user identity, company and type, heartbeat time, mail proxy key prefix, auth
 * client and scope, user email, a mail context address, and two client IP sources.
 */
package com.zentevio.util;

public interface GSessionKeyUtil {
	public final static String FORCE_LOGOUT = "ucenter.forcelogout";
	public final static String SESSION_KEY = "security.sessionkey";
	public final static String LOGIN_TICKET = "LOGIN_TICKET";
	public final static String USER_COMPANY_ID = "ucenter.user.companyid";
	public final static String USER_TYPE = "ucenter.user.type";
	public final static String SESSION_MUSER = "manager.user";

	public final static String SESSION_UID = "ucenter.uid";
	
	public final static String BEAT_HEART_TIMESTAMP = "beanheartTimestamp";	//心跳包使用， 放上次刷新时间

	public final static String MAIL_PROXY_VOCDE_KEY_PREFIX = "wb:mail:mailProxyVocde";
	public static final String AUTH_CLIENT_ID = "auth_client_id";
	public static final String AUTH_SCOPE = "auth_scope";
	
	public static final String USER_EMAIL = "userEmail";
	
	public static final String AUTO_REC_MAIL_CTX_ADDR = "AUTO_REC_MAIL_CTX_ADDR";
	public final static String IP_FROM_REMOTE_ADDR = "ip_from_remote_addr";
	public final static String IP_FORWARDED_FOR = "ip_forwarded_for";
}
