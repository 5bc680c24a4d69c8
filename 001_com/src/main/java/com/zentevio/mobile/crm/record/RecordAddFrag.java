/*
 * Drives the screen for adding or editing a CRM record: five sibling fragments (text, casebox,
 * image, attachment, settings) share one panel, and the footer buttons switch which one is
 * visible. On creation it builds the list of user ids that may be @-mentioned, fetching it from
 * the server when the record is linked to a client, opportunity or deal, or else taking every
 * locally available contact. The header's right button validates the record (non-empty text, only
 * allowed mentions), has the sibling fragments write their fields into the host's record, and
 * calls RecordModel to add or update it. Results come back through onFetch, which shows a toast,
 * notifies other screens, sends the saved record to RecordActivity and closes this screen. The
 * host activity must implement IRecord and supply the record being edited.
 */
package com.zentevio.mobile.crm.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class RecordAddFrag extends BaseFragment implements OnFetchListener, View.OnClickListener, IRecord {
	private EditText value;
	private ImageButton word;
	private ImageButton at;
	private ImageButton casebox;
	private ImageButton image;
	private ImageButton att;
	private ImageButton settings;
	private RecordWordFrag recordWordFrag;
	private RecordCaseBoxFrag recordCaseBoxFrag;
	private RecordImageFrag recordImageFrag;
	private RecordAttFrag recordAttFrag;
	private RecordSettingsFrag recordSettingsFrag;
	protected ViewGroup layout;
	protected LayoutInflater inflater;
	private Button mHeaderRightBtn;
	private IRecord mIRecord;
	/**
	 * Ids that beforeSave accepts as @-mention targets; it is cleared before each reload and
	 * replaced wholesale when the server list arrives.
	 */
	private List<Long> mCanAtUsers = new ArrayList<Long>();
	private Button headerLeftBtn;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_mod_detail, null);
		// The cast throws unless the host activity implements IRecord; getRecord(null) on the host
		// is the single source of the record used throughout.
		mIRecord = (IRecord) getBaseActivity();
		ViewGroup footer = (ViewGroup) layout.findViewById(R.id.footer);
		value = (EditText) layout.findViewById(R.id.value);

		// Initially only the text fragment is visible
		FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
		// The sibling fragments are looked up in the activity's fragment manager, so the activity
		// layout must declare all five ids or the hide/show calls receive null.
		recordWordFrag = (RecordWordFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordWordFrag);
		recordCaseBoxFrag = (RecordCaseBoxFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(
				R.id.recordCaseBoxFrag);
		recordImageFrag = (RecordImageFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordImageFrag);
		recordAttFrag = (RecordAttFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordAttFrag);
		recordSettingsFrag = (RecordSettingsFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(
				R.id.recordSettingsFrag);
		ft.hide(recordCaseBoxFrag);
		ft.hide(recordImageFrag);
		ft.hide(recordAttFrag);
		ft.hide(recordSettingsFrag);
		ft.show(recordWordFrag);
		ft.commitAllowingStateLoss();

		word = (ImageButton) footer.findViewById(R.id.word);
		at = (ImageButton) footer.findViewById(R.id.at);
		casebox = (ImageButton) footer.findViewById(R.id.casebox);
		image = (ImageButton) footer.findViewById(R.id.image);
		att = (ImageButton) footer.findViewById(R.id.att);
		settings = (ImageButton) footer.findViewById(R.id.settings);

		word.setOnClickListener(listener);
		at.setOnClickListener(listener);
		casebox.setOnClickListener(listener);
		image.setOnClickListener(listener);
		att.setOnClickListener(listener);
		settings.setOnClickListener(listener);

		// Fires a global event with an empty payload; this fragment does not listen for a reply.
		getBaseActivity().gapiFireGlobalEvt("ET_SEL_CASEBOX", new JSONObject());

		mHeaderRightBtn = (Button) layout.findViewById(R.id.headerRightBtn);
		mHeaderRightBtn.setOnClickListener(this);
		mHeaderRightBtn.setText(getString(R.string.SAVE));
		headerLeftBtn = (Button) layout.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		// init runs last because it may relabel mHeaderRightBtn and readytogo enables or disables
		// it, so the button must already be bound.
		init();
		return layout;
	}
	
	
	protected void init() {

		// Only the first positive link is used, in the order client, opportunity, deal; for
		// example clientId 0 with opportunityId 7 requests the mention list for opportunity 7.
		if (mIRecord.getRecord(null).getClientId() != null && mIRecord.getRecord(null).getClientId() > 0) {
			refreshManagedUids(mIRecord.getRecord(null).getClientId(), "client");
		} else if (mIRecord.getRecord(null).getOpportunityId() != null && mIRecord.getRecord(null).getOpportunityId() > 0) {
			refreshManagedUids(mIRecord.getRecord(null).getOpportunityId(), "opportunity");
		} else if (mIRecord.getRecord(null).getDealId() != null && mIRecord.getRecord(null).getDealId() > 0) {
			refreshManagedUids(mIRecord.getRecord(null).getDealId(), "deal");
		} else {

			// With no linked entity and no content yet, the record counts as a new standalone
			// task: the button reads "publish" and the success toast after adding differs.
			if (mIRecord.getRecord(null).getContent() == null) {
				mIsNewPureTask = true;
				mHeaderRightBtn.setText( getString(R.string.publish));
			} 

			mCanAtUsers.clear();
			// Every available contact id becomes mentionable.
			Iterator<Long> itr = CrmModel.getInstance().getAvalibleContacts().keySet().iterator();
			while (itr.hasNext()) {
				mCanAtUsers.add(itr.next());
			}

		}
		transform(R.id.word);
	}

	private void refreshManagedUids(long id, String type) {
		mCanAtUsers.clear();
		// Runs before the asynchronous request so the save button reflects the current text while
		// the list is still empty; the answer arrives in onFetch as MANAGEDUID.
		mIRecord.readytogo();
		RecordModel.getInstance().listAtUid(id, type, this);
	}

	protected void construct() {

	}

	/**
	 * lastViewId records the last panel other than publish, so the header's left button can go
	 * back to it; currentViewId is the panel shown now.
	 */
	private int lastViewId = R.id.word;
	private int currentViewId = R.id.word;

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			transform(v.getId());
		}
	};

	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.ADD_RECORD) {
			String toast = getString(R.string.SAVED);
			if (mIsNewPureTask)
				toast = "发布成功";
			Toast t = Toast.makeText(getBaseActivity(), toast, Toast.LENGTH_LONG);
			t.show();
			
			// The ADD_RECORD result carries the saved record in task, including the id the server
			// assigned.
			LoadRecord loadRecord = (LoadRecord)obj;
			
			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("recordId", loadRecord.task.getId());
				rmsg.put("clientId", loadRecord.task.getClientId());
				rmsg.put("oppId", loadRecord.task.getOpportunityId());
				rmsg.put("dealId", loadRecord.task.getDealId());
				// The event name includes a trailing colon; listeners must match it exactly.
				getBaseActivity().gapiFireGlobalEvt("ET_RECORDLIST_REFRESH:", rmsg);

				Intent data = new Intent();
				// A failure while filling the extras is only logged, and the intent is still sent
				// with whatever extras were added.
				try {
					data.putExtra("record", loadRecord.task);
					data.putExtra("attachments", (Serializable) Collections.EMPTY_LIST);
					data.putExtra("caseboxes", (Serializable) Collections.EMPTY_LIST);
					// A freshly constructed Client, Opportunity or Deal is attached only when the
					// matching id is non-null, signalling the link to the receiver.
					if (loadRecord.task.getClientId() != null) {
						Client client = new Client();
						data.putExtra("client", client);
					}
					if (loadRecord.task.getOpportunityId() != null) {
						Opportunity opp = new Opportunity();
						data.putExtra("opp", opp);
					}
					if (loadRecord.task.getDealId() != null) {
						Deal deal = new Deal();
						data.putExtra("deal", deal);
					}
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(RecordActivity.class.getName(), data, null, null);
				getBaseActivity().gapiSendMsgToProc(p);

			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
			// Closes the screen even when building or sending the message threw.
			getBaseActivity().gapiProcClose();
		} else if (posttype == PostType.UPDATE_RECORD) {
			String toast = getString(R.string.SAVED);
			Toast t = Toast.makeText(getBaseActivity(), toast, Toast.LENGTH_LONG);
			t.show();
			getBaseActivity().gapiProcClose();
		} else if (posttype == PostType.MANAGEDUID) {
			// If the server returns no list, mCanAtUsers stays empty after the earlier clear, so
			// beforeSave rejects any @-mention.
			if (((AtUser) obj).managerUidList != null) {
				AtUser atUser = ((AtUser) obj);
				mCanAtUsers = atUser.managerUidList;
			}
			// Re-checks the content to decide whether saving is allowed now that the mention list
			// has loaded.
			mIRecord.readytogo();
		}
	}

	/**
	 * Request errors are not handled here: no message is shown, and the screen and save button
	 * stay as they were.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	/**
	 * Hides all five fragments and resets every footer icon, then shows only the requested panel
	 * with its pressed icon. The "at" button reuses the text panel and fires ET_AT_CLICK. Any
	 * other id, such as R.id.publish, leaves every panel hidden.
	 */
	public void transform(int viewId) {
		// The publish view is never stored as lastViewId, so going back from it returns to the
		// last real panel.
		if (viewId != R.id.publish)
			lastViewId = viewId;
		currentViewId = viewId;
		FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
		// The fragments are looked up again on each call instead of reusing the references from
		// onCreateView.
		recordWordFrag = (RecordWordFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordWordFrag);
		recordCaseBoxFrag = (RecordCaseBoxFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(
				R.id.recordCaseBoxFrag);
		recordImageFrag = (RecordImageFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordImageFrag);
		recordAttFrag = (RecordAttFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.recordAttFrag);
		recordSettingsFrag = (RecordSettingsFrag) getBaseActivity().getSupportFragmentManager().findFragmentById(
				R.id.recordSettingsFrag);
		ft.hide(recordWordFrag);
		ft.hide(recordCaseBoxFrag);
		ft.hide(recordImageFrag);
		ft.hide(recordAttFrag);
		ft.hide(recordSettingsFrag);

		word.setImageResource(R.drawable.crm_ico_write_normal);
		casebox.setImageResource(R.drawable.crm_ico_induce_normal);
		image.setImageResource(R.drawable.crm_ico_pic_normal);
		att.setImageResource(R.drawable.crm_ico_att_normal);
		settings.setImageResource(R.drawable.crm_ico_clock_normal);

		if (viewId == R.id.word) {
			getBaseActivity().showInputMethod(value);
			ft.show(recordWordFrag);
			word.setImageResource(R.drawable.crm_ico_write_pressed);

		} else if (viewId == R.id.at) {
			getBaseActivity().hideInputMethod(value);
			ft.show(recordWordFrag);
			word.setImageResource(R.drawable.crm_ico_write_pressed);
			JSONObject jo = new JSONObject();
			getBaseActivity().gapiFireGlobalEvt("ET_AT_CLICK:", jo);

		} else if (viewId == R.id.casebox) {
			getBaseActivity().hideInputMethod(value);
			ft.show(recordCaseBoxFrag);
			casebox.setImageResource(R.drawable.crm_ico_induce_pressed);

		} else if (viewId == R.id.image) {
			getBaseActivity().hideInputMethod(value);
			ft.show(recordImageFrag);
			image.setImageResource(R.drawable.crm_ico_pic_pressed);

		} else if (viewId == R.id.att) {
			getBaseActivity().hideInputMethod(value);
			ft.show(recordAttFrag);
			att.setImageResource(R.drawable.crm_ico_att_pressed);

		} else if (viewId == R.id.settings) {
			getBaseActivity().hideInputMethod(value);
			ft.show(recordSettingsFrag);
			settings.setImageResource(R.drawable.crm_ico_clock_pressed);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Does nothing unless beforeSave passes. The text, casebox and settings fragments write into
	 * the same record object, then a null id means add and any other id means update; the outcome
	 * returns through onFetch.
	 */
	public void save() {
		if( beforeSave() ) {
			Record record = mIRecord.getRecord(null);
			record.setHasAttachment(Byte.valueOf("0"));
			recordWordFrag.getRecord(record);
			recordCaseBoxFrag.getRecord(record);
			
			recordSettingsFrag.fitProperty(record);

			if( record.getId() == null ) {
				RecordModel.getInstance().addRecord(record, this);
			} else {
				RecordModel.getInstance().updateRecord(record, this);
			}
			
		}
	}
	
	/**
	 * True when any of assigner, client, opportunity or deal id is positive; for example assigner
	 * null and deal 3 gives true.
	 */
	boolean canSave(Record record){
		if (   (record.getAssignerUid() != null && record.getAssignerUid() > 0)
			|| (record.getClientId() != null && record.getClientId() > 0 )  
			|| (record.getOpportunityId() != null && record.getOpportunityId() > 0)
			|| (record.getDealId() != null && record.getDealId() > 0) ){
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			save();
		} else if(view.getId() == R.id.headerLeftBtn){
			// The left button on the publish view acts as "back" to the previous panel; on any
			// other view it hides the keyboard and closes the screen.
			if( currentViewId == R.id.publish ) {
				transform(lastViewId);
			} else {
				getBaseActivity().hideInputMethod(null);
				getBaseActivity().gapiProcClose();
			}
		} 
	}

	@Override
	public Record getRecord(Record record) {
		return null;
	}

	@Override
	public boolean canBind() {
		return false;
	}

	/**
	 * Set only in init, for a record with no linked entity and null content; it changes the header
	 * text and the add-success toast.
	 */
	private boolean mIsNewPureTask = false;

	/**
	 * 1.检查输入的文本, 对没有输入内容时能否发布进行判断
	 * 
	 */
	@Override
	public boolean readytogo() {
		// Copies the typed text into the host's record, then enables the save button only when the
		// content is non-empty; for example empty text returns false and disables the button.
		Record record = mIRecord.getRecord(null);
		recordWordFrag.getRecord(record);

		boolean result = true;
		if( result ) {
			if( StringUtils.isNotEmpty(record.getContent()) ) {
				result = true;
			} else {
				result = false;
			}
		}
		if (result) {
			mHeaderRightBtn.setEnabled(true);
		} else {
			mHeaderRightBtn.setEnabled(false);
		}
		return result;
	}
	
	/**
	 * 1.发布前的检查
	 * 
	 */
	boolean beforeSave() {
		// Starts from readytogo, then removes each allowed id from a copy of the record's
		// mentions; anything left is not allowed. For example, mentions [5, 9] with allowed [5]
		// leave [9], so the toast names contact 9, or shows "9" if no contact is found, and the
		// method returns false.
		Record record = mIRecord.getRecord(null);
		boolean ready = readytogo();
		{
			// 检查@的人是否都在允许列表中
			List<Long> atuser = new ArrayList<Long>();
			if( record.getAtArrs() != null ){
				atuser.addAll(record.getAtArrs());
			}
			Iterator<Long> iterator = getCanAtUser().iterator();
			while (iterator.hasNext()) {
				Long canatuser = iterator.next();
				atuser.remove(canatuser);
			}

			if (atuser.size() > 0) {
				StringBuilder ttext = new StringBuilder();
				iterator = atuser.iterator();
				while (iterator.hasNext()) {
					Long atuserid = iterator.next();
					UserInfo user = CrmModel.getInstance().getContact(atuserid);
					if (ttext.length() > 0) {
						ttext.append(",");
					}
					ttext.append(user != null ? user.getName() : String.valueOf(atuserid));
				}
				Toast toast = Toast.makeText(getBaseActivity(), getString(R.string.CANTATUSER) + ttext, Toast.LENGTH_LONG);
				toast.show();
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Long> getCanAtUser() {
		return mCanAtUsers;
	}
}
