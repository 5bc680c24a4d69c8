/*
 * Builds the string keys under which cached values and their companion locks are stored, for
 * users, addresses, departments, apps, topics, files, auth, OA items, address books, the cloud
 * browser, notes, sheets, messages, mail and forums. Each builder is a static method that returns
 * a fixed constant, appends its arguments to a prefix field, or fills a String.format pattern. The
 * builders share nothing but the prefix fields, so they can be called in any order. Many data keys
 * have a lock key built the same way, with lock: in front or a lock segment inside. A null Long
 * prints as null under both concatenation and %d; builders that call toString, or that take
 * primitive long or int parameters, throw NullPointerException on a null instead.
 */
package com.zentevio.util;

/**
 * 缓存 key 格式化工具类
 */
public class CacheKeyUtil {

	// ucenter start
	public static String genUserLockKey(Long uid) {
		// Appends the uid to user_lock, so uid 42 gives ucenter:user:lock:42 and a null uid gives
		// ucenter:user:lock:null rather than an exception. user_lock is declared near the end of
		// the ucenter group; that is allowed because a static final String set to a literal is a
		// compile-time constant inlined wherever it is used.
		return user_lock + uid;
	}
	/**
	 * Data-key partner of genUserLockKey: uid 42 gives ucenter:user:42. A Long renders only as
	 * digits, a minus sign or null, so no data key built here can begin with the lock stem
	 * ucenter:user:lock:.
	 */
	public static String genUserKey(Long uid) {
		return user + uid;
	}
	/**
	 * The username goes in exactly as passed, with no escaping, so any colon inside it becomes
	 * part of the key path; "alice" maps to ucenter:username:alice and null maps to
	 * ucenter:username:null.
	 */
	public static String genUsernameKey(String username) {
		return "ucenter:username:" + username;
	}
	/**
	 * Shares the ucenter:username: stem with genUsernameKey and adds lock: before the name, so
	 * "alice" gives ucenter:username:lock:alice.
	 */
	public static String genUsernameLockKey(String username) {
		return "ucenter:username:lock:" + username;
	}
	
	/**
	 * Same scheme as the username pair, under a separate username2 stem, so a value looked up as
	 * username2 is kept apart from the same text looked up as username.
	 */
	public static String genUsername2Key(String username2) {
		return "ucenter:username2:" + username2;
	}
	
	public static String genUsername2LockKey(String username2) {
		return "ucenter:username2:lock:" + username2;
	}

	
	/**
	 * The number goes in as given, so two spellings of one number, such as with and without a
	 * leading plus sign or spaces, produce two distinct keys.
	 */
	public static String genMobileKey(String mobile) {
		return "ucenter:usermobile:" + mobile;
	}

	/**
	 * Case and surrounding whitespace of the address are kept, so callers must normalise an
	 * address the same way on write and read for lookups to hit one key.
	 */
	public static String genUseremailKey(String useremail) {
		return "ucenter:useremail:" + useremail; 
	}

	public static String genUseremailLockKey(String useremail) {
		return "ucenter:useremail:lock:" + useremail;
	}

	/**
	 * Uses the userinfo constant declared below; uid 7 gives ucenter:userinfo:7, and its lock
	 * partner on the next method gives ucenter:userinfo:lock:7.
	 */
	public static String genUserInfoKey(Long uid) {
		return userinfo + uid;
	}

	public static String genUserInfoLockKey(Long uid) {
		return "ucenter:userinfo:lock:" + uid;
	}

	/**
	 * Keyed by uid, so each user has one etpcode entry; uid 7 gives ucenter:etpcode:7 and the lock
	 * below gives ucenter:etpcode:lock:7.
	 */
	public static String genEtpCodeKey(Long uid) {
		return "ucenter:etpcode:" + uid;
	}

	public static String genEtpCodeLockKey(Long uid) {
		return "ucenter:etpcode:lock:" + uid;
	}

	/**
	 * user_passwdprotection_lock ends in lock with no trailing colon, so uid 7 gives
	 * ucenter:user_passwdprotection:lock7, with the id joined straight onto the word lock.
	 */
	public static String genUserPasswdProtectionLockKey(Long uid) {
		return user_passwdprotection_lock + uid;
	}

	/**
	 * user_passwdprotection also has no trailing colon, so uid 7 gives
	 * ucenter:user_passwdprotection7; any code matching these keys by pattern must expect the id
	 * with no separator.
	 */
	public static String genUserPasswdProtectionKey(Long uid) {
		return user_passwdprotection + uid;
	}
	
	/**
	 * Current and previous login records use separate cur and pre stems, so id 9 has
	 * ucenter:logininfo:cur:9 and ucenter:logininfo:pre:9 as two independent entries, each with
	 * its own lock.
	 */
	public static String genCurUserLoginInfoLockKey(Long id) {
		return logininfo_cur_lock + id;
	}
	
	public static String genCurUserLoginInfoKey(Long id) {
		return logininfo_cur + id;
	}
	
	public static String genPreUserLoginInfoLockKey(Long id) {
		return logininfo_pre_lock + id;
	}
	
	public static String genPreUserLoginInfoKey(Long id) {
		return logininfo_pre + id;
	}
	
	/**
	 * Overloaded on argument type: a Long argument resolves to this version at compile time and a
	 * String to the overload further down. Both append to the same etp_etpdomain_lock prefix.
	 */
	public static String genEtpEtpDomainLockKey(Long id) {
		return etp_etpdomain_lock + id;
	}
	
	public static String genEtpEtpDomainKey(Long id) {
		return etp_etpdomain + id;
	}

	/**
	 * Chosen when the argument's static type is String; the domain text is appended verbatim after
	 * ucenter:etp_etpdomain:lock:, so a domain containing colons adds extra path segments.
	 */
	public static String genEtpEtpDomainLockKey(String domain) {
		return etp_etpdomain_lock + domain;
	}
	
	public static String genEtpEtpDomainKey(String domain) {
		return etp_etpdomain + domain;
	}
	
	/**
	 * Staff list per company id: id 3 gives ucenter:companystafflist:3, with the lock below at
	 * ucenter:companystafflist:lock:3.
	 */
	public static String genCompanyStaffListKey(Long id) {
		return "ucenter:companystafflist:" + id;
	}
	
	public static String genCompanyStaffListLockKey(Long id) {
		return "ucenter:companystafflist:lock:" + id;
	}
	
	/**
	 * Switches to the ctrlCenter namespace and keeps the capital letters in the segment name; id 3
	 * gives ctrlCenter:BackgroundSetting:lock:3, and the data key below gives
	 * ctrlCenter:BackgroundSetting:3.
	 */
	public static String genBackgroundSettingLockKey(Long id) {
		return "ctrlCenter:BackgroundSetting:lock:" + id;
	}
	public static String genBackgroundSettingKey(Long id) {
		return "ctrlCenter:BackgroundSetting:" + id;
	}
	/**
	 * The capacity builders from here to genCapacityBlockDateKey all return ctrlCenter:, then
	 * their own segment name, a colon and the id; for example genCurCapacityKey with id 8 gives
	 * ctrlCenter:CurCapacity:8.
	 */
	public static String genCapacityRecordKey(Long id) {
		return "ctrlCenter:CapacityRecord:" + id;
	}
	public static String genCapacityRecordListKey(Long id) {
		return "ctrlCenter:CapacityRecordList:" + id;
	}
	/**
	 * The Set and List variants are separate keys from the plain record key, so id 8 has
	 * ctrlCenter:CapacityRecord:8, ctrlCenter:CapacityRecordList:8 and
	 * ctrlCenter:CapacityRecordSet:8 side by side.
	 */
	public static String genCapacityRecordSetKey(Long id){
		return "ctrlCenter:CapacityRecordSet:"+ id;
	}
	public static String  genCapacityIncrByRegKey(Long id){
		return "ctrlCenter:CapacityIncrByReg:"+ id;
	}
	public static String  genCapacityIncrByMobileBindKey(Long id){
		return "ctrlCenter:CapacityIncrByMobileBind:"+ id;
	}
	public static String  genCapacityPermanentKey(Long id){
		return "ctrlCenter:CapacityPermanent:"+ id;
	}
	public static String  genCurCapacityKey(Long id){
		return "ctrlCenter:CurCapacity:"+ id;
	}
	public static String  genCapacityStatusKey(Long id){
		return "ctrlCenter:CapacityStatus:"+ id;
	}
	public static String  genCapacityClearingKey(Long id){
		return "ctrlCenter:CapacityClearing:"+ id;
	}
	public static String  genCapacityOverflowDateKey(Long id){
		return "ctrlCenter:CapacityOverflowDate:"+ id;
	}
	public static String  genCapacityBlockDateKey(Long id){
		return "ctrlCenter:CapacityBlockDate:"+ id;
	}
    /**
     * Returns to the ucenter namespace even though it sits among the ctrlCenter capacity keys; id
     * 5 gives ucenter:UserExpireData:5.
     */
    public static String  genUserExpireDataKey(Long id){
        return "ucenter:UserExpireData:"+ id;
    }
	/**
	 * Fills %d with the Long, so uid 15 gives ucenter:mxRecordInfo:user:15; a null uid is printed
	 * by the formatter as null rather than throwing.
	 */
	public static String genMxRecordInfoKey(Long uid){
		return String.format("ucenter:mxRecordInfo:user:%d", uid);
	}
	/**
	 * This Long overload puts a user: segment before the id, and the String overload below puts
	 * name: before the name, so unlike the etp_etpdomain pair the two overloads write to separate
	 * key spaces.
	 */
	public static String genEtpDomainKey(Long uid) {
		return String.format("ucenter:etpdomain:user:%d", uid);
	}
	/**
	 * Adds a doing segment ahead of user:, so uid 15 gives ucenter:etpdomain:doing:user:15,
	 * distinct from the plain domain key for the same user.
	 */
	public static String genEtpDomainDoingKey(Long uid) {
		return String.format("ucenter:etpdomain:doing:user:%d", uid);
	}
	public static String genEtpDomainKey(String name) {
		return String.format("ucenter:etpdomain:name:%s", name);
	}
	/**
	 * The name is inserted with %s exactly as passed, so "x" gives ucenter:domainWarning:name:x.
	 */
	public static String genDomainWarningKey(String name){
		return String.format("ucenter:domainWarning:name:%s", name);
	}
	/**
	 * The parameter is a primitive long, so passing a null Long fails with NullPointerException
	 * while unboxing, before the method body runs; id 6 gives ucenter:InviteReg:6.
	 */
	public static String genInviteRegKey(long id) {
		return String.format("ucenter:InviteReg:%d", id);
	}
	/**
	 * Adds a list segment after InviteReg, so uid 6 gives ucenter:InviteReg:list:6, which cannot
	 * collide with genInviteRegKey because a long never prints as the text list.
	 */
	public static String genInviteRegListKey(long uid) {
		return String.format("ucenter:InviteReg:list:%d", uid);
	}	
	/**
	 * The day string is inserted verbatim after a day: segment, so callers must always pass one
	 * day format for counts of the same day to land on one key; uid 4 with day d gives
	 * ucenter:SMSCount:4:day:d.
	 */
	public static String genSMSCountKey(long uid, String day) {
		return String.format("ucenter:SMSCount:%d:day:%s", uid, day);
	}

	public static String genInviteCodeKey(String inviteCode){
		return String.format("ucenter:inviteCode:%s", inviteCode);
	}
	/**
	 * Takes no argument and returns one fixed key, so all invite codes share a single set entry.
	 */
	public static String genInviteCodeSetKey(){
		return "ucenter:inviteCodeSet";
	}
	/**
	 * Maps a channel to its users; the reverse direction, user to channel, is stored under
	 * genUserChannelKey, so the two keys are written separately.
	 */
	public static String genChannelUserSetKey(Long channelId){
		return String.format("ucenter:channelUserSet:%d",channelId);
	}
	public static String genUserChannelKey(Long uid) {
		return String.format("ucenter:userChannel:%d", uid);
	}
	/**
	 * The IP text is inserted verbatim, so an IPv6 address adds its own colons to the key path.
	 */
	public static String genUserPromoterIpKey(String ip){
		return String.format("ucenter:userPromoterIp:%s",ip);
	}
	public static String genUserPromoterKey(Long uid){
		return String.format("ucenter:userPromoter:%d",uid);
	}
	/**
	 * Keyed by the promoter string rather than a uid, giving the reverse lookup of
	 * genUserPromoterKey.
	 */
	public static String genUserPromoterSetKey(String promoter){
		return String.format("ucenter:userPromoterSet:%s",promoter);
	}

	/**
	 * Per-id enterprise staff list, kept under its own etpstafflist stem, separate from the
	 * companystafflist keys above.
	 */
	public static String genEtpStaffListKey(Long id) {
		return "ucenter:etpstafflist:" + id;
	}

	public static String genEtpStaffListLockKey(Long id) {
		return "ucenter:etpstafflist:lock:" + id;
	}
	/**
	 * addr_code has no trailing colon, so code "abc" gives ucenter:addr_codeabc with the code
	 * joined straight on.
	 */
	public static String getAddrCodeKey(String code){
		return addr_code +  code;
	}
	/**
	 * addr_parent also has no trailing colon: parentid 12 gives ucenter:addr_parent12 and a null
	 * parentid gives ucenter:addr_parentnull.
	 */
	public static String getAddrParentKey(Long parentid){
		return addr_parent +  parentid;
	}
	/**
	 * Takes a primitive int level, so level 2 gives ucenter:addr_level2; an int argument cannot be
	 * null here.
	 */
	public static String getAddrLevelKey(int level){
		return addr_level +  level;
	}
	/**
	 * The address lock keys append _lock to the stem instead of adding a lock: segment: code "abc"
	 * gives ucenter:addr_code_lockabc.
	 */
	public static String getAddrCodeLockKey(String code){
		return addr_code_lock +  code;
	}
	public static String getAddrParentLockKey(Long parentid){
		return addr_parent_lock +  parentid;
	}
	public static String getAddrLevelLockKey(int level){
		return addr_level_lock +  level;
	}

	/**
	 * Public prefixes read by genUserLockKey and genUserKey; editing either value changes every
	 * key those methods produce from then on.
	 */
	public static final String user_lock = "ucenter:user:lock:";
	public static final String user = "ucenter:user:";

	public static final String userinfo = "ucenter:userinfo:";
	
	/**
	 * These two prefixes lack a trailing colon, which is why genUserPasswdProtectionKey and its
	 * lock builder join the uid directly onto them.
	 */
	public static final String user_passwdprotection = "ucenter:user_passwdprotection";
	public static final String user_passwdprotection_lock = "ucenter:user_passwdprotection:lock";
	
	public static final String logininfo_cur_lock = "ucenter:logininfo:cur:lock:";
	public static final String logininfo_cur = "ucenter:logininfo:cur:";
	public static final String logininfo_pre_lock = "ucenter:logininfo:pre:lock:";
	public static final String logininfo_pre = "ucenter:logininfo:pre:";

	/**
	 * Shared by both genEtpEtpDomainKey overloads and both lock overloads, so a Long id and a
	 * domain string are appended to the same prefix.
	 */
	public static final String etp_etpdomain_lock = "ucenter:etp_etpdomain:lock:";
	public static final String etp_etpdomain = "ucenter:etp_etpdomain:";
	// ucenter end

	// address start
	public static final String addr_code = "ucenter:addr_code";
	/**
	 * Prefixes for the getAddr builders above; none ends with a colon, so the appended value
	 * follows the stem directly.
	 */
	public static final String addr_parent = "ucenter:addr_parent";
	public static final String addr_level = "ucenter:addr_level";

