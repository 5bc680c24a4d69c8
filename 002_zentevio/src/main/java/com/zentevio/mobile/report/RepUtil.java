/*
 * Date helpers for reports that format receive times and period labels and parse "yyyy-MM-dd"
 * period strings. They model a template's repeating cycle as half-open [start, end) Date pairs.
 * getIntrinsicPeroidDesc turns the template's "offset:unit" period, plus an optional weekday list,
 * into a descriptor that the first, next and previous steppers use to walk from the template's
 * start time. The current-period and list builders repeat those steps toward now or back to the
 * start. String periods hold an inclusive end, one day before the pair's exclusive end. Every
 * formatter is a shared static SimpleDateFormat with Locale.CHINA.
 */
package com.zentevio.mobile.report;

import android.util.Log;

import com.zentevio.mobile.report.domain.BaseReport;
import com.zentevio.mobile.report.domain.CompValue;
import com.zentevio.mobile.report.domain.Component;
import com.zentevio.mobile.report.domain.Temple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;

public class RepUtil {
	private static String getLogTag() {
		return "zentevio:RepUtil";
	}
	
	private static SimpleDateFormat repTimeFormat0 = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private static SimpleDateFormat repTimeFormat1 = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA);
	/**
	 * Same calendar day as now gives "HH:mm"; any other day gives "MM/dd HH:mm".
	 */
	public static String formatRepTimeShow(Date revTime) {
		Date today = new Date();
		if (DateUtils.isSameDay(today, revTime)) {
			return repTimeFormat0.format(revTime);
		} else {
			return repTimeFormat1.format(revTime);
		}
	}
	
	private static SimpleDateFormat periodShowSdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
	private static SimpleDateFormat periodShowSdf2 = new SimpleDateFormat("yy/MM/dd", Locale.CHINA);
	private static SimpleDateFormat periodFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	/**
	 * Year-based templates get a two-digit year ("yy/MM/dd"); every other unit shows only "MM/dd".
	 */
	private static String formatPeroid(String str,int calendarField){
		Date date= periodTime2Date(str);
		if(calendarField==Calendar.YEAR){
			return periodShowSdf2.format(date);
		}else{
			return periodShowSdf.format(date);
		}
	}
	
	public static String formatPeriodShow(BaseReport br,int calendarField){		
		return formatPeriodShow(br.getPeriodParsed(),calendarField);
	}
	
	/**
	 * A one-element period gives a single label; otherwise the first two elements are joined with
	 * "-".
	 */
	public static String formatPeriodShow(String[] period,int calendarField) {
		if (period.length == 1) {
			return formatPeroid(period[0], calendarField);
		} else {
			return formatPeroid(period[0], calendarField) + "-"
					+ formatPeroid(period[1], calendarField);
		}

	}
	
	/**
	 * The pair's end is exclusive, so one day is subtracted first. When that equals begin to the
	 * millisecond, a single "MM/dd" label is returned even for yearly templates.
	 */
	public static String formatPeriodShow(Date[] intrinsicPeroid,int calendarField){
		Date begin=intrinsicPeroid[0];
		Date end=DateUtils.addDays(intrinsicPeroid[1], -1);
		if(begin.getTime()==end.getTime()){
			//天同
			return periodShowSdf.format(begin);
		}else{
			if(calendarField==Calendar.YEAR){
				return periodShowSdf2.format(begin)+"-"+periodShowSdf2.format(end);
			}else{
				return periodShowSdf.format(begin)+"-"+periodShowSdf.format(end);
			}
		}
	}

	/**
	 * Returns null when the text does not parse, since the exception is swallowed.
	 */
	public static Date periodTime2Date(String time) {
		Date d=null;
		try {
			 d= periodFormat.parse(time);
		} catch (ParseException e) {
		}
		return d;
	}
	
	/**
	 * Unit and step of a template's cycle. calendarField stays null for an unrecognised unit.
	 * periodMore, when present, is indexed by Calendar.DAY_OF_WEEK (1 to 7).
	 */
	public static class IntrinsicPeroidDesc{
		public Integer calendarField;
		public Integer offset;
		public boolean[] periodMore;//第0天无用
	}
	
	

	/**
	 * Parses "offset:unit", where the unit is day, week, month or year; "1:月" gives MONTH with
	 * offset 1. A non-numeric offset throws NumberFormatException.
	 */
	public static IntrinsicPeroidDesc getIntrinsicPeroidDesc(Temple temple){
		String[] strs=temple.getPeriod().split(":");
		IntrinsicPeroidDesc ret =new IntrinsicPeroidDesc();
		if ("天".equals(strs[1])) {
			ret.calendarField=Calendar.DATE;
		} else if ("周".equals(strs[1])) {
			ret.calendarField=Calendar.WEEK_OF_MONTH;
		} else if ("月".equals(strs[1])) {
			ret.calendarField=Calendar.MONTH;
		} else if ("年".equals(strs[1])) {
			ret.calendarField=Calendar.YEAR;
		}
		ret.offset=Integer.parseInt(strs[0]);
		if(ret.calendarField==Calendar.WEEK_OF_MONTH){
			//看看有没有Moreperiod
			String strPeriodMore=temple.getPeriodMore();
			// Only weekly templates read the weekday list. "2,4,9" marks indices 2 and 4 and drops
			// 9 as out of range.
			if(strPeriodMore!=null && !strPeriodMore.trim().equals("")){
				ret.periodMore=new boolean[8];//第0天无用
				String [] strDays=strPeriodMore.split(",");
				for(int i=0;i<strDays.length;i++){
					int day=Integer.parseInt(strDays[i]);
					if(day<1 ||day>7){//排除非法值
						continue;
					}
					ret.periodMore[day]=true;
				}
			}
		}
		return ret;
	}
	
	@Deprecated
	public static IntrinsicPeroidDesc getIntrinsicPeroidDesc(String periodStr) {
		String[] strs = periodStr.split(":");
		IntrinsicPeroidDesc ret = new IntrinsicPeroidDesc();
		if ("天".equals(strs[1])) {
			ret.calendarField = Calendar.DATE;
		} else if ("周".equals(strs[1])) {
			ret.calendarField = Calendar.WEEK_OF_MONTH;
		} else if ("月".equals(strs[1])) {
			ret.calendarField = Calendar.MONTH;
		} else if ("年".equals(strs[1])) {
			ret.calendarField = Calendar.YEAR;
		}
		ret.offset = Integer.parseInt(strs[0]);
		return ret;
	}

	/**
	 * Half-open test: the start instant counts as inside, the end instant does not.
	 */
	public static boolean isInPeriod(Date nowDate, Date[] period) {
		return period[0].getTime() <= nowDate.getTime()
				&& nowDate.getTime() < period[1].getTime();
	}

	/**
	 * Non-weekly units shift both ends by offset in that unit. Weekly mode shifts by offset days
	 * and keeps going while the new start's weekday is unmarked. For "1:周" with "2,6", a Monday
	 * (2) period moves day by day past Tuesday through Thursday and stops on Friday (6).
	 */
	public static Date[] getNextIntrinsicPeriod(IntrinsicPeroidDesc desc,
			Date[] period) {
		Date[] ret = new Date[2];
		if (desc.calendarField != Calendar.WEEK_OF_MONTH) {
			ret[0] = DateUtils.add(period[0], desc.calendarField, desc.offset);
			ret[1] = DateUtils.add(period[1], desc.calendarField, desc.offset);
		} else {
			ret[0] = DateUtils.add(period[0], Calendar.DATE, desc.offset);
			ret[1] = DateUtils.add(period[1], Calendar.DATE, desc.offset);
			while(desc.periodMore!=null && !(desc.periodMore[RepUtil.dayOfWeek(ret[0])])){
				ret[0] = DateUtils.add(ret[0], Calendar.DATE, desc.offset);
				ret[1] = DateUtils.add(ret[1], Calendar.DATE, desc.offset);
			}
		}
		return ret;
	}
	
	/**
	 * Uses the default Calendar, so Sunday is 1 and Saturday is 7, matching the periodMore
	 * indices.
	 */
	public static int dayOfWeek(Date date){
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Mirror of getNextIntrinsicPeriod with the step negated, including the weekday skip.
	 */
	public static Date[] getPreIntrinsicPeriod(IntrinsicPeroidDesc desc,
			Date[] period) {
		Date[] ret = new Date[2];
		if (desc.calendarField != Calendar.WEEK_OF_MONTH) {
			ret[0] = DateUtils.add(period[0], desc.calendarField, desc.offset
					* -1);
			ret[1] = DateUtils.add(period[1], desc.calendarField, desc.offset
					* -1);
		} else {
			ret[0] = DateUtils.add(period[0], Calendar.DATE, desc.offset * -1);
			ret[1] = DateUtils.add(period[1], Calendar.DATE, desc.offset * -1);
			while(desc.periodMore!=null && !(desc.periodMore[RepUtil.dayOfWeek(ret[0])])){
				ret[0] = DateUtils.add(ret[0], Calendar.DATE, desc.offset * -1);
				ret[1] = DateUtils.add(ret[1], Calendar.DATE, desc.offset * -1);
			}
		}
		return ret;

	}

	/**
	 * Adds calendarField directly, so a weekly template's first span is offset weeks long. Later
	 * steps move both ends together and keep that length.
	 */
	public static Date[] getFirstIntrinsicPeroid(Temple temple) {
		Date[] ret = new Date[2];
		ret[0] = temple.getStartTime();
		IntrinsicPeroidDesc desc = getIntrinsicPeroidDesc(temple);
		ret[1] = DateUtils.add(temple.getStartTime(), desc.calendarField,
				desc.offset);
		return ret;
	}

	/**
	 * Daily templates with offset 1 jump straight to today's midnight through the next midnight.
	 * Every other template walks forward from the first period until now falls inside, so the cost
	 * grows with the number of periods since the start time.
	 */
	public static Date[] getCurIntrinsicPeriod(Temple temple) {
		IntrinsicPeroidDesc desc = getIntrinsicPeroidDesc(temple);
		Date[] ret=null;
		if (desc.calendarField == Calendar.DATE
				&& (desc.offset.equals(1))) {
			ret = new Date[2];
			ret[0] = DateUtils.truncate(new Date(), Calendar.DATE);
			ret[1] = DateUtils.addDays(ret[0], 1);
		} else {
			ret = getFirstIntrinsicPeroid(temple);
			Date curDate = new Date();
			while (!isInPeriod(curDate, ret)) {
				ret = getNextIntrinsicPeriod(desc, ret);
			}
		}
		return ret;
	}

	public static List<Date[]> getAllIntrinsicPeriod(String[] lastPeriod, Temple temple) {
		Date[] ret=period2intrinsic(lastPeriod);
		return getAllIntrinsicPeriod(ret,temple);
		
	}

	/**
	 * Walks backward from the given pair while its start is later than the template start,
	 * collecting at most 1000 pairs. It then reverses the list so the oldest comes first. If the
	 * given pair already starts at or before the template start, the list holds only that pair.
	 */
	public static List<Date[]> getAllIntrinsicPeriod(Date[] lastIntrinsic, Temple temple) {
		Date[] last=lastIntrinsic;
		List<Date[]> ret = new ArrayList<Date[]>();
		IntrinsicPeroidDesc desc = getIntrinsicPeroidDesc(temple);
		Date[] testEl = last;
		ret.add(testEl);
		int count = 1;
		while (testEl[0].getTime() > temple.getStartTime().getTime()) {
			testEl = getPreIntrinsicPeriod(desc, testEl);
			ret.add(testEl);
			count++;
			if (count >= 1000) {
				Log.e(getLogTag(), "too much period!!!!");
				break;
			}
		}
		// 倒序
		Collections.reverse(ret);
		return ret;
	}
	@Deprecated
	public static void addExtraIntrinsicPeriod(String period, List<Date[]> intrinsicPeriods,
			int extra) {
		IntrinsicPeroidDesc desc = getIntrinsicPeroidDesc(period);
		for (int i = 0; i < extra; i++) {
			intrinsicPeriods.add(getNextIntrinsicPeriod(desc, intrinsicPeriods
					.get(intrinsicPeriods.size() - 1)));
		}
	}
	
	/**
	 * Appends extra successors of the last element, so the list must not be empty.
	 */
	public static void addExtraIntrinsicPeriod(Temple temple, List<Date[]> intrinsicPeriods,
			int extra) {
		IntrinsicPeroidDesc desc = getIntrinsicPeroidDesc(temple);
		for (int i = 0; i < extra; i++) {
			intrinsicPeriods.add(getNextIntrinsicPeriod(desc, intrinsicPeriods
					.get(intrinsicPeriods.size() - 1)));
		}
	}

	/**
	 * Appends successors whose exclusive end is already past, stopping after 100, then adds extra
	 * more. The period containing now fails the loop test, so with extra 1 it is the one appended
	 * at the end.
	 */
	public static void addIntrinsicTillToday(Temple temple,List<Date[]> intrinsicPeriods, int extra){
		Date today = new Date();
		
		Date[] initLast = intrinsicPeriods
				.get(intrinsicPeriods.size() - 1);
		IntrinsicPeroidDesc desc= getIntrinsicPeroidDesc(temple);
		Date[] testEl = getNextIntrinsicPeriod(desc, initLast);
		int maxtrys=100;
		int i=0;
		while(testEl[1].getTime() < today.getTime()){
			intrinsicPeriods.add(testEl);
			i++;
			if(i>=maxtrys){
				Log.e(getLogTag()
						, " addExtraIntrinsicTillToday: too much trys!!!!");
				break;
			}
			testEl=getNextIntrinsicPeriod(desc, testEl);
		}
		//最后，加点余头
		addExtraIntrinsicPeriod(temple, intrinsicPeriods, extra);
	}
	@Deprecated
	public static void addIntrinsicTillToday(String initPeriod, List<Date[]> intrinsicPeriods, int extra){
		Date today = new Date();
		
		Date[] initLast = intrinsicPeriods
				.get(intrinsicPeriods.size() - 1);
		IntrinsicPeroidDesc desc= getIntrinsicPeroidDesc(initPeriod);
		Date[] testEl = getNextIntrinsicPeriod(desc, initLast);
		int maxtrys=100;
		int i=0;
		while(testEl[1].getTime() < today.getTime()){
			intrinsicPeriods.add(testEl);
			i++;
			if(i>=maxtrys){
				Log.e(getLogTag()
						, " addExtraIntrinsicTillToday: too much trys!!!!");
				break;
			}
			testEl=getNextIntrinsicPeriod(desc, testEl);
		}
		//最后，加点余头
		addExtraIntrinsicPeriod(initPeriod, intrinsicPeriods, extra);
	}
	
	/**
	 * A one-day pair [d, d+1) becomes a single string. A seven-day pair becomes the start and the
	 * sixth day after it.
	 */
	public static String[] intrinsic2period(Date[] intrinsicPeriod){
		String startstr=periodFormat.format(intrinsicPeriod[0]);
		Date end=DateUtils.addDays(intrinsicPeriod[1], -1);
		String endStr=periodFormat.format(end);
		if(startstr.equals(endStr)){
			return new String[]{startstr};
		}else{
			return new String[]{startstr,endStr};
		}
	}
	/**
	 * Inverse of intrinsic2period: a one-day period ends one day after its start, and a
	 * two-element period ends one day after its second date. Any parse failure is logged and gives
	 * null.
	 */
	public static Date[] period2intrinsic(String[] perioad){
		try {
			Date[] ret= new Date[2];
			if(perioad.length==1){
			ret[0] =periodFormat.parse(perioad[0]);
			ret[1] = DateUtils.addDays(ret[0], 1);
			}else{
				ret[0] =periodFormat.parse(perioad[0]);
				ret[1] = DateUtils.addDays(periodFormat.parse(perioad[1]), 1);	
			}
			return ret;
		} catch (Exception e) {
			Log.e(getLogTag(), "impossable!!");
			return null;
		}
	}
	
	/**
	 * Ascending by idx, compared after narrowing to byte, so the order matches numeric order only
	 * for -128 to 127; for example, 130 narrows to -126 and sorts first. Collections.sort is
	 * stable, so equal indexes keep their order.
	 */
	public static void sortComs(List<Component> componentList){
		Collections.sort(componentList,new Comparator<Component>(){
			@Override
			public int compare(Component lhs, Component rhs) {
				if(lhs.getIdx().byteValue()<rhs.getIdx().byteValue()){
					return -1;
				}else if(lhs.getIdx().byteValue()>rhs.getIdx().byteValue()){
					return 1;
				}else{
					return 0;
				}
			}
		});
	}
	

	/**
	 * Returns the first value whose compId equals the given id, or null when the list is null or
	 * nothing matches.
	 */
	public static CompValue findValInComs(Long compId,List<CompValue> compValues){
		CompValue ret=null;
		if(compValues!=null){
			for(CompValue val : compValues){
				if(val.getCompId().equals(compId)){
					ret=val;
					break;
				}
			}
		}
		return ret;
	}
	
	
}
