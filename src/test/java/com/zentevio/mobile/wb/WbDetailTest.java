package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;

import org.junit.Test;

/** A record opened from the workbench list shows on the detail page. */
public class WbDetailTest extends WbTestSupport {

	@Test
	public void aMailOpensOnTheDetailPage() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		tap(list, "Weekly report");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the mail", () -> detail.findViewById(R.id.wbMailDetailSubject) != null
				&& "Weekly report".equals(((TextView) detail.findViewById(R.id.wbMailDetailSubject)).getText().toString()));
		assertEquals("Weekly report", ((TextView) detail.findViewById(R.id.wbMailDetailSubject)).getText().toString());
	}
}
