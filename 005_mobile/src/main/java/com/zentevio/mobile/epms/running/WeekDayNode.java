/*
 * Builds labelled tree nodes for the days of a week, with Monday as the first day, each wrapping a
 * Calendar. The label is the localized weekday name followed by the month and day, and these nodes
 * never claim a parent through isChildOf.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.tree.TreeNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekDayNode extends TreeNode {

	public static WeekDayNode getWeekDayNode(Calendar c) {

		// Changes the caller's Calendar; MONTH is zero-based, so March 5 becomes 3 and 5 for the
		// format string.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		String text = getNumericNameByLang(c.get(Calendar.DAY_OF_WEEK))
				+ " ("
				+ EpmsConstants.getString(R.string.format_MM_dd,
						c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
				+ ")";
		return new WeekDayNode(text, c);
	}

	public static String getNumericNameByLang(int numericName) {
		String name = "";
		switch (numericName) {
		case Calendar.SUNDAY:
			name = EpmsConstants.getString(R.string.week_sunday);
			break;
		case Calendar.MONDAY:
			name = EpmsConstants.getString(R.string.week_monday);
			break;
		case Calendar.TUESDAY:
			name = EpmsConstants.getString(R.string.week_tuesday);
			break;
		case Calendar.WEDNESDAY:
			name = EpmsConstants.getString(R.string.week_wednesday);
			break;
		case Calendar.THURSDAY:
			name = EpmsConstants.getString(R.string.week_thursday);
			break;
		case Calendar.FRIDAY:
			name = EpmsConstants.getString(R.string.week_friday);
			break;
		case Calendar.SATURDAY:
			name = EpmsConstants.getString(R.string.week_saturday);
			break;
		}

		return name;
	}

	public static List<WeekDayNode> listCurrentWeek(Calendar c) {
		List<WeekDayNode> days = new ArrayList<WeekDayNode>();

		c.setFirstDayOfWeek(Calendar.MONDAY);
		int day = c.get(Calendar.DAY_OF_WEEK);
		// 周一为一周的第一天，周日排在周六之后
		if (day == Calendar.SUNDAY) {
			day += 7;
		}

		// Offsets run from Monday minus the day: on a Wednesday (4) they go from -2 to 4, and on a
		// Sunday (1, turned into 8) from -6 to 0, so each result runs Monday through Sunday of
		// that week.
		for (int i = Calendar.MONDAY; i <= Calendar.MONDAY + 6; i++) {
			// Each day gets its own copy of the time, so adding days never moves c.
			Calendar tcalendar = Calendar.getInstance(Locale.CHINA);
			tcalendar.setTime(c.getTime());
			tcalendar.add(Calendar.DAY_OF_YEAR, i - day);

			days.add(getWeekDayNode(tcalendar));
		}

		return days;
	}

	public WeekDayNode(String text, Calendar dayOfWeek) {
		super(text, text, dayOfWeek);
	}

	@Override
	public Calendar getCore() {
		return (Calendar) super.getCore();
	}

	@Override
	public boolean isChildOf(TreeNode node) {
		return false;
	}
}
