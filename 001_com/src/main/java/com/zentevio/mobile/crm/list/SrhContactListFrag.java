/*
 * Shows a searchable, paged list of clients for the key typed in the header, and hands the chosen
 * clients to the host activity. The host activity supplies the mode, the starting key and the
 * select callback. Each distinct key gets its own LinearList in remSegListMap, so going back to an
 * earlier key reuses what was already loaded. Pages are requested from ClientModel with the
 * current list size as the offset. pagerLoading allows one request at a time, and loadingList
 * remembers which list the pending page belongs to, so a reply for an old key never lands in the
 * new key's list.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.IKey;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SrhContactListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener {
    private SrhContactListFrag self;
    private ClientListAdapter adapter;
    private ListView listView;
    private TextView title;
    private ImageButton headerLeftBtn;
    private ViewGroup noresult;
    private ViewGroup footerLayout;
    private Button commit;
    private LayoutInflater inflater;
    private ImageButton search;
    private EditText search_edit;
    /**
     * List the adapter currently reads. search() swaps it for the current key's list, so adapter
     * code must read this field each time rather than keep a reference.
     */
    private LinearList<Client> llist;
    /**
     * Target of the request in flight. loading() sets it and onFetch reads it; after a key change
     * it can differ from llist.
     */
    private LinearList<Client> loadingList;
    public ModeType mode = ModeType.NORMAL;
    /**
     * Id of the latest request. ohterErr only reacts to an error whose message equals it.
     */
    private String uuid = "";
    /**
     * True from loading() until the reply or a matching error arrives. While true it blocks
     * further loads and row clicks.
     */
    private boolean pagerLoading = false;
    /**
     * In this class only RADIO row clicks fill it, and each click clears it first, so it holds at
     * most one client.
     */
    public Set<Client> selectedContacts;
    private IModeType imodetype;
    private IMenu<Client> imenu;
    private ViewGroup layout;
    /**
     * One list per search key, created the first time that key is searched and never removed.
     */
    private Map<String, LinearList<Client>> remSegListMap;
    private String key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.self = this;
        this.inflater = inflater;
        remSegListMap = new HashMap<String, LinearList<Client>>();
        selectedContacts = new HashSet<Client>();
        // The host activity must implement IModeType, IMenu and IKey; otherwise these casts throw
        // ClassCastException.
        imodetype = (IModeType) getBaseActivity();
        mode = imodetype.getModeType(this.getId());
        imenu = (IMenu<Client>) getBaseActivity();
        key = ((IKey) getBaseActivity()).getKey();

        layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_list_srh, null);
        listView = (ListView) layout.findViewById(R.id.listView);
        noresult = (ViewGroup) layout.findViewById(R.id.noresult);
        footerLayout = (ViewGroup) layout.findViewById(R.id.footerLayout);
        // Only SELECT and RADIO show the footer holding the commit button.
        if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
            footerLayout.setVisibility(View.VISIBLE);
        }
        // This first list is not registered in remSegListMap, so a later search for the same key
        // starts a fresh list.
        llist = new LinearList<Client>();
        adapter = new ClientListAdapter();

        title = (TextView) layout.findViewById(R.id.headerTitle);
        title.setOnClickListener(this);
        headerLeftBtn = (ImageButton) layout.findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(self);

        title.setText(getString(R.string.SRH_CONTACT));

        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.l_crmm_srh_header, null);
        // The header is added before setAdapter, which older Android versions require.
        // totalItemCount in onScroll counts this header row.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(  AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, 20 clients plus the header give totalItemCount 21; with first 10
                // and 10 visible, 10+10+2=22>21, so the next page is requested. loading() does
                // nothing once hasMore is false.
                if (!pagerLoading && firstVisibleItem + visibleItemCount + 2 > totalItemCount) {// 距离底部2个条目时加载下页。
                    loading();
                }

            }
        });

        search_edit= (EditText) header.findViewById(R.id.search_edit);
        search_edit.setText(key);
        search_edit.setEnabled(true);
        search_edit.setFocusable(true);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches with the typed text. Returning false leaves the key event to default
                // handling.
                key = v.getText().toString();
                search();
                return false;
            }
        });

        search = (ImageButton) header.findViewById(R.id.search);
        search.setOnClickListener(this);

        commit = (Button) layout.findViewById(R.id.commit);
        commit.setOnClickListener(this);
        return layout;
    }

    private void search(){
        // A cached list shows only the pages loaded earlier; scrolling fetches further pages.
        if(remSegListMap.get(key) != null){
            llist = remSegListMap.get(key);
            adapter.notifyDataSetChanged();
        }else{
            llist = new LinearList<Client>();
            remSegListMap.put(key, llist);
            // While another key's page is still loading, this key loads once that one finishes.
            if (!pagerLoading) {
                loading();
            }
        }
    }




    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headerRightBtn) {
            // Copies the set for imenu without the empty check that commit applies.
            List<Client> select = new ArrayList<Client>();
            for(Client p: selectedContacts) {
                select.add(p);
            }
            imenu.select(select);
        } else if (v.getId() == R.id.headerLeftBtn) {
            getBaseActivity().gapiProcClose();
        }else if (v.getId() == R.id.commit) {
            // Commit with nothing chosen only shows a toast and keeps the screen open.
            if (selectedContacts.size() == 0) {
                Toast.makeText(getBaseActivity(), getString(R.string.contact_select), Toast.LENGTH_LONG).show();
            } else {
                List<Client> menu = new ArrayList<Client>();
                for(Client p: selectedContacts) {
                    menu.add(p);
                }
                imenu.select(menu);
            }
        }else if(v.getId() == R.id.search){
            // Same search as the editor action, and it also hides the keyboard.
            this.key = search_edit.getText().toString();
            this.search();
            getBaseActivity().hideInputMethod(search_edit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MenuType.ALL_CONTACT.ordinal() || requestCode == MenuType.LAST_CONTACT.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT.ordinal() && data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT.ordinal()) {
                } else {
                }
            }
        } else if (requestCode == MenuType.ALL_CLIENT.ordinal() || requestCode == MenuType.LAST_CLIENT.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra("menu", 0) != MenuType.ALL_CLIENT.ordinal() && data.getIntExtra("menu", 0) == MenuType.LAST_CLIENT.ordinal()) {
                } else {
                }
            }
        } else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }

    }



    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        // Turns the ordinal back into a PostType so the reply type can be compared.
        PostType posttype = PostType.valueOf(posttypeOrdinal);
        if (posttype == PostType.LIST_CLIENT) {
            ListClient listClient = (ListClient) obj;
            if (listClient.list != null) {
                // Writes into loadingList, not llist, so a page for a key the user has left still
                // goes to that key's cached list.
                loadingList.setTotal((int) listClient.count);
                loadingList.add(listClient.list);
                adapter.notifyDataSetChanged();
            }
            // pagerLoading must be cleared first so loading() can run. If the key changed during
            // the request, search() skipped loading, and the new empty list gets its first page
            // here.
            pagerLoading = false;
            if (loadingList != llist && llist.getCount() == 0) {
                loading();
            }

            // Visibility follows the list on screen, not the one just filled.
            if (llist.getCount() > 0) {
                noresult.setVisibility(View.INVISIBLE);
            } else {
                noresult.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
        if (e instanceof BusinessLevelException) {
            BusinessLevelException be = (BusinessLevelException) e;
            if (be.getPosttype() == PostType.LIST_CLIENT) {
                // Errors from earlier requests are ignored and leave pagerLoading as it is.
                if (be.getMessage().equals(uuid)) {
                    pagerLoading = false;
                    if (loadingList != llist && llist.getCount() == 0) {
                        loading();
                    }
                }
            }
        }
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {

    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups. radio is only
     * read in RADIO mode.
     */
    private final class ViewHolder {
        ViewGroup tagWrap;
        TextView tag;
        TextView contact;
        RadioButton radio;


        public ViewHolder(View v) {
            this.tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
            this.tag = (TextView) v.findViewById(R.id.tag);
            this.contact = (TextView) v.findViewById(R.id.contact);
            this.radio = (RadioButton) v.findViewById(R.id.radio);
        }
    }

    public class ClientListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return llist.getCount();
        }

        @Override
        public Object getItem(int position) {
            return llist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return llist.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseActivity());
            }
            // Rows are bound from llist by position, so the adapter always shows the current key's
            // list.
            final Client client = llist.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // The row layout depends on mode: RADIO rows use the layout with a radio button.
                if (mode == ModeType.RADIO) {
                    convertView = inflater.inflate(R.layout.l_crmm_contact_list_item_radio, null);
                } else if (mode == ModeType.NORMAL || mode == ModeType.SELECT) {
                    convertView = inflater.inflate(R.layout.l_crmm_contact_list_item, null);
                }
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder holder1 = holder;

            holder.contact.setText(llist.get(position).getName());

            // Shows the segment letter only on the first row of each segment, so each letter
            // appears once as a group heading.
            if (llist.isTopOfSeg(position)) {
                holder.tag.setText(llist.get(position).alpha());
                holder.tagWrap.setVisibility(View.VISIBLE);
            } else {
                holder.tagWrap.setVisibility(View.GONE);
            }

            if (mode == ModeType.RADIO) {
                // Resets the check from the set on every bind, so a recycled view does not keep
                // another row's check.
                holder.radio.setChecked(selectedContacts.contains(client));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row clicks are ignored while a page request is in flight.
                    if (pagerLoading) {
                        return;
                    }
                    if (mode == ModeType.NORMAL) {
                        Intent intent = new Intent();

                        try {
                            // Reads the client again by position at click time and sends it as the
                            // "client" extra to ContactActivity.
                            Client client = llist.get(position);
                            intent.putExtra("client", client);
                        } catch (Exception e) {
                            Log.e(getLogTag(), e.getMessage());
                        }
                        IGcontext.ProcParam p = new IGcontext.ProcParam(
                                ContactActivity.class.getName(), intent, null, null);
                        getBaseActivity().gapiSendMsgToProc(p);

                    } else if (mode == ModeType.RADIO) {
                        holder1.radio.setChecked(true);
                        // Clearing before adding keeps a single choice. The refresh then unchecks
                        // every other visible radio through the contains check.
                        selectedContacts.clear();
                        selectedContacts.add(client);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

    }

    private void loading() {
        // Once hasMore is false, no further requests go out for this list.
        if (llist.hasMore()) {
            pagerLoading = true;
            Map<String, Object> filter = new HashMap<String, Object>();
            filter.put("createDate", "");
            filter.put("updateDate", "");
            filter.put("belongUser", "0");
            // A fresh id lets ohterErr tell this request's error from older ones.
            uuid = UUID.randomUUID().toString();
            loadingList = llist;
            // The list's current size is the offset, so each reply continues where the last one
            // ended.
            ClientModel.getInstance().listClientFromIdxAction(uuid, null, this.key, filter, llist.getCount(), 0, 0, this);
        }
    }
}
