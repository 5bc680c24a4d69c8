/*
 * Lets the user link a record to a contact, client, opportunity or deal, or to none of them, and
 * tracks which users may be mentioned on it. The host activity supplies the record through IRecord
 * and the bind state through IBind, so onCreateView must run before any other method. Tapping a
 * row opens a search screen, and onActivityResult stores the picked id. It then asks RecordModel
 * for the users allowed for that entity, and onFetch stores them. getRecord copies the chosen id
 * into a record, and readytogo checks the record's mentions against the fetched users.
 */
package com.zentevio.mobile.crm.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.IBind;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.list.SrhClientActivity;
import com.zentevio.mobile.crm.list.SrhContactActivity;
import com.zentevio.mobile.crm.list.SrhDealActivity;
import com.zentevio.mobile.crm.list.SrhOppActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements IRecord so the host can ask it to fill in the link fields and to judge whether the
 * mentions are allowed.
 */
@Deprecated
public class RecordPublishFrag extends BaseFragment implements OnFetchListener, IRecord, IParam, View.OnClickListener {

	/**
	 * Self reference passed to RecordModel as the fetch listener, so results come back to onFetch.
	 */
	protected RecordPublishFrag _this;
	protected ViewGroup layout;
	protected LayoutInflater inflater;
	protected LinearLayout list;
	private Long assignedUid = 0L;
	private String assignedName = "";
	public Date deadlineDate;
	private RadioButton contact, client, opportunity, deal, ignore;
	private TextView contactVal, clientVal, opportunityVal, dealVal;
	private ViewGroup contactWrap, clientWrap, oppWrap, dealWrap, ignoreWrap;

	private IBind ibind;
	/**
	 * Id of the entity picked most recently, written in onActivityResult and read by getRecord;
	 * null until something is picked.
	 */
	private Long id;
	/**
	 * lastRadio and lastName hold the last confirmed choice, which refresh restores after a
	 * cancelled or empty search; a lastRadio of 0 means nothing was confirmed.
	 */
	private IRecord irecord; private int lastRadio=0; private String lastName="";

	/**
	 * Users that may be mentioned for the linked entity, filled by onFetch and checked in
	 * readytogo.
	 */
	private List<Long> canAtUsers = new ArrayList<Long>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_element_publish, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		// The host activity must implement both IRecord and IBind, or these casts throw
		// ClassCastException.
		irecord = (IRecord) getBaseActivity();
		ibind = (IBind) getBaseActivity();
		contactWrap = (ViewGroup) layout.findViewById(R.id.contactWrap);
		clientWrap = (ViewGroup) layout.findViewById(R.id.clientWrap);
		oppWrap = (ViewGroup) layout.findViewById(R.id.oppWrap);
		dealWrap = (ViewGroup) layout.findViewById(R.id.dealWrap);
		ignoreWrap = (ViewGroup) layout.findViewById(R.id.ignoreWrap);
		contact = (RadioButton) layout.findViewById(R.id.contact);
		client = (RadioButton) layout.findViewById(R.id.client);
		opportunity = (RadioButton) layout.findViewById(R.id.opportunity);
		deal = (RadioButton) layout.findViewById(R.id.deal);
		ignore = (RadioButton) layout.findViewById(R.id.ignore);
		contactWrap.setOnClickListener(this);
		clientWrap.setOnClickListener(this);
		oppWrap.setOnClickListener(this);
		dealWrap.setOnClickListener(this);
		ignoreWrap.setOnClickListener(this);
		contactVal = (TextView) layout.findViewById(R.id.contactVal);
		clientVal = (TextView) layout.findViewById(R.id.clientVal);
		opportunityVal = (TextView) layout.findViewById(R.id.opportunityVal);
		dealVal = (TextView) layout.findViewById(R.id.dealVal);

