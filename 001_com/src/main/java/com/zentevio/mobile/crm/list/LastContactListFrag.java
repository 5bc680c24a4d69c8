/*
 * Shows the current contact list, reusing its parent's views, letter overlay, refresh, error
 * handling and row holder. It swaps in another layout and title, listens for
 * ET_OPTION_CONTACT_LAST, and reads the reply's clientList. Its adapter opens a contact screen
 * instead of a client screen.
 */
package com.zentevio.mobile.crm.list;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.msg.ListCurrent;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LastContactListFrag extends LastClientListFrag{

	
	@Override
	protected int getContentView() {
		return R.layout.l_crmm_contact_list;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		if(this.sheader != null) this.sheader.setVisibility(View.GONE);
		this.title.setText(getString(R.string.LAST_CONTACT));
		seglist = new SegList<Client>();
		// As in the parent, the adapter and the fragment share one list, which onFetch refills in
		// place.
		adapter = new ContactListAdapter(seglist);
		listView.setAdapter(adapter);
		
		glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// The inited flag inherited from the parent limits the event to the first load.
				if(CrmConstants.ET_OPTION_CONTACT_LAST.equals(eventId)){
					if(!inited){
						inited = true;
						pagerLoading = true;
						MsgModel.getInstance().listCurrentItem(LastContactListFrag.this);
					}
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_CONTACT_LAST, glistener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.headerTitle || v.getId() == R.id.headerTitleArrow){
			//slide down menu
			mDrawer.animateOpen();
		}else if(v.getId() == R.id.allWrap){
			//slide down menu
			mDrawer.animateClose();
			// Unlike the parent, the all entry asks the host for the full contact list.
			ioption.option(OptionType.CONTACT_ALL);
		}else if(v.getId() == R.id.lastWrap){
			//slide down menu
			mDrawer.animateClose();
		}else if(v.getId() == R.id.optionWrap){
			//slide down menu
			mDrawer.animateClose();
		}else if(v.getId() == R.id.contact_add){
			IGcontext.ProcParam procParam = new IGcontext.ProcParam(ClientAddActivity.class.getName(), new Intent(), null, null);
			procParam.requestCode = MenuType.CONTACT_ADD.ordinal();
			// The request code is the CONTACT_ADD ordinal, the value the parent's onActivityResult
			// compares against.
			this.getBaseActivity().gapiSendMsgToProcFall(procParam);
		}else if(v.getId() == R.id.headerLeftBtn){
			this.getBaseActivity().gapiProcClose();
		}else if(v.getId() == R.id.headerRightWrap){
			ioption.option(OptionType.OPTION);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if(posttype == PostType.LIST_CURRENT){
			// Cleared first so a refresh replaces the rows instead of keeping letters no longer
			// listed.
			seglist.clear();
			pagerLoading = false;
			ListCurrent listCount = (ListCurrent)obj;
			Map<Alpha, List<Client>> clientMap = new HashMap<Alpha, List<Client>>();
			// Contacts come from clientList, not clientCompanyList, and are bucketed by letter
			// through Alpha equality.
			for(Client client : listCount.clientList){
				Alpha af = new Alpha(client.alpha(), null);
				List<Client> cs = clientMap.get(af);
				if(cs == null){
					cs = new ArrayList<Client>();
					clientMap.put(af, cs);
				}
				cs.add(client);
			}
			// Each letter gets an id-0 placeholder named after the letter, followed by that
			// letter's contacts.
			for(Alpha af : clientMap.keySet()){
				List<Client> cs = clientMap.get(af);
				//加载更多，第一行
				Client c = new Client();
				c.setId(0l);
				c.setName(af.alpha);
				seglist.add(af, cs.size(), c);
				seglist.add(af, cs);
			}
			
			alphaView.setAlphaso(new ArrayList<Alpha>(seglist.keySet()));
			alphaView.setOnSimpleAlphaChangedListener(self);
			mPullRefreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			if(seglist.getCount() > 0){
				noresult.setVisibility(View.INVISIBLE);
				alphaView.setVisibility(View.VISIBLE);
				alphaViewHelper.setVisibility(View.VISIBLE);
				alphaViewHelperR.setVisibility(View.VISIBLE);
			}else{
				noresult.setVisibility(View.VISIBLE);
				alphaView.setVisibility(View.INVISIBLE);
				alphaViewHelper.setVisibility(View.INVISIBLE);
				alphaViewHelperR.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 一条有分组的列表
	 */
	public class ContactListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private SegList<Client> segs;
		
		public ContactListAdapter(SegList<Client> segs){
			this.segs = segs;
		}

		@Override
		public int getCount() {
			return segs.getCount();
		}

		@Override
		public Object getItem(int position) {
			return segs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return segs.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(this.inflater == null) this.inflater = LayoutInflater.from(LastContactListFrag.this.getBaseActivity());
			// Id 0 marks a placeholder row, which shows the load-more label and starts no screen
			// when tapped.
			boolean isBlank = LastContactListFrag.this.seglist.get(position).getId().equals(0L)?true:false;
			ViewHolder viewHelper = null;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				viewHelper = new ViewHolder(convertView);
				convertView.setTag(viewHelper);
			}else{
				viewHelper = (ViewHolder)convertView.getTag();
			}
			if(isBlank){
				viewHelper.contact.setText("点击加载更多...");
			}else{
				viewHelper.contact.setText(segs.get(position).getName());
			}
			if(segs.isTopOfSeg(position)){
				viewHelper.tag.setText(segs.get(position).alpha());
				viewHelper.tagWrap.setVisibility(View.VISIBLE);
			}else{
				viewHelper.tagWrap.setVisibility(View.GONE);
			}
			final boolean fisBlank = isBlank;
			convertView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Row taps are ignored while pagerLoading is set by a running load.
					if(!LastContactListFrag.this.pagerLoading){
						if(fisBlank){
							Client prv = segs.get(position);
							segs.getSize(prv.alpha());
							// A placeholder tap sets a new uuid, marks loading and records the
							// letter in alphaLoading.
							uuid = UUID.randomUUID().toString();
							pagerLoading = true;
							alphaLoading = new Alpha(prv.alpha(), null);
						}else{
							Intent intent = new Intent();
							try {
								// The list's own Client object goes into the intent, not a copy
								// holding only id and name.
								Client client = segs.get(position);
								intent.putExtra("client", client);
							} catch (Exception e) {
								Log.e(LastContactListFrag.this.getLogTag(), e.getMessage());
							}
							// Opens the contact screen through the framework with that intent.
							IGcontext.ProcParam procParam = new IGcontext.ProcParam(ContactActivity.class.getName(), intent, null, null);
							LastContactListFrag.this.getBaseActivity().gapiSendMsgToProc(procParam);
						}
					}
				}
			});
			return convertView;
		}
	}
}
