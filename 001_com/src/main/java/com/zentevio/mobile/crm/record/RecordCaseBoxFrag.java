/*
 * Shows the case boxes linked to a record and lets the user add or remove them. The list starts as
 * a copy of the host activity's case boxes, and a footer row opens a selection activity whose
 * result is merged in without duplicates. For a record that already has an id it fetches the
 * record-to-case relations, so that removing a box also deletes the matching relation on the
 * server. getRecord writes the current selection into the record as comma-joined ids.
 */
package com.zentevio.mobile.crm.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.IBind;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.casebox.CaseBoxSelActivity;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordCaseRelation;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements IRecord so the host can collect the chosen case ids into a record through getRecord.
 */
public class RecordCaseBoxFrag extends BaseFragment implements IRecord, IParam, View.OnClickListener, OnFetchListener {
    private RecordCaseBoxFrag fragment;
    private ViewGroup layout;
    private ListView listView;
    private LayoutInflater inflater;
    private IRecord mIRecord;
    private IRecordProperties mIRecordPro;

    private ViewGroup footer;
    /**
     * The current selection, used both by the adapter and by getRecord.
     */
    private List<CaseBox> mCaseBoxes;

    /**
     * Relations fetched for a saved record; while this is null, removing a box only changes the
     * local list.
     */
    private ListRecordCaseBox recordCaseBoxes;
    private IBind ibind;
    private CaseBoxListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement IBind, IRecord and IRecordProperties, or these casts
        // throw.
        ibind = (IBind) getBaseActivity();
        mIRecord = (IRecord) getBaseActivity();
        mIRecordPro = (IRecordProperties) getBaseActivity();
        super.onCreateView(inflater, container, savedInstanceState);

        fragment = this;
        this.inflater = inflater;
        layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_list, null);
        listView = (ListView) layout.findViewById(R.id.list);
        mCaseBoxes = new ArrayList<CaseBox>();
        adapter = new CaseBoxListAdapter();

        footer = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_casebox_footer, null);
        footer.setOnClickListener(fragment);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        for (CaseBox caseBox : mIRecordPro.getCaseBoxes()) {
            mCaseBoxes.add(caseBox);
        }

        // Only a record with an id exists on the server, so a new record skips the relation fetch.
        if (mIRecord.getRecord(null).getId() != null) {
            RecordModel.getInstance().listCaseBoxByRecordIds(String.valueOf(mIRecord.getRecord(null).getId()), this.fragment);
        }
        return layout;
    }

    @Override
    public Record getRecord(Record data) {
        // Joins ids in list order, so boxes with ids 3 and 7 give "3,7"; data must not be null.
        StringBuilder sb = new StringBuilder();
        for (CaseBox caseBox : mCaseBoxes) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(caseBox.getId());
        }
        data.setCaseIds(sb.toString());
        return data;
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public boolean canBind() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.footer) {
            Intent data = new Intent();
            // Sends the current list so the selection screen knows what is already chosen.
            data.putExtra("selected", (Serializable) mCaseBoxes);
            IGcontext.ProcParam procParam = new IGcontext.ProcParam(CaseBoxSelActivity.class.getName(), data, null, null);
            // The ordinal is the request code that onActivityResult matches.
            procParam.requestCode = MenuType.CASEBOX_SEL.ordinal();
            gapiSendMsgToProcFall(procParam);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MenuType.CASEBOX_SEL.ordinal() && Activity.RESULT_OK == resultCode) {
            // The result comes back as a Set; a box is appended only if the list holds no equal
            // box, so reselecting keeps the existing order.
            Set<CaseBox> selected = (Set<CaseBox>) data.getSerializableExtra("selected");
            for (CaseBox caseBox : selected) {
                if (!mCaseBoxes.contains(caseBox)) {
                    mCaseBoxes.add(caseBox);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean readytogo() {
        return false;
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType posttype = PostType.valueOf(posttypeOrdinal);

        if (posttype == PostType.LIST_RECORD_CASEBOX) {
            // Kept so that a later removal can find the relation id to delete.
            recordCaseBoxes = (ListRecordCaseBox) obj;
        } else if (posttype == PostType.DELETE_RECORD_CASEBOX) {
            // Reached after a relation delete started from the list's delete icon completes.
            Toast.makeText(getBaseActivity(), getString(R.string.case_deleted), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {

    }

    private final class ViewHolder {
        ImageView del;
        TextView name;

        public ViewHolder(View view) {
            del = (ImageView) view.findViewById(R.id.del);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public class CaseBoxListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return mCaseBoxes.size();
        }

        @Override
        public Object getItem(int position) {
            return mCaseBoxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            CaseBox caseBox = mCaseBoxes.get(position);
            // The item id is the case box id.
            return caseBox.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseActivity());
            }
            final CaseBox caseBox = mCaseBoxes.get(position);
            if(caseBox.getId().equals(Long.valueOf(0))) {

            }

            ViewHolder holder;

            // A recycled row reuses the holder stored in its tag instead of looking up its views
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.l_crmm_record_casebox_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(mCaseBoxes.get(position).getName());
            // Boxes bound through ibind for CASEBOX get an invisible delete icon, which keeps its
            // space but takes no clicks.
            if (ibind.isBind(MenuType.CASEBOX, caseBox.getId())) {
                holder.del.setVisibility(View.INVISIBLE);
            } else {
                holder.del.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind so that a recycled row removes the box now shown
            // in it.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal is local first; if relations were fetched, only the first relation
                    // with a matching case id is deleted on the server.
                    mCaseBoxes.remove(caseBox);
                    adapter.notifyDataSetChanged();
                    if (recordCaseBoxes != null) {
                        for (RecordCaseRelation r : recordCaseBoxes.list) {
                            if (caseBox.getId().equals(r.getCaseId())) {
                                RecordModel.getInstance().deleteRecordCaseRelation(r.getId(), fragment);
                                break;
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }


}
