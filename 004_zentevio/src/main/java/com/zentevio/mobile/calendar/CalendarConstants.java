/*
 * Holds the calendar module's shared constants: server endpoint URLs, activity request codes, tab
 * indices, the month-grid size, date formats, repeat, action and message codes, and three enums
 * that map those codes to localized labels. The URL fields are plain static strings that stay null
 * until initUrl runs, which CalendarApplication.onCreate does at startup. Each enum resolves its
 * labels through getString when its class is first initialized, so the labels come from the
 * application's resources at that moment and are then kept unchanged.
 */
package com.zentevio.mobile.calendar;

import android.util.SparseArray;

import com.zentevio.mobileapp.framework.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 常量管理
 *
 */
public class CalendarConstants {
	//URL前缀
	public static String URL_PREFIX;
	//日历列表
	public static String URL_CALENDAR_LIST;
	//编辑日历
	public static String URL_CALENDAR_EDIT;
	//共享日历信息
	public static String URL_CALENDAR_SHARE_INFO;
	//拒绝日历共享信息
	public static String URL_CALENDAR_SHARE_REFUSE;
	//接受日历共享信息
	public static String URL_CALENDAR_SHARE_ACCEPT;
	//获取未读信息条数
	public static String URL_MSG_UNREAD_COUNT;
	//重置未读信息条数
	public static String URL_MSG_UNREAD_RESET;
	//获取信息列表
	public static String URL_MSG_LIST;
	//删除信息
	public static String URL_MSG_DELETE;
	
	//获取日程列表
	public static String URL_SCHEDULE_LIST;
	//编辑日程
	public static String URL_SCHEDULE_EDIT;
	//编辑单次日程
	public static String URL_SCHEDULE_EDITSINGLE;
	//编辑往后所有日程
	public static String URL_SCHEDULE_EDITFUTURE;
	//复制日程信息
	public static String URL_SCHEDULE_COPY;
	//删除日程
	public static String URL_SCHEDULE_DEL;
	//删除单次日程
	public static String URL_SCHEDULE_DELSINGLE;
	//删除往后所有日程
	public static String URL_SCHEDULE_DELFUTURE;
	//完成日程
	public static String URL_SCHEDULE_COMPLETE;
	//得到日程提醒的时间
	public static String URL_SCHEDULE_REMINDS;
	
	/**
	 * Builds every endpoint by appending a fixed path to one prefix taken from the common host, so
	 * all URLs change together. For example, if httpCommonHost() returned H, URL_CALENDAR_LIST
	 * becomes H + "/calendar/calendar/list.json". It must run before any URL field is read, and
	 * calling it again recomputes all of them from the current host.
	 */
	public static void initUrl(){
	    // The prefix ends with a slash, so each path below starts without one.
	    URL_PREFIX = BaseApplication.httpCommonHost() + "/calendar/";
	    URL_CALENDAR_LIST = URL_PREFIX + "calendar/list.json";// 日历列表
	    URL_CALENDAR_EDIT = URL_PREFIX + "calendar/edit.json";// 编辑日历
	    URL_CALENDAR_SHARE_INFO = URL_PREFIX + "calendar/share/get.json";// 共享日历信息
	    URL_CALENDAR_SHARE_REFUSE = URL_PREFIX + "calendar/share/refuse.json";// 拒绝共享
	    URL_CALENDAR_SHARE_ACCEPT = URL_PREFIX + "calendar/share/accept.json";// 同意共享
	    URL_MSG_UNREAD_COUNT = URL_PREFIX + "message/unread/count.json";// 获取未读信息条数
	    URL_MSG_UNREAD_RESET = URL_PREFIX + "message/unread/reset.json";// 重置未读信息
	    URL_MSG_LIST = URL_PREFIX + "message/list.json";// 获取信息列表
	    URL_MSG_DELETE = URL_PREFIX + "message/delete.json";// 删除信息（多个）
	    URL_SCHEDULE_LIST = URL_PREFIX + "schedule/list.json";// 获取日程列表
	    URL_SCHEDULE_EDIT = URL_PREFIX + "schedule/edit.json";// 编辑日程
	    URL_SCHEDULE_COPY = URL_PREFIX + "schedule/copy.json";// 复制日程（多个）
	    URL_SCHEDULE_DEL = URL_PREFIX + "schedule/delete.json";// 删除日程（多个）
	    URL_SCHEDULE_DELSINGLE = URL_PREFIX + "schedule/deleteSingle.json";// 删除单个日程
	    URL_SCHEDULE_DELFUTURE = URL_PREFIX + "schedule/deleteFuture.json";// 删除往后所有日程
	    URL_SCHEDULE_COMPLETE = URL_PREFIX + "schedule/complete.json";// 完成日程（多个）
	    URL_SCHEDULE_REMINDS = URL_PREFIX + "schedule/remind/list.json";// 获取日程提醒列表
	    URL_SCHEDULE_EDITSINGLE = URL_PREFIX + "schedule/editSingle.json";// 编辑单次日程
	    URL_SCHEDULE_EDITFUTURE = URL_PREFIX + "schedule/editFuture.json";// 编辑往后所有
	}

