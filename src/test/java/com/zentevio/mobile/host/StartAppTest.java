package com.zentevio.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.platform.LoginManager;

import org.junit.Test;

public class StartAppTest extends AppTestSupport {

	@Test
	public void startsThroughGuideAndLoginToMainScreen() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		assertNotNull(main.getFrag(MsgCenterMainFrag.class));
		assertEquals(Long.valueOf(1001), LoginManager.getInstance().getLoginCtx().getUid());
		System.out.println("reached " + main.getClass().getSimpleName());
		assertTrue(true);
	}
}