	public static final String addr_code_lock = "ucenter:addr_code_lock";
	public static final String addr_parent_lock = "ucenter:addr_parent_lock";
	public static final String addr_level_lock = "ucenter:addr_level_lock";

	// address end

	// department start
	public static final String key_department =  "department:";
	/**
	 * Department keys carry no ucenter namespace and put lock: first, reversing the ucenter
	 * pattern that inserts lock after the stem.
	 */
	public static final String lockkey_department =  "lock:department:";

	// department end

	public static String key_poi = "poi:";

	/**
	 * Builds l: + key_poi + id, so templateId 5 gives l:poi:5. key_poi is a non-final static field
	 * read on every call, so an assignment to it changes the keys both poi builders return
	 * afterwards.
	 */
	public static String genPoiLockKey(Long templateId) {
		return "l:" + key_poi + templateId;
	}

	/**
	 * Data-key partner of genPoiLockKey: templateId 5 gives poi:5, and the lock form prepends l:
	 * to this exact text.
	 */
	public static String genPoiKey(Long templateId) {
		return key_poi + templateId;
	}

	/**
	 * Uses key_department directly, so templateId 5 gives department:5 and the lock partner gives
	 * lock:department:5.
	 */
	public static String genDepartmentKey(Long templateId) {
		return key_department + templateId;
	}

	public static String genDepartmentLockKey(Long templateId) {
		return lockkey_department + templateId;
	}

	/**
	 * Department list per id sits under a key: segment, so id 3 gives ucenter:departmentlist:key:3
	 * and its lock ucenter:departmentlist:key:lock:3.
	 */
	public static String getDepartmentListKey(Long id) {
		return "ucenter:departmentlist:key:" + id;
	}

	public static String getDepartmentListLockKey(Long id) {
		return "ucenter:departmentlist:key:lock:" + id;
	}

	/**
	 * Per-staff key with the same key: and key:lock: layout: id 3 gives ucenter:staff:key:3.
	 */
	public static String getStaffKey(Long id) {
		return "ucenter:staff:key:" + id;
	}

	public static String getStaffLockKey(Long id) {
		return "ucenter:staff:key:lock:" + id;
	}

	/**
	 * Company staff count per id: id 3 gives ucenter:companystaffcount:key:3.
	 */
	public static String getCompanyStaffCountKey(Long id) {
		return "ucenter:companystaffcount:key:" + id;
	}

	public static String getCompanyStaffCountLockKey(Long id) {
		return "ucenter:companystaffcount:key:lock:" + id;
	}

	/**
	 * Two %d fields with the company first: company 1 and parent department 2 give
	 * ucenter:com:1:dpt:2.
	 */
	public static String getDirectDepartmentKey(Long companyId, Long parentDepartmentId) {
		return String.format("ucenter:com:%d:dpt:%d", companyId, parentDepartmentId);
	}

	/**
	 * Same layout with a staff segment: company 1 and department 2 give ucenter:com:1:staff:2.
	 */
	public static String getDirectStaffKey(Long companyId, Long departmentId) {
		return String.format("ucenter:com:%d:staff:%d", companyId, departmentId);
	}

	/**
	 * Returns exactly the text getDirectStaffKey places before its last colon and department id,
	 * so every direct staff key for company 1 starts with ucenter:com:1:staff; company 12 gives
	 * ucenter:com:12:staff, which the company 1 prefix does not match.
	 */
	public static String getDirectStaffKeyPrefix(Long companyId) {
		return String.format("ucenter:com:%d:staff", companyId);
	}

	/**
	 * Fixed key with no argument, so all callers share one hold-words entry; getHoldAccountKey
	 * below works the same way for accounts.
	 */
	public static String getHoldWordsKey() {
		return "ucenter:hold:words";
	}

	public static String getHoldAccountKey() {
		return "ucenter:hold:account";
	}

	/**
	 * appcenter 缓存
	 */
	private static final String USER_INVOICE_APPLY_PREFIX = "appCenterUser:invoiceApply";
	/**
	 * Private prefixes, reachable only through the builder methods below; none ends with a colon,
	 * so each builder adds its own colon and segment names before the id.
	 */
	private static final String APP_SVC_ACCOUNT_PREFIX = "appCenterUser:appSvcAccount";
	private static final String USER_APP_NOTIFY_PREFIX = "appCenterUser:userAppNotify";
	private static final String USER_APP_RECOMMEND_REF_PREFIX = "appCenterUser:userAppRecommendRef";
	private static final String USER_APP_RECOMMEND_PREFIX = "appCenterUser:userAppRecommend";
	/**
	 * This prefix already ends in :uid, so genUserAppActivesKey only adds a colon and the uid: uid
	 * 4 gives appCenterUser:userAppActives:uid:4.
	 */
	private static final String USER_APP_ACTIVES_PREFIX = "appCenterUser:userAppActives:uid";

	/**
	 * Prefixes for genAppBriefInfoKey and genUserAppBriefInfoKey, which each add a colon before
	 * every appended id.
	 */
	public static final String APPBRIEFINFO_PREFIX = "appCenterUser:AppBriefInfo";
	public static final String USER_APPBRIEFINFO_PREFIX = "appCenterUser:UserAppBriefInfo";

	/**
	 * The consult prefix ends with a colon but the list prefixes do not, so templateId 5 gives
	 * appCenterUserConsult:5 for the item and appCenterUserConsult:list5 for the list.
	 */
	public static final String USER_APP_CONSULT_PREFIX = "appCenterUserConsult:";
	public static final String USER_APP_CONSULT_LOCK_PREFIX = "lock:appCenterUserConsult:";
	public static final String USER_APP_CONSULT_LIST_PREFIX = "appCenterUserConsult:list";
	public static final String USER_APP_CONSULT_LIST_LOCK_PREFIX = "lock:appCenterUserConsult:list";

	/**
	 * Used as complete keys by the no-argument category builders, so there is one tree entry and
	 * one all-category entry shared by every caller.
	 */
	public static final String USER_APP_CATEGORY_TREE_PREFIX = "appCenterUser:categoryTree";
	public static final String USER_APP_CATEGORY_TREE_LOCK_PREFIX = "lock:appCenterUser:categoryTree";

	public static final String USER_APP_ALL_CATEGORY_PREFIX = "appCenterUser:allCategory";
	public static final String USER_APP_ALL_CATEGORY_LOCK_PREFIX = "lock:appCenterUser:allCategory";

	/**
	 * These prefixes have no trailing colon, so genUserAppKey with 5 gives appCenterUser:app5 and
	 * genUserAppDetailKey-style builders join the id directly onto the stem.
	 */
	public static final String USER_APP_PREFIX = "appCenterUser:app";
	public static final String USER_APP_LOCK_PREFIX = "lock:appCenterUser:app";
	public static final String USER_APP_BASIC_INFO_PREFIX = "appCenterUser:appBasicInfo";
	public static final String USER_APP_BASIC_INFO_LOCK_PREFIX = "lock:appCenterUser:appBasicInfo";
	public static final String USER_APP_DETAIL_PREFIX = "appCenterUser:appDetail";
	public static final String USER_APP_DETAIL_LOCK_PREFIX = "lock:appCenterUser:appDetail";
	/**
	 * The list prefix ends with a colon and takes a category id, while the lock prefix is returned
	 * alone with no id by genLatestAppIdListLockKey.
	 */
	public static final String LATEST_APP_ID_LIST_PREFIX = "appCenterUser:latestAppIdList:";
	public static final String LATEST_APP_ID_LIST_LOCK_PREFIX = "lock:appCenterUser:latestAppIdList";
	public static final String USER_APP_PROMOTION_PREFIX = "appCenterUser:appPromotion";
	public static final String USER_APP_PROMOTION_LOCK_PREFIX = "lock:appCenterUser:appPromotion";
	public static final String USER_APP_PROMOTION_DETAIL_LIST_PREFIX = "appCenterUser:appPromotionDetailList";
	public static final String USER_APP_PROMOTION_DETAIL_LIST_LOCK_PREFIX = "lock:appCenterUser:appPromotionDetailList";

	public static final String USER_APP_STAT_PREFIX = "appCenterUser:appStatistics";
	public static final String USER_APP_STAT_LOCK_PREFIX = "lock:appCenterUser:appStatistics";
	public static final String ASP_BASIC_INFO_PREFIX = "appCenterUser:aspBasicInfo";
	public static final String ASP_BASIC_INFO_LOCK_PREFIX = "lock:appCenterUser:aspBasicInfo";

	/**
	 * 应用审核统计信息缓存
	 */
	public static final String key_app_stat_info = "app_stat_info:";
	public static final String lockkey_app_stat_info = "lock:app_stat_info:";

	/**
	 * 应用订单
	 */
	public static final String key_user_app_order = "key_user_app_order:";
	public static final String lockkey_key_user_app_order = "lock:key_user_app_order:";

	/**
	 * 服务购买订单
	 */
	public static final String key_service_order = "key_service_order:";
	public static final String key_capacity_order = "key_capacity_order:";
	public static final String lockkey_key_service_order = "lock:key_service_order:";
	public static final String lockkey_key_capacity_order = "lock:key_capacity_order:";

	/**
	 * 应用订单支付记录
	 */
	public static final String key_user_app_charge_detail = "user_app_chuarge_detail:";
	public static final String lockkey_user_app_charge_detail = "lock:user_app_chuarge_detail:";

	/**
	 * The unused-charge stem is abbreviated while the in-use stem is spelled out; each of their
	 * builders appends two ids separated by a colon.
	 */
	public static final String key_user_app_Unused_charge_detail = "user_app_u_c_d:";
	public static final String lockkey_user_app_Unused_charge_detail = "lock:user_app_u_c_d:";

	public static final String key_user_app_Inuse_charge_detail = "user_app_Inuse_charge_detail:";
	public static final String lockkey_user_app_Inuse_charge_detail = "lock:user_app_Inuse_charge_detail:";

	/**
	 * 容量充值详细记录
	 */
	public static final String key_user_capacity_detail = "key:key_user_capacity_detail:";

	/**
	 * 容量充值记录
	 */
	public static final String key_capacity_order_idno = "key_capacity_order_idno:";
	public static final String lockkey_capacity_order_id_no = "lock:key_capacity_order_idno:";
	/**
	 * 应用订单索引
	 */
	public static final String key_user_app_ord_idno = "key_user_app_ord_idno:";
	public static final String lockkey_user_app_ord_idno = "lock:key_user_app_ord_idno:";

	public static final String key_service_order_idno = "key_service_order_idno:";
	public static final String lockkey_service_order_id_no = "lock:key_service_order_idno:";

	public static final String key_app_pay_ord_idno = "key_user_app_pay_idno:";
	public static final String lockkey_app_pay_ord_idno = "lock:key_user_app_pay_idno:";
	/**
	 * Help center prefixes returned or extended by the genHelpCenter builders near the end of the
	 * class.
	 */
	public static final String HELP_CENTER_FORUM_ID_LIST = "helpCenter:forum:id:list";
	public static final String HELP_CENTER_FORUM = "helpCenter:forum:";
	public static final String HELP_CENTER_QAITEM = "helpCenter:qaitem:";

	/**
	 * Adds a :uid: segment, so uid 4 gives appCenterUser:userAppRecommendRef:uid:4.
	 */
	public static String genUserAppRecommendRefUidKey(Long uid) {
		return USER_APP_RECOMMEND_REF_PREFIX + ":uid:" + uid;
	}

	/**
	 * Adds an :id: segment, so id 4 gives appCenterUser:userAppRecommend:id:4, kept apart from the
	 * ref keys by the different stem.
	 */
	public static String genUserAppRecommendIdKey(Long id) {
		return USER_APP_RECOMMEND_PREFIX + ":id:" + id;
	}

	public static String genUserAppNotifyUidKey(Long uid) {
		return USER_APP_NOTIFY_PREFIX + ":uid:" + uid;
	}

	/**
	 * Both ids are joined after a fixed aspId:appId: segment, asp first: aspId 3 and appId 7 give
	 * appCenterUser:appSvcAccount:aspId:appId:3:7.
	 */
	public static String genAppSvcAccountAspIdAppIdKey(Long aspId, Long appId) {
		return APP_SVC_ACCOUNT_PREFIX + ":aspId:appId:" + aspId + ":" + appId;
	}

	public static String genInvoiceApplyIdKey(Long id) {
		return USER_INVOICE_APPLY_PREFIX + ":id:" + id;
	}


	public static String genUserAppActivesKey(Long uid){
		return USER_APP_ACTIVES_PREFIX + ":" + uid;		
	}


	public static final String USER_APP_ORDER_NEW_LIST_PREFIX = "appCenterUser:userAppOrderNewList:uid";

	/**
	 * Primitive long parameter; uid 4 gives appCenterUser:userAppOrderNewList:uid:4.
	 */
	public static String genUserAppOrderNewListKey(long uid) {
		return USER_APP_ORDER_NEW_LIST_PREFIX + ":" + uid;
	}

	public static String genAppBriefInfoKey(long appId) {
		return APPBRIEFINFO_PREFIX + ":" + appId;
	}

	/**
	 * Order matters: uid 2 with appId 9 gives appCenterUser:UserAppBriefInfo:2:9, and swapping the
	 * arguments gives a different key.
	 */
	public static String genUserAppBriefInfoKey(long uid, long appId) {
		return USER_APPBRIEFINFO_PREFIX + ":" + uid + ":" + appId;
	}

	/**
	 * The consult prefixes start with lock: for the lock and have no lock segment for data, so
	 * templateId 5 gives lock:appCenterUserConsult:5.
	 */
	public static String genUserAppConsultLockKey(long templateId) {
		return USER_APP_CONSULT_LOCK_PREFIX + templateId;
	}

	public static String genUserAppConsultKey(long templateId) {
		return USER_APP_CONSULT_PREFIX + templateId;
	}

	/**
	 * The list lock prefix has no trailing colon, so templateId 5 gives
	 * lock:appCenterUserConsult:list5.
	 */
	public static String genUserAppConsultListLockKey(long templateId) {
		return USER_APP_CONSULT_LIST_LOCK_PREFIX + templateId;
	}

	public static String genUserAppConsultListKey(long templateId) {
		return USER_APP_CONSULT_LIST_PREFIX + templateId;
	}

	/**
	 * Returns the constant unchanged, so a single lock covers the whole category tree rather than
	 * one per category.
	 */
	public static String genUserAppCategoryTreeLockKey() {
		return USER_APP_CATEGORY_TREE_LOCK_PREFIX;
	}

	public static String genUserAppCategoryTreeKey() {
		return USER_APP_CATEGORY_TREE_PREFIX;
	}

	public static String genUserAppAllCategoryLockKey() {
		return USER_APP_ALL_CATEGORY_LOCK_PREFIX;
	}

	public static String genUserAppAllCategoryKey() {
		return USER_APP_ALL_CATEGORY_PREFIX;
	}

	/**
	 * Overloaded with genUserAppLockKey(Long) further down, which uses the os:user:app family.
	 * Java picks this version for a primitive long, or an int widened to long, and the Long
	 * version for a Long object, so 4L gives lock:appCenterUser:app4 while Long.valueOf(4) gives
	 * lock:os:user:app4.
	 */
	public static String genUserAppLockKey(long templateId) {
		return USER_APP_LOCK_PREFIX + templateId;
	}

