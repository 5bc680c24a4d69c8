package com.zentevio.mobile.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentevio.mobile.crm.casebox.CaseBoxSelActivity;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.contact.ContactAddActivity;
import com.zentevio.mobile.crm.criteria.CriteriaActivity;
import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.list.MsgListFrag;
import com.zentevio.mobile.crm.list.SrhClientActivity;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.msg.MsgActivity;
import com.zentevio.mobile.crm.msg.MsgClientListFrag;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.crm.service.CrmSrv;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.CrmHandler;
import com.zentevio.stubs.server.StubServer;



import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** More CRM jobs from the app's start: attachments, the message screen, saved searches, pickers, the push service. */
public class CrmMoreTest extends CrmTestBase {

	/** A file from the phone, attached while writing a record, is uploaded and shows on the saved record. */
	@Test
	public void fileFromThePhoneIsAttachedToANewRecord() throws Exception {
		OppActivity opp = openOpp(openCrm(), "北辰门店系统");
		RecordModActivity write = writeRecord(opp, "发了报价单");
		View records = frag(opp, R.id.recordListFrag);
		write.findViewById(R.id.att).performClick();
		View att = frag(write, R.id.recordAttFrag);
		att.findViewById(R.id.footer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(write, "quote.txt", "price list");
		ViewGroup rows = (ViewGroup) att.findViewById(R.id.list);
		// the row takes the stored attachment's id once the backend has it
		await("stored", () -> rows.getChildCount() == 1 && rows.getChildAt(0).getTag(R.integer.ID) instanceof Long
				&& (Long) rows.getChildAt(0).getTag(R.integer.ID) > 0);

		write.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> write.isFinishing());
		await("listed", () -> shown(records).contains("发了报价单"));
		tapRow(list(records), "发了报价单");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		await("record with its attachment", () -> shown(detail).contains("发了报价单") && shown(detail).contains("quote.txt"));
	}

