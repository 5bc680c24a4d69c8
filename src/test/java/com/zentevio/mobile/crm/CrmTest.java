package com.zentevio.mobile.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.crm.casebox.CaseBoxActivity;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.client.ClientModActivity;
import com.zentevio.mobile.crm.component.ClientChk;
import com.zentevio.mobile.crm.component.Radio;
import com.zentevio.mobile.crm.component.Stage;
import com.zentevio.mobile.crm.component.Status;
import com.zentevio.mobile.crm.component.TextField;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.PayActivity;
import com.zentevio.mobile.crm.deal.PayModActivity;
import com.zentevio.mobile.crm.deal.PayPlanActivity;
import com.zentevio.mobile.crm.deal.PayPlanModActivity;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.menu.StageActivity;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.produce.ProduceAddActivity;
import com.zentevio.mobile.crm.produce.ProduceSelectListActivity;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.disk.DiskTestSupport;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.stubs.server.CrmHandler;
import com.zentevio.stubs.server.StubServer;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The CRM plug-in's jobs, each from the app's start: More apps → CRM. */
public class CrmTest extends CrmTestBase {

	/** Home: the client list groups the clients the user may see by letter and counts them; contacts likewise. */
	@Test
	public void homeListsClientsByLetterAndContacts() {
		CrmActivity crm = openCrm();
		View clients = frag(crm, R.id.clientListFrag);
		await("clients", () -> shown(clients).contains("Cobalt Labs"));
		assertTrue(shown(clients), shown(clients).contains("[A|安达科技|][B|北辰贸易|][C|Cobalt Labs|]"));
		int rows = shown(clients).split("\\]\\[[A-Z#]\\|", -1).length - 1;
		assertTrue(shown(clients), shown(clients).contains("共" + rows + "个|") && shown(clients).contains("|A|B|C|["));

		frag(crm, R.id.options).findViewById(R.id.contact).performClick();
		View contacts = frag(crm, R.id.contactListFrag);
		await("contacts", () -> shown(contacts).contains("David Zhou"));
		assertTrue(shown(contacts), shown(contacts).contains("共2个|") && shown(contacts).contains("|C|D|["));
	}