		// Runs last because init reads irecord and starts a fetch whose result touches the fields
		// set above.
		init();
		return layout;
	}

	protected void init() {
		// Only the first positive id is used, checked in the order client, opportunity, deal. For
		// example, a clientId of 0 and an opportunityId of 7 loads users for 7 as an opportunity.
		// If no id is positive, nothing is fetched and canAtUsers stays empty.
		if (irecord.getRecord(null).getClientId() != null && irecord.getRecord(null).getClientId() > 0) {
			refreshManagedUids(irecord.getRecord(null).getClientId(), getString(R.string.client));
		} else if (irecord.getRecord(null).getOpportunityId() != null && irecord.getRecord(null).getOpportunityId() > 0) {
			refreshManagedUids(irecord.getRecord(null).getOpportunityId(), getString(R.string.opp));
		} else if (irecord.getRecord(null).getDealId() != null && irecord.getRecord(null).getDealId() > 0) {
			refreshManagedUids(irecord.getRecord(null).getDealId(), getString(R.string.deal));
		}
	}

	private void refreshManagedUids(long id, String type) {
		// Drops users allowed for a previously linked entity before the host re-checks readiness,
		// so old permissions cannot carry over while the new list loads.
		canAtUsers.clear();
		irecord.readytogo();
		// The allowed user list arrives later through onFetch with PostType.MANAGEDUID.
		RecordModel.getInstance().listAtUid(id, type, _this);
	}

	@SuppressWarnings("unchecked")
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Results of any other post type are ignored.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.MANAGEDUID) {
			// A null list keeps canAtUsers as it is, which after refreshManagedUids is empty.
			if (((AtUser) obj).managerUidList != null) {
				canAtUsers = ((AtUser)obj).managerUidList;
			}
			// Asks the host to re-check readiness now that the allowed users are known.
			irecord.readytogo();
		}
	}

	protected void construct() {
	}

	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public Record getRecord(Record record) {
		// The record passed in must be non-null. A contact choice is written to the client id, the
		// same field as a client choice. "Ignore" clears only the client id. If no radio is
		// checked, the record is returned unchanged.
		if (contact.isChecked()) {
			record.setClientId(id);
		} else if (client.isChecked()) {
			record.setClientId(id);
		} else if (opportunity.isChecked()) {
			record.setOpportunityId(id);
		} else if (deal.isChecked()) {
			record.setDealId(id);
		} else if (ignore.isChecked()) {
			record.setClientId(null);
		}
		return record;
	}

	@Override
	public boolean canBind() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Every row follows the same steps unless the record is already bound. It unchecks all
		// radios and clears all labels, checks the tapped one, then opens the matching search
		// screen in radio mode with an empty preselection. The request code is the MenuType
		// ordinal so that onActivityResult can route the reply.
		if (view.getId() == R.id.contactWrap) {
			if(!isbind()){
				contact.setChecked(false);
				client.setChecked(false);
				opportunity.setChecked(false);
				deal.setChecked(false);
				ignore.setChecked(false);
				contactVal.setText("");clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
				contact.setChecked(true);
				Intent data = new Intent();
				try {
					data.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
					data.putExtra("mode", String.valueOf(ModeType.RADIO));
				} catch (Exception e) {
					// A failure while filling the extras is only logged, and the search screen
					// still opens.
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(SrhContactActivity.class.getName(), data, null, null);
				p.requestCode = MenuType.SRH_CONTACT_SEL.ordinal();
				gapiSendMsgToProc(p);
			}
		} else if (view.getId() == R.id.clientWrap) {
			if(!isbind()){
				contact.setChecked(false);
				client.setChecked(false);
				opportunity.setChecked(false);
				deal.setChecked(false);
				ignore.setChecked(false);
				contactVal.setText("");clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
				client.setChecked(true);
				Intent data = new Intent();
				try {
					data.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
					data.putExtra("mode", String.valueOf(ModeType.RADIO));
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(SrhClientActivity.class.getName(), data, null, null);
				p.requestCode = MenuType.SRH_CLIENT_SEL.ordinal();
				gapiSendMsgToProc(p);
			}
		} else if (view.getId() == R.id.oppWrap) {
			if(!isbind()){
				contact.setChecked(false);
				client.setChecked(false);
				opportunity.setChecked(false);
				deal.setChecked(false);
				ignore.setChecked(false);
				contactVal.setText("");clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
				opportunity.setChecked(true);
				Intent data = new Intent();
				try {
					data.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
					data.putExtra("mode", String.valueOf(ModeType.RADIO));
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(SrhOppActivity.class.getName(), data, null, null);
				p.requestCode = MenuType.SRH_OPP_SEL.ordinal();
				gapiSendMsgToProc(p);
			}
		} else if (view.getId() == R.id.dealWrap) {
			if(!isbind()){
				contact.setChecked(false);
				client.setChecked(false);
				opportunity.setChecked(false);
				deal.setChecked(false);
				ignore.setChecked(false);
				contactVal.setText("");clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
				deal.setChecked(true);
				Intent data = new Intent();
				try {
					data.putExtra("selected", (Serializable) Collections.EMPTY_LIST);
					data.putExtra("mode", String.valueOf(ModeType.RADIO));
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(SrhDealActivity.class.getName(), data, null, null);
				p.requestCode = MenuType.SRH_DEAL_SEL.ordinal();
				gapiSendMsgToProc(p);
			}
		} else if (view.getId() == R.id.ignoreWrap) {
			if(!isbind()){
				// "Ignore" can be chosen only when the record has a positive assigner uid;
				// otherwise the tap does nothing.
				if(irecord.getRecord(null).getAssignerUid()!=null && irecord.getRecord(null).getAssignerUid() > 0){
					contact.setChecked(false);
					client.setChecked(false);
					opportunity.setChecked(false);
					deal.setChecked(false);
					ignore.setChecked(false);
					contactVal.setText("");clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
					ignore.setChecked(true);
					lastRadio=R.id.ignore;
					// No entity is linked now, so no users are allowed and the host is asked to
					// re-check straight away.
					canAtUsers.clear();
					irecord.readytogo();
				}
			}
		}
	}

	@Override
	public boolean check() {
		return false;
	}

	/**
	 * Routes each reply by request code. OK with at least one item stores the first item and
	 * fetches its users. OK with an empty or null list, or a cancel, restores the previous choice
	 * through refresh.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MenuType.SRH_CONTACT_SEL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				Serializable selectedObj = data.getSerializableExtra("selected");
						// The extra is cast without a check, so it must hold a list of the type
						// the search screen returns.
						List<Client> _select = (List<Client>) selectedObj;
				if (_select != null && _select.size() > 0) {
					// Only the first selected item is used. An empty or null selection restores the
					// last confirmed choice.
					for (Client _c : _select) {
						id = _c.getId();
						contactVal.setText(_c.getName());
						contact.setChecked(true);
						lastRadio=R.id.contact;
						lastName=_c.getName();
						// A contact pick fetches users with the client type string, the same as a
						// client pick.
						refreshManagedUids(id, getString(R.string.client));
						break;
					}
				} else {
					refresh();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				refresh();
			}
		} else if (requestCode == MenuType.SRH_CLIENT_SEL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				Serializable selectedObj = data.getSerializableExtra("selected");
						List<Client> _select = (List<Client>) selectedObj;
				if (_select != null && _select.size() > 0) {
					for (Client _c : _select) {
						id = _c.getId();
						clientVal.setText(_c.getName());
						client.setChecked(true);
						lastRadio=R.id.client;
						lastName=_c.getName();
						refreshManagedUids(id, getString(R.string.client));
						break;
					}
				} else {
					refresh();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				refresh();
			}
		} else if (requestCode == MenuType.SRH_OPP_SEL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				Serializable selectedObj = data.getSerializableExtra("selected");
						List<Opportunity> _select = (List<Opportunity>) selectedObj;
				if (_select != null && _select.size() > 0) {
					for (Opportunity _c : _select) {
						id = _c.getId();
						opportunityVal.setText(_c.getName());
						opportunity.setChecked(true);
						lastRadio=R.id.opp;
						lastName=_c.getName();
						refreshManagedUids(id, getString(R.string.opp));
						break;
					}
				} else {
					refresh();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				refresh();
			}
		} else if (requestCode == MenuType.SRH_DEAL_SEL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				Serializable selectedObj = data.getSerializableExtra("selected");
						List<Deal> _select = (List<Deal>) selectedObj;
				if (_select != null && _select.size() > 0) {
					for (Deal _c : _select) {
						id = _c.getId();
						dealVal.setText(_c.getName());
						deal.setChecked(true);
						lastRadio=R.id.deal;
						lastName=_c.getName();
						refreshManagedUids(id, getString(R.string.deal));
						break;
					}
				} else {
					refresh();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				refresh();
			}
		}
	}

	/**
	 * Unchecks every radio, then re-checks the one named by lastRadio and shows lastName in its
	 * label. For example, a lastRadio of R.id.client with lastName "Acme" checks client, shows
	 * "Acme" and blanks the other three labels. A lastRadio of 0 leaves every radio unchecked and
	 * the labels untouched.
	 */
	private void refresh(){
		contact.setChecked(false);
		client.setChecked(false);
		opportunity.setChecked(false);
		deal.setChecked(false);
		ignore.setChecked(false);

		if(lastRadio==R.id.contact){
			contact.setChecked(true);
			contactVal.setText(lastName);clientVal.setText("");opportunityVal.setText("");dealVal.setText("");
		}else if(lastRadio==R.id.client){
			client.setChecked(true);
			clientVal.setText(lastName);contactVal.setText("");opportunityVal.setText("");dealVal.setText("");
		}else if(lastRadio==R.id.opp){
			opportunity.setChecked(true);
			opportunityVal.setText(lastName);contactVal.setText("");clientVal.setText("");dealVal.setText("");
		}else if(lastRadio==R.id.deal){
			deal.setChecked(true);
			dealVal.setText(lastName);contactVal.setText("");clientVal.setText("");opportunityVal.setText("");
		}else if(lastRadio==R.id.ignore){
			ignore.setChecked(true);
		}
	}

	// True only when every mentioned user is one of the users that may be mentioned.
	@Override
	public boolean readytogo() {
		// A null mention list gives false, while an empty one gives true, because the loop has
		// nothing to reject.
		boolean result = false;
		if (irecord.getRecord(null).getAtArrs() != null) {
			result = true;
			for (Long atuser : irecord.getRecord(null).getAtArrs()) {
				if (!canAtUsers.contains(atuser)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * True when any of the four bind checks succeeds. The contact check is made against the client
	 * id, since contacts are stored there. While this holds, row taps are ignored.
	 */
	boolean isbind(){
		return   ibind.isBind(MenuType.CLIENT, irecord.getRecord(null).getClientId())
				|| ibind.isBind(MenuType.CONTACT, irecord.getRecord(null).getClientId())
				|| ibind.isBind(MenuType.OPP, irecord.getRecord(null).getOpportunityId())
				|| ibind.isBind(MenuType.DEAL, irecord.getRecord(null).getDealId());
	}
}