	/** A file from the phone whose attaching a gateway answers in the backend's place leaves the new record's attachments. */
	@Test
	public void fileTheBackendDidNotAttachLeavesTheList() throws Exception {
		RecordModActivity write = writeRecord(openOpp(openCrm(), "北辰门店系统"), "发了报价单");
		StubServer.get().on("/crm/attachment/upload2AppFromLocalRecordAttachmentAction.json", req -> gatewayPage());
		write.findViewById(R.id.att).performClick();
		View att = frag(write, R.id.recordAttFrag);
		att.findViewById(R.id.footer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		answerLocalPicker(write, "quote.txt", "price list");
		ViewGroup rows = (ViewGroup) att.findViewById(R.id.list);
		await("picked", () -> rows.getChildCount() == 1);
		await("uploaded", () -> rows.getChildCount() == 0 || rows.getChildAt(0).findViewById(R.id.process).getVisibility() == View.GONE);
		awaitAnswers();
		CrmHandler.register(StubServer.get());
		assertEquals(0, rows.getChildCount());
	}

	/** A saved search picked from the client list's searches opens with the clients it finds. */
	@Test
	public void savedSearchListsTheClientsItFinds() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.clientListFrag).findViewById(R.id.criteria).performClick();
		MenuActivity searches = follow(MenuActivity.class);
		ViewGroup items = (ViewGroup) frag(searches, R.id.menuFrag).findViewById(R.id.list);
		await("saved searches", () -> shown(items).contains("制造业客户"));
		for (int i = 0; i < items.getChildCount(); i++) {
			if (shown(items.getChildAt(i)).contains("制造业客户")) {
				items.getChildAt(i).performClick();
			}
		}
		CriteriaActivity found = follow(CriteriaActivity.class);
		View clients = frag(found, R.id.criteriaListFrag);
		// every letter the search counted is loaded before the list is read
		String loading = found.getString(R.string.loading_click);
		await("found clients", () -> shown(clients).contains("安达科技") && !shown(clients).contains(loading));
		assertFalse(shown(clients), shown(clients).contains("北辰贸易"));
	}

	/** The client picker of a new contact's company field searches by name and hands the picked client back. */
	@Test
	public void companyPickerSearchesAndHandsBackTheClient() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.contact).performClick();
		View contacts = frag(crm, R.id.contactListFrag);
		await("contacts", () -> shown(contacts).contains("David Zhou"));
		contacts.findViewById(R.id.addBtn).performClick();
		ContactAddActivity add = follow(ContactAddActivity.class);
		ViewGroup rows = (ViewGroup) frag(add, R.id.contactAddFrag).findViewById(R.id.list);
		final ClientAttr[] company = new ClientAttr[1];
		await("company field", () -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (rows.getChildAt(i) instanceof ClientAttr) {
					company[0] = (ClientAttr) rows.getChildAt(i);
				}
			}
			return company[0] != null;
		});
		company[0].findViewById(R.id.style_arrow).performClick();
		nextStarted(SrhClientActivity.class);
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		SrhClientActivity srh = launch(pick.intent);
		ListView found = (ListView) frag(srh, R.id.srhClientListFrag).findViewById(R.id.listView);
		await("all clients", () -> shown(found).contains("安达科技"));
		View header = found.getAdapter().getView(0, null, found);
		((EditText) header.findViewById(R.id.search_edit)).setText("北辰");
		header.findViewById(R.id.search).performClick();
		await("found", () -> shown(found).contains("北辰贸易") && !shown(found).contains("安达科技"));
		tapRow(found, "北辰贸易");
		srh.findViewById(R.id.commit).performClick();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(srh).getResultIntent());
		await("picked", () -> shown(company[0]).contains("北辰贸易"));
		awaitNameCheck();
	}

	/** The case box selector files a new record in the box picked there; the saved record names the box. */
	@Test
	public void caseBoxPickedForANewRecordHoldsIt() {
		OppActivity opp = openOpp(openCrm(), "北辰门店系统");
		RecordModActivity write = writeRecord(opp, "门店清单已收");
		View records = frag(opp, R.id.recordListFrag);
		write.findViewById(R.id.casebox).performClick();
		View boxes = frag(write, R.id.recordCaseBoxFrag);
		ListView filed = (ListView) boxes.findViewById(R.id.list);
		filed.getAdapter().getView(filed.getAdapter().getCount() - 1, null, filed).performClick();
		nextStarted(CaseBoxSelActivity.class);
		IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		CaseBoxSelActivity sel = launch(pick.intent);
		ListView all = (ListView) frag(sel, R.id.caseboxListFrag).findViewById(R.id.listView);
		await("boxes", () -> shown(all).contains("重点客户"));
		tapRow(all, "重点客户");
		sel.findViewById(R.id.confirm).performClick();
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		await("box listed", () -> shown(boxes).contains("重点客户"));

		write.findViewById(R.id.headerRightBtn).performClick();
		await("saved", () -> write.isFinishing());
		await("listed", () -> shown(records).contains("门店清单已收"));
		tapRow(list(records), "门店清单已收");
		RecordActivity record = follow(RecordActivity.class);
		View detail = frag(record, R.id.recordFrag);
		await("record in its box", () -> shown(detail).contains("门店清单已收") && shown(detail).contains("重点客户"));
	}

	/** The CRM message screen, opened at its comments, lists the comments on the user's records; a comment, tapped, opens its record page. */
	@Test
	public void messageScreenListsCommentsOnTheUsersRecordsThatOpenThem() {
		CrmActivity crm = openCrm();
		Intent which = new Intent().putExtra("type", crm.getString(R.string.comment)).putExtra("msgtype", 4);
		crm.gapiSendMsgToProc(new IGcontext.ProcParam(MsgActivity.class.getName(), which, null, null));
		MsgActivity msgs = follow(MsgActivity.class);
		View comments = frag(msgs, R.id.msgCommentListFrag);
		await("comments", () -> shown(comments).contains("已发送资料"));
		assertTrue(shown(comments), shown(comments).contains("电话沟通 ERP 升级需求"));

		tapShownRow(list(comments), "已发送资料", R.id.commentWrap);
		View record = frag(follow(RecordActivity.class), R.id.recordFrag);
		await("record page", () -> shown(record).contains("电话沟通 ERP 升级需求"));
	}

	/** On the message panel, a reply to the user's comment, tapped after an opportunity's message, opens the comment's record. */
	@Test
	public void messagePanelReplyTappedAfterAnOpportunityOpensItsRecord() throws Exception {
		CrmActivity crm = openCrm();
		JSONObject mine = new OtherUser(ALICE, ALICE_PSD).post("/crm/comment/addCommentdAction.json", "recordId", "5101",
				"content", "预算待定");
		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		bob.post("/crm/comment/addCommentdAction.json", "recordId", "5101", "content", "下周给预算", "commentCreatorUid", "1001",
				"commentId", mine.getJSONObject("data").getJSONObject("comment").get("id").toString());
		bob.post("/crm/opportunity/createOpportunityAction.json", "name", "北辰二期", "belong_uid", "1001");
		frag(crm, R.id.options).findViewById(R.id.msg).performClick();
		ListView rows = ((PullToRefreshListView) frag(crm, R.id.msgListFrag).findViewById(R.id.pullToRefreshView))
				.getRefreshableView();
		tapShownRow(rows, "把机会分配给你：北辰二期", R.id.msgItemContent);
		follow(OppActivity.class);
		tapShownRow(rows, "回复了你的评论：预算待定", R.id.msgItemContent);
		View record = frag(follow(RecordActivity.class), R.id.recordFrag);
		await("record page", () -> shown(record).contains("电话沟通 ERP 升级需求"));
	}

	/** A pull on the message panel, whose marking of the messages read the backend refuses, ends so the list moves again. */
	@Test
	public void messagePanelPullRefusedByTheBackendEnds() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.msg).performClick();
		awaitAnswers();
		StubServer.get().on("/crm/message/changeMessageStatusAction.json", req -> StubServer.fail(1, "操作失败"));
		PullToRefreshListView pull = (PullToRefreshListView) frag(crm, R.id.msgListFrag).findViewById(R.id.pullToRefreshView);
		pull.setRefreshing(false);
		((MsgListFrag) crm.getSupportFragmentManager().findFragmentById(R.id.msgListFrag)).onRefresh(pull);
		awaitAnswers();
		assertFalse(pull.isRefreshing());
	}

	/** A task Bob gives the user is listed, as its record, on the message screen's 任务 view. */
	@Test
	public void messageScreenTaskViewListsTheGivenTask() throws Exception {
		CrmActivity crm = openCrm();
		new OtherUser("bob@zentevio.test", "secret2").post("/crm/record/addTaskAction.json", "content", "整理招标文件",
				"client_id", "3002", "assigner_uid", "1001");
		Intent which = new Intent().putExtra("type", crm.getString(R.string.task)).putExtra("msgtype", 5);
		crm.gapiSendMsgToProc(new IGcontext.ProcParam(MsgActivity.class.getName(), which, null, null));
		MsgActivity msgs = follow(MsgActivity.class);
		View tasks = msgs.findViewById(R.id.msgToRecordListFrag);
		await("task", () -> shown(tasks).contains("整理招标文件"));
	}

	/** The message screen's client view, whose first load the backend refused, loads on a pull once the backend answers. */
	@Test
	public void messageScreenClientViewPulledAfterARefusedLoadLoads() throws Exception {
		CrmActivity crm = openCrm();
		StubServer.get().on("/crm/message/listMessageByTypeAction.json", req -> StubServer.fail(1, "查询失败"));
		Intent which = new Intent().putExtra("type", crm.getString(R.string.client)).putExtra("msgtype", 2);
		crm.gapiSendMsgToProc(new IGcontext.ProcParam(MsgActivity.class.getName(), which, null, null));
		MsgActivity msgs = follow(MsgActivity.class);
		awaitAnswers();
		CrmHandler.register(StubServer.get());
		View clients = frag(msgs, R.id.msgClientListFrag);
		((MsgClientListFrag) msgs.getSupportFragmentManager().findFragmentById(R.id.msgClientListFrag))
				.onRefresh((PullToRefreshListView) clients.findViewById(R.id.pull_refresh_list));
		await("clients", () -> shown(clients).contains("北辰贸易"));
	}

	/** A CRM event reaching the plug-in's service recounts the unread messages on the menu's badge. */
	@Test
	public void eventToTheServiceRecountsUnreadMessages() throws Exception {
		CrmActivity crm = openCrm();
		View badge = frag(crm, R.id.options).findViewById(R.id.msgNum);
		await("badge", () -> "2".equals(((android.widget.TextView) badge).getText().toString()));
		// Bob comments on Alice's record: the backend files a message for her
		synchronized (StubServer.get().data()) {
			JsonObject m = new JsonObject();
			m.addProperty("id", StubServer.get().nextId());
			m.addProperty("type", 4);
			m.addProperty("status", 0);
			m.addProperty("fromUid", 1002);
			m.addProperty("toUid", 1001);
			m.addProperty("subject", "请补充预算");
			m.addProperty("recordId", 5101);
			m.addProperty("createDate", System.currentTimeMillis());
			StubServer.get().data().getAsJsonObject("crm").getAsJsonArray("messages").add(m);
		}
		crm.gapiSendMsgToApp(new IGcontext.AppParam(new ComponentName("com.zentevio.mobile", CrmSrv.class.getName()),
				"crm.message.new", new JSONObject().put("recordId", 5101)));
		await("recount", () -> "3".equals(((android.widget.TextView) badge).getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** The contact list's saved searches: the backend's client searches are none of them, so the screen says so. */
	@Test
	public void contactSearchesWithoutAContactSearchSayNone() {
		CrmActivity crm = openCrm();
		frag(crm, R.id.options).findViewById(R.id.contact).performClick();
		View contacts = frag(crm, R.id.contactListFrag);
		await("contacts", () -> shown(contacts).contains("David Zhou"));
		contacts.findViewById(R.id.criteria).performClick();
		MenuActivity searches = follow(MenuActivity.class);
		await("saved searches", () -> requestsIdle());
		assertEquals("", shown(frag(searches, R.id.menuFrag).findViewById(R.id.list)));
		assertEquals(View.VISIBLE, searches.findViewById(R.id.noresult).getVisibility());
	}

	/** The contact list, whose first load a gateway answered with its own page, loads a letter tapped once the backend is back. */
	@Test
	public void contactLetterTappedAfterAFailedLoadLoads() throws Exception {
		CrmActivity crm = openCrm();
		StubServer.get().on("/crm/client/listClientFromIdxAction.json", req -> gatewayPage());
		frag(crm, R.id.options).findViewById(R.id.contact).performClick();
		View contacts = frag(crm, R.id.contactListFrag);
		await("failed load", () -> shown(contacts).contains("共2个") && requestsIdle());
		CrmHandler.register(StubServer.get());
		tapRow(list(contacts), "点击加载更多");
		await("contacts", () -> shown(contacts).contains("陈静"));
	}
}
