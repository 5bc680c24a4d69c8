/*
 * String keys for app-wide events, grouped into nested classes named after the screen or module
 * they belong to. Every value is a distinct dotted string beginning with "Constants.system.evt.".
 * Senders and receivers that use the same field get the same text. The fields are static but not
 * final, so a reassignment anywhere changes the key for every later reader.
 */
package com.zentevio.mobile;

public class GlobalEvtConstants {
	
	/**
	 * Workbench keys add a further "wb." segment, then a per-screen segment such as "mailSession."
	 * or "detail.", so equal suffixes like refreshOneWb still give different strings.
	 */
	public static class Workbench {
		public static class WbMailSession {
			public static String BC_REFRESH_ONE_WB = "Constants.system.evt.wb.mailSession.refreshOneWb";
			public static String BC_DEL_ONE_WB = "Constants.system.evt.wb.mailSession.delOneWb";
		}
		
		public static class WbDetail {
			public static String BC_REFRESH_ONE_WB = "Constants.system.evt.wb.detail.refreshOneWb";
			public static String BC_DEL_ONE_WB = "Constants.system.evt.wb.detail.delOneWb";
			public static String BC_REFRESH_ONE_MAIL = "Constants.system.evt.wb.detail.refreshMail";
		}
		
		public static class WbDataList {
			public static String REFRESH_SELF = "Constants.system.evt.wb.wbDataList.refreshSelf";
		}
		
		public static class GrpEditor {
			public static String BC_WB_TAGS_CHANGE = "Constants.system.evt.wb.groupEditor.wbTagsChange";
			public static String BC_NEW_SELF_TAG = "Constants.system.evt.wb.groupEditor.newSelfTag";
		}
		
		/**
		 * These two keys have no screen segment after "wb.", unlike the other Workbench groups.
		 */
		public static class WriteMail {
			public static String BC_SEND_MAIL_SUC = "Constants.system.evt.wb.sendMailSuc";
			public static String BC_MAIL_DRAFT_UPDATE = "Constants.system.evt.wb.mailDraftUpdate";
		}
	}
	
	public static class TopPageFooterNav {
		public static String UI_TOP_PAGE_FOOTER_HIDE = "Constants.system.evt.uiTopPageFooter.hide";
		public static String UI_TOP_PAGE_FOOTER_SHOW = "Constants.system.evt.uiTopPageFooter.show";
	}
	
	/**
	 * The unread-count key adds a "bc." segment that the other message-center keys do not have.
	 */
	public static class MsgCenterMain {
		public static String TOPIC_MSG_UPDATE = "Constants.system.evt.msgCenterMain.topicMsgUpdate";
		public static String TOPIC_MSG_LIST_SCROLL_TOP = "Constants.system.evt.msgCenterMain.listScrollTop";
		public static String TOPIC_MSG_REFRESH_ALL = "Constants.system.evt.msgCenterMain.refreshAll";
		public static String BC_TOPIC_MSG_UNREADNUM_CHANGE = "Constants.system.evt.msgCenterMain.bc.topicMsgUnreadNumChange";
	}
	
	public static class OsMain {
		public static String TOPIC_OPEN_SHARETAB = "Constants.system.evt.osMain.TOPIC_OPEN_SHARETAB";
	}
	
	public static class ContactMain {
		public static String BOXES_MAP_UPDATE = "Constants.system.evt.contact.boxesMapUpdate";
	}
	
	public static class GcdMain {
		public static String RELOAD_DATA = "Constants.system.evt.gcd.reloadData";
	}
}