	/**
	 * Same overload rule as the lock key: a primitive argument returns appCenterUser:app plus the
	 * id, a Long object returns os:user:app plus the id.
	 */
	public static String genUserAppKey(long templateId) {
		return USER_APP_PREFIX + templateId;
	}

	public static String genUserAppBasicInfoLockKey(long templateId) {
		return USER_APP_BASIC_INFO_LOCK_PREFIX + templateId;
	}

	public static String genUserAppBasicInfoKey(long templateId) {
		return USER_APP_BASIC_INFO_PREFIX + templateId;
	}

	/**
	 * The list is keyed per main category, but genLatestAppIdListLockKey returns one shared lock
	 * for all categories.
	 */
	public static String genLatestAppIdListKey(long mainCategoryId) {
		return LATEST_APP_ID_LIST_PREFIX + mainCategoryId;
	}

	public static String genLatestAppIdListLockKey() {
		return LATEST_APP_ID_LIST_LOCK_PREFIX;
	}

	/**
	 * Promotion key per template id: 5 gives appCenterUser:appPromotion5, with the id joined
	 * directly onto the stem.
	 */
	public static String genUserAppPromotionLockKey(long templateId) {
		return USER_APP_PROMOTION_LOCK_PREFIX + templateId;
	}

	public static String genUserAppPromotionKey(long templateId) {
		return USER_APP_PROMOTION_PREFIX + templateId;
	}

	public static String genUserAppPromotionDetailListLockKey(long templateId) {
		return USER_APP_PROMOTION_DETAIL_LIST_LOCK_PREFIX + templateId;
	}

	public static String genUserAppPromotionDetailListKey(long templateId) {
		return USER_APP_PROMOTION_DETAIL_LIST_PREFIX + templateId;
	}

	/**
	 * Statistics keys follow the same no-colon pattern: 5 gives appCenterUser:appStatistics5 and
	 * lock:appCenterUser:appStatistics5.
	 */
	public static String genAppStatisticsLockKey(long templateId) {
		return USER_APP_STAT_LOCK_PREFIX + templateId;
	}

	public static String genAppStatisticsKey(long templateId) {
		return USER_APP_STAT_PREFIX + templateId;
	}

	public static String genAspBasicInfoLockKey(long templateId) {
		return ASP_BASIC_INFO_LOCK_PREFIX + templateId;
	}

	public static String genAspBasicInfoKey(long templateId) {
		return ASP_BASIC_INFO_PREFIX + templateId;
	}


	/**
	 * App detail keys: templateId 5 gives lock:appCenterUser:appDetail5 for the lock and
	 * appCenterUser:appDetail5 for the data.
	 */
	public static String genAppDetailLockKey(long templateId) {
		return USER_APP_DETAIL_LOCK_PREFIX + templateId;
	}

	public static String genAppDetailKey(long templateId) {
		return USER_APP_DETAIL_PREFIX + templateId;
	}

	/**
	 * Lower-case appcenteruser namespace, separate from appCenterUser, with no colon before the
	 * id: templateId 5 gives appcenteruser:usercard:lock5, and the data key below gives
	 * appcenteruser:usercard5.
	 */
	public static String genAppUserCardLockKey(long templateId) {
		return "appcenteruser:usercard:lock" + templateId;
	}

	public static String genAppUserCardKey(long templateId) {
		return "appcenteruser:usercard" + templateId;
	}

	/**
	 * Joins the two ids with underscores, uid first: uid 2 and appId 9 give
	 * appcenteruser:userappevaluate:lock_2_9, and the data key below gives
	 * appcenteruser:userappevaluate_2_9.
	 */
	public static String genUserAppEvaluateLockKey(long uid, long appId) {
		return "appcenteruser:userappevaluate:lock_" + uid + "_"+ appId;
	}

	public static String genUserAppEvaluateKey(long uid, long appId) {
		return "appcenteruser:userappevaluate_" + uid + "_"+ appId;
	}

	/**
	 * Favourite keys use the same underscore layout as evaluate keys: uid 2 and appId 9 give
	 * appcenteruser:userappfavourite_2_9 for the data key.
	 */
	public static String genUserAppFavouriteLockKey(long uid, long appId) {
		return "appcenteruser:userappfavourite:lock_" + uid + "_"+ appId;
	}

	public static String genUserAppFavouriteKey(long uid, long appId) {
		return "appcenteruser:userappfavourite_" + uid + "_"+ appId;
	}

	/**
	 * Per-user favourites list, keyed by uid alone: uid 2 gives
	 * appcenteruser:userappfavouritelist:lock_2.
	 */
	public static String genUserAppFavouriteListLockKey(long uid) {
		return "appcenteruser:userappfavouritelist:lock_" + uid ;
	}

	public static String genUserAppFavouriteListKey(long uid) {
		return "appcenteruser:userappfavouritelist_" + uid ;
	}

	/**
	 * Desktop list per uid, with the underscore layout: uid 2 gives appcenteruser:Desktoplist_2.
	 */
	public static String genUserAppDesktopListLockKey(long uid) {
		return "appcenteruser:Desktoplist:lock_" + uid ;
	}

	public static String genUserAppDesktopListKey(long uid) {
		return "appcenteruser:Desktoplist_" + uid ;
	}

	/**
	 * Wallpaper per uid: uid 2 gives appcenteruser:Wallpaper:lock_2 and appcenteruser:Wallpaper_2.
	 */
	public static String genWallpaperLockKey(long uid) {
		return "appcenteruser:Wallpaper:lock_" + uid ;
	}

	public static String genWallpaperKey(long uid) {
		return "appcenteruser:Wallpaper_" + uid ;
	}

	/**
	 * File type bindings per uid: uid 2 gives appcenteruser:FileTypeBindingList_2 for the data
	 * key.
	 */
	public static String genFileTypeBindingListLockKey(long uid) {
		return "appcenteruser:FileTypeBindingList:lock_" + uid ;
	}

	public static String genFileTypeBindingListKey(long uid) {
		return "appcenteruser:FileTypeBindingList_" + uid ;
	}

	/**
	 * Takes a Long, so a null id gives app_stat_info:null instead of an unboxing failure.
	 */
	public static String genAppStatInfoKey(Long id) {
		return key_app_stat_info + id;
	}

	public static String genAppStatInfoLockKey(Long id) {
		return lockkey_app_stat_info + id;
	}

	/**
	 * Order id 10 gives key_user_app_order:10, and the lock below gives
	 * lock:key_user_app_order:10.
	 */
	public static String genUserAppOrderKey(Long id) {
		return key_user_app_order + id;
	}

	public static String genUserAppOrderLockKey(Long id) {
		return lockkey_key_user_app_order + id;
	}

	public static String genServiceOrderKey(Long id) {
		return key_service_order + id;
	}

	/**
	 * Capacity orders use their own stem, so id 10 gives key_capacity_order:10, separate from
	 * service order 10 at key_service_order:10.
	 */
	public static String genCapacityOrderKey(Long id) {
		return key_capacity_order + id;
	}

	public static String genServiceOrderLockKey(Long id) {
		return lockkey_key_service_order + id;
	}

	public static String genCapacityOrderLockKey(Long id) {
		return lockkey_key_capacity_order + id;
	}


	public static String genUserAppChargeDetailKey(Long id) {
		return key_user_app_charge_detail + id;
	}

	public static String genUserAppChargeDetailLockKey(Long id) {
		return lockkey_user_app_charge_detail + id;
	}

	/**
	 * Two ids joined with a colon, first id first: ids 1 and 2 give user_app_u_c_d:1:2, and the
	 * lock below gives lock:user_app_u_c_d:1:2.
	 */
	public static String genUserAppUnusedChargeDetailKey(Long id, Long id2) {
		return key_user_app_Unused_charge_detail + id + ":" + id2;
	}

	public static String genUserAppUnusedChargeDetailLockKey(Long id, Long id2) {
		return lockkey_user_app_Unused_charge_detail + id + ":" + id2;
	}

	/**
	 * In-use charge detail with the same two-id layout: ids 1 and 2 give
	 * user_app_Inuse_charge_detail:1:2.
	 */
	public static String genUserAppInuseChargeDetailKey(Long id, Long id2) {
		return key_user_app_Inuse_charge_detail + id + ":" + id2;
	}

	public static String genUserAppInuseChargeDetailLockKey(Long id, Long id2) {
		return lockkey_user_app_Inuse_charge_detail + id + ":" + id2;
	}

	/**
	 * Uid 4 gives key:key_user_capacity_detail:4; there is no lock builder in this group.
	 */
	public static String genUserCapacityDetailUidKey(Long uid) {
		return key_user_capacity_detail + uid;
	}



	/**
	 * topic相关缓存前缀
	 */

	//个人主页
	public static final String TOPIC_PREFIX = "topic:";	
	/**
	 * Topic id 10 gives topic:10, and the lock below gives lock:topic:10.
	 */
	public static String genTopicKey(Long topicId) {
		return TOPIC_PREFIX + topicId;
	}

	public static final String TOPIC_LOCK_PREFIX = "lock:topic:";	
	public static String genTopicLockKey(Long topicId) {
		return TOPIC_LOCK_PREFIX + topicId;
	}

	public static final String TOPIC_PART_PREFIX = "topic:part";
	/**
	 * TOPIC_PART_PREFIX lacks a trailing colon, so topic 10 and uid 3 give topic:part10:3.
	 */
	public static String genTopicPartKey(Long topicId,Long uid){
		return TOPIC_PART_PREFIX + topicId + ":" + uid;
	}

	public static final String TOPIC_PART_LOCK_PREFIX = "lock:topic:part";
	public static String genTopicPartLockKey(Long topicId,Long uid){
		return TOPIC_PART_LOCK_PREFIX + topicId + ":" + uid;
	}


	//消息列表，根据startId分段存储
	public static final String TOPIC_MSG_RANGE_PREFIX = "topic:msgRange:";
	/**
	 * The message list of a topic is split into segments, each keyed by its start id: topic 10
	 * with start id 100 gives topic:msgRange:10:100.
	 */
	public static String genTopicMsgRangeKey(Long topicId,Long startId){
		return TOPIC_MSG_RANGE_PREFIX + topicId + ":" + startId;
	}
	public static final String TOPIC_MSG_RANGE_LOCK_PREFIX = "lock:topic:msgRange:";
	public static String genTopicMsgRangeLockKey(Long topicId,Long startId){
		return TOPIC_MSG_RANGE_LOCK_PREFIX + topicId + ":" +  startId;
	}

	public static final String TOPIC_USER_SETTING_PREFIX = "topic:user:setting:";
	/**
	 * Per-user topic settings: uid 4 gives topic:user:setting:4.
	 */
	public static String genTopicUserSettingKey(Long uid){
		return TOPIC_USER_SETTING_PREFIX + uid;
	}

	public static final String TOPIC_USER_SETTING_LOCK_PREFIX = "lock:topic:user:setting:";
	public static String genTopicUserSettingLockKey(Long uid){
		return TOPIC_USER_SETTING_LOCK_PREFIX + uid;
	}

	public static final String TOPIC_STAFF_SETTING_PREFIX =  "topic:staff:setting";
	/**
	 * The staff-setting prefix has no trailing colon, so uid 4 gives topic:staff:setting4 and the
	 * lock gives lock:topic:staff:setting4.
	 */
	public static String genTopicStaffSettingKey(Long uid){
		return TOPIC_STAFF_SETTING_PREFIX + uid;
	}

	public static final String TOPIC_STAFF_SETTING_LOCK_PREFIX = "lock:topic:staff:setting";
	public static String genTopicStaffSettingLockKey(Long uid){
		return TOPIC_STAFF_SETTING_LOCK_PREFIX + uid;
	}

	//黑名单
	public static final String TOPIC_USER_BLACKLIST_PREFIX = "topic:user:blacklist:";
	/**
	 * Per-user blacklist: uid 4 gives topic:user:blacklist:4.
	 */
	public static String genTopicUserBlackListKey(Long uid){
		return TOPIC_USER_BLACKLIST_PREFIX + uid;
	}

	public static final String TOPIC_USER_BLACKLIST_LOCK_PREFIX = "lock:topic:user:blacklist:";
	public static String genTopicUserBlackListLockKey(Long uid){
		return TOPIC_USER_BLACKLIST_LOCK_PREFIX + uid;
	}

	public static final String TOPIC_USER_SHIELDLIST_PREFIX = "topic:user:shieldlist";	
	/**
	 * The shield-list prefix lacks a trailing colon: uid 4 gives topic:user:shieldlist4.
	 */
	public static String genTopicUserShieldListKey(Long uid){
		return TOPIC_USER_SHIELDLIST_PREFIX + uid;
	}

	public static final String TOPIC_USER_SHIELDLIST_LOCK_PREFIX = "lock:topic:user:shieldlist";
	public static String genTopicUserShieldListLockKey(Long uid){
		return TOPIC_USER_SHIELDLIST_LOCK_PREFIX + uid;
	}

	public static final String TOPIC_SHIELD_ME_PREFIX = "topic:shieldme:";
	/**
	 * The shield-me and I-shield lists store the two directions of shielding as separate keys per
	 * uid: uid 4 gives topic:shieldme:4 and topic:ishield:4.
	 */
	public static String genTopicShieldMeListKey(Long uid){
		return TOPIC_SHIELD_ME_PREFIX + uid;
	}

	public static final String TOPIC_I_SHIELD_PREFIX = "topic:ishield:";
	public static String genTopicIShieldListKey(Long uid){
		return TOPIC_I_SHIELD_PREFIX + uid;
	}


	//存储消息屏蔽情况
	public static final String TOPIC_SHIELD_MAP_PREFIX = "topic:shieldmap:";
	/**
	 * Per-topic map of shielded messages: topic 10 gives topic:shieldmap:10.
	 */
	public static String genTopicShieldMapKey(Long topicId){
		return TOPIC_SHIELD_MAP_PREFIX + topicId;
	}

	public static final String TOPIC_SHIELD_MAP_LOCK_PREFIX = "lock:topic:shieldmap:";
	public static String genTopicShieldMapLockKey(Long topicId){
		return TOPIC_SHIELD_MAP_LOCK_PREFIX + topicId;
	}



	/**
	 * Prefixes for per-participation counters and cached objects. The lastupdate prefixes have no
	 * trailing colon, so genTopicPartCacheObjectLastUpdateMsgNumKey with 10 and 3 gives
	 * topic:part:cacheobject:lastupdate:msgnum10:3.
	 */
	public static final String TOPIC_PART_MSGNUM_PREFIX = "topic:part:msgnum:";
	public static final String TOPIC_PART_MSGNUM_LOCK_PREFIX = "lock:topic:part:msgnum:";
	public static final String TOPIC_PART_SHIELDMSGNUM_PREFIX = "topic:part:shieldmsgnum:";
	public static final String TOPIC_PART_SHIELDMSGNUM_LOCK_PREFIX = "lock:topic:part:shieldmsgnum:";
	public static final String TOPIC_PART_CACHEOBJECT_PREFIX = "topic:part:cacheobject:";
	public static final String TOPIC_PART_CACHEOBJECT_LOCK_PREFIX = "lock:topic:part:cacheobject:";
	public static final String TOPIC_PART_CACHEOBJECT_LASTUPDATE_MSGNUM_PREFIX = "topic:part:cacheobject:lastupdate:msgnum";
	public static final String TOPIC_PART_CACHEOBJECT_LASTUPDATE_MSGNUM_LOCK_PREFIX = "lock:topic:part:cacheobject:lastupdate:msgnum";
	public static final String TOPIC_PART_CACHEOBJECT_LASTUPDATE_SHIELD_MSGNUM_PREFIX = "topic:part:cacheobject:lastupdate:shield:msgnum";
	public static final String TOPIC_PART_CACHEOBJECT_LASTUPDATE_SHIELD_MSGNUM_LOCK_PREFIX = "lock:topic:part:cacheobject:lastupdate:shield:msgnum";
	public static final String TOPIC_PART_CACHEOBJECT_UPID_LIST_PREFIX = "topic:part:cacheobject:upid:list:";
	public static final String TOPIC_PART_CACHEOBJECT_UPID_LIST_LOCK_PREFIX = "lock:topic:part:cacheobject:upid:list:";

