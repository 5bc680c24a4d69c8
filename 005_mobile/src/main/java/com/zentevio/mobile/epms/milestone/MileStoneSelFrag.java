/*
 * Shows a project's milestones as a single-choice list of radio buttons and remembers the chosen
 * one. The project comes from the hosting activity through IProject, and the list comes from
 * MileStoneModel into onFetch, which binds a new adapter. A tap on a radio button stores the row's
 * id in msid and its Milestone in milestone, both read by the hosting activity. It then redraws
 * the list so only the row matching msid stays checked.
 */
package com.zentevio.mobile.epms.milestone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.List;

public class MileStoneSelFrag extends BaseFragment implements OnFetchListener,View.OnClickListener{
    private SyncSymbal sync;
    private ListView        listView        = null;
    private MilestoneAdapter milestoneAdapter = null;
    private List<Milestone> milestoneLst    = null;
    private IProject        iproject;
    /**
     * Package-private so MileStoneSelActivity can read the pick; null until a row is tapped.
     */
    Milestone milestone;
    /**
     * Id of the checked milestone; set by the activity before the view exists and replaced on each
     * tap.
     */
    Long msid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_epms_project_tree, null);
        listView = (ListView) rl.findViewById(R.id.list);

        // sync must exist before listMileStone, because a cached list reaches onFetch within that
        // call.
        sync = new SyncSymbal();

        iproject = (IProject) getBaseActivity();

        MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(), iproject
                .getProject().getpCreatorUid(), this);

        return rl;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.milestone){
            if(v instanceof RadioButton){
                RadioButton btn = (RadioButton)v;
                // The clicked button sits inside a row, so getPositionForView maps it back to its
                // index in milestoneLst, the list backing the adapter.
                int position = listView.getPositionForView(v);
                msid = milestoneLst.get(position).getId();
                milestone = milestoneLst.get(position);
                btn.setChecked(true);
                // Redraws every row so the previously checked button is cleared; getView checks
                // only the row whose id equals msid.
                milestoneAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType posttype = PostType.valueOf(posttypeOrdinal);
        if (PostType.LOAD_MILESTONE == posttype) { // 加载里程碑
            sync.add(PostType.LOAD_MILESTONE);
            milestoneLst = (List<Milestone>) obj;
        }
        // The adapter is rebuilt only once sync.check reports the milestone load recorded.
        if (sync.check(PostType.LOAD_MILESTONE)) {
            milestoneAdapter = new MilestoneAdapter(milestoneLst);
            listView.setAdapter(milestoneAdapter);

        }
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
        getBaseActivity().gapiHideLoadingAlert(getLogTag());
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
        getBaseActivity().gapiHideLoadingAlert(getLogTag());
    }

    private final class ViewHolder {

        RadioButton milestone;

        public ViewHolder(View v) {
            milestone = (RadioButton)v.findViewById(R.id.milestone);
        }
    }

    public class MilestoneAdapter extends BaseAdapter {

        private List<Milestone> list;
        private LayoutInflater inflater;

        public MilestoneAdapter(List<Milestone> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) inflater = LayoutInflater.from(getBaseActivity());
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.l_epms_milestonesel_item, null);
                holder = new ViewHolder(convertView);
                // The click listener is attached once, when the row is first inflated; recycled
                // rows keep it.
                holder.milestone.setOnClickListener(MileStoneSelFrag.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.milestone.setText(list.get(position).getMsName());
            // Each row's checked state is set both ways, since a recycled button may still be
            // checked from its earlier row.
            if(msid != null && msid.equals(list.get(position).getId())){
                holder.milestone.setChecked(true);
            }else{
                holder.milestone.setChecked(false);
            }
            return convertView;
        }
    }
}
