/*
 * Lists the contacts of the opportunity's client. When the view is created it requests the
 * personal clients for the host opportunity's client id. A LIST_PERSON reply replaces the contacts
 * list and installs a new adapter. Each row shows a name, a position and mail text built from
 * mailMap and mailNumMap. Name and mail views send their clicks to this fragment's onClick, which
 * opens a mail composer, starts adding a contact preset to the company, or opens the tapped
 * contact's details. The error callbacks do nothing.
 */
package com.zentevio.mobile.crm.opp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.contact.ContactAddActivity;
import com.zentevio.mobile.crm.contact.ListPersonal;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

@Deprecated
public class OppContactFrag extends BaseFragment implements View.OnClickListener,
		OnFetchListener {

	/**
	 * The adapter registers this reference as the click listener on every row.
	 */
	private OppContactFrag _this;
	private ViewGroup layout;
	private TextView add;
	private TextView total;
	private ListView list;
	/**
	 * Shared by the adapter and by onClick, which maps a tapped row back to its contact by
	 * position.
	 */
	private List<Client> contacts = new ArrayList<Client>();
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private IOpp iopp;

	/**
	 * map<client_id,mail>
	 */
	private Map<Long, String> mailMap;
	/**
	 * map<client_id,mail_num>
	 */
	private Map<Long, Integer> mailNumMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_contact,
				null);
		list = (ListView) layout.findViewById(R.id.list);

		iopp = (IOpp) getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);
		total = (TextView) layout.findViewById(R.id.total);

		mailMap = new HashMap<Long, String>();
		mailNumMap = new HashMap<Long, Integer>();

		// Needs the host's opportunity to be non-null when the view is created.
		OppModel.getInstance().listPersonalClient(iopp.getOpp().getClientId(),
				this);

		return layout;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mail) {
			// 点击邮箱，弹出填写邮箱窗口
			Assert.assertTrue(view instanceof TextView);
			TextView mail = (TextView) view;
			// Empty mail text does nothing.
			if (!StringUtils.isEmpty(mail.getText().toString())) {
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());
			}

		} else if (view.getId() == R.id.add) {
			// 点击添加联系人
			Intent data = new Intent();
			Client client = new Client();
			// The new contact gets the opportunity's client as its company, with id and name set
			// to null.
			client.setBelongCompanyId(iopp.getOpp().getClientId());
			client.setName(null);
			client.setId(null);
			data.putExtra("client", client);
			IGcontext.ProcParam p = new IGcontext.ProcParam(ContactAddActivity.class.getName(),
					data, null, null);
			// The request code is the ordinal of MenuType.CONTACT_ADD.
			p.requestCode = MenuType.CONTACT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (view.getId() == R.id.name) {
			// 点击姓名，打开联系人详情
			Intent intent = new Intent();
			try {
				// getPositionForView finds the row of the tapped name view. If the lookup or the
				// range check fails, the error is logged and ContactActivity is still opened
				// without a client extra.
				int position = list.getPositionForView(view);
				Assert.assertTrue(position >= 0 && position < contacts.size());
				Client client = contacts.get(position);
				intent.putExtra("client", client);
			} catch (Exception e) {
				Log.e(getLogTag(), e.getMessage());
			}
			IGcontext.ProcParam p = new IGcontext.ProcParam(ContactActivity.class.getName(),
					intent, null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_PERSON) {
			ListPersonal listPersonal = (ListPersonal) obj;
			// A null or empty result leaves the previous contacts and count unchanged.
			if (listPersonal.list != null && listPersonal.list.size() > 0) {
				contacts.clear();
				contacts.addAll(listPersonal.list);
				// A new adapter is created on each non-empty reply instead of notifying the old
				// one.
				adapter = new ClientContactAdapter();
				list.setAdapter(adapter);
				total.setText("共" + listPersonal.list.size() + "个");

				StringBuilder clientIdList = new StringBuilder();
				for (Client client : listPersonal.list) {
					if (client.getId() == null || client.getId() <= 0)
						continue;
					if (clientIdList.length() > 0)
						clientIdList.append(",");
					clientIdList.append(client.getId());
				}
			}
		}
	}

	/**
	 * Caches the row's view lookups in the row's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		TextView name;
		TextView position;
		TextView mail;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			position = (TextView) v.findViewById(R.id.position);
			mail = (TextView) v.findViewById(R.id.mail);
		}

	}

	class ClientContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This unboxes the contact id, so each listed contact needs a non-null id here.
			return contacts.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Client client = contacts.get(position);
			// A row is inflated only when there is no view to reuse; otherwise its cached holder
			// is taken from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.l_crmm_client_contact_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(client.getName());
			holder.position.setText(client.getPosition());

			// The mail text is the address, followed by " (n)" when a count exists. With only a
			// count it is " (n)", and with neither it is empty.
			String content = "";
			if (!StringUtils.isEmpty(mailMap.get(client.getId()))) {
				content += mailMap.get(client.getId());
			}
			if (mailNumMap.get(client.getId()) != null) {
				content += " (" + mailNumMap.get(client.getId()) + ")";
			}
			holder.mail.setText(content);
			holder.mail.setOnClickListener(_this);
			holder.name.setOnClickListener(_this);
			return convertView;
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}
}