	/**
	 * Participation topic id first, then uid: 10 and 3 give topic:part:msgnum:10:3.
	 */
	public static String genTopicPartMsgNumKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_MSGNUM_PREFIX + userPartTopicId + ":" + uid;
	}
	public static String genTopicPartMsgNumLockKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_MSGNUM_LOCK_PREFIX + userPartTopicId + ":" + uid;
	}
	/**
	 * Shielded-message count with the same layout: 10 and 3 give topic:part:shieldmsgnum:10:3.
	 */
	public static String genTopicPartShieldMsgNumKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_SHIELDMSGNUM_PREFIX + userPartTopicId + ":" + uid;
	}
	public static String genTopicPartShieldMsgNumLockKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_SHIELDMSGNUM_LOCK_PREFIX + userPartTopicId + ":" + uid;
	}

	/**
	 * 10 and 3 give topic:part:cacheobject:10:3; the lastupdate and upid list keys begin with the
	 * same topic:part:cacheobject: text.
	 */
	public static String genTopicPartCacheObjectKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_PREFIX + userPartTopicId + ":" + uid;
	}
	public static String genTopicPartCacheObjectLockKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_LOCK_PREFIX + userPartTopicId + ":" + uid;
	}

	public static String genTopicPartCacheObjectLastUpdateMsgNumKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_LASTUPDATE_MSGNUM_PREFIX + userPartTopicId + ":" + uid;
	}
	public static String genTopicPartCacheObjectLastUpdateMsgNumLockKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_LASTUPDATE_MSGNUM_LOCK_PREFIX + userPartTopicId + ":" + uid;
	}

	public static String genTopicPartCacheObjectLastUpdateShieldMsgNumKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_LASTUPDATE_SHIELD_MSGNUM_PREFIX + userPartTopicId + ":" + uid;
	}
	public static String genTopicPartCacheObjectLastUpdateShieldMsgNumLockKey(Long userPartTopicId,Long uid){
		return TOPIC_PART_CACHEOBJECT_LASTUPDATE_SHIELD_MSGNUM_LOCK_PREFIX + userPartTopicId + ":" + uid;
	}

	/**
	 * Keyed by uid only: uid 3 gives topic:part:cacheobject:upid:list:3.
	 */
	public static String genTopicPartCacheObjectUPIdListKey(Long uid){
		return TOPIC_PART_CACHEOBJECT_UPID_LIST_PREFIX + uid;
	}
	public static String genTopicPartCacheObjectUPIdListLockKey(Long uid){
		return TOPIC_PART_CACHEOBJECT_UPID_LIST_LOCK_PREFIX + uid;
	}

	//分组存储
	public static final String TOPIC_GROUP_PREFIX = "topic:group:";
	/**
	 * uid first, then group id: uid 4 and group 2 give topic:group:4:2.
	 */
	public static String genTopicGroupKey(Long uid,Long groupId){
		return TOPIC_GROUP_PREFIX + uid + ":" + groupId;
	}

	public static final String TOPIC_GROUP_LOCK_PREFIX = "lock:topic:group:";
	public static String genTopicGroupLockKey(Long uid,Long groupId){
		return TOPIC_GROUP_LOCK_PREFIX + uid + ":" + groupId;
	}

	public static final String TOPIC_GROUP_LIST_PREFIX = "topic:group:list:";
	/**
	 * The list data prefix ends with a colon but the list lock prefix does not, so uid 4 gives
	 * topic:group:list:4 and lock:topic:group:list4.
	 */
	public static String genTopicGroupListKey(Long uid){
		return TOPIC_GROUP_LIST_PREFIX + uid;
	}

	public static final String TOPIC_GROUP_LIST_LOCK_PREFIX = "lock:topic:group:list";
	public static String genTopicGroupListLockKey(Long uid){
		return TOPIC_GROUP_LIST_LOCK_PREFIX + uid;
	}


	//单条消息
	public static final String TOPIC_MSG_SINGLE_PREFIX = "topic:msg:single:";
	/**
	 * Single message by id: 20 gives topic:msg:single:20, with its lock built by
	 * genTopicMsgSingleLockKey further down.
	 */
	public static String genTopicMsgSingleKey(Long msgId){
		return TOPIC_MSG_SINGLE_PREFIX + msgId;
	}
	//评论,key为msgId
	public static final String TOPIC_MSG_COMMENT_LIST_PREFIX = "topic:msg:commentList:";
	/**
	 * Comments are keyed by the message id they belong to: 20 gives topic:msg:commentList:20.
	 */
	public static String genTopicMsgCommentListKey(Long msgId ){
		return TOPIC_MSG_COMMENT_LIST_PREFIX + msgId;
	}	

	public static final String TOPIC_MSG_COMMENT_LIST_LOCK_PREFIX = "lock:topic:msg:commentList:";
	public static String genTopicMsgCommentListLockKey(Long msgId){
		return TOPIC_MSG_COMMENT_LIST_LOCK_PREFIX + msgId;
	}	

	//1对1聊天
	public static final String PRIVATE_CHAT_TOPIC_PREFIX = "topic:privateChat:";
	/**
	 * Argument order is kept, not sorted, so users 1 and 2 give topic:privateChat:1:2 while 2 and
	 * 1 give topic:privateChat:2:1.
	 */
	public static String genPrivateChatKey(Long uid1,Long uid2){
		return PRIVATE_CHAT_TOPIC_PREFIX + uid1 + ":" + uid2;
	}

	//置顶
	public static final String TOPIC_TOP_MSG_LIST_PAGE_PREFIX = "topic:top:msg:list:page:";
	/**
	 * Page is a primitive int: topic 10, page 0 gives topic:top:msg:list:page:10:0, one entry per
	 * page.
	 */
	public static String genTopicTopMsgListPageKey(Long topicId,int page){
		return TOPIC_TOP_MSG_LIST_PAGE_PREFIX + topicId + ":" + page;
	}

	public static final String TOPIC_TOP_MSG_LIST_PAGE_LOCK_PREFIX = "lock:topic:top:msg:list:page:";
	public static String genTopicTopMsgListPageLockKey(Long topicId,int page){
		return TOPIC_TOP_MSG_LIST_PAGE_LOCK_PREFIX + topicId + ":" + page;
	}

	//回复列表
	public static final String TOPIC_MSG_REPLY_LIST_PREFIX = "topic:msg:reply:list:";
	/**
	 * Reply list per message: 20 gives topic:msg:reply:list:20.
	 */
	public static String genTopicMsgReplyListKey(Long msgId){
		return TOPIC_MSG_REPLY_LIST_PREFIX + msgId;
	}

	public static final String TOPIC_MSG_REPLY_LIST_LOCK_PREFIX = "lock:topic:msg:reply:list:";
	public static String genTopicMsgReplyListLockKey(Long msgId){
		return TOPIC_MSG_REPLY_LIST_LOCK_PREFIX + msgId;
	}

	public static final String TOPIC_MSG_SINGLE_LOCK_PREFIX = "lock:topic:msg:single:";
	public static String genTopicMsgSingleLockKey(Long msgId){
		return TOPIC_MSG_SINGLE_LOCK_PREFIX + msgId;
	}


	// 垃圾信息用户id列表
	public static final String TOPIC_RUBBISH_UID_LIST_PREFIX = "topic:rubbish:uidList:";
	/**
	 * Per-topic list of uids: topic 10 gives topic:rubbish:uidList:10.
	 */
	public static String genTopicRubbishUidListKey(Long topicId){
		return TOPIC_RUBBISH_UID_LIST_PREFIX + topicId;
	}


	//个人用户可见topicId
	public static final String USER_PART_TOPIC_IDS_PREFIX = "user:part:topics:";
	/**
	 * Sits in a user: namespace rather than topic:, so uid 4 gives user:part:topics:4.
	 */
	public static String genUserPartTopicIdsKey(Long uid){
		return  USER_PART_TOPIC_IDS_PREFIX + uid;
	}

	//canvas start//
	//
	//消息列表
	public static final String TOPIC_CANVANS_MSG_LIST_PREFIX = "topic:canvas:msg:list:";
	/**
	 * Canvas message list per topic: 10 gives topic:canvas:msg:list:10.
	 */
	public static String genTopicCanvasMsgListKey(Long topicId){
		return TOPIC_CANVANS_MSG_LIST_PREFIX + topicId;
	}

	public static final String TOPIC_CANVANS_MSG_LIST_LOCK_PREFIX = "lock:topic:canvas:msg:list:";
	public static String genTopicCanvasMsgListLockKey(Long topicId){
		return TOPIC_CANVANS_MSG_LIST_LOCK_PREFIX + topicId;
	}

	//前端生成图片锁
	public static final String TOPIC_CANVAS_GENERATE_PICTURE_LOCK_PREFIX = "lock:topic:canvas:generate:picture:";
	/**
	 * A lock-only key with no data partner in this group: topic 10 gives
	 * lock:topic:canvas:generate:picture:10.
	 */
	public static String genTopicCanvasGeneratePictureLockKey(Long topicId){
		return TOPIC_CANVAS_GENERATE_PICTURE_LOCK_PREFIX + topicId;
	}

	public static final String TOPIC_CANVAS_PREFIX = "topic:canvas:";
	/**
	 * topic:canvas: is the leading text of the canvas message list prefix too, but topic 10 gives
	 * topic:canvas:10, which that list key does not equal.
	 */
	public static String genTopicCanvasKey(Long topicId){
		return TOPIC_CANVAS_PREFIX + topicId;
	}

	public static final String TOPIC_CANVAS_LOCK_PREFIX = "lock:topic:canvas:";
	public static String genTopicCanvasLockKey(Long topicId){
		return TOPIC_CANVAS_LOCK_PREFIX + topicId;
	}
	//canvas end//

	//公司打开消息提醒相关缓存key开始//
	//
	public static final String ORG_IM_MANAGE_PREFIX = "org:im:manage:";
	/**
	 * org 5 gives org:im:manage:5, and the list builder below gives org:im:manage:list:5.
	 */
	public static String genOrgImManageKey(Long orgId){
		return ORG_IM_MANAGE_PREFIX + orgId;
	}

	public static final String ORG_IM_MANAGE_LOCK_PREFIX = "lock:org:im:manage:";
	public static String genOrgImManageLockKey(Long orgId){
		return ORG_IM_MANAGE_LOCK_PREFIX + orgId;
	}

	public static final String ORG_IM_MANAGE_LIST_PREFIX = "org:im:manage:list:";
	public static String genOrgImManageListKey(Long orgId){
		return ORG_IM_MANAGE_LIST_PREFIX + orgId;
	}

	public static final String ORG_IM_MANAGE_LIST_LOCK_PREFIX = "lock:org:im:manage:list:";
	public static String genOrgImManageListLockKey(Long orgId){
		return ORG_IM_MANAGE_LIST_LOCK_PREFIX + orgId;
	}
	//公司打开消息提醒相关缓存key结束//

	//待确认列表开始//
	public static final String TOPIC_UNCONFIRM_LIST_PREFIX = "topic:unconfirm:list:";
	/**
	 * Unconfirmed list per topic: 10 gives topic:unconfirm:list:10.
	 */
	public static String genTopicUnconfirmListKey(Long topicId){
		return TOPIC_UNCONFIRM_LIST_PREFIX + topicId;
	}
	public static final String TOPIC_UNCONFIRM_LIST_LOCK_PREFIX = "lock:topic:unconfirm:list:";
	public static String genTopicUnconfirmListLockKey(Long topicId){
		return TOPIC_UNCONFIRM_LIST_LOCK_PREFIX + topicId;
	}
	//待确认列表结束//

	//组织强制设置开始//
	public static final String ORG_ENFORCE_SETTING_PREFIX = "org:enforce:setting:";
	/**
	 * The parameter is named uid but sits under the org:enforce:setting: prefix: 4 gives
	 * org:enforce:setting:4.
	 */
	public static String genOrgEnforceSettingKey(Long uid){
		return ORG_ENFORCE_SETTING_PREFIX + uid;
	}
	public static final String ORG_ENFORCE_SETTING_LOCK_PREFIX = "lock:org:enforce:setting:";
	public static String genOrgEnforceSettingLockKey(Long uid){
		return ORG_ENFORCE_SETTING_LOCK_PREFIX + uid;
	}
	//组织强制设置结束//

	public static final String CREATE_PRIVATE_CHAT_LOCK_PREFIX = "lock:createPrivateChat:";
	/**
	 * Direction is kept: from 1 to 2 gives lock:createPrivateChat:1:2, and 2 to 1 gives a
	 * different lock.
	 */
	public static String genCreatePrivateChatLockKey(Long from, Long to){
		return CREATE_PRIVATE_CHAT_LOCK_PREFIX + from + ":" + to;
	}

	public static final String TOPIC_INDEX_PREFIX = "topic:index:";
	/**
	 * Id 10 gives topic:index:10.
	 */
	public static String genTopicIndexKey(Long id){
		return TOPIC_INDEX_PREFIX + id;
	}

	// 上次访问会话的缓存
	public static final String ONE_SESSION_PREFIX = "onesession:";
	/**
	 * Takes a String, appended as is: "s" gives onesession:s.
	 */
	public static String genGSessionKey(String templateId) {
		return ONE_SESSION_PREFIX + templateId;
	}
	// 上次访问会话的时间戳缓存
	public static final String ONE_SESSION_TIMESTAMP_PREFIX = "time:onesession:";
	/**
	 * Timestamp keys put time: before the session prefix, so "s" gives time:onesession:s alongside
	 * the data key onesession:s.
	 */
	public static String genGSessionTimestampKey(String templateId) {
		return ONE_SESSION_TIMESTAMP_PREFIX + templateId;
	}
	public static final String ONE_SESSION_LOCK_PREFIX = "lock:onesession:";
	public static String genGSessionLockKey(String templateId) {
		return ONE_SESSION_LOCK_PREFIX + templateId;
	}

	public static final String GCD_FILE_PREFIX = "gcd:file:";
	/**
	 * Owner first, then file id: owner 1 and file 2 give gcd:file:1:2.
	 */
	public static String genGCDFileKey(Long ownerId, Long id) {
		return GCD_FILE_PREFIX + ownerId + ":" + id;
	}

	public static final String GCD_FILE_ROOT_PREFIX = "gcd:file:root:";
	/**
	 * Root per owner: owner 1 gives gcd:file:root:1.
	 */
	public static String genGCDFileRootKey(Long ownerId) {
		return GCD_FILE_ROOT_PREFIX + ownerId;
	}

	public static final String GCD_FILE_SUBFILES_PREFIX = "gcd:file:subfiles:";
	/**
	 * Owner and parent id: owner 1 and parent 2 give gcd:file:subfiles:1:2.
	 */
	public static String genGCDFileSubFilesKey(Long ownerId, Long pid) {
		return GCD_FILE_SUBFILES_PREFIX + ownerId + ":" + pid;
	}

	public static final String GCD_FILE_GetSubFilesInNormal_PREFIX = "gcd:file:getSubFilesInNormal:";
	/**
	 * Same owner and parent layout under its own stem: owner 1 and parent 2 give
	 * gcd:file:getSubFilesInNormal:1:2.
	 */
	public static String genGCDFileGetSubFilesInNormalKey(Long ownerId, Long pid) {
		return GCD_FILE_GetSubFilesInNormal_PREFIX + ownerId + ":" + pid;
	}

	public static final String GCD_FILE_GetRecycleFiles_PREFIX = "gcd:file:getRecycleFiles:";
	/**
	 * Keyed by owner alone: owner 1 gives gcd:file:getRecycleFiles:1.
	 */
	public static String genGCDFileGetRecycleFilesKey(Long ownerId) {
		return GCD_FILE_GetRecycleFiles_PREFIX + ownerId;
	}

	public static final String GCD_FILE_GetLastUpdatedFiles_PREFIX = "gcd:file:getLastUpdatedFiles:";
	public static String genGCDFileGetLastUpdatedFilesKey(Long ownerId, Long pid) {
		return GCD_FILE_GetLastUpdatedFiles_PREFIX + ownerId + ":" + pid;
	}

	public static final String GCD_FILE_CUSTOMIZE_PREFIX = "gcd:fileCustomize:";
	/**
	 * User first, then file id: user 1 and file 2 give gcd:fileCustomize:1:2.
	 */
	public static String genGCDFileCustomizeKey(Long userId, Long fid) {
		return GCD_FILE_CUSTOMIZE_PREFIX + userId + ":" + fid;
	}

	public static final String GCD_FILE_OWNERMAPPING_PREFIX = "gcd:fileOwnerMapping:";
	/**
	 * Keyed by file id alone, with no owner part: file 2 gives gcd:fileOwnerMapping:2.
	 */
	public static String genGCDFileOwnerMappingKey(Long fid) {
		return GCD_FILE_OWNERMAPPING_PREFIX + fid;
	}

	public static final String GCD_FILE_SHARE_RECEIVE_PREFIX = "gcd:fileShareReceive:";
	/**
	 * Receive lists are keyed by the co-owner and send lists by the owner, so one share is
	 * recorded under two different ids.
	 */
	public static String genGCDFileShareReceiveKey(Long coownerId) {
		return GCD_FILE_SHARE_RECEIVE_PREFIX + coownerId;
	}

	public static final String GCD_FILE_SHARE_SEND_PREFIX = "gcd:fileShareSend:";
	public static String genGCDFileShareSendKey(Long ownerId) {
		return GCD_FILE_SHARE_SEND_PREFIX + ownerId;
	}

	public static final String GCD_OPERATE_LOG_PREFIX = "gcd:operateLog:";
	public static String genGCDOperateLogKey(Long ownerId) {
		return GCD_OPERATE_LOG_PREFIX + ownerId;
	}

	public static final String GCD_URL_SHARE_PREFIX = "gcd:urlShare:";
	public static String genGCDUrlShareKey(Long ownerId) {
		return GCD_URL_SHARE_PREFIX + ownerId;
	}

	public static final String GCD_USER_INFO_PREFIX = "gcd:userInfo:";
	public static String genGCDUserInfoKey(Long uid){
		return GCD_USER_INFO_PREFIX + uid;
	}

	/**
	 * Private lock prefixes; gcd:lock: is also the leading text of gcd:lock:fileCustomize:, but
	 * file id 2 gives gcd:lock:2.
	 */
	private static final String GCD_LOCK_PREFIX = "gcd:lock:";
	public static String genGCDLockKey(Long fid) {
		return GCD_LOCK_PREFIX + fid;
	}

	private static final String GCD_LOCK_FileCustomize_PREFIX = "gcd:lock:fileCustomize:";
	/**
	 * User then file: user 1 and file 2 give gcd:lock:fileCustomize:1:2.
	 */
	public static String genGCDLockFileCustomizeKey(Long uid, Long fid) {
		return GCD_LOCK_FileCustomize_PREFIX + uid + ":" + fid;
	}

	/**
	 * Of these auth prefixes, only the method-invoke lock prefix has a builder here,
	 * getMethodinvokeKeyLockKeyPrefix; the others are only exposed as public constants.
	 */
	public static final String AUTH_API_KEY_PREFIX = "auth2:apikeyprefix:";
	public static final String AUTH_TOKENPREFIX = "auth2:tokenprefix:";

	public static final String AUTH_USERAPP_USERUID_AS_KEY_PREFIX = "auth2:userapp:useruid:";
	public static final String AUTH_USERAPP_USERUID_APPUID_AS_KEY_PREFIX = "auth2:userapp:useruid:appuid:";
	public static final String AUTH_APP_UID_AS_KEY_PREFIX = "auth2:app:uid:";
	public static final String AUTH_APP_UID_AS_LOCK_KEY_PREFIX = "lock:auth2:app:uid:";
	public static final String AUTH_APP_APPID_AS_KEY_PREFIX = "auth2:app:appid:";
	public static final String AUTH_USER_USERID_AS_KEY_PREFIX = "auth2:user:userid:";
	public static final String AUTH_USER_UID_AS_KEY_PREFIX = "auth2:user:uid:";
	public static final String AUTH_OPENAPI_UID_AS_KEY_PREFIX = "auth2:openapi:uid:";
	public static final String AUTH_OPENAPI_UID_AS_LOCK_KEY_PREFIX = "lock:auth2:openapi:uid:";
	public static final String AUTH_OPENAPI_METHODNAME_AS_KEY_PREFIX = "auth2:openapi:methodname:";
	public static final String AUTH_METHODINVOKEKEY_KEY_AS_KEY_PREFIX = "auth2:methodinvokekey:key:";
	/**
	 * This lock prefix keeps the auth2 namespace first with lock in the middle, unlike the
	 * lock:auth2: form of its neighbours.
	 */
	public static final String AUTH_METHODINVOKEKEY_KEY_LOCK_KEY_PREFIX = "auth2:methodinvokekey:lock:key:";
	public static final String AUTH_APPOPENAPI_UID_AS_KEY_PREFIX = "auth2:appopenapi:uid:";
	public static final String AUTH_APPOPENAPI_UID_AS_LOCK_KEY_PREFIX = "lock:auth2:appopenapi:uid:";
	public static final String AUTH_APPOPENAPI_APPID_METHODNAME_AS_KEY_PREFIX = "auth2:appopenapi:appid:methodname:";
	public static final String AUTH_APPOPENAPI_APPUID_OPENPAIUID_AS_KEY_PREFIX = "auth2:appopenapi:appuid:openuid:";
	
	public static final String AUTH_APPOPENAPI_APPUID_AS_KEY_PREFIX = "auth2:appopenapi:appuid:";
	/**
	 * Primitive long: app uid 6 gives auth2:appopenapi:appuid:6.
	 */
	public static String genAuthAppopenapiAppuidAsKey(long appUid) {
		return AUTH_APPOPENAPI_APPUID_AS_KEY_PREFIX + appUid;
	}

	/**
	 * The prefix ends with key and no colon, and the builder separates uid and ip with #: openapi
	 * uid 6 and ip "a" give auth2:openapi_ip:openapiUid_ip:key6#a.
	 */
	public static final String AUTH_OPENAPIIP_OPENAPIUID_IP_AS_KEY_PREFIX = "auth2:openapi_ip:openapiUid_ip:key";
	public static String getAuthOpenapiIpOpenapiUidIpAsKey(long openapiUid, String ip) {
		return AUTH_OPENAPIIP_OPENAPIUID_IP_AS_KEY_PREFIX + openapiUid + "#" + ip;
	}

	public static final String AUTH_GSE_OBJ_KEY_PRIFIX = "auth2:gseobj:";
	/**
	 * The uuid string is appended as is: "u" gives auth2:gseobj:u.
	 */
	public static String genAuthGseObjKey(String uuid) {
		return AUTH_GSE_OBJ_KEY_PRIFIX + uuid;
	}

	public static final String AUTH_USER_RETRY_LOGIN_TIMES_KEY_PRIFIX = "auth2:user:retry:login:times:";
	/**
	 * Retry counter per username: "alice" gives auth2:user:retry:login:times:alice.
	 */
	public static String genAuthUserRetryLoginTimesKey(String username) {
		return AUTH_USER_RETRY_LOGIN_TIMES_KEY_PRIFIX + username;
	}

	public static final String PROVIDER_ACTIVE_CODE_AS_KEY_PRIFIX = "provider:activeCode:";
	/**
	 * The activation code is appended as is: "c" gives provider:activeCode:c.
	 */
	public static String genProviderActiveCodeAsKey(String activeCode) {
		return PROVIDER_ACTIVE_CODE_AS_KEY_PRIFIX + activeCode;
	}

	public static final String PROVIDER_GSE_OBJ_KEY_PRIFIX = "provider:gseobj:";
	public static String genProviderGseObjKey(String uuid) {
		return PROVIDER_GSE_OBJ_KEY_PRIFIX + uuid;
	}

	public static final String PROVIDER_USER_RETRY_LOGIN_TIMES_KEY_PRIFIX = "provider:user:retry:login:times:";
	/**
	 * Provider retry counter keyed by account number: "n" gives provider:user:retry:login:times:n.
	 */
	public static String genProviderUserRetryLoginTimesKey(String accountNo) {
		return PROVIDER_USER_RETRY_LOGIN_TIMES_KEY_PRIFIX + accountNo;
	}

	public static final String GSESSION_APPCENER_PROVIDER_ASPID_KEY = "gse:appcenterProvider:aspId";
	public static final String GSESSION_AUTH_USER_APPLOGIN_INFO_KEY_PREFIX = "gse:auth2:loginapps:key:";

	/**
	 * Primitive long: user uid 6 gives gse:auth2:loginapps:key:6.
	 */
	public static String genAuthApploginInfoGKey(long userUid) {
		return GSESSION_AUTH_USER_APPLOGIN_INFO_KEY_PREFIX + userUid;
	}

	/**
	 * Returns the whole lock key, not just a prefix: the prefix followed by method_invoke_key as
	 * given, so "m" gives auth2:methodinvokekey:lock:key:m.
	 */
	public static String getMethodinvokeKeyLockKeyPrefix(String method_invoke_key) {
		return AUTH_METHODINVOKEKEY_KEY_LOCK_KEY_PREFIX + method_invoke_key;
	}

	/**
	 * Site-letter builders use the SL_ constants declared after them; templateId 5 gives
	 * lock:inbox:5, and genSiteLetterInboxKey gives inbox:5.
	 */
	public static String genSiteLetterInboxLockKey(long templateId) {
		return SL_INBOX_LOCK_PREFIX + templateId;
	}

	public static String genSiteLetterInboxKey(long templateId) {
		return SL_INBOX_PREFIX + templateId;
	}

	public static String genSiteLetterOutboxLockKey(long templateId) {
		return SL_OUTBOX_LOCK_PREFIX + templateId;
	}

	public static String genSiteLetterOutboxKey(long templateId) {
		return SL_OUTBOX_PREFIX + templateId;
	}

	public static String genSiteLetterDraftboxLockKey(long templateId) {
		return SL_DRAFTBOX_LOCK_PREFIX + templateId;
	}

	public static String genSiteLetterDraftboxKey(long templateId) {
		return SL_DRAFTBOX_PREFIX + templateId;
	}

	public static String genSiteLetterStrangeboxLockKey(long templateId) {
		return SL_STRANGEBOX_LOCK_PREFIX + templateId;
	}

	public static String genSiteLetterStrangeboxKey(long templateId) {
		return SL_STRANGEBOX_PREFIX + templateId;
	}

	/**
	 * Long.toString of a primitive produces the same text as concatenating the long directly: 5
	 * gives lock:letter:5.
	 */
	public static String genSiteLetterLockKey(long templateId) {
		return SL_LETTER_LOCK_PREFIX + Long.toString(templateId);
	}

	public static String genSiteLetterKey(long templateId) {
		return SL_LETTER_PREFIX + Long.toString(templateId);
	}

	/**
	 * The reply-list prefixes have no trailing colon, so 5 gives lock:letter:reply5 and
	 * letter:reply5, distinct from letter:5.
	 */
	public static String genSiteLetterReplyListLockKey(long templateId) {
		return SL_LETTER_REPLY_LIST_LOCK_PREFIX + Long.toString(templateId);
	}

	public static String genSiteLetterReplyListKey(long templateId) {
		return SL_LETTER_REPLY_LIST_PREFIX + Long.toString(templateId);
	}

	public static String genSiteLetterRecvListLockKey(long templateId) {
		return SL_LETTER_RECV_LIST_LOCK_PREFIX + Long.toString(templateId);
	}

	public static String genSiteLetterRecvListKey(long templateId) {
		return SL_LETTER_RECV_LIST_PREFIX + Long.toString(templateId);
	}

	/**
	 * Box and letter prefixes used by the site-letter builders above; each box has a lock prefix
	 * formed by putting lock: in front.
	 */
	public static final String SL_INBOX_LOCK_PREFIX = "lock:inbox:";
	public static final String SL_INBOX_PREFIX = "inbox:";
	public static final String SL_OUTBOX_LOCK_PREFIX = "lock:outbox:";
	public static final String SL_OUTBOX_PREFIX = "outbox:";
	public static final String SL_DRAFTBOX_LOCK_PREFIX = "lock:draftbox:";
	public static final String SL_DRAFTBOX_PREFIX = "draftbox:";
	public static final String SL_STRANGEBOX_LOCK_PREFIX = "lock:strangebox:";
	public static final String SL_STRANGEBOX_PREFIX = "strangebox:";
	public static final String SL_LETTER_LOCK_PREFIX = "lock:letter:";
	public static final String SL_LETTER_PREFIX = "letter:";
	public static final String SL_LETTER_REPLY_LIST_LOCK_PREFIX = "lock:letter:reply";
	public static final String SL_LETTER_REPLY_LIST_PREFIX = "letter:reply";
	public static final String SL_LETTER_RECV_LIST_LOCK_PREFIX = "lock:letter:recv";
	public static final String SL_LETTER_RECV_LIST_PREFIX = "letter:recv";


	/*        OA           */
	/*oa数据*/
	public static String getOaDataKey(String id) {
		// OA data keyed by a string id: "x" gives oa:data:x, and the lock below gives
		// oa:data:lock:x.
		return "oa:data:" + id;
	}
	public static String getOaDataLockKey(String id) {
		return "oa:data:lock:" + id;
	}

	/*oa未读*/
	public static String getOaDataUntreatedKey(Long uid) {
		// Per-uid untreated OA data: uid 4 gives oa:data:untreated:4.
		return "oa:data:untreated:" + uid;
	}



	/*oa task*/
	public static String getTaskKey(Long id) {
		// Task keyed by a Long id: 3 gives oa:task:3.
		return "oa:task:" + id;
	}
	public static String getTaskLockKey(Long id) {
		return "oa:task:lock:" + id;
	}

	/*oa CC*/
	public static String getTaskCcKey(String id) {
		// String-id overload; the Long pair overload below is chosen when two Long arguments are
		// passed.
		return "oa:taskCc:" + id;
	}
	public static String getTaskCcLockKey(String id) {
		return "oa:taskCc:lock:" + id;
	}

	public static String getTaskCcKey(Long taskId, Long uid) {
		// Calls toString on both ids, so a null taskId or uid throws NullPointerException. Task 3
		// and uid 8 give oa:taskCc_3_8: with a trailing colon, and the lock below gives
		// oa:taskCc_3_8:lock:.
		return String.format("oa:taskCc_%s_%s:", taskId.toString(), uid.toString());
	}
	public static String getTaskCcLockKey(Long taskId, Long uid) {
		return String.format("oa:taskCc_%s_%s:lock:", taskId.toString(), uid.toString());
	}

	/**
	 * %d prints the Long: oaId 3 gives oa:taskCcList:3, and a null prints as null.
	 */
	public static String getTaskCcListKey(Long oaId) {
		return String.format("oa:taskCcList:%d", oaId);
	}

	/*oa TaskLog*/
	public static String getTaskLogKey(String id) {
		// Task log entry by string id: "x" gives oa:taskLog:x.
		return "oa:taskLog:" + id;
	}
	public static String getTaskLogLockKey(String id) {
		return "oa:taskLog:lock:" + id;
	}

	public static String getTaskLogListKey(Long oaId) {
		return String.format("oa:taskLogList:%d", oaId);
	}

	/*oa TASK COMMENT*/
	public static String getTaskCommentKey(String id) {
		// Task comment by string id: "x" gives oa:taskComment:x.
		return "oa:taskComment:" + id;
	}
	public static String getTaskCommentLockKey(String id) {
		return "oa:taskComment:lock:" + id;
	}

	public static String getTaskCommentListKey(Long oaId) {
		return String.format("oa:taskCommentList:%d", oaId);
	}

	/*oa ASSIGN*/
	public static String getTaskAssignKey(String id) {
		return "oa:taskAssign:" + id;
	}
	public static String getTaskAssignLockKey(String id) {
		return "oa:taskAssign:lock:" + id;
	}

	/**
	 * Same toString and trailing-colon layout as the task CC pair: task 3 and uid 8 give
	 * oa:taskAssign_3_8:.
	 */
	public static String getTaskAssignKey(Long taskId, Long uid) {
		return String.format("oa:taskAssign_%s_%s:", taskId.toString(), uid.toString());
	}
	public static String getTaskAssignLockKey(Long taskId, Long uid) {
		return String.format("oa:taskAssign_%s_%s:lock:", taskId.toString(), uid.toString());
	}

	/**
	 * Uses %s with taskId.toString(), so a null taskId throws, unlike the %d list builders.
	 */
	public static String getTaskAssignListKey(Long taskId) {
		return String.format("oa:taskAssignList:%s", taskId.toString());
	}
	
	/*oa activity*/
	public static String getActivityKey(Long id) {
		// Activity by Long id: 3 gives oa:activity:3.
		return "oa:activity:" + id;
	}
	public static String getActivityLockKey(Long id) {
		return "oa:activity:lock:" + id;
	}
	
	/*ATTTACHENT*/
	public static String getTaskAttachmentKey(String id) {
		// Attachment by string id: "x" gives oa:taskAttachment:x.
		return "oa:taskAttachment:" + id;
	}
	public static String getTaskAttachmentLockKey(String id) {
		return "oa:taskAttachment:lock:" + id;
	}

	public static String getTaskAttachmentListKey(Long oaId) {
		return String.format("oa:taskAttachmentList:%d", oaId);
	}
	/**
	 * Zip key per OA id: 3 gives oa:taskAttachmentZip:3.
	 */
	public static String getTaskAttachmentZipKey(Long oaId) {
		return String.format("oa:taskAttachmentZip:%d", oaId);
	}

	/*ACTIVITY_ATTTACHENT*/
	public static String getActivityAttachmentKey(String id) {
		return "oa:activityAttachment:" + id;
	}
	public static String getActivityAttachmentLockKey(String id) {
		return "oa:activityAttachment:lock:" + id;
	}

	public static String getActivityAttachmentListKey(Long oaId) {
		return String.format("oa:activityAttachmentList:%d", oaId);
	}
	public static String getActivityAttachmentZipKey(Long oaId) {
		return String.format("oa:activityAttachmentZip:%d", oaId);
	}
	
	/*VOTE_ATTTACHENT*/
	public static String getVoteAttachmentKey(String id) {
		return "oa:voteAttachment:" + id;
	}
	public static String getVoteAttachmentLockKey(String id) {
		return "oa:voteAttachment:lock:" + id;
	}

	public static String getVoteAttachmentListKey(Long oaId) {
		return String.format("oa:voteAttachmentList:%d", oaId);
	}
	public static String getVoteAttachmentZipKey(Long oaId) {
		return String.format("oa:voteAttachmentZip:%d", oaId);
	}
	
	/*APPROVAL_ATTTACHENT*/
	public static String getApprovalAttachmentKey(String id) {
		return "oa:approvalAttachment:" + id;
	}
	public static String getApprovalAttachmentLockKey(String id) {
		return "oa:approvalAttachment:lock:" + id;
	}

	public static String getApprovalAttachmentListKey(Long oaId) {
		return String.format("oa:approvalAttachmentList:%d", oaId);
	}
	public static String getApprovalAttachmentZipKey(Long oaId) {
		return String.format("oa:approvalAttachmentZip:%d", oaId);
	}

	/*TASK_COMMENT_ATTTACHENT*/
	public static String getTaskCommentAttachmentKey(String id) {
		return "oa:taskCommentAttachment:" + id;
	}
	public static String getTaskCommentAttachmentLockKey(String id) {
		return "oa:taskCommentAttachment:lock:" + id;
	}

	public static String getTaskCommentAttachmentListKey(Long oaId) {
		return String.format("oa:taskCommentAttachmentList:%d", oaId);
	}
	/**
	 * Adds a comment id after the OA id: oaId 3 and comment "c" give
	 * oa:taskCommentAttachmentList:3:c.
	 */
	public static String getTaskCommentAttachmentListKey(Long oaId, String commentId) {
		return String.format("oa:taskCommentAttachmentList:%d:%s", oaId, commentId);
	}
	public static String getTaskCommentAttachmentZipKey(Long oaId, String commentId) {
		return String.format("oa:taskCommentAttachmentZip:%d:%s", oaId, commentId);
	}
	
	/*ACTIVITY_COMMENT_ATTTACHENT*/
	public static String getActivityCommentAttachmentKey(String id) {
		return "oa:activityCommentAttachment:" + id;
	}
	public static String getActivityCommentAttachmentLockKey(String id) {
		return "oa:activityCommentAttachment:lock:" + id;
	}

	/**
	 * Builds by concatenation, so a null oaId gives oa:activityCommentAttachmentList:null.
	 */
	public static String getActivityCommentAttachmentListKey(Long oaId) {
		return "oa:activityCommentAttachmentList:" + oaId;
	}
	public static String getActivityCommentAttachmentListKey(Long oaId, String commentId) {
		// The two-argument forms use the abbreviated acyCommentAtt stems and end with a colon:
		// oaId 3 and comment "c" give oa:acyCommentAttList:3:c:.
		return String.format("oa:acyCommentAttList:%d:%s:", oaId, commentId);
	}
	public static String getActivityCommentAttachmentZipKey(Long oaId, String commentId) {
		return String.format("oa:acyCommentAttZip:%d:%s:", oaId, commentId);
	}
	
	/*VOTE_COMMENT_ATTTACHENT*/
	public static String getVoteCommentAttachmentKey(String id) {
		return "oa:voteCommentAttachment:" + id;
	}
	public static String getVoteCommentAttachmentLockKey(String id) {
		return "oa:voteCommentAttachment:lock:" + id;
	}

	public static String getVoteCommentAttachmentListKey(Long oaId) {
		return String.format("oa:voteCommentAttachmentList:%d", oaId);
	}
	public static String getVoteCommentAttachmentListKey(Long oaId, String commentId) {
		return String.format("oa:voteCommentAttachmentList:%d:%s", oaId, commentId);
	}
	public static String getVoteCommentAttachmentZipKey(Long oaId, String commentId) {
		return String.format("oa:voteCommentAttachmentZip:%d:%s", oaId, commentId);
	}
	
	/*APPROVAL_COMMENT_ATTTACHENT*/
	public static String getApprovalCommentAttachmentKey(String id) {
		return "oa:approvalCommentAttachment:" + id;
	}
	public static String getApprovalCommentAttachmentLockKey(String id) {
		return "oa:approvalCommentAttachment:lock:" + id;
	}

	public static String getApprovalCommentAttachmentListKey(Long oaId) {
		return String.format("oa:approvalCommentAttachmentList:%d", oaId);
	}
	public static String getApprovalCommentAttachmentListKey(Long oaId, String commentId) {
		return String.format("oa:approvalCommentAttachmentList:%d:%s", oaId, commentId);
	}
	public static String getApprovalCommentAttachmentZipKey(Long oaId, String commentId) {
		return String.format("oa:approvalCommentAttachmentZip:%d:%s", oaId, commentId);
	}
	
	/* pating */
	public static String getActivityPatingKey(String id) {
		return "oa:activityPating:" + id;
	}
	public static String getActivityPatingLockKey(String id) {
		return "oa:activityPating:lock:" + id;
	}

	/**
	 * Same toString layout as the task CC pair: activity 3 and uid 8 give oa:activityPating_3_8:,
	 * and a null argument throws.
	 */
	public static String getActivityPatingKey(Long activityId, Long uid) {
		return String.format("oa:activityPating_%s_%s:", activityId.toString(), uid.toString());
	}
	public static String getActivityPatingLockKey(Long activityId, Long uid) {
		return String.format("oa:activityPating_%s_%s:lock:", activityId.toString(), uid.toString());
	}

	public static String getActivityPatingListKey(Long oaId) {
		return String.format("oa:activityPatingList:%d", oaId);
	}
	
	/* ACTIVITY LOG */
	public static String getActivityLogKey(String id) {
		return "oa:activityLog:" + id;
	}
	public static String getActivityLogLockKey(String id) {
		return "oa:activityLog:lock:" + id;
	}

	/**
	 * Activity log list per OA id: 3 gives oa:activityLogList:3.
	 */
	public static String getActivityLogListKey(Long oaId) {
		return String.format("oa:activityLogList:%d", oaId);
	}
	
	/* ACTIVITY Cc */
	public static String getActivityCcKey(String id) {
		return "oa:activityCc:" + id;
	}
	public static String getActivityCcLockKey(String id) {
		return "oa:activityCc:lock:" + id;
	}

	/**
	 * Activity 3 and uid 8 give oa:activityCc_3_8:, with the lock below at
	 * oa:activityCc_3_8:lock:.
	 */
	public static String getActivityCcKey(Long activityId, Long uid) {
		return String.format("oa:activityCc_%s_%s:", activityId.toString(), uid.toString());
	}
	public static String getActivityCcLockKey(Long activityId, Long uid) {
		return String.format("oa:activityCc_%s_%s:lock:", activityId.toString(), uid.toString());
	}

	public static String getActivityCcListKey(Long oaId) {
		return String.format("oa:activityCcList:%d", oaId);
	}

	/* ACTIVITY COMMENT */
	public static String getActivityCommentKey(String id) {
		return "oa:activityComment:" + id;
	}
	public static String getActivityCommentLockKey(String id) {
		return "oa:activityComment:lock:" + id;
	}

	public static String getActivityCommentListKey(Long oaId) {
		return String.format("oa:activityCommentList:%d", oaId);
	}
		
	/* VOTE */
	public static String getVoteKey(Long id) {
		// Vote by Long id: 3 gives oa:vote:3.
		return "oa:vote:" + id;
	}
	public static String getVoteLockKey(Long id) {
		return "oa:vote:lock:" + id;
	}
	
	/* VOTE LOG*/
	public static String getVoteLogKey(String id) {
		return "oa:voteLog:" + id;
	}
	public static String getVoteLogLockKey(String id) {
		return "oa:voteLog:lock:" + id;
	}
	/*投票记录所有的,浏览和投票记录*/
	public static String getVoteLogListKey(Long oaId) {
		// Uses the votesLogList stem; oaId 3 gives oa:votesLogList:3, which the two-argument
		// overload extends with :openType.
		return String.format("oa:votesLogList:%d", oaId);
	}
	/*投票记录所有的,浏览和投票记录*/
	public static String getVoteLogUnionSetKey(Long oaId) {
		// Separate union-set key per OA id: 3 gives oa:votesLogUnionSet:3.
		return String.format("oa:votesLogUnionSet:%d", oaId);
	}
	/*使用场景: 如投票的情况 某一个的 "投票jsonstring,浏览jsonstring"*/
	public static String getVoteLogListKey(Long oaId, String openType) {
		// oaId 3 with openType "v" gives oa:votesLogList:3:v, one list per open type under the
		// same OA id.
		return String.format("oa:votesLogList:%d:%s", oaId, openType);
	}	
	
	/* VOTE CC */
	public static String getVoteCcKey(String id) {
		return "oa:voteCc:" + id;
	}
	public static String getVoteCcLockKey(String id) {
		return "oa:voteCc:lock:" + id;
	}

	public static String getVoteCcKey(Long voteId, Long uid) {
		return String.format("oa:voteCc_%s_%s:", voteId.toString(), uid.toString());
	}
	public static String getVoteCcLockKey(Long voteId, Long uid) {
		return String.format("oa:voteCc_%s_%s:lock:", voteId.toString(), uid.toString());
	}

	public static String getVoteCcListKey(Long oaId) {
		return String.format("oa:voteCcList:%d", oaId);
	}

	/*VOTE COMMENT */
	public static String getVoteCommentKey(String id) {
		return "oa:voteComment:" + id;
	}
	public static String getVoteCommentLockKey(String id) {
		return "oa:voteComment:lock:" + id;
	}

	public static String getVoteCommentListKey(Long oaId) {
		return String.format("oa:voteCommentList:%d", oaId);
	}
	
	/* VOTE OPTION */
	public static String getVoteOptionKey(String id) {
		return "oa:voteOption:" + id;
	}
	public static String getVoteOptionLockKey(String id) {
		return "oa:voteOption:lock:" + id;
	}

	public static String getVoteOptionListKey(Long voteId) {
		return "oa:voteOptionList:" + voteId;
	}

	/* VOTE POLL */
	/*投票Key*/
	public static String getVotePollKey(String id) {
		return "oa:votePoll:" + id;
	}
	public static String getVotePollLockKey(String id) {
		return "oa:votePoll:lock:" + id;
	}
	
	/**
	 * Calls toString on both arguments: OA id 3 and uid 8 give oa:votePoll_3_8:.
	 */
	public static String getVotePollKey(Long oaId, Long uid) {
		return String.format("oa:votePoll_%s_%s:", oaId.toString(), uid.toString());
	}
	public static String getVotePollLockKey(Long oaId, Long uid) {
		return String.format("oa:votePoll_%s_%s:lock:", oaId.toString(), uid.toString());
	}

	/**
	 * %s with toString: OA id 3 gives oa:votePollList:3, and a null throws.
	 */
	public static String getVotePollListKey(Long oaId) {
		return String.format("oa:votePollList:%s", oaId.toString());
	}
	
	/* APPROVAL Cc */
	public static String getApprovalCcKey(String id) {
		return "oa:approvalCc:" + id;
	}
	public static String getApprovalCcLockKey(String id) {
		return "oa:approvalCc:lock:" + id;
	}

	/**
	 * Approval 3 and uid 8 give oa:approvalCc_3_8:, and a null argument throws from toString.
	 */
	public static String getApprovalCcKey(Long approvalId, Long uid) {
		return String.format("oa:approvalCc_%s_%s:", approvalId.toString(), uid.toString());
	}
	public static String getApprovalCcLockKey(Long approvalId, Long uid) {
		return String.format("oa:approvalCc_%s_%s:lock:", approvalId.toString(), uid.toString());
	}

	public static String getApprovalCcListKey(Long oaId) {
		return String.format("oa:approvalCcList:%d", oaId);
	}

	/*APPROVAL COMMENT */
	public static String getApprovalCommentKey(String id) {
		return "oa:approvalComment:" + id;
	}
	public static String getApprovalCommentLockKey(String id) {
		return "oa:approvalComment:lock:" + id;
	}

	public static String getApprovalCommentListKey(Long oaId) {
		return String.format("oa:approvalCommentList:%d", oaId);
	}
	
	/*APPROVAL LOG*/
	public static String getApprovalLogKey(String id) {
		return "oa:approvalLog:" + id;
	}
	public static String getApprovalLogLockKey(String id) {
		return "oa:approvalLog:lock:" + id;
	}
	
	public static String getApprovalLogListKey(Long oaId) {
		return String.format("oa:approvalLogList:%d", oaId);
	}
	
	/*APPROVAL*/
	public static String getApprovalKey(Long id) {
		// Approval by Long id: 3 gives oa:approval:3.
		return "oa:approval:" + id;
	}
	public static String getApprovalLockKey(Long id) {
		return "oa:approval:lock:" + id;
	}
	
	/*APPROVER*/
	public static String getApproverKey(String id) {
		return "oa:approver:" + id;
	}
	public static String getApproverLockKey(String id) {
		return "oa:approver:lock:" + id;
	}
	
	/**
	 * Approval 3 and uid 8 give oa:approver_3_8:, and the lock below gives oa:approver_3_8:lock:.
	 */
	public static String getApproverKey(Long approvalId, Long uid) {
		return String.format("oa:approver_%s_%s:", approvalId.toString(), uid.toString());
	}
	public static String getApproverLockKey(Long approvalId, Long uid) {
		return String.format("oa:approver_%s_%s:lock:", approvalId.toString(), uid.toString());
	}

	public static String getApproverListKey(Long oaId) {
		return String.format("oa:approverList:%s", oaId.toString());
	}
	
	/*OA TMP ATTACOMENT*/
	public static String getTmpOaAttachmentKey(String id) {
		return "oa:TmpOaAttachment:" + id;
	}
	public static String getTmpOaAttachmentLockKey(String id) {
		return "oa:TmpOaAttachment:lock:" + id;
	}
	
	/**
	 * uid via %d, then the temporary id via %s: uid 4 and "t" give oa:TmpOaAttachmentList:4:t.
	 */
	public static String getTmpOaAttachmentListKey(Long uid, String tmpId) {
		return String.format("oa:TmpOaAttachmentList:%d:%s", uid, tmpId);
	}
	
	/*OA ALERT CONFIT*/
	public static String getOaTaskAlertConfigKey(Long uid) {
		// Per-uid alert settings, one stem per OA type: uid 4 gives oa:OaTaskAlertConfig:4.
		return "oa:OaTaskAlertConfig:" + uid;
	}
	public static String getOaTaskAlertConfigLockKey(Long uid) {
		return "oa:OaTaskAlertConfig:lock:" + uid;
	}
	
	public static String getOaActivityAlertConfigKey(Long uid) {
		return "oa:OaActivityAlertConfig:" + uid;
	}
	public static String getOaActivityAlertConfigLockKey(Long uid) {
		return "oa:OaActivityAlertConfig:lock:" + uid;
	}
	
	public static String getOaVoteAlertConfigKey(Long uid) {
		return "oa:OaVoteAlertConfig:" + uid;
	}
	public static String getOaVoteAlertConfigLockKey(Long uid) {
		return "oa:OaVoteAlertConfig:lock:" + uid;
	}

	public static String getOaVoteSettingKey(Long uid) {
		return "oa:OaVoteSetting:" + uid;
	}
	public static String getOaVoteSettingLockKey(Long uid) {
		return "oa:OaVoteSetting:lock:" + uid;
	}	
	
	public static String getOaApprovalAlertConfigKey(Long uid) {
		return "oa:OaApprovalAlertConfig:" + uid;
	}
	public static String getOaApprovalAlertConfigLockKey(Long uid) {
		return "oa:OaApprovalAlertConfig:lock:" + uid;
	}
	
	/*OA TPYE*/
	public static String getOaTypeKey(String id) {
		return "oa:OaType:" + id;
	}
	public static String getOaTypeLockKey(String id) {
		return "oa:OaType:lock:" + id;
	}
	
	/*OA CAPACITY*/
	public static String getOaCapacityKey(String oaType, Long oaId) {
		// Type first, then id: "task" and 3 give oa:capacity:task:3, and the lock puts lock:
		// before the type, giving oa:capacity:lock:task:3.
		return String.format("oa:capacity:%s:%d", oaType, oaId);
	}
	public static String getOaCapacityLockKey(String oaType, Long oaId) {
		return String.format("oa:capacity:lock:%s:%d", oaType, oaId);
	}
	
	/*        OA        END   */
	
	/*        AddressBook     */
	//cardinfo key
	public static String genPersonCardKey(Long cardId) {
		// Address-book builders read the PERSON_ constants declared after them; card 5 gives
		// person:card:5.
		return PERSON_CARD_PREFIX + cardId;
	}
	
	public static String genPersonCardLockKey(Long cardId) {
		return PERSON_CARD_LOCK_PREFIX + cardId;
	}
	
	//boxinfo key
	public static String genPersonBoxKey(Long boxId) {
		return PERSON_BOX_PREFIX + boxId;
	}
	
	public static String genPersonBoxLockKey(Long boxId) {
		return PERSON_BOX_LOCK_PREFIX + boxId;
	}
	
	//box info key
	public static String genPersonUserAllBoxKey(Long userId) {
		// Box list per user: user 5 gives person:user:all:box:5.
		return PERSON_UERE_ALL_BOX_PREFIX + userId;
	}
	
	public static String genPersonUserAllBoxLockKey(Long userId) {
		return PERSON_UERE_ALL_BOX_LOCK_PREFIX + userId;
	}
	
	//default box id key
	public static String genPersonDefaultBoxKey(Long ownerId) {
		return PERSON_DEFAULT_BOX_PREFIX + ownerId;
	}
	
	/**
	 * Black box per owner: owner 5 gives person:black:box:5, with no lock builder here.
	 */
	public static String genPersonBlackBoxKey(Long ownerId) {
		return PERSON_BLACK_BOX_PREFIX + ownerId;
	}
	
	//user all card list
	public static String genPersonUserAllCardListKey(Long uid) {
		return PERSON_USER_ALL_CARD_LIST_PREFIX + uid;
	}
	
	public static String genPersonUserAllCardListLockKey(Long uid) {
		return PERSON_USER_ALL_CARD_LIST_LOCK_PREFIX + uid;
	}
	
	//card extra info key
	public static String genPersonCardExtraInfoKey(Long infoId) {
		return PERSON_CARD_EXTRA_PREFIX + infoId;
	}
	
	public static String genPersonCardExtraInfoLockKey(Long infoId) {
		return PERSON_CARD_EXTRA_LOCK_PREFIX + infoId;
	}

	public static String genPersonCardExtraInfoListKey(Long cardId) {
		return PERSON_CARD_EXTRA_LIST_PREFIX + cardId;
	}
	
	public static String genPersonCardExtraInfoListLockKey(Long cardId) {
		return PERSON_CARD_EXTRA_LIST_LOCK_PREFIX + cardId;
	}
	
	//tmp card key
	public static String genPersonUserTmpCardKey(Long uid, String tmpId) {
		// uid then temporary id: uid 4 and "t" give person:user:tmp:card:4:t.
		return PERSON_USER_TMP_CARD_PREFIX + uid + ":" + tmpId;
	}
	
	public static String genPersonUserTmpCardLockKey(Long uid, String tmpId) {
		return PERSON_USER_TMP_CARD_LOCK_PREFIX + uid + ":" + tmpId;
	}
	
	//according to userId to get cardId
	public static String genPersonCardWithUser(Long ownerId, Long userId) {
		// Owner then user: owner 1 and user 2 give person:card:with:user:1:2.
		return PERSON_CARD_WITH_USER_PREFIX + ownerId + ":" + userId;
	}
	//boxId to cardIds 
	public static String genPersonBoxCardRelListKey(Long boxId) {
		// Card relations per box: box 5 gives person:box:card:list:5.
		return PERSON_BOX_CARD_REL_LIST_PREFIX + boxId;
	}
	
	public static String genPersonBoxCardRelListLockKey(Long boxId) {
		return PERSON_BOX_CARD_REL_LIST_LOCK_PREFIX + boxId;
	}
	
	//user info key
	public static String genPersonUserInfoKey(Long userId) {
		return PERSON_USER_INFO_PREFIX + userId;
	}
	
	/**
	 * Built on the user-info prefix, so user 5 with extra info 6 gives person:userInfo:5:6, which
	 * extends genPersonUserInfoKey's person:userInfo:5 by one segment.
	 */
	public static String genPersonUserExtraInfoKey(Long userId, Long userExtraInfoId) {
		return PERSON_USER_INFO_PREFIX + userId + ":" + userExtraInfoId;
	}
	
	//user authorize key
	public static String genPersonUserAuthorizeKey(Long userId, Long userAuthorizeId) {
		// User then authorization id: 5 and 6 give person:userAuthorize:5:6.
		return PERSON_USER_AUTHORIZE_PREFIX + userId + ":" + userAuthorizeId;
	}
	   
	
	/**
	 * person:card: is also the leading text of the extra and with:user prefixes, but card 5 gives
	 * person:card:5, which is equal to none of their keys.
	 */
	public static final String PERSON_CARD_PREFIX = "person:card:";
	public static final String PERSON_CARD_LOCK_PREFIX = "lock:person:card:";
	public static final String PERSON_BOX_PREFIX = "person:box:";
	public static final String PERSON_BOX_LOCK_PREFIX = "lock:person:box:";
	public static final String PERSON_UERE_ALL_BOX_PREFIX = "person:user:all:box:";
	public static final String PERSON_UERE_ALL_BOX_LOCK_PREFIX = "lock:person:user:all:box:";
	public static final String PERSON_DEFAULT_BOX_PREFIX = "person:default:box:";
	public static final String PERSON_USER_ALL_CARD_LIST_PREFIX = "person:user:all:card:list:";
	public static final String PERSON_USER_ALL_CARD_LIST_LOCK_PREFIX = "lock:person:user:all:card:list:";
	public static final String PERSON_CARD_EXTRA_PREFIX = "person:card:extra:";
	public static final String PERSON_CARD_EXTRA_LOCK_PREFIX = "lock:person:card:extra:";
	public static final String PERSON_CARD_EXTRA_LIST_PREFIX = "person:card:extra:list:";
	public static final String PERSON_CARD_EXTRA_LIST_LOCK_PREFIX = "lock:person:card:extra:list:";
	public static final String PERSON_USER_TMP_CARD_PREFIX = "person:user:tmp:card:";
	public static final String PERSON_USER_TMP_CARD_LOCK_PREFIX = "lock:person:user:tmp:card:";
	public static final String PERSON_CARD_WITH_USER_PREFIX = "person:card:with:user:";
	public static final String PERSON_BOX_CARD_REL_LIST_PREFIX = "person:box:card:list:";
	public static final String PERSON_BOX_CARD_REL_LIST_LOCK_PREFIX = "lock:person:box:card:list:";
	public static final String PERSON_USER_INFO_PREFIX = "person:userInfo:";
	public static final String PERSON_USER_AUTHORIZE_PREFIX = "person:userAuthorize:";
	public static final String PERSON_USER_EXTRA_INFO_PREFIX = "person:userExtraInfo:";
	public static final String PERSON_BLACK_BOX_PREFIX = "person:black:box:";
	
	/*        AddressBook End   */
	
	/*        CloudBrowser    */
	
	public static String genCloudBrowserFamousSiteCatsLockKey() {
		// The cloud-browser category and site builders take no argument and return one shared
		// constant each.
		return CLOUDBROWSER_FAMOUS_SITE_CATS_LOCK_KEY;
	}
	
	public static String genCloudBrowserFamousSiteCatsKey() {
		return CLOUDBROWSER_FAMOUS_SITE_CATS_KEY;
	}
	
	public static String genCloudBrowserFamousSitesLockKey() {
		return CLOUDBROWSER_FAMOUS_SITES_LOCK_KEY;
	}
	
	public static String genCloudBrowserFamousSitesKey() {
		return CLOUDBROWSER_FAMOUS_SITES_KEY;
	}
	
	/**
	 * Per-uid setting list: uid 4 gives cloudBrowser:setting:list:4.
	 */
	public static String genCloudBrowserSettingListLockKey(Long uid) {
		return CLOUDBROWSER_SETTING_LIST_LOCK_KEY + uid;
	}
	
	public static String genCloudBrowserSettingListKey(Long uid) {
		return CLOUDBROWSER_SETTING_LIST_KEY + uid;
	}
	
	public static String genCloudBrowserBookmarkListLockKey(Long uid) {
		return CLOUDBROWSER_BOOKMARK_LIST_LOCK_KEY + uid;
	}
	
	/**
	 * Bookmark list per uid: 4 gives cloudBrowser:bookmark:list:4, separate from the
	 * bookmarkRelation list.
	 */
	public static String genCloudBrowserBookmarkListKey(Long uid) {
		return CLOUDBROWSER_BOOKMARK_LIST_KEY + uid;
	}
	
	public static String genCloudBrowserBookmarkRelationListLockKey(Long uid) {
		return CLOUDBROWSER_BOOKMARK_RELATION_LIST_LOCK_KEY + uid;
	}
	
	public static String genCloudBrowserBookmarkRelationListKey(Long uid) {
		return CLOUDBROWSER_BOOKMARK_RELATION_LIST_KEY + uid;
	}
	
	public static final String CLOUDBROWSER_FAMOUS_SITE_CATS_KEY = "cloudBrowser:famousSite:cats";
    public static final String CLOUDBROWSER_FAMOUS_SITE_CATS_LOCK_KEY = "lock:cloudBrowser:famousSite:cats";
    
    public static final String CLOUDBROWSER_FAMOUS_SITES_KEY = "cloudBrowser:famousSites";
    public static final String CLOUDBROWSER_FAMOUS_SITES_LOCK_KEY = "lock:cloudBrowser:famousSites";
    
    public static final String CLOUDBROWSER_SETTING_LIST_KEY = "cloudBrowser:setting:list:";
    public static final String CLOUDBROWSER_SETTING_LIST_LOCK_KEY = "lock:cloudBrowser:setting:list:";
    
    public static final String CLOUDBROWSER_BOOKMARK_LIST_KEY = "cloudBrowser:bookmark:list:";
    public static final String CLOUDBROWSER_BOOKMARK_LIST_LOCK_KEY = "lock:cloudBrowser:bookmark:list:";
    
    public static final String CLOUDBROWSER_BOOKMARK_RELATION_LIST_KEY = "cloudBrowser:bookmarkRelation:list:";
    public static final String CLOUDBROWSER_BOOKMARK_RELATION_LIST_LOCK_KEY = "lock:cloudBrowser:bookmarkRelation:list:";
    
	
	
	/*        CloudBrowser End   */

	
	/*note*/
	
	public static final String NOTE_KEY="note:";
	/**
	 * NOTE_USER_LAST_PAGE_KEY has no trailing colon, so genNoteLastPageKey with uid 4 gives
	 * note:user:last:page4.
	 */
	public static final String NOTE_LOCK_KEY="lock:note:";
	
	public static final String NOTE_INBOX_LOCK_KEY="lock:note:inbox:";
	public static final String NOTE_INBOX_KEY="note:inbox:";
	public static final String NOTE_INBOX_UHIT_KEY="note:inbox:uhit:";
	public static final String NOTE_USER_RECENT_KEY="note:recent:";
	public static final String NOTE_USER_TOTAL_KEY="note:user:total:";
	public static final String NOTE_USER_FIRST_COLOR_KEY="note:user:first:color:";
	public static final String NOTE_USER_LAST_PAGE_KEY="note:user:last:page";
	public static final String NOTE_USER_WIDGET_CONTENT_KEY="note:user:widget:content:";
	
	/**
	 * Marked final, which has no effect on a static method beyond style; uid 4 gives
	 * note:user:first:color:4.
	 */
	public static final String genNoteFirstColorKey(Long uid){
		return NOTE_USER_FIRST_COLOR_KEY+uid;
	}
	
	public static final String genNoteLastPageKey(Long uid){
		return NOTE_USER_LAST_PAGE_KEY+uid;
	}
	
	
	/**
	 * uid then note id: uid 4 and note 9 give note:4:9, and the lock gives lock:note:4:9.
	 */
	public static final String genNoteKey(Long uid,Long noteId){
		return NOTE_KEY+uid+":"+noteId;
	}
	public static final String genNoteLockKey(Long uid,Long noteId){
		return NOTE_LOCK_KEY+uid+":"+noteId;
	}
	
	/**
	 * Inbox per uid: 4 gives note:inbox:4.
	 */
	public static final String genNoteInBoxKey(Long uid){
		return NOTE_INBOX_KEY+uid;
	}
	
	public static final String genNoteInBoxLockKey(Long uid){
		return NOTE_INBOX_LOCK_KEY+uid;
	}
	
	public static final String genNoteUserRecentKey(Long uid){
		return NOTE_USER_RECENT_KEY+uid;
	}
	
    public static final String genNoteUserTotalKey(Long uid){
    	return NOTE_USER_TOTAL_KEY+uid;
    }
    
    /**
     * Shares the note:inbox: stem with the inbox key: uid 4 gives note:inbox:uhit:4 next to
     * note:inbox:4.
     */
    public static final String genNoteInboxUhit(Long uid){
    	return NOTE_INBOX_UHIT_KEY+uid;
    }
	
	public static final String genNoteUserWidgetContentKey(Long uid){
		return NOTE_USER_WIDGET_CONTENT_KEY+uid;
	}
	
	public static final String GSHEET_KEY = "gsheet:";
	
	public static final String GSHEET_LOCK_KEY = "lock:gsheet:";
	
	/**
	 * Sheet id string appended as is: "s" gives gsheet:s.
	 */
	public static final String genSheetKey(String sheetId){
		return GSHEET_KEY+sheetId;
	}
	
	public static final String genSheetLockKey(String sheetId){
		return GSHEET_LOCK_KEY+sheetId;
	}
	
	public static final String GSHEET_VALUE_KEY = "gsheet:value:";
	
	public static final String GSHEET_VALUE_LOCK_KEY = "lock:gsheet:value:";
	
	/**
	 * Sheet value id "v" gives gsheet:value:v.
	 */
	public static final String genSheetValueKey(String sheetValueId){
		return GSHEET_VALUE_KEY+sheetValueId;
	}
	public static final String genSheetValueLockKey(String sheetValueId){
		return GSHEET_VALUE_LOCK_KEY+sheetValueId;
	}
	
	
	
	
	
	
	/**
	 * MESSAGE_LOCK_KEY has no trailing colon: uid 4 gives lock:os:message4.
	 */
	public static final String MESSAGE_LOCK_KEY = "lock:os:message";
	public static String genMessageLockKey(Long uid) {
		return MESSAGE_LOCK_KEY + uid;	
	}
	
	
	
	public static final String MESSAGE_KEY = "os:message";
	/**
	 * The String and Long overloads both append to os:message with no separator; the static type
	 * of the argument selects which one runs, and "4" and uid 4 both give os:message4.
	 */
	public static String genMessageKey(String id) {
		return MESSAGE_KEY +id;
	}
	public static String genMessageKey(Long uid){
		return MESSAGE_KEY +uid;
	}
	
	public static final String MESSAGE_INBOX_LOCK_KEY = "lock:os:message:inbox";
	/**
	 * Inbox lock with no separator: uid 4 gives lock:os:message:inbox4.
	 */
	public static String genMessageInBoxLockKey(Long uid) {
		return MESSAGE_INBOX_LOCK_KEY + uid;	
	}
	   
	
	public static final String MESSAGE_INBOX_KEY = "os:message:inbox";
	public static String genMessageInBoxKey(Long uid) {
		return MESSAGE_INBOX_KEY + uid;
	}
	
	public static final String USER_APP_LOCK_KEY = "lock:os:user:app";
	/**
	 * The Long overload of genUserAppLockKey; a Long object argument selects this os:user:app
	 * version, giving lock:os:user:app4 for 4.
	 */
	public static String genUserAppLockKey(Long uid) {
		return USER_APP_LOCK_KEY + uid;	
	}
	  
	public static final String USER_APP_KEY = "os:user:app";
	/**
	 * Selected for a Long object: uid 4 gives os:user:app4, while a primitive 4 goes to the
	 * appCenterUser:app version above.
	 */
	public static String genUserAppKey(Long uid) {
		return USER_APP_KEY + uid;
	}
	
	
	public static final String MESSAGE_INBOX_UNHIT = "os:message:inbox:uhit";
	public static String genMessageInboxUhit(Long uid) {
		
		// Joined with no separator: uid 4 gives os:message:inbox:uhit4.
		return MESSAGE_INBOX_UNHIT +  uid;
	}
	
	public static final String USERSETTING_KEY ="os:u:set";
	/**
	 * uid and property are joined with no separator: uid 4 and property "theme" give
	 * os:u:set4theme.
	 */
	public static String genUserSetting(Long uid,String property) {
		return USERSETTING_KEY +  uid + property;
	}
	
	public static final String MAIL_ITEM_LOCK = "mail:item:lock";
	public static final String MAIL_ITEM = "mail:item";
	/**
	 * Both mail prefixes lack a trailing colon: uid 4 gives mail:item:lock4 and mail:item4.
	 */
	public static String genMailLockKey(Long uid) {
		return MAIL_ITEM_LOCK + uid;
	}
	public static String genMailKey(Long uid) {

		return MAIL_ITEM + uid;	
		
	}

	/**
	 * Uses a dot inside the stem: uid 4 gives os:message.list:4 and the lock gives
	 * os:message.list:lock:4.
	 */
	public static String getMessageListKey(Long uid) {
		return "os:message.list:" +uid;
	}
	public static String getMessageListLockKey(Long uid) {
		return "os:message.list:lock:" +uid;
	}

	/**
	 * Non-final static field, read on every call to genWbCradEmailsOfUserKey, so assigning it
	 * changes the keys returned afterwards.
	 */
	public static String WB_USERCRADEMAIL_KEY_PREFIX = "wb:usercrademails:";

	public static String getWbUserKey(Long uid, Long userId) {
		// Two %d fields: uid 1 and user 2 give wb:user:1:2.
		return String.format("wb:user:%d:%d", uid, userId);
	}

	public static String getWbUserLockKey(Long uid, Long userId) {
		return String.format("wb:user:lock:%d:%d", uid, userId);
	}

	public static String getWbUserKey(Long uid) {
		return String.format("wb:user:%d", uid);
	}

	public static String getWbUserLockKey(Long uid) {
		return String.format("wb:user:lock:%d", uid);
	}

	/**
	 * A Long and a String select this overload: uid 1 and email "e" give wb:user:1:e.
	 */
	public static String getWbUserKey(Long uid, String email) {
		return String.format("wb:user:%d:%s", uid, email);
	}

	/**
	 * Keyed by the email alone, with no uid part: "e" gives wb:userid:e.
	 */
	public static String getWbUserUidMailAsKey(String email) {
		return String.format("wb:userid:%s", email);
	}

	public static String getWbUserLockKey(Long uid, String email) {
		return String.format("wb:user:lock:%d:%s", uid, email);
	}

	public static String genWbCradEmailsOfUserKey(Long uid) {
		return WB_USERCRADEMAIL_KEY_PREFIX + uid;
	}

	/**
	 * The address is appended verbatim: "a" gives mailAutoRec:a.
	 */
	public static String genAutoRecMailCtxKey(String addr) {
		return "mailAutoRec:" + addr;
	}
	
	
	
	/**
	 * Fixed keys with no builder, shared by all callers.
	 */
	public static final String MAIL_QUEUE = "mail:queue";
	
	public static final String MAIL_ID = "mail:id";
	
	
	
	/**
	 * Returns the help center list constant declared with the app center fields; the forum and QA
	 * builders below append ids to the other two.
	 */
	public static String genHelpCenterForumIdList() {
		return HELP_CENTER_FORUM_ID_LIST;
	}
	
	public static String genHelpCenterForumKey(Long forumId) {
		return HELP_CENTER_FORUM + forumId;
	}
	
	public static String genHelpCenterQAItemKey(Long qaitemId) {
		return HELP_CENTER_QAITEM + qaitemId;
	}
	
	/* ebbs 缓存 */
	public static final String EBBS_PARTITION = "ebbs:partition:";
	public static final String EBBS_PARTITION_LIST = "ebbs:partition:list:";
	public static final String EBBS_FORUM = "ebbs:forum:";
	public static final String EBBS_FORUM_LOCK = "lock:ebbs:forum:";
	public static final String EBBS_FORUM_LIST = "ebbs:forum:list:";
	
	public static final String EBBS_PERMISSION_LIST = "ebbs:permissin:list:";
	
	public static final String EBBS_ANNOUNCEMENT = "ebbs:announcement:";
	
	public static final String EBBS_TOPIC = "ebbs:topic:";
	public static final String EBBS_TOPIC_LOCK = "lock:ebbs:topic:";
	
	public static final String EBBS_FORUM_TOPIC_INCR = "ebbs:forum:topic:incr:";
	public static final String EBBS_FORUM_POST_INCR = "ebbs:forum:post:incr:";
	
	public static final String EBBS_FORUM_CLAZZ_LIST = "ebbs:forum:clazz:list:";
	public static final String EBBS_FORUM_CLAZZ = "ebbs:forum:clazz:";

	public static final String EBBS_TOPIC_VISITED_INCR = "ebbs:topic:visited:incr:";
	public static final String EBBS_TOPIC_REPLY_INCR = "ebbs:topic:reply:incr:";
	public static final String EBBS_FORUM_TODAY_INCR = "ebbs:forum:today:incr:";
	public static final String EBBS_COMPANY_TODAY = "ebbs:company:today:";
	public static final String EBBS_COMPANY_TOTAL_INCR = "ebbs:company:total:incr:";
	public static final String EBBS_COMPANY_CONFIG = "ebbs:company:config:";
	public static final String EBBS_COMPANY_CONFIG_LOCK = "lock:ebbs:company:config:";
	public static final String EBBS_REPLY = "ebbs:reply:";
	
	public static final String EBBS_FORUM_LAST_TIME = "ebbs:forum:last:time:";
	
	/**
	 * Company then partition: 1 and 2 give ebbs:partition:1:2.
	 */
	public static String genEbbsPartitionKey(Long companyId, Long partitionId) {
		return EBBS_PARTITION + companyId + ":" + partitionId;
	}
	
	public static String genEbbsPartitionListKey(Long companyId) {
		return EBBS_PARTITION_LIST + companyId;
	}
	
	public static String genEbbsForumKey(Long forumId) {
		return EBBS_FORUM + forumId;
	}
	
	public static String genEbbsForumLockKey(Long forumId) {
		return EBBS_FORUM_LOCK + forumId;
	}
	
	/**
	 * Forum list keyed by partition id: 2 gives ebbs:forum:list:2.
	 */
	public static String genEbbsForumListKey(Long partitionId) {
		return EBBS_FORUM_LIST + partitionId;
	}
	
	public static String genEbbsPermissionListKey(Long forumId) {
		return EBBS_PERMISSION_LIST + forumId;
	}
	
	/**
	 * Company then forum: 1 and 2 give ebbs:announcement:1:2.
	 */
	public static String genEbbsAnnouncementKey(Long companyId, Long forumId) {
		return EBBS_ANNOUNCEMENT + companyId + ":" + forumId;
	}
	
	public static String genEbbsTopicKey(Long topicId) {
		return EBBS_TOPIC + topicId;
	}
	
	public static String genEbbsTopicLockKey(Long topicId) {
		return EBBS_TOPIC_LOCK + topicId;
	}
	
	/**
	 * Topic counter per forum: 2 gives ebbs:forum:topic:incr:2.
	 */
	public static String genEbbsForumTopicIncrKey(Long forumId) {
		return EBBS_FORUM_TOPIC_INCR + forumId;
	}
	
	public static String genEbbsForumPostIncrKey(Long forumId) {
		return EBBS_FORUM_POST_INCR + forumId;
	}
	
	public static String genEbbsClassificationListKey(Long forumId) {
		return EBBS_FORUM_CLAZZ_LIST + forumId;
	}

	public static String genEbbsClassificationKey(Long clazzId) {
		return EBBS_FORUM_CLAZZ + clazzId;
	}
	
	/**
	 * Visit and reply counters per topic: topic 7 gives ebbs:topic:visited:incr:7 and
	 * ebbs:topic:reply:incr:7.
	 */
	public static String genEbbsTopicVisitedIncrKey(Long topicId) {
		return EBBS_TOPIC_VISITED_INCR + topicId;
	}
	
	public static String genEbbsTopicReplyIncrKey(Long topicId) {
		return EBBS_TOPIC_REPLY_INCR + topicId;
	}
	
	/**
	 * The int date is appended after the forum id, so each distinct date value starts a new
	 * counter key: forum 5 with date d gives ebbs:forum:today:incr:5:d.
	 */
	public static String genEbbsForumTodayIncrKey(Long forumId, int date) {
		return EBBS_FORUM_TODAY_INCR + forumId + ":" + date;
	}
	
	/**
	 * Company-level daily key with the same layout: company 1 with date d gives
	 * ebbs:company:today:1:d.
	 */
	public static String genEbbsCompanyTodayKey(Long companyId, int date) {
		return EBBS_COMPANY_TODAY + companyId + ":" + date;
	}
	
	public static String genEbbsCompanyTotalIncrKey(Long companyId) {
		return EBBS_COMPANY_TOTAL_INCR + companyId;
	}
	
	/**
	 * Company config: 1 gives ebbs:company:config:1, and the lock below gives
	 * lock:ebbs:company:config:1.
	 */
	public static String genEbbsCompanyConfigKey(Long companyId) {
		return EBBS_COMPANY_CONFIG + companyId;
	}
	
	public static String genEbbsCompanyConfigLockKey(Long companyId) {
		return EBBS_COMPANY_CONFIG_LOCK + companyId;
	}
	
	public static String genEbbsReplyKey(Long replyId) {
		return EBBS_REPLY + replyId;
	}
	
	/**
	 * Per-forum last-time key: forum 5 gives ebbs:forum:last:time:5.
	 */
	public static String genEbbsForumLastTimeKey(Long forumId) {
		return EBBS_FORUM_LAST_TIME + forumId;
	}
	
}