	//==============REQUEST CODE====================//
	public static final int REQUEST_CODE_MONTHLY = 0;//月视图
	/**
	 * Distinct values let a result handler tell which screen returned; reusing a number would
	 * merge two cases.
	 */
	public static final int REQUEST_CODE_SCHEDULES = 1;//日程列表
	public static final int REQUEST_CODE_MSGS = 2;//信息列表
	public static final int REQUEST_CODE_SCHEDULE = 3;//日程详情
	public static final int REQUEST_CODE_CALENDARS = 4;//日历列表
	public static final int REQUEST_CODE_REMIND = 5;//提醒
	public static final int REQUEST_CODE_REMIND_DETAIL = 6;//提醒详情
	public static final int REQUEST_CODE_REPEAT = 7;//重复方式列表
	public static final int REQUEST_CODE_SCHEDULE_MODIFY = 8;//日程修改
	public static final int REQUEST_CODE_SCHEDULE_ADD = 9;//日程新增
	public static final int REQUEST_CODE_REPEAT_ENDDATE = 10;//重复结束日期
	
	
	//==============TAB NAME====================//
	public static final int TAB_CALENDAR = 0;//月视图
	/**
	 * Tab indices start at 0, matching the order of the calendar, schedule list and message tabs.
	 */
	public static final int TAB_SCHEDULES = 1;//日程列表
	public static final int TAB_MSG = 2;//信息列表
	