	/** A stage picked on the opportunity's data tab is saved: the stage filter of the list then finds it. */
	@Test
	public void opportunityStageChangeIsFoundByTheStageFilter() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.opp).performClick();
		View opps = frag(crm, R.id.oppListFrag);
		await("opportunities", () -> shown(opps).contains("安达 ERP 升级"));
		assertTrue(shown(opps), shown(opps).contains("共2个，金额250000.00"));
		assertFalse("dead 添加 line", opps.findViewById(R.id.contact_add).isShown());

		tapRow(list(opps), "安达 ERP 升级");
		OppActivity opp = follow(OppActivity.class);
		opp.findViewById(R.id.dataRadio).performClick();
		View data = frag(opp, R.id.oppFrag);
		await("opportunity data", () -> shown(data).contains("需求确认|阶段|30%"));
		ViewGroup rows = (ViewGroup) data.findViewById(R.id.list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof Stage) {
				rows.getChildAt(i).findViewById(R.id.stage).performClick();
			}
		}
		nextStarted(StageActivity.class);
		IntentForResult pick = shadowOf(opp).getNextStartedActivityForResult();
		StageActivity stages = launch(pick.intent);
		ViewGroup items = (ViewGroup) frag(stages, R.id.stageFrag).findViewById(R.id.list);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (shown(items.getChildAt(i)).contains("赢单")) {
				items.getChildAt(i).performClick();
			}
		}
		shadowOf(opp).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(stages).getResultIntent());
		await("stage shown", () -> shown(data).contains("赢单|阶段|100%"));
		// the list's filter asks the server, so the change must have been saved there first
		await("stage saved", () -> opp.getString(R.string.SAVED).equals(ShadowToast.getTextOfLatestToast()));

		opps.findViewById(R.id.secondFilterBar).performClick();
		ListView stageList = (ListView) frag(crm, R.id.oppStageListFrag).findViewById(R.id.list);
		await("stage options", () -> shown(stageList).contains("赢单"));
		pickItem(stageList, "赢单");
		await("filtered", () -> shown(opps).contains("共1个"));
		assertTrue(shown(opps), shown(opps).contains("共1个，金额200000.00"));
		assertFalse(shown(opps), shown(opps).contains("北辰门店系统"));
	}

	/** Deals: the list totals the prices; a deal shows its payment plan and the payments received. */
	@Test
	public void dealShowsPaymentPlanAndPayments() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.deal).performClick();
		View deals = frag(crm, R.id.dealListFrag);
		await("deals", () -> shown(deals).contains("安达 ERP 一期"));
		assertTrue(shown(deals), shown(deals).contains("共1个，总金额120000.00"));

		tapRow(list(deals), "安达 ERP 一期");
		DealActivity deal = follow(DealActivity.class);
		deal.findViewById(R.id.paybackPlanRadio).performClick();
		View plan = frag(deal, R.id.planFrag);
		await("plan", () -> shown(plan).contains("[¥60,000.00|2026-12-15|]"));
		assertTrue(shown(plan), shown(plan).contains("共1个"));
		deal.findViewById(R.id.paybackRecordRadio).performClick();
		View paid = frag(deal, R.id.payFrag);
		await("payments", () -> shown(paid).contains("[¥40,000.00|2026-12-10|]"));
	}

	/** A plan and a payment added on a deal's tabs (the payment form filled down to its last field at the default size) are listed there and stored; an existing plan and payment open. */
	@Test
	public void paymentPlanAndPaymentAddedOnADealAreListedAndOpen() {
		CrmActivity crm = openCrm();
		DealActivity deal = openDeal(crm, "安达 ERP 一期");
		deal.findViewById(R.id.paybackPlanRadio).performClick();
		View plan = frag(deal, R.id.planFrag);
		await("plan", () -> shown(plan).contains("共1个"));
		plan.findViewById(R.id.add).performClick();
		PayPlanModActivity addPlan = follow(PayPlanModActivity.class);
		View planForm = frag(addPlan, R.id.planFrag);
		pickMenu(addPlan, planForm.findViewById(R.id.period), "2期");
		((EditText) planForm.findViewById(R.id.amount).findViewById(R.id.value)).setText("30000");
		((EditText) planForm.findViewById(R.id.time).findViewById(R.id.value)).setText("2027-03-01");
		addPlan.findViewById(R.id.headerRightBtn).performClick();
		follow(PayPlanActivity.class);
		await("plan listed", () -> shown(plan).contains("[¥30,000.00|2027-03-01|]") && shown(plan).contains("共2个"));

		deal.findViewById(R.id.paybackRecordRadio).performClick();
		View paid = frag(deal, R.id.payFrag);
		await("payments", () -> shown(paid).contains("共1条"));
		paid.findViewById(R.id.add).performClick();
		PayModActivity addPay = follow(PayModActivity.class);
		View payForm = frag(addPay, R.id.planFrag);
		pickMenu(addPay, payForm.findViewById(R.id.period), "2期");
		((EditText) payForm.findViewById(R.id.amount).findViewById(R.id.value)).setText("20000");
		((EditText) payForm.findViewById(R.id.time).findViewById(R.id.value)).setText("2027-03-05");
		pickMenu(addPay, payForm.findViewById(R.id.payway), "电汇");
		pickMenu(addPay, payForm.findViewById(R.id.invoice), "未开票");
		// at the default size the form scrolls down to its last fields, under a one-row header
		await("form's last fields", () -> payForm.findViewById(R.id.payway).getHeight() > 0
				&& payForm.findViewById(R.id.invoice).getHeight() > 0 && payForm.findViewById(R.id.summary).getHeight() > 0);
		assertEquals(addPay.findViewById(R.id.headerLeftBtn).getTop(), addPay.findViewById(R.id.headerRightBtn).getTop());
		((EditText) payForm.findViewById(R.id.summary).findViewById(R.id.value)).setText("二期款");
		payForm.findViewById(R.id.principal).findViewById(R.id.value).performClick();
		ContactListActivity users = follow(ContactListActivity.class);
		ListView userRows = (ListView) users.findViewById(com.zentevio.mobile.R.id.ListView);
		await("users", () -> shown(userRows).contains("Bob Li"));
		tapRow(userRows, "Bob Li");
		users.findViewById(com.zentevio.mobile.R.id.contact_select_confirm).performClick();
		await("principal", () -> shown(payForm).contains("负责人|Bob Li|"));
		addPay.findViewById(R.id.headerRightBtn).performClick();
		follow(PayActivity.class);
		await("payment listed", () -> shown(paid).contains("[¥20,000.00|2027-03-05|]") && shown(paid).contains("共2条"));
		synchronized (StubServer.get().data()) {
			String stored = StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("payments").toString();
			assertTrue(stored, stored.contains("\"dealId\":4501,\"type\":0,\"term\":2,\"price\":30000.0,\"payDate\":"));
			assertTrue(stored, stored.contains("\"dealId\":4501,\"type\":1,\"term\":2,\"price\":20000.0,\"payDate\":"));
			assertTrue(stored, stored.contains("\"payWay\":3,\"billStatus\":0,\"responseUid\":1002"));
			assertTrue(stored, stored.contains("\"summary\":\"二期款\""));
		}

		tapShownRow((ListView) paid.findViewById(R.id.list), "¥40,000.00");
		View pay = frag(follow(PayActivity.class), R.id.planFrag);
		await("payment opened", () -> shown(pay).contains("40000") && shown(pay).contains("已开票"));
		deal.findViewById(R.id.paybackPlanRadio).performClick();
		tapShownRow((ListView) plan.findViewById(R.id.list), "¥60,000.00");
		View planned = frag(follow(PayPlanActivity.class), R.id.planFrag);
		await("plan opened", () -> shown(planned).contains("60000") && shown(planned).contains("首付款"));
	}

	/** CRM messages: the message panel lists what others did for the user; a record's message, tapped, opens the record. */
	@Test
	public void messagePanelListsAssignmentsAndCommentsAndOpensTheRecord() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.msg).performClick();
		View msgs = frag(crm, R.id.msgListFrag);
		await("messages", () -> shown(msgs).contains("北辰贸易"));
		assertTrue(shown(msgs), shown(msgs).contains("Bob Li 把客户分配给你：北辰贸易"));
		assertTrue(shown(msgs), shown(msgs).contains("Bob Li 评论了你的记录：电话沟通 ERP 升级需求"));

		ListView rows = ((PullToRefreshListView) msgs.findViewById(R.id.pullToRefreshView)).getRefreshableView();
		tapShownRow(rows, "评论了你的记录", R.id.msgItemContent);
		View record = frag(follow(RecordActivity.class), R.id.recordFrag);
		await("record page", () -> shown(record).contains("电话沟通 ERP 升级需求"));
	}

	/** A new client needs its required custom field (industry); once picked, the client is saved and opened. */
	@Test
	public void newClientNeedsItsRequiredFieldThenOpens() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.clientListFrag).findViewById(R.id.addBtn).performClick();
		ClientAddActivity add = follow(ClientAddActivity.class);
		View form = frag(add, R.id.clientAddFrag);
		await("form", () -> shown(form).contains("|行业|"));
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.list);
		Radio industry = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof ClientChk) {
				((EditText) rows.getChildAt(i).findViewById(R.id.value)).setText("东方化工");
			}
			if (rows.getChildAt(i) instanceof Radio) {
				industry = (Radio) rows.getChildAt(i);
			}
		}
		awaitNameCheck();
		add.findViewById(R.id.headerRightBtn).performClick();
		await("refusal", () -> add.getString(R.string.component_not_null).equals(ShadowToast.getTextOfLatestToast()));

		pickMenu(add, industry, "制造");
		add.findViewById(R.id.headerRightBtn).performClick();
		ClientActivity client = follow(ClientActivity.class);
		client.findViewById(R.id.dataRadio).performClick();
		View data = frag(client, R.id.clientFrag);
		await("saved client", () -> shown(data).contains("东方化工"));
		assertTrue(shown(data), shown(data).contains("|制造|行业|"));
	}

	/** The seeded client opens for edit with its industry picked, so a new name and a changed note save; its page then shows both. */
	@Test
	public void seededClientEditedShowsTheChangeOnItsPage() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		client.findViewById(R.id.dataRadio).performClick();
		View data = frag(client, R.id.clientFrag);
		await("client data", () -> shown(data).contains("安达科技") && data.findViewById(R.id.edit).isShown());
		data.findViewById(R.id.edit).performClick();
		ClientModActivity mod = follow(ClientModActivity.class);
		ViewGroup rows = (ViewGroup) frag(mod, R.id.clientModFrag).findViewById(R.id.list);
		await("form", () -> shown(rows).contains("|备注|"));
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof TextField) {
				((EditText) rows.getChildAt(i).findViewById(R.id.value)).setText("年度重点");
			}
			if (rows.getChildAt(i) instanceof ClientChk) {
				((EditText) rows.getChildAt(i).findViewById(R.id.value)).setText("安达科技集团");
			}
		}
		awaitNameCheck();
		assertTrue(shown(rows), mod.findViewById(R.id.headerRightBtn).isEnabled());
		mod.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> mod.isFinishing());
		await("page shows the change", () -> shown(data).contains("年度重点") && shown(data).contains("安达科技集团"));
		assertTrue(shown(data), shown(data).contains("|制造|行业|"));
	}

	/** The client's 联系人 tab, refreshed by an edit of the client, still counts each contact's mails once: 陈静 one. */
	@Test
	public void clientContactsCountTheirMailsOnceAfterARefresh() throws Exception {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		client.findViewById(R.id.contactRadio).performClick();
		View contacts = frag(client, R.id.personFrag);
		await("contacts", () -> shown(contacts).contains("[陈静|采购经理|chenjing@anda.zz|(1)|]"));
		// from her other device Alice files a contact with one mail under the client: the tab lists it once it has refreshed
		new OtherUser(ALICE, ALICE_PSD).post("/crm/client/createClientAction.json", "type", "0", "name", "王乐",
				"belong_company_id", "3001", "exInfoList", "[{\"type\":0,\"name\":\"工作\",\"content\":\"wangle@anda.zz\"}]");
		saveUnchanged(client);
		await("refreshed contacts", () -> shown(contacts).contains("[王乐||wangle@anda.zz|(1)|]"));
		assertTrue(shown(contacts), shown(contacts).contains("[陈静|采购经理|chenjing@anda.zz|(1)|]"));
	}

	/** The client's 联系人 tab, refreshed once both its contacts have moved to another client, lists none. */
	@Test
	public void clientContactsAllMovedAwayLeaveTheTabOnARefresh() throws Exception {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		client.findViewById(R.id.contactRadio).performClick();
		View contacts = frag(client, R.id.personFrag);
		await("contacts", () -> shown(contacts).contains("[陈静|"));
		OtherUser other = new OtherUser(ALICE, ALICE_PSD);
		other.post("/crm/client/updateClientAction.json", "id", "3101", "name", "陈静", "belong_company_id", "3002");
		other.post("/crm/client/updateClientAction.json", "id", "3102", "name", "David Zhou", "belong_company_id", "3002");
		saveUnchanged(client);
		awaitAnswers();
		assertTrue(shown(contacts), shown(contacts).contains("共0个|") && !shown(contacts).contains("陈静"));
	}

	/** Saves the client's data form as it stands, which reloads the client's tabs, and goes back to its 联系人 tab. */
	static void saveUnchanged(ClientActivity client) {
		client.findViewById(R.id.dataRadio).performClick();
		View data = frag(client, R.id.clientFrag);
		await("client data", () -> data.findViewById(R.id.edit).isShown());
		data.findViewById(R.id.edit).performClick();
		ClientModActivity mod = follow(ClientModActivity.class);
		await("form", () -> shown(frag(mod, R.id.clientModFrag)).contains("|备注|"));
		awaitNameCheck();
		mod.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> mod.isFinishing());
		client.findViewById(R.id.contactRadio).performClick();
	}

	/** A record typed in the form opened from an opportunity's header is saved with it and heads the opportunity's records. */
	@Test
	public void recordWrittenOnAnOpportunityHeadsItsRecords() {
		OppActivity opp = openOpp(openCrm(), "北辰门店系统");
		RecordModActivity write = writeRecord(opp, "约了下周演示");
		View records = frag(opp, R.id.recordListFrag);
		write.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> write.isFinishing());
		assertEquals(write.getString(R.string.SAVED), ShadowToast.getTextOfLatestToast());
		await("listed", () -> shown(records).contains("约了下周演示"));
		assertTrue(shown(records), shown(records).indexOf("约了下周演示") < shown(records).indexOf("准备报价单"));
	}

	/** A photo taken for a new record shows on the record page; 保存到一盘 in its viewer puts the photo's bytes on the disk. */
	@Test
	public void recordPhotoShowsAndIsSavedToTheDisk() throws Exception {
		OppActivity opp = openOpp(openCrm(), "北辰门店系统");
		View records = frag(opp, R.id.recordListFrag);
		saveRecordWithPhoto(opp, "拍了门店照片");
		await("listed", () -> shown(records).contains("拍了门店照片"));
		tapRow(list(records), "拍了门店照片");
		RecordActivity record = follow(RecordActivity.class);
		ImageView[] photo = new ImageView[1];
		await("photo shown", () -> (photo[0] = photoIn(frag(record, R.id.recordFrag).findViewById(R.id.imgWrap))) != null
				&& photo[0].getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo[0].getDrawable()).getBitmap().getWidth() == 64);

		photo[0].performClick();
		PicDownloadLocalActivity viewer = launch(nextStarted(PicDownloadLocalActivity.class));
		await("viewer", () -> viewer.findViewById(R.id.btn_save_to_gcd) != null);
		viewer.findViewById(R.id.btn_save_to_gcd).performClick();
		Intent toFolder = nextStarted(GcdSelectorActivity.class);
		record.gapiExeJsonFunc(new JSONObject(toFolder.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("folder", new JSONObject().put("id", 5001)));
		await("saved", () -> "已保存至一盘".equals(ShadowToast.getTextOfLatestToast()));
		RecordAttachment att = (RecordAttachment) photo[0].getTag();
		ByteArrayOutputStream taken = new ByteArrayOutputStream();
		HcFactory.getGlobalHc().downloadSyn(CrmConstants.genUrlForGcdFile(att.getFileId(), true), taken);
		assertArrayEquals(taken.toByteArray(), DiskTestSupport.inRoot(att.getFileName()));
	}

	/** A record opened from the message panel, once Bob comments on it, shows its photo and its opportunity's name. */
	@Test
	public void recordOpenedFromTheMessagePanelShowsItsPhoto() throws Exception {
		CrmActivity crm = openCrm();
		saveRecordWithPhoto(openOpp(crm, "北辰门店系统"), "门店照片请过目");
		String id = null;
		synchronized (StubServer.get().data()) {
			for (com.google.gson.JsonElement r : StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("records")) {
				if ("门店照片请过目".equals(r.getAsJsonObject().get("content").getAsString())) {
					id = r.getAsJsonObject().get("id").getAsString();
				}
			}
		}
		new OtherUser("bob@zentevio.test", "secret2").post("/crm/comment/addCommentdAction.json", "recordId", id, "content", "收到");
		frag(crm, R.id.options).findViewById(R.id.msg).performClick();
		ListView rows = ((PullToRefreshListView) frag(crm, R.id.msgListFrag).findViewById(R.id.pullToRefreshView)).getRefreshableView();
		tapShownRow(rows, "评论了你的记录：门店照片请过目", R.id.msgItemContent);
		View record = frag(follow(RecordActivity.class), R.id.recordFrag);
		await("photo shown", () -> photoIn(record.findViewById(R.id.imgWrap)) != null);
		assertTrue(shown(record), shown(record).contains("机会：北辰门店系统|"));
	}

	/** Writes a record on the opportunity's page with a photo from the camera, and saves it. */
	static void saveRecordWithPhoto(OppActivity opp, String text) throws Exception {
		RecordModActivity write = writeRecord(opp, text);
		frag(write, R.id.recordAddFrag).findViewById(R.id.footer).findViewById(R.id.image).performClick();
		GridView grid = (GridView) frag(write, R.id.recordImageFrag);
		// the add cell takes taps from 3 s after the form opened
		View add = grid.getAdapter().getView(0, null, grid);
		IntentForResult[] camera = new IntentForResult[1];
		await("camera", () -> add.performClick() && (camera[0] = shadowOf(write).getNextStartedActivityForResult()) != null
				&& MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));
		answerCamera(write, camera[0]);
		await("uploaded", () -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.process).getVisibility() == View.INVISIBLE);
		write.findViewById(R.id.headerRightBtn).performClick();
		// saved, the app opens the new record's page, without its photos yet
		nextStarted(RecordActivity.class);
	}

	/** The record's photo among the views under v. */
	static ImageView photoIn(View v) {
		if (v instanceof ImageView && v.getTag() instanceof RecordAttachment) {
			return (ImageView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView p = photoIn(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** 插入@ with one colleague picked saves the mention with that colleague's own id. */
	@Test
	public void mentionOfAColleagueSavesHisOwnId() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "Cobalt Labs");
		ClientActivity client = follow(ClientActivity.class);
		client.findViewById(R.id.detailHeaderHolder).findViewById(R.id.headerRightBtn).performClick();
		RecordModActivity write = follow(RecordModActivity.class);
		// Bob owns the client, so he may be mentioned once the backend says so
		await("Bob may be mentioned", () -> write.getCanAtUser().contains(1002L));
		write.findViewById(R.id.at).performClick();
		ContactListActivity users = follow(ContactListActivity.class);
		ListView userRows = (ListView) users.findViewById(com.zentevio.mobile.R.id.ListView);
		await("users", () -> shown(userRows).contains("Bob Li"));
		tapRow(userRows, "Bob Li");
		users.findViewById(com.zentevio.mobile.R.id.contact_select_confirm).performClick();
		await("mention", () -> shown(frag(write, R.id.recordWordFrag)).contains("@Bob Li"));
		write.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> write.isFinishing());
		synchronized (StubServer.get().data()) {
			String stored = StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("records").toString();
			assertTrue(stored, stored.contains("uid=\\\"1002\\\" uname=\\\"Bob Li\\\""));
		}
	}

	/** Case boxes: the panel lists the user's boxes; a box opens with the records filed in it. */
	@Test
	public void caseBoxOpensWithItsRecords() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.casebox).performClick();
		View boxes = frag(crm, R.id.caseboxListFrag);
		await("boxes", () -> shown(boxes).contains("重点客户"));
		tapRow((ListView) boxes.findViewById(R.id.listView), "重点客户");
		CaseBoxActivity box = follow(CaseBoxActivity.class);
		View records = frag(box, R.id.recordListFrag);
		await("box records", () -> shown(records).contains("电话沟通 ERP 升级需求"));
		assertTrue(shown(records), shown(records).contains("机会：安达 ERP 升级"));
	}

	/** A record opens, from the client's record list on show, with its comments; a comment written there is saved and listed under it. */
	@Test
	public void commentOnARecordIsListedUnderIt() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		View records = frag(client, R.id.recordListFrag);
		tapShownRow(list(records), "电话沟通 ERP 升级需求");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		await("comments", () -> shown(detail).contains("已发送资料"));

		((EditText) detail.findViewById(R.id.discuss)).setText("周五前给报价");
		detail.findViewById(R.id.commit).performClick();
		await("comment listed", () -> shown(detail).contains("周五前给报价"));
		assertTrue(shown(detail), shown(detail).contains("Alice Wang"));
	}

	/** A comment the backend refused stays in the input, to be sent again. */
	@Test
	public void commentTheBackendRefusedStaysInTheInput() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		tapShownRow(list(frag(follow(ClientActivity.class), R.id.recordListFrag)), "电话沟通 ERP 升级需求");
		View detail = frag(follow(RecordActivity.class), R.id.recordFrag);
		awaitAnswers();
		StubServer.get().on("/crm/comment/addCommentdAction.json", req -> StubServer.fail(1, "保存失败"));
		((EditText) detail.findViewById(R.id.discuss)).setText("周五前给报价");
		detail.findViewById(R.id.commit).performClick();
		awaitAnswers();
		assertEquals("周五前给报价", ((EditText) detail.findViewById(R.id.discuss)).getText().toString());
	}

	/** A record changed on the server since its list was read shows the server's version once open, with its edit button. */
	@Test
	public void recordOpenedShowsTheServersNewerVersion() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		View records = frag(follow(ClientActivity.class), R.id.recordListFrag);
		await("records", () -> shown(records).contains("电话沟通 ERP 升级需求"));
		synchronized (StubServer.get().data()) {
			for (com.google.gson.JsonElement r : StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("records")) {
				if (r.getAsJsonObject().get("id").getAsLong() == 5101) {
					r.getAsJsonObject().addProperty("content", "电话沟通 ERP 升级需求，已约周三演示");
					r.getAsJsonObject().addProperty("canEdit", 1);
				}
			}
		}
		tapShownRow(list(records), "电话沟通 ERP 升级需求");
		RecordActivity record = follow(RecordActivity.class);
		await("server's version", () -> shown(frag(record, R.id.recordFrag)).contains("已约周三演示"));
		assertEquals(View.VISIBLE, record.findViewById(R.id.headerRightBtn).getVisibility());
	}

	/** A comment the user deletes from its sheet leaves the open record page; the others stay. */
	@Test
	public void deletedCommentLeavesTheRecordPage() {
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		tapShownRow(list(frag(client, R.id.recordListFrag)), "电话沟通 ERP 升级需求");
		View detail = frag(follow(RecordActivity.class), R.id.recordFrag);
		// the page is filled again once the record is reloaded; the user comments on the loaded page
		awaitAnswers();
		((EditText) detail.findViewById(R.id.discuss)).setText("稍后再议");
		detail.findViewById(R.id.commit).performClick();
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comments);
		await("comment listed", () -> shown(comments).contains("稍后再议"));
		comments.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
		await("comment gone", () -> !shown(comments).contains("稍后再议"));
		assertTrue(shown(comments), shown(comments).contains("已发送资料"));
	}

	/** Products: one picked from the catalogue with a quantity joins the opportunity's product list. */
	@Test
	public void productAddedToAnOpportunityJoinsItsList() {
		CrmActivity crm = openCrm();
		OppActivity opp = openOpp(crm, "北辰门店系统");
		View products = frag(opp, R.id.produceListFrag);
		await("products", () -> shown(products).contains("共0个"));

		products.findViewById(R.id.add).performClick();
		ProduceAddActivity add = follow(ProduceAddActivity.class);
		add.findViewById(R.id.produceName).findViewById(R.id.value).performClick();
		nextStarted(ProduceSelectListActivity.class);
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		ProduceSelectListActivity catalogue = launch(pick.intent);
		ListView rows = list(catalogue.findViewById(android.R.id.content));
		await("catalogue", () -> shown(rows).contains("实施服务"));
		tapRow(rows, "实施服务");
		catalogue.findViewById(R.id.select_confirm).performClick();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(catalogue).getResultIntent());
		((EditText) add.findViewById(R.id.produceNum).findViewById(R.id.value)).setText("10");
		add.findViewById(R.id.headerRightBtn).performClick();
		await("listed", () -> shown(products).contains("实施服务"));
		assertTrue(shown(products), shown(products).contains("共1个"));
	}

	/** Products: a total with a fractional part can be typed into the product form. */
	@Test
	public void productTotalTakesAFraction() {
		OppActivity opp = openOpp(openCrm(), "北辰门店系统");
		View products = frag(opp, R.id.produceListFrag);
		await("products", () -> shown(products).contains("共0个"));
		products.findViewById(R.id.add).performClick();
		ProduceAddActivity add = follow(ProduceAddActivity.class);
		EditText total = (EditText) add.findViewById(R.id.producePrice).findViewById(R.id.value);
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5 }) {
			total.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			total.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("12.5", total.getText().toString());
	}

	/** A status picked on the deal's data tab is saved: the list's status filter then finds the deal under it. */
	@Test
	public void dealStatusChangeIsFoundByTheStatusFilter() {
		CrmActivity crm = openCrm();
		DealActivity deal = openDeal(crm, "安达 ERP 一期");
		deal.findViewById(R.id.dataRadio).performClick();
		View data = frag(deal, R.id.dealFrag);
		await("deal data", () -> shown(data).contains("执行中"));
		ViewGroup rows = (ViewGroup) data.findViewById(R.id.list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof Status) {
				rows.getChildAt(i).findViewById(R.id.status).performClick();
			}
		}
		nextStarted(MenuActivity.class);
		IntentForResult pick = shadowOf(deal).getNextStartedActivityForResult();
		MenuActivity menu = launch(pick.intent);
		ViewGroup items = (ViewGroup) frag(menu, R.id.menuFrag).findViewById(R.id.list);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (shown(items.getChildAt(i)).contains("结束")) {
				items.getChildAt(i).performClick();
			}
		}
		shadowOf(deal).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		await("status saved", () -> deal.getString(R.string.SAVED).equals(ShadowToast.getTextOfLatestToast()));

		View deals = frag(crm, R.id.dealListFrag);
		deals.findViewById(R.id.secondFilterBar).performClick();
		ListView statuses = (ListView) frag(crm, R.id.dealStatusListFrag).findViewById(R.id.list);
		await("status options", () -> shown(statuses).contains("结束"));
		pickItem(statuses, "结束");
		await("filtered", () -> shown(deals).contains("共1个") && shown(deals).contains("|结束|")
				&& shown(deals).contains("安达 ERP 一期"));
	}

	/** A tab picked in a case box moves the arrow under it. */
	@Test
	public void caseBoxTabShowsItsArrow() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.casebox).performClick();
		View boxes = frag(crm, R.id.caseboxListFrag);
		await("boxes", () -> shown(boxes).contains("重点客户"));
		tapRow((ListView) boxes.findViewById(R.id.listView), "重点客户");
		CaseBoxActivity box = follow(CaseBoxActivity.class);
		box.findViewById(R.id.sRadio).performClick();
		assertEquals(View.VISIBLE, box.findViewById(R.id.produceRadioArrow).getVisibility());
		assertEquals(View.INVISIBLE, box.findViewById(R.id.recordRadioArrow).getVisibility());
	}

	/** A pull on the deal list after a status filter found no deal asks the server again, and the spinner stops. */
	@Test
	public void dealListPulledAfterAnEmptyFilterRefreshes() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.deal).performClick();
		View deals = frag(crm, R.id.dealListFrag);
		await("deals", () -> shown(deals).contains("安达 ERP 一期"));
		deals.findViewById(R.id.secondFilterBar).performClick();
		ListView statuses = (ListView) frag(crm, R.id.dealStatusListFrag).findViewById(R.id.list);
		await("status options", () -> shown(statuses).contains("结束"));
		pickItem(statuses, "结束");
		await("none found", () -> shown(deals).contains("共0个"));
		PullToRefreshListView pull = pullDown(deals);
		await("refreshed", () -> !pull.isRefreshing());
	}

	/** A pull on the client list once the user's belong uids are dropped (as a user change drops them) recounts, and the spinner stops. */
	@Test
	public void clientListPulledWithoutBelongUidsRecounts() {
		CrmActivity crm = openCrm();
		View clients = frag(crm, R.id.clientListFrag);
		com.zentevio.mobile.crm.model.UserModel.getInstance().destroyModel();
		PullToRefreshListView pull = pullDown(clients);
		await("refreshed", () -> !pull.isRefreshing());
		assertTrue(shown(clients), shown(clients).contains("[A|安达科技|][B|北辰贸易|][C|Cobalt Labs|]"));
	}

	/** Drags the list under root down past its refresh line and lets go; returns the list, refreshing. */
	static PullToRefreshListView pullDown(View root) {
		PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 30, 0));
		for (int y = 34; y <= 1610; y += 4) {
			pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1610, 0));
		assertTrue("pulled", pull.isRefreshing());
		return pull;
	}

	/** A task the user wrote for nobody opens from the client's records; a tap on its done mark leaves the page open. */
	@Test
	public void unassignedTaskOpensAndItsDoneMarkLeavesThePage() throws Exception {
		new OtherUser(ALICE, ALICE_PSD).post("/crm/record/addTaskAction.json", "content", "整理合同附件", "client_id", "3001");
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "安达科技");
		ClientActivity client = follow(ClientActivity.class);
		tapShownRow(list(frag(client, R.id.recordListFrag)), "整理合同附件");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		await("task page", () -> shown(detail).contains("整理合同附件"));
		detail.findViewById(R.id.finish).performClick();
		assertFalse(record.isFinishing());
	}

	/** A done mark the backend refused leaves the user's task open: the next tap on the mark saves it as done. */
	@Test
	public void taskDoneMarkRefusedOnceIsSavedOnTheNextTap() throws Exception {
		synchronized (StubServer.get().data()) {
			for (com.google.gson.JsonElement r : StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("records")) {
				if (r.getAsJsonObject().get("id").getAsLong() == 5102) {
					r.getAsJsonObject().addProperty("assignerUid", 1001);
				}
			}
		}
		CrmActivity crm = openCrm();
		tapRow(list(frag(crm, R.id.clientListFrag)), "北辰贸易");
		tapShownRow(list(frag(follow(ClientActivity.class), R.id.recordListFrag)), "准备报价单");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		awaitAnswers();
		StubServer.get().on("/crm/record/changeTaskStatusAction.json", req -> StubServer.fail(1, "保存失败"));
		detail.findViewById(R.id.finish).performClick();
		awaitAnswers();
		// the backend is back, with the task as seeded (still open)
		CrmHandler.register(StubServer.get());
		detail.findViewById(R.id.finish).performClick();
		await("saved", () -> record.getString(R.string.SAVED).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.get().data()) {
			for (com.google.gson.JsonElement r : StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("records")) {
				if (r.getAsJsonObject().get("id").getAsLong() == 5102) {
					assertEquals(1, r.getAsJsonObject().get("taskStatus").getAsInt());
				}
			}
		}
	}
}
