/*
 * Holds shared limits, tag and type names, and lookup tables for the wb2 domain. The first static
 * block groups the folder, read-state and label tag names into unmodifiable sets. It then joins
 * them into SYS_TAGS and lists the two exclusive groups. The second block fills the type-to-label
 * and type-to-message maps for task, activity, vote and approval. Many name fields are non-final
 * statics that the blocks read once at class load. Reassigning such a field later leaves the sets
 * and maps holding the old value.
 */
package com.zentevio.mobile.wb2.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WbConstants {
	//多收件人上限
	public static final long MAIL_RECIPIENTS_MAXSIZE = 50;
	
    public static final int OA_TEXT_MAX = 50;
	
    public static final int MAIL_QUOTA_COMMON_BASE = 50;
    public static final int MAIL_QUOTA_COMMON_MAX = 100;
    public static final int MAIL_QUOTA_STAFFETP_TIMES = 20;
    public static final int MAIL_QUOTA_STAFFETP_MAX = 1000;
    /**
     * The product is worked out in int arithmetic and then widened to long. 25*1024*1024 =
     * 26,214,400 bytes, well under Integer.MAX_VALUE, so it does not overflow.
     */
    public static final long ATTACHMENT_MAXSIZE = 25*1024*1024;
    public static final String SOURCE_FROM_WBFILE = "wbFile";
    public static final String SOURCE_FROM_WBFILE_TMP = "wbFileTmp";
    public static final String SOURCE_FROM_ATTACHMENT = "attachment";
    
	public static final String PLACEHOLDER_USER = "${user}";
    public static String TAG_DRAFTS = "drafts";
    public static String TAG_SENT = "sent";
    public static String TAG_INBOX = "inbox";
    public static String TAG_STARRED = "starred";
    public static String WBDATA_FOLDER_DEFAUT = "defaut";
    public static String WBDATA_FOLDER_TRASH = "trash";
	public static String WBDATA_FOLDER_SPAM = "spam";

	public static String TAG_READED = "readed";
	public static String TAG_UNREADED = "unreaded";

	/**
	 * These five finals are assigned only in the first static block below. Each set or list is an
	 * unmodifiable view, so add or remove through them throws UnsupportedOperationException.
	 */
	public static  final Set<String> SYS_MUTEX_FOLDER_TAGS;
    public static  final Set<String> SYS_MUTEX_READ_TAGS;
    public static  final Set<String> SYS_COEXIST_LABEL_TAGS;
    public static  final Set<String> SYS_TAGS;
	/**
	 * Holds the read-state set, then the folder set, in that order. The four label tags are left
	 * out of the group.
	 */
	public static  final List<Set<String>> SYS_MUTEX_TAGS_GROUP;

	public static String WB_TYPE_TASK= "task";
	public static String WB_TYPE_ACTIVITY= "activity";
	public static String WB_TYPE_VOTE= "vote";
	public static String WB_TYPE_APPROVAL= "approval"; //审批
	public static String WB_TYPE_MAIL= "mail";
	public static String WB_OA= "oa";
	public static String RECV_TYPE_CC= "cc";
	public static String RECV_TYPE_BCC= "bcc";
	/**
	 * Both are plain HashMaps with four keys each. mail and oa have no entry, so get returns null
	 * for them.
	 */
	public static final Map<String, String> WBTYPE_LABEL_MAP;
	public static final Map<String, String> WBTYPE_NEWMSG_MAP;
	public static final String EVT_REFRESHPAGEONE = "wb.refreshPageOne";

	public static String LOG_OPEN_TYPE_ALL = "1";
	public static String LOG_OPEN_TYPE_VOTE = "0";
	/**
	 * Holds "1" then "0", copied from the two fields when the class loads.
	 */
	public static String[] LOG_OPEN_TYPES = new String[] {LOG_OPEN_TYPE_ALL,LOG_OPEN_TYPE_VOTE};
	public static int THUMBNAIL_MAX_SIZE = 215;
	public static String THUMBNAIL_CONTENTTYPE = "image/jpeg";  //全用jpeg输出

    public static String APP_NAME = "一信";
	static{
		Set<String> folderTags = new HashSet<String>();
        folderTags.add(WBDATA_FOLDER_DEFAUT);
        folderTags.add(WBDATA_FOLDER_TRASH);
		folderTags.add(WBDATA_FOLDER_SPAM);
		SYS_MUTEX_FOLDER_TAGS = Collections.unmodifiableSet(folderTags);

		Set<String> readTags = new HashSet<String>();
        readTags.add(TAG_READED);
        readTags.add(TAG_UNREADED);
		SYS_MUTEX_READ_TAGS = Collections.unmodifiableSet(readTags);

		Set<String> coexistLabelTags = new HashSet<String>();
        coexistLabelTags.add(TAG_DRAFTS);
        coexistLabelTags.add(TAG_SENT);
        coexistLabelTags.add(TAG_STARRED);
		coexistLabelTags.add(TAG_INBOX);
		SYS_COEXIST_LABEL_TAGS = Collections.unmodifiableSet(coexistLabelTags);

		Set<String> sysTags = new HashSet<String>();
        sysTags.addAll(SYS_MUTEX_READ_TAGS);
        sysTags.addAll(SYS_MUTEX_FOLDER_TAGS);
        // The three sources are disjoint, so SYS_TAGS ends up with nine names: two read, three
        // folder and four label.
        sysTags.addAll(SYS_COEXIST_LABEL_TAGS);

		SYS_TAGS = Collections.unmodifiableSet(sysTags);
		
		List<Set<String>> mutexTagsGroup = new ArrayList<Set<String>>();
		mutexTagsGroup.add(SYS_MUTEX_READ_TAGS);
		mutexTagsGroup.add(SYS_MUTEX_FOLDER_TAGS);
		SYS_MUTEX_TAGS_GROUP = Collections.unmodifiableList(mutexTagsGroup);
	};
	
	//任务，活动，投票，审批
	static{
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(WB_TYPE_ACTIVITY,"活动");
		labelMap.put(WB_TYPE_APPROVAL,"审批");
		labelMap.put(WB_TYPE_TASK,"任务");
		labelMap.put(WB_TYPE_VOTE,"投票");
		WBTYPE_LABEL_MAP = labelMap;
		
		Map<String, String> newMsgMap = new HashMap<String, String>();
		newMsgMap.put(WB_TYPE_ACTIVITY,"邀请您参加活动");
		newMsgMap.put(WB_TYPE_APPROVAL,"给您发了审批申请");
		newMsgMap.put(WB_TYPE_TASK,"给您发了新任务");
		newMsgMap.put(WB_TYPE_VOTE,"邀请您投票");
		WBTYPE_NEWMSG_MAP = newMsgMap;
	}
}
