package com.zentevio.mobile.attendance;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.db.SimpleSheetDBManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plug-in's local sheet table (attendance.db): replace by id, the six-month window, sign-in update, pruning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleSheetDBManagerTest {

	private static SimpleSheet sheet(long id, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		SimpleSheet s = new SimpleSheet();
		s.setId(id);
		s.setSignDate(KqConstants.DATE_FORMAT.format(c.getTime()));
		s.setSegSignInTime("09:00:00");
		s.setSegSignOutTime("18:00:00");
		return s;
	}

	private static long[] ids(List<SimpleSheet> list) {
		long[] ids = new long[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getId();
		}
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void keepsSheetsByIdAndReadsTheLastSixMonths() {
		SimpleSheetDBManager db = new SimpleSheetDBManager(RuntimeEnvironment.getApplication());
		SimpleSheet yesterday = sheet(2, 1);
		db.add(Arrays.asList(sheet(1, 220), yesterday, sheet(3, 0)));
		yesterday.setSignInTime("08:59:00");
		db.add(Arrays.asList(yesterday));
		assertEquals(3, db.query().size());

		// today is still open, 220 days ago is outside the window
		assertEquals("[2]", Arrays.toString(ids(db.queryLatestSixMonth())));
		assertEquals("08:59:00", db.queryLatestSixMonth().get(0).getSignInTime());
		assertEquals(3L, (long) db.queryLatestRow().getId());

		yesterday.setSignInTime("09:02:00");
		db.updateSignInTime(yesterday);
		assertEquals("09:02:00", db.queryLatestSixMonth().get(0).getSignInTime());

		db.deleteOldSheets(yesterday);
		assertEquals("[3]", Arrays.toString(ids(db.query())));
		db.closeDB();
	}
}
