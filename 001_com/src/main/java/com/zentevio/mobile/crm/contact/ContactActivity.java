/*
 * Shows one contact as two switchable panes, a record list and a read-only contact detail, below a
 * shared header, for the Client passed in the launching Intent under "client". doOnCreate builds
 * the panes and registers a listener for two global refresh events. After that, the tab clicks,
 * the refresh events and the fragments' callbacks (client, record pager, mode type, header title
 * and id) all read that one client. The header's right button opens the record editor, pre-linked
 * to this client.
 */
package com.zentevio.mobile.crm.contact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentevio.mobile.crm.BackRouter;
import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.fragments.DetailHeaderFrag;
import com.zentevio.mobile.crm.interfaces.IDetail;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactActivity extends BaseActivity implements View.OnClickListener, OnFetchListener, IClient, IDetail, IRecordProvider, IModeType {
	/**
	 * Set once from the launching Intent; every later callback and the pager ids read it, so it
	 * must be present before any of them run.
	 */
	Client client;

	/**
	 * Two tab buttons, records and contact data. onClick keeps them mutually exclusive by hand.
	 */
	RadioButton fRadio;
	RadioButton tRadio;
	/**
	 * Arrow markers under the tabs; exactly one of them is visible to mark the active pane.
	 */
	ImageView fRadioFrag;
	ImageView tRadioFrag;
	ContactFrag contactFrag;
	RecordListFrag recordListFrag;
	/**
	 * One listener instance handles both refresh event ids and tells them apart by eventId.
	 */
	IGcontext.GlobalEvtListener refreshlEvtListener;
	private BackRouter mBackRouter;
	RadioButton memberBtn;
	RadioButton milestoneBtn;
	RadioButton taskBtn;

	boolean isGranted = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		mBackRouter = new BackRouter(this);
		// The cast assumes the extra is a Client; any other Serializable throws ClassCastException
		// here.
		Serializable sclient = getIntent().getSerializableExtra("client");
		this.client = (Client) sclient;
		this.setContentView(R.layout.l_crmm_contact);

		fRadio = (RadioButton) findViewById(R.id.recordRadio);
		tRadio = (RadioButton) findViewById(R.id.oppRadio);
		fRadio.setOnClickListener(this);
		tRadio.setOnClickListener(this);
		fRadioFrag = (ImageView) findViewById(R.id.recordRadioArrow);
		tRadioFrag = (ImageView) findViewById(R.id.tRadioFrag);
		
		DetailHeaderFrag headerFrag = new DetailHeaderFrag();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Both list and detail fragments are declared in the layout and only looked up here, while
		// the header fragment is created in code and placed into its holder.
		recordListFrag = (RecordListFrag) getSupportFragmentManager().findFragmentById(R.id.recordListFrag);
		contactFrag = (ContactFrag) getSupportFragmentManager().findFragmentById(R.id.contactFrag);
		ft.replace(R.id.detailHeaderHolder, headerFrag);

		// Starts on the record tab: the record list is shown and the contact detail is hidden,
		// matching the initial tab styling.
		ft.show(headerFrag);
		ft.show(recordListFrag);
		ft.hide(contactFrag);
		// commitAllowingStateLoss lets this commit run even after state has been saved, at the
		// cost of the change not surviving a restore.
		ft.commitAllowingStateLoss();

		this.refreshlEvtListener = new IGcontext.GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Event ids are matched exactly, including the trailing colon.
				if (eventId.equals("ET_CONTACT_REFRESH:")) {
					// optLong yields 0 when "clientId" is absent, so a message without it
					// refreshes only a client whose id is 0. Events for other clients are ignored.
					if (messageBody.optLong("clientId") == client.getId()) {
						contactFrag.refresh();
					}
				} else if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
					if (messageBody.optLong("clientId") == client.getId()) {
						recordListFrag.refresh();
					}
				}
			}
		};
		// The same listener is registered under both ids, so its eventId check picks which
		// fragment to refresh.
		gapiAddGlobalEvtListener("ET_CONTACT_REFRESH:", refreshlEvtListener);
		gapiAddGlobalEvtListener("ET_RECORDLIST_REFRESH:", refreshlEvtListener);
	}

	@Override
	public void onClick(View view) {
		// The record tab is selected: show the list, hide the detail, then restyle both tabs and
		// arrows to match.
		if (view.getId() == R.id.recordRadio) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(recordListFrag);
			ft.hide(contactFrag);
			ft.commitAllowingStateLoss();

			// The other tab is unchecked explicitly so that only one tab appears selected.
			tRadio.setChecked(false);
			fRadio.setTextColor(getResources().getColor(R.color.blue));
			Drawable ficon = getResources().getDrawable(R.drawable.crm_ico_task_pressed);
			ficon.setBounds(ficon.getBounds());
			fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null, null);

			tRadio.setTextColor(getResources().getColor(R.color.c333));
			Drawable ticon = getResources().getDrawable(R.drawable.crm_ico_data_normal);
			ticon.setBounds(ticon.getBounds());
			tRadio.setCompoundDrawablesWithIntrinsicBounds(ticon, null, null, null);

			fRadioFrag.setVisibility(View.VISIBLE);
			tRadioFrag.setVisibility(View.INVISIBLE);
		} else if (view.getId() == R.id.oppRadio) {
			// Mirror of the branch above for the contact-data tab: show the detail pane and give
			// the data tab the blue text, pressed icon and arrow.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(contactFrag);
			ft.hide(recordListFrag);
			ft.commitAllowingStateLoss();

			fRadio.setChecked(false);
			fRadio.setTextColor(getResources().getColor(R.color.c333));
			Drawable ficon = getResources().getDrawable(R.drawable.crm_ico_task_normal);
			ficon.setBounds(ficon.getBounds());
			fRadio.setCompoundDrawablesWithIntrinsicBounds(ficon, null, null, null);

			tRadio.setTextColor(getResources().getColor(R.color.blue));
			Drawable ticon = getResources().getDrawable(R.drawable.crm_ico_data_pressed);
			ticon.setBounds(ticon.getBounds());
			tRadio.setCompoundDrawablesWithIntrinsicBounds(ticon, null, null, null);

			fRadioFrag.setVisibility(View.INVISIBLE);
			tRadioFrag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType.valueOf(posttypeOrdinal);
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public Client getClient() {
		return client;
	}

	/**
	 * The detail screen supplies no custom fields, extra info or values: all three return an
	 * empty, immutable list.
	 */
	@Override
	public List<CustomField> getCustomFieldList() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<ClientExtraInfo> getExInfoList() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<CustomFieldValue> getValueList() {
		return Collections.EMPTY_LIST;
	}

	private IRecordPager allRecordPager;

	/**
	 * Only the record list fragment gets a pager. It is created on first request and then reused,
	 * so repeated calls return the same object. Any other fragment id gets null.
	 */
	@Override
	public IRecordPager getRecordPager(int fragId) {
		IRecordPager trp = null;
		if (fragId == R.id.recordListFrag) {
			if (allRecordPager == null) {
				allRecordPager = new AllRecordPager();
			}
			trp = allRecordPager;
		}
		return trp;
	}

	/**
	 * This and the show* flags below answer false for every fragment id.
	 */
	@Override
	public boolean isDelay(int fragId) {
		return false;
	}

	@Override
	public boolean showClient(int fragId) {
		return false;
	}

	@Override
	public boolean showOpp(int fragId) {
		return false;
	}

	@Override
	public boolean showDeal(int fragId) {
		return false;
	}

	@Override
	public boolean showExpire(int fragId) {
		return false;
	}

	@Override
	public boolean showFrom(int fragId) {
		return false;
	}

	@Override
	public ModeType getModeType(int fragId) {
		// The contact detail fragment is read-only; any other id, including the record list, gets
		// NORMAL.
		return fragId == R.id.contactFrag ? ModeType.READONLY : ModeType.NORMAL;
	}

	/**
	 * Pages tasks created for this client, 20 per page from offset 0, keyed by "client_id" with
	 * the client's id as a string.
	 */
	class CreatedRecordPager implements IRecordPager {
		public String getTypeId() {
			return String.valueOf(client.getId());
		}

		public int getStep() {
			return 20;
		}

		public int getOffset() {
			return 0;
		}

		public String getType() {
			return "client_id";
		}

		public String getUrl() {
			return "mobile/listTaskCreatedForMobileAction.json";
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}
	}

	/**
	 * Same paging as the created-task pager, but against the assigned-task endpoint.
	 */
	class AssignedRecordPager implements IRecordPager {
		public String getTypeId() {
			return String.valueOf(client.getId());
		}

		public int getStep() {
			return 20;
		}

		public int getOffset() {
			return 0;
		}

		public String getType() {
			return "client_id";
		}

		public String getUrl() {
			return "mobile/listTaskAssignedForMobileAction.json";
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}
	}

	/**
	 * Pager handed to the record list: all records for this client, 20 per page from offset 0. The
	 * request parameters are built from these getters by RecordPagerUtil.
	 */
	class AllRecordPager implements IRecordPager {
		public String getTypeId() {
			return String.valueOf(client.getId());
		}

		public int getStep() {
			return 20;
		}

		public int getOffset() {
			return 0;
		}

		public String getType() {
			return "client_id";
		}

		public String getUrl() {
			return "mobile/listRecordForMobileAction.json";
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is delegated to BackRouter instead of the default finish.
		mBackRouter.go();
	}

	@Override
	public String getOpenType() {
		// Type, id and title identify this screen's subject to the detail header; id and title
		// come straight from client.
		return "crmPerson";
	}

	@Override
	public Long getOpenId() {
		return this.client.getId();
	}

	@Override
	public String getTitleName() {
		return this.client.getName();
	}

	@Override
	public void onClickRightBtn() {
		// Starts a new Record tied to this client with client type 1 and opens the record editor
		// with it. The request code is MenuType.CONTACT's ordinal, so the returned result can be
		// matched to this screen.
		Intent data = new Intent();
		Record record = new Record();
		record.setClientId(client.getId());
		record.setClientType(1);
		data.putExtra("record", record);
		IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(), data, null, null);
		p.requestCode = MenuType.CONTACT.ordinal();
		gapiSendMsgToProcFall(p);
	}
}
