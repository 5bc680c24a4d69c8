/*
 * Shows the contacts belonging to the hosting activity's client, each with its first email address
 * and an email count. Loading takes two requests: listPersonalClient answers as LIST_PERSON, which
 * refills contacts and sets a new adapter; then listExInfo, given the collected ids, answers as
 * LIST_EXINFO, which rebuilds mailMap and mailNumMap and redraws the rows. A tap on a row's name
 * opens that contact, on its email starts mail, and on add opens the contact form for this client.
 */
package com.zentevio.mobile.crm.client;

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
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.contact.ContactAddActivity;
import com.zentevio.mobile.crm.contact.IClient;
import com.zentevio.mobile.crm.contact.ListExtraInfo;
import com.zentevio.mobile.crm.contact.ListPersonal;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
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

public class ClientContactFrag extends BaseFragment implements
		View.OnClickListener, OnFetchListener, IRefresh {

	/**
	 * Kept so the inner adapter can register this fragment as the rows' click listener.
	 */
	private ClientContactFrag _this;
	private TextView add;
	private TextView total;
	private ViewGroup layout;
	private LayoutInflater inflater;
	private IClient iclient;
	private ListView list;
	private List<Client> contacts = new ArrayList<Client>();
	/**
	 * Maps a client id to its first non-empty email, and a client id to its number of email
	 * entries; both are rebuilt on each LIST_EXINFO reply.
	 */
	private Map<Long, String> mailMap;
	private Map<Long, Integer> mailNumMap;
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_this = this;
		this.inflater = inflater;

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_contact,
				null);

		list = (ListView) layout.findViewById(R.id.list);

		// The hosting activity must implement IClient; its client is read on every refresh and on
		// add.
		iclient = (IClient) getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);

		total = (TextView) layout.findViewById(R.id.total);
		mailMap = new HashMap<Long, String>();
		mailNumMap = new HashMap<Long, Integer>();

		refresh();

		return layout;
	}

	@Override
	public void refresh() {
		// Runs on creation and on every IRefresh call; each call restarts the two-step load.
		ClientModel.getInstance()
				.listPersonalClient(iclient.getClient().getId(), this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mail) {
			Assert.assertTrue(view instanceof TextView);

			TextView mail = (TextView) view;
			// Empty text, as in rows with no email, is ignored.
			if (!StringUtils.isEmpty(mail.getText().toString()))
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());

		} else if (view.getId() == R.id.add) {
			Intent data = new Intent();
			// A blank contact prefilled with this client as its company; name and id are left
			// null.
			Client client = new Client();
			client.setBelongCompanyName(iclient.getClient().getName());
			client.setBelongCompanyId(iclient.getClient().getId());
			client.setName(null);
			client.setId(null);
			
			data.putExtra("client", client);

			IGcontext.ProcParam p = new IGcontext.ProcParam(ContactAddActivity.class.getName(),
					data, null, null);
			p.requestCode = MenuType.CONTACT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);

		} else if (view.getId() == R.id.name) {

			Intent intent = new Intent();
			try {
				// The tapped name view is mapped back to its row; if that fails the error is only
				// logged and ContactActivity still opens with no client extra.
				int position = list.getPositionForView(view);
				Assert.assertTrue(position >= 0 && position < contacts.size());
				Client client = contacts.get(position);
				intent.putExtra("client", client);
			} catch (Exception e) {
				Log.e(this.getLogTag(), e.getMessage());
			}
			IGcontext.ProcParam p = new IGcontext.ProcParam(ContactActivity.class.getName(), intent,
					null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if (posttype == PostType.LIST_PERSON) {
			ListPersonal listPersonal = (ListPersonal) obj;

			// An empty list replaces the previous contacts too, for example once the client's
			// last contact is gone; a null list leaves them unchanged.
			if (listPersonal.list != null) {
				contacts.clear();
				contacts.addAll(listPersonal.list);
				adapter = new ClientContactAdapter();
				list.setAdapter(adapter);

				total.setText("共" + listPersonal.list.size() + "个");
				
				// Joins the ids with commas, skipping null and non-positive ones: ids 5, null, 8
				// give "5,8".
				StringBuilder clientIdList = new StringBuilder();
				for (Client client: listPersonal.list) {
					if (client.getId() != null && client.getId() > 0) {
						if (clientIdList.length() > 0)
							clientIdList.append(",");
						clientIdList.append(client.getId());
					}
				}
				
				// When no id qualifies, no extra-info request goes out, so mailMap and mailNumMap
				// keep their earlier contents.
				if (clientIdList.length() > 0) {
					ClientModel.getInstance().listExInfo(clientIdList.toString(), _this);
				}
			}

		}

		if (posttype == PostType.LIST_EXINFO) {

			ListExtraInfo listExtraInfo = (ListExtraInfo) obj;
			mailMap.clear();
			mailNumMap.clear();
			for (ClientExtraInfo info : listExtraInfo.list) {
				// Only type 0 entries count as email. Per client the count covers all of them and
				// the shown address is the first non-empty content, so entries "", "a@x", "b@x"
				// for client 5 give count 3 and address "a@x".
				if (info.getType().intValue() == 0) {
					if (mailNumMap.get(info.getClientId()) == null) {
						mailNumMap.put(info.getClientId(), 0);

						if (!StringUtils.isEmpty(info.getContent()))
							mailMap.put(info.getClientId(), info.getContent());
					}

					mailNumMap.put(info.getClientId(),
							mailNumMap.get(info.getClientId()) + 1);

					if (mailMap.get(info.getClientId()) == null
							&& !StringUtils.isEmpty(info.getContent())) {
						mailMap.put(info.getClientId(), info.getContent());

					}
				}

			}


			// adapter is set in the LIST_PERSON branch, which is the only place that sends the
			// LIST_EXINFO request.
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Errors are ignored and the list keeps what it last showed.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	/**
	 * Caches a row's four views in its tag so a recycled row skips findViewById.
	 */
	private final class ViewHolder {
		TextView name;
		TextView position;
		TextView mail;
		TextView mailNum;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			position = (TextView) v.findViewById(R.id.position);
			mail = (TextView) v.findViewById(R.id.mail);
			mailNum = (TextView) v.findViewById(R.id.mailNum);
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
			return contacts.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Client client = contacts.get(position);
			ViewHolder holder;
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
			String content = "";
			if (!StringUtils.isEmpty(mailMap.get(client.getId())))
				content += mailMap.get(client.getId());

			
			// A client with no type 0 entry gets blank email fields, which also clears text left
			// in a recycled row.
			if (mailNumMap.get(client.getId()) != null) {
				holder.mail.setText(content);
				holder.mailNum.setText("(" + mailNumMap.get(client.getId())
						+ ")");
			} else {

				holder.mail.setText("");
				holder.mailNum.setText("");

			}
			
			// Set again on every bind; onClick tells the two views apart by id.
			holder.mail.setOnClickListener(_this);
			holder.name.setOnClickListener(_this);

			return convertView;
		}

	}

}