	/**
	 * A month view is drawn as 7 columns by 6 rows. A 31-day month starting on the last weekday
	 * column needs 6 leading cells plus 31, which is 37 and still fits in 42.
	 */
	public static final int MAX_MONTH_DAYS = 42;//7*6
	//日期格式
    public static final SimpleDateFormat FORMAT_Y_M_D = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
    /**
     * SimpleDateFormat instances are not thread-safe, so these shared static formatters should
     * only be used from one thread at a time. All of them use Locale.CHINA, and the 年/月/日 patterns
     * produce Chinese-style dates.
     */
    public static final SimpleDateFormat FORMAT_Y_M_D_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
    public static final SimpleDateFormat FORMAT_YMD = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
    public static final SimpleDateFormat FORMAT_NY = new SimpleDateFormat("yyyy年MM月",Locale.CHINA);
    public static final SimpleDateFormat FORMAT_NYR = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
    public static final SimpleDateFormat FORMAT_NYRSF = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.CHINA);
    public static final SimpleDateFormat FORMAT_SF = new SimpleDateFormat("HH:mm",Locale.CHINA);
    
    
	//--------------------------NUM CODE-----------------------------------//
    //重复时间
    public static final String REPEAT_TYPE_NONE = "0";//不重复
    /**
     * Repeat codes are strings, and RepeatTypeEnum uses them as its lookup keys.
     */
    public static final String REPEAT_TYPE_DAY = "1";//天
    public static final String REPEAT_TYPE_WEEK = "2";//周
    public static final String REPEAT_TYPE_MONTH = "3";//月
    public static final String REPEAT_TYPE_YEAR = "4";//年
    /**
     * Action codes mark whether a schedule is unchanged, newly added or edited.
     */
    public static final int SCHEDULE_ACTION_NOMAL = 0;//正常
    public static final int SCHEDULE_ACTION_ADDED = 1;//新增状态
    public static final int SCHEDULE_ACTION_EDITED = 2;//编辑状态
    
    /**
     * Message type and mode codes are plain ints, separate from the status codes in MsgStatusEnum.
     */
    public static final int MSG_TYPE_CALENDAR_SHARE = 1;//日历共享消息
    public static final int MSG_TYPE_SCHEDULE_NOTIFY = 2;//日程提醒
    public static final int MSG_MODE_READONLY = 0;
    public static final int MSG_MODE_EDITABLE = 1;
    /**
     * @exclude
     * 重复方式
     */
    public static enum RepeatTypeEnum {
    	/**
    	 * Each constant pairs a repeat code with a label read from resources when the enum class
    	 * initializes.
    	 */
    	NONE(REPEAT_TYPE_NONE,getString(R.string.repeat_not))
    	,DAY(REPEAT_TYPE_DAY,getString(R.string.each_day))
    	,WEEK(REPEAT_TYPE_WEEK,getString(R.string.each_week))
    	,MONTH(REPEAT_TYPE_MONTH,getString(R.string.each_month))
    	,YEAR(REPEAT_TYPE_YEAR,getString(R.string.each_year))
    	;
    	
    	/**
    	 * Maps repeat codes to labels. The static block below fills it after every constant has
    	 * been constructed.
    	 */
    	private static final Map<String, String> map = new HashMap<String, String>();
    	
    	static {
    		// If two constants ever shared a code, the later put would overwrite the earlier
    		// label.
    		EnumSet<RepeatTypeEnum> set = EnumSet.allOf(RepeatTypeEnum.class);
    		for(RepeatTypeEnum e : set){
    			map.put(e.val, e.name);
    		}
    	}
    	
    	private String val;
    	private String name;
    	
    	RepeatTypeEnum(String val, String name) {
    		this.val = val;
    		this.name = name;
    	}
    	
    	public String getVal() {
    		return this.val;
    	}
    	
    	public String getName() {
    		return this.name;
    	}
    	
    	/**
    	 * Returns the label for a code, or null for an unknown code or a null argument. For
    	 * example, "2" gives the each_week string.
    	 */
    	public static String getNameByVal(String val) {
			return map.get(val);
		}
    };
    
    /**
     * @exclude
     * 提醒时间单位
     */
    public static enum TimeUnitEnum {
    	/**
    	 * Each constant pairs an int code with a unit label. TimeUnitEnum exposes its code but
    	 * offers no per-constant label getter, so labels are read only through getNameByVal.
    	 */
    	MINUTE(12,getString(R.string.unit_minutes))
    	,HOUR(11,getString(R.string.unit_hours))
    	,DAY(6,getString(R.string.unit_days))
    	;
    	
    	/**
    	 * A SparseArray keyed by the int code. Its get returns null when the key is missing.
    	 */
    	private static final SparseArray<String> map = new SparseArray<String>();
    	
    	static {
    		EnumSet<TimeUnitEnum> set = EnumSet.allOf(TimeUnitEnum.class);
    		for(TimeUnitEnum e : set){
    			map.put(e.val, e.name);
    		}
    	}
    	
    	private int val;
    	private String name;
    	
    	TimeUnitEnum(int val, String name) {
    		this.val = val;
    		this.name = name;
    	}
    	
    	public int getVal() {
    		return this.val;
    	}
    	
    	/**
    	 * For example, 12 gives the minutes label, and any code other than 12, 11 or 6 gives null.
    	 */
    	public static String getNameByVal(int val) {
			return map.get(val);
		}
    };
    
    
    /**
     * Message status codes run from 1 to 4, each with a resource label. The lookup works by code,
     * and getName returns the label directly.
     */
    public static enum MsgStatusEnum {
    	ACCEPTED(1,getString(R.string.accepted))
    	,REFUSED(2,getString(R.string.refused))
    	,READ(3,getString(R.string.read))
    	,EXPIRED(4,getString(R.string.invalid))
    	;
    	
    	private static final SparseArray<String> map = new SparseArray<String>();
    	
    	static {
    		EnumSet<MsgStatusEnum> set = EnumSet.allOf(MsgStatusEnum.class);
    		for(MsgStatusEnum e : set){
    			map.put(e.val, e.name);
    		}
    	}
    	
    	/**
    	 * Returns null for any code outside 1–4.
    	 */
    	public static String getNameByVal(int val) {
			return map.get(val);
		}
    	
    	private int val;
    	private String name;
    	
    	MsgStatusEnum(int val, String name) {
    		this.val = val;
    		this.name = name;
    	}
    	
    	public int getVal() {
    		return this.val;
    	}
    	
    	public String getName() {
			return this.name;
		}

		
    };
    
    /**
     * Reads the resource through the application instance, so it depends on
     * CalendarApplication.getApp() being available. That includes calls made while an enum class
     * is initializing.
     */
    public static String getString(int resId) {
    	return CalendarApplication.getApp().getResources().getString(resId);
    }
    
    /**
     * Formats the resource string with str as its single format argument.
     */
    public static String getString(int resId,String str) {
    	return CalendarApplication.getApp().getResources().getString(resId,str);
    }
    
}
