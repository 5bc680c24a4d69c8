/*
 * Hosts the CRM list screen: after the app variables and contact data arrive, it either shows a
 * drawer with seven list fragments or forwards a message-centre notification to the detail screen
 * it names. Startup registers for ET_APP_VAR_READY, which calls getContact with this activity as
 * the OnFetchListener, so the OS_CONTACT reply comes back to onFetch. onFetch then either calls
 * initDrawerLayout or routes through the goTo* methods to openRecord or an entity activity, and
 * then closes this process. option() switches the visible fragment and fires a matching global
 * event; it needs the fragments and mMenuEntry that initDrawerLayout assigns.
 */
package com.zentevio.mobile.crm.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.casebox.CaseBoxActivity;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.menu.MenuEntry;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModel;
import com.zentevio.mobile.crm.task.TaskListFrag;
import com.zentevio.mobile.crm.task.TaskPager;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmActivity extends BaseActivity implements OnFetchListener,
		IOption, IModeType, IRecordProvider {
	/**
	 * Refers to this activity so the anonymous global-event listener in doOnCreate can call back
	 * into it.
	 */
	CrmActivity _this;

	/**
	 * Stays null until initDrawerLayout runs; showDrawerAfterErr checks this to build the drawer
	 * only once.
	 */
	private MenuEntry mMenuEntry;
	private TaskListFrag mTaskListFrag;
	private ClientListFrag mClientListFrag;
	private CaseBoxListFrag mCaseboxListFrag;
	private MsgListFrag mMsgListFrag;
	private DealListFrag mDealListFrag;
	private ContactListFrag mContactListFrag;
	private OppListFrag mOppListFrag;
	private OptionsFrag options;

	private ViewGroup loadingLayout;
	/**
	 * Holds the resolved option, such as CLIENT_ALL, never the generic CLIENT, except for this
	 * initial value before the first switch.
	 */
	private OptionType ctype = OptionType.CLIENT;
	/**
	 * These flags remember whether each list last showed its "last" variant, so a generic option
	 * such as CONTACT reopens that same variant.
	 */
	public boolean mLastContact = false;
	public boolean mLastClient = false;
	public boolean mLastOpp = false;
	public boolean mLastDeal = false;

	private IRecordPager mCreatedRecordPager;

	private Client mClient;
	private Opportunity mOpp;
	private Deal mDeal;
	private CaseBox mCaseBox;
	/**
	 * The "centerMsgBody" object from the launch message; onFetch reads it to choose where to jump
	 * after contacts load.
	 */
	private JSONObject mCenterMsgBody;

	private IRecordPager mTaskPager;

	/**
	 * Starts as "" and is set with optString, which returns "" for a missing key, so the
	 * equalsIgnoreCase checks in onFetch never run on null.
	 */
	private String mEvent = "";

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		_this = this;

		setContentView(R.layout.l_crmm_crm);

		// Inflated without a parent, so it is not attached to the content view here.
		loadingLayout = (ViewGroup) LayoutInflater.from(_this).inflate(
				R.layout.l_crmm_loading, null);
		UserModel.getInstance().listUserInfo();// 获取用户列表

		// Contacts are requested only after the app variables are ready; the listener is added
		// before loadAppVar so the ready event cannot be missed.
		IGcontext.GlobalEvtListener glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				Log.i(getLogTag(), "give-- ET_APP_VAR_READY");
				if ("ET_APP_VAR_READY".equals(eventId)) {
					_this.getContact(_this);
				}
			}
		};
		this.gapiAddGlobalEvtListener("ET_APP_VAR_READY", glistener);
		loadAppVar();// 获取contact

		if (messageBody != null) {
			try {
				// org.json's getJSONObject throws when the key is missing, so a body without
				// "centerMsgBody" goes to the catch and mCenterMsgBody stays null.
				if (messageBody.getJSONObject("centerMsgBody") != null) {
					mCenterMsgBody = messageBody
							.getJSONObject("centerMsgBody");
				}
			} catch (JSONException je) {
				Log.e(getLogTag(), je.toString());
			}
		}

	}

	@Override
	public void option(OptionType type) {
		// 切换选项

		if (ctype == type) {
			mMenuEntry.closeMenu();// 和当前状态相同，直接关闭
		} else {
			if (type == OptionType.CONTACT) {
				if (mLastContact) {
					type = OptionType.CONTACT_LAST;
				} else {
					type = OptionType.CONTACT_ALL;
				}
			} else if (type == OptionType.CLIENT) {
				if (mLastClient) {
					type = OptionType.CLIENT_LAST;
				} else {
					type = OptionType.CLIENT_ALL;
				}
			} else if (type == OptionType.OPP) {
				if (mLastOpp) {
					type = OptionType.OPP_LAST;
				} else {
					type = OptionType.OPP_ALL;
				}
			} else if (type == OptionType.DEAL) {
				if (mLastDeal) {
					type = OptionType.DEAL_LAST;
				} else {
					type = OptionType.DEAL_ALL;
				}
			}

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// OPTION and NOTOPTION leave the current list and ctype as they are. NOTOPTION matches
			// no case below, so it only commits an empty transaction and closes the menu.
			if (type != OptionType.OPTION && type != OptionType.NOTOPTION) {
				ctype = type;
				ft.hide(mClientListFrag);
				ft.hide(mContactListFrag);
				ft.hide(mOppListFrag);
				ft.hide(mDealListFrag);
				ft.hide(mTaskListFrag);
				ft.hide(mCaseboxListFrag);
				ft.hide(mMsgListFrag);
			}

			// The _LAST variants show the same list as their _ALL variant and set their mLast* flag.
			switch (type) {
			case CONTACT_LAST:
			case CONTACT_ALL:
				ft.show(mContactListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_CONTACT,
						new JSONObject());
				// Contact and client set their flag both ways, while OPP_ALL and DEAL_ALL below
				// leave mLastOpp and mLastDeal unchanged.
				mLastContact = type == OptionType.CONTACT_LAST;
				break;
			case CLIENT_LAST:
			case CLIENT_ALL:
				ft.show(mClientListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_CLIENT,
						new JSONObject());
				mLastClient = type == OptionType.CLIENT_LAST;
				break;
			case RECORD:
				ft.show(mTaskListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_RECORD,
						new JSONObject());
				break;
			case OPP_LAST:
				mLastOpp = true;
				// falls through: the same list as OPP_ALL
			case OPP_ALL:
				ft.show(mOppListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_OPP, new JSONObject());
				break;
			case DEAL_LAST:
				mLastDeal = true;
				// falls through: the same list as DEAL_ALL
			case DEAL_ALL:
				ft.show(mDealListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_DEAL, new JSONObject());
				break;
			case CASEBOX:
				ft.show(mCaseboxListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_CASEBOX,
						new JSONObject());
				break;
			case MSG:
				ft.show(mMsgListFrag);
				gapiFireGlobalEvt(CrmConstants.ET_OPTION_MSG, new JSONObject());
				break;
			case OPTION:
				mMenuEntry.closeMenu();
				break;
			}
			// Allowing state loss lets the switch commit even when it runs from a network callback
			// after the activity state has been saved.
			ft.commitAllowingStateLoss();
			// OPTION has already closed the menu in its case, so it is skipped here to avoid
			// closing twice.
			if (type != OptionType.OPTION) {
				mMenuEntry.closeMenu();
			}
		}
	}

	@Override
	public OptionType getOption() {
		return ctype;
	}

	@Override
	public boolean needLocate(int anchor) {
		return false;
	}

	@Override
	public boolean isLocate(Long recordId) {
		return false;
	}

	@Override
	public void releaseLocate() {
	}

	public void onFetch(int posttypeOrdinal, Object obj) {
		// 请求数据返回
		Log.i(getLogTag(), "posttypeOrdinal: " + posttypeOrdinal);
		// Maps the ordinal back to the request type that produced this reply.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// Clears the entities left from any earlier message, so openRecord adds only what this
		// message supplies.
		if (posttype == PostType.OS_CONTACT) {
			gapiHideNonblockLoading();
			MsgModel.getInstance().countUnreadMessage();
			mClient = null;
			mCaseBox = null;
			mOpp = null;
			mDeal = null;
			try {
				// When the body has no "messageBody", getJSONObject throws and the catch only logs
				// it, so no drawer is built on that path.
				if (mCenterMsgBody != null
						&& mCenterMsgBody.getJSONObject("messageBody") != null) {
					JSONObject message = mCenterMsgBody
							.getJSONObject("messageBody");

					// The status change is sent only when the message carries msId.
					final Long msgId = mCenterMsgBody.optLong("msId");
					// optLong gives 0 for a missing msId, which is why the status change depends
					// on has() rather than on the value.
					if (mCenterMsgBody.has("msId")) {
						MsgModel.getInstance().changeMessageStatus(msgId, this);
					}

					mEvent = mCenterMsgBody.optString("event");
					Log.i(getLogTag(), "mEvent:" + mEvent);
					// optLong gives 0 when recordId is missing; the goTo* methods treat 0 as "open
					// the entity itself" and a positive id as "open that record".
					Long recordId = message.optLong("recordId");
					Long commentId = (Long) message.optLong("commentId");

					// The pattern is used to parse date fields in the entity JSON carried by the
					// message.
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();

					if (mEvent.equalsIgnoreCase("crm.show.caseBoxDetail")) {
						String objStr = message.optString("caseBox");
						mCaseBox = gson.fromJson(objStr, CaseBox.class);
						goToCaseBox(recordId);
					} else if (mEvent.equalsIgnoreCase("crm.show.clientDetail")) {
						String objStr = message.optString("client");
						mClient = gson.fromJson(objStr, Client.class);
						goToClient(recordId);
					} else if (mEvent.equalsIgnoreCase("crm.show.dealDetail")) {
						String objStr = message.optString("deal");
						mDeal = gson.fromJson(objStr, Deal.class);
						goToDeal(recordId);
					} else if (mEvent
							.equalsIgnoreCase("crm.show.opportunityDetail")) {
						String objStr = message.optString("opportunity");
						mOpp = gson.fromJson(objStr, Opportunity.class);
						goToOpp(recordId);
					} else if (mEvent
							.equalsIgnoreCase("crm.show.taskListDetail")) {
						// A cached record opens at once; otherwise the LOAD_RECORD reply returns
						// to this method and opens it then.
						Record record = RecordModel.getInstance().get(recordId);
						if (record == null) {
							RecordModel.getInstance().loadRecord(recordId, this);
						} else {
							openRecord(recordId, mClient, mOpp, mDeal);
						}
					} else if (!(StringUtils.isEmpty(mEvent))) {
						Log.e(getLogTag(), "错误的消息类型：" + mEvent);
						// 容错----采用默认跳转
						initDrawerLayout();
						option(OptionType.valueOf(OptionType.MSG.ordinal()));
						return;
					}
				} else {
					initDrawerLayout();
				}
			} catch (JSONException je) {
				Log.e(getLogTag(), je.toString());
			}
		} else if (posttype == PostType.CHANGE_SINGLE_MSG_STATUS) {

		} else if (posttype == PostType.LOAD_RECORD) {
			Record record = (Record) obj;
			// A null record from loadRecord means the server has no such record, so the user sees
			// a toast and stays on this screen.
			if (record == null) {
				Toast.makeText(
						this,
						CrmActivity.this.getString(R.string.record_isnot_exist),

						Toast.LENGTH_SHORT).show();
			} else {
				Log.i("消息中心：", "PostType.Load_Record结束");
				openRecord(record.getId(), mClient, mOpp, mDeal);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MenuType.ALL_CONTACT.ordinal()
				|| requestCode == MenuType.LAST_CONTACT.ordinal()) {
			if (resultCode == RESULT_OK) {
				List<String> selected = (List<String>) data
						.getSerializableExtra("selected");
				if (selected.contains(getString(R.string.contact_all))) {
					option(OptionType.CONTACT_ALL);
				} else if (selected.contains(getString(R.string.LAST_CONTACT))) {
					option(OptionType.CONTACT_LAST);
				}
			}
		} else if (requestCode == MenuType.ALL_CLIENT.ordinal()
				|| requestCode == MenuType.LAST_CLIENT.ordinal()) {
			if (resultCode == RESULT_OK) {
				List<String> selected = (List<String>) data
						.getSerializableExtra("selected");
				if (selected.contains(getString(R.string.ALL_CLIENT))) {
					option(OptionType.CLIENT_ALL);
				} else if (selected.contains(getString(R.string.LAST_CLIENT))) {
					option(OptionType.CLIENT_LAST);
				}
			}
		} else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == RESULT_OK) {

			}
		}
	}

	/**
	 * Must run before option(), because it assigns the fragment fields and mMenuEntry that
	 * option() uses. The client list is shown first, then the option from the intent, CLIENT_ALL
	 * by default, is applied. Since ctype is still CLIENT, CLIENT_ALL differs from it and goes
	 * through the full switch.
	 */
	private void initDrawerLayout() {
		mMenuEntry = new MenuEntry(_this);
		findViewById(R.id.drawer).setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		{
			options = (OptionsFrag) getSupportFragmentManager()
					.findFragmentById(R.id.options);

			mContactListFrag = (ContactListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.contactListFrag);

			mClientListFrag = (ClientListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.clientListFrag);

			mOppListFrag = (OppListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.oppListFrag);

			mDealListFrag = (DealListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.dealListFrag);

			mTaskListFrag = (TaskListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.taskListFrag);

			mCaseboxListFrag = (CaseBoxListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.caseboxListFrag);

			mMsgListFrag = (MsgListFrag) getSupportFragmentManager()
					.findFragmentById(R.id.msgListFrag);

			ft.hide(mContactListFrag);
			ft.hide(mOppListFrag);
			ft.hide(mDealListFrag);
			ft.hide(mTaskListFrag);
			ft.hide(mCaseboxListFrag);
			ft.hide(mMsgListFrag);
			ft.show(mClientListFrag);
			ft.commitAllowingStateLoss();
		}

		int optionOrdinal = getIntent().getIntExtra("optionOrdinal",
				OptionType.CLIENT_ALL.ordinal());
		option(OptionType.valueOf(optionOrdinal));
		// Initialises the options fragment after the first switch, so it starts with the option
		// just applied.
		options.init();
	}

	/**
	 * A parsed case box with a positive recordId opens that record. recordId 0 opens
	 * CaseBoxActivity with the case box, even if it is null. A negative id, or a positive id with
	 * no case box, does nothing. The other goTo* methods follow the same rule.
	 */
	private void goToCaseBox(Long recordId) {

		if (mCaseBox != null && recordId > 0) {
			goToRecord(recordId);
		} else if (recordId == 0) {
			Intent intent = new Intent();
			intent.putExtra("casebox", mCaseBox);
			intent.putExtra("optionOrdinal", OptionType.MSG.ordinal());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					CaseBoxActivity.class.getName(), intent, null, null);
			gapiSendMsgToProc(p);
			// Closes this process after handing off, so the user goes straight to the detail
			// screen.
			gapiProcClose();
		}
	}

	private void goToClient(Long recordId) {
		Log.i("消息中心：", "recordId:" + recordId + ",mClient:" + mClient);
		if (mClient != null && recordId > 0) {

			goToRecord(recordId);
		} else if (recordId == 0) {
			Log.i("消息中心：", "CrmActivity->跳转到ClientActivity");
			Intent intent = new Intent();
			intent.putExtra("client", mClient);
			intent.putExtra("optionOrdinal", OptionType.MSG.ordinal());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					ClientActivity.class.getName(), intent, null, null);
			gapiSendMsgToProc(p);
			gapiProcClose();
		}
	}

	private void goToDeal(Long recordId) {
		if (mDeal != null && recordId > 0) {
			goToRecord(recordId);
		} else if (recordId == 0) {
			Intent intent = new Intent();
			intent.putExtra("deal", mDeal);
			intent.putExtra("optionOrdinal", OptionType.MSG.ordinal());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					DealActivity.class.getName(), intent, null, null);
			gapiSendMsgToProc(p);
			gapiProcClose();
		}
	}

	private void goToOpp(Long recordId) {
		if (mOpp != null && recordId > 0) {
			goToRecord(recordId);
		} else if (recordId == 0) {
			Intent intent = new Intent();
			intent.putExtra("opp", mOpp);
			intent.putExtra("optionOrdinal", OptionType.MSG.ordinal());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					OppActivity.class.getName(), intent, null, null);
			gapiSendMsgToProc(p);
			gapiProcClose();
		}
	}

	/**
	 * Opens a cached record at once; otherwise it loads the record and continues through onFetch's
	 * LOAD_RECORD branch.
	 */
	private void goToRecord(Long recordId) {

		if (RecordModel.getInstance().get(recordId) == null) {
			Log.i("消息中心：", "CrmActivity->goToRecord:1");
			RecordModel.getInstance().loadRecord(recordId, this);
		} else {
			Log.i("消息中心：", "CrmActivity->goToRecord:2");
			openRecord(recordId, mClient, mOpp, mDeal);
		}
	}

	/**
	 * Expects the record to be in RecordModel's cache, since it is read back here and
	 * dereferenced. Attachments are looked up by the record's random key and case boxes by its id.
	 * Client, opportunity and deal are attached only when the record links to one and the message
	 * supplied it.
	 */
	private void openRecord(Long recordId, Client client, Opportunity opp,
			Deal deal) {
		Record record = RecordModel.getInstance().get(recordId);
		Log.i("消息中心：", "CrmActivity->openRecord:client:" + client
				+ ",record:" + record + ",recordId:" + record.getId());
		List<CaseBox> boxes = RecordModel.getInstance().getCaseBoxs(
				record.getId());
		Intent data = new Intent();
		data.putExtra("record", record);
		data.putExtra("attachments",
				(Serializable) RecordModel.getInstance().getAttachments(
						record.getRandom()));
		data.putExtra("caseboxes", (Serializable) boxes);

		if (record.getClientId() != null && client != null) {
			data.putExtra("client", client);
		}
		if (record.getOpportunityId() != null && opp != null) {
			data.putExtra("opportunity", opp);
		}
		if (record.getDealId() != null && deal != null) {
			data.putExtra("deal", deal);
		}
		// Asks RecordActivity to open at its content section, with the message list as the option
		// to return to.
		data.putExtra("anchorComponent", "content");
		data.putExtra("optionOrdinal", OptionType.MSG.ordinal());
		IGcontext.ProcParam p = new IGcontext.ProcParam(
				RecordActivity.class.getName(), data, null, null);
		gapiSendMsgToProc(p);
		gapiProcClose();
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		Log.e(getLogTag(), "fetch error: " + httpCode + ", " + e);
		showDrawerAfterErr();
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		Log.e(getLogTag(), "fetch status error: " + ret);
		showDrawerAfterErr();
	}

	/**
	 * Both error callbacks come here, so a failed fetch still leaves a usable drawer. Nothing is
	 * built if the drawer already exists or the activity is finishing.
	 */
	private void showDrawerAfterErr() {
		gapiHideNonblockLoading();
		if (mMenuEntry == null && !isFinishing()) {
			initDrawerLayout();
		}
	}

	/**
	 * Pages over a fixed list of views, where each view is also its own page key.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	@Override
	public ModeType getModeType(int fragId) {

		return ModeType.NORMAL;
	}

	@Override
	public IRecordPager getRecordPager(int fragId) {
		IRecordPager pager = null;
		if (fragId == R.id.taskListFragHolder) {
			if (mTaskPager == null) {
				mTaskPager = new TaskPager();
			}
			pager = mTaskPager;
		}
		return pager;
	}

	@Override
	public boolean isDelay(int fragId) {
		return true;
	}

	@Override
	public boolean showClient(int fragId) {
		return true;
	}

	@Override
	public boolean showOpp(int fragId) {
		return true;
	}

	@Override
	public boolean showDeal(int fragId) {
		return true;
	}

	@Override
	public boolean showExpire(int fragId) {
		return false;
	}

	@Override
	public boolean showFrom(int fragId) {
		return false;
	}
}
