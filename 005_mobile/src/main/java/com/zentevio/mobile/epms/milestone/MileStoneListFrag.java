/*
 * Lists the milestones of the project held by the hosting activity, which must implement IProject,
 * and opens the edit screen for a tapped one. onCreateView asks the shared MileStoneModel for the
 * list, and the model answers through onFetch, which stores the list and binds a new
 * MilestoneAdapter to the ListView. A global EPMS_ET_SAVE_MILESTONE listener is registered with
 * the view and removed in onDestroyView. It asks the model again when a saved milestone belongs to
 * this project. A tap sends the project and milestone as JSON to NewMsActivity with modify set to
 * true.
 */
package com.zentevio.mobile.epms.milestone;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MileStoneListFrag extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener {
    /**
     * onFetch records each load here with add and binds the list only when check passes for
     * LOAD_MILESTONE.
     */
    private SyncSymbal sync;
    private ListView        listView        = null;
    private MilestoneAdapter milestoneAdapter = null;
    private List<Milestone>     milestoneLst    = null;
    private IProject        iproject;
    /**
     * Kept in a field so onDestroyView can remove the same listener object that onCreateView
     * registered.
     */
    IGcontext.GlobalEvtListener glistener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_epms_project_tree, null);
        listView = (ListView) rl.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // The hosting activity must implement IProject; the project's id and creator id key every
        // load below.
        iproject = (IProject) getBaseActivity();

        // sync and listView must exist before listMileStone, because a cached list makes the model
        // call onFetch at once, inside that call.
        sync = new SyncSymbal();

        /**
         * 加载里程碑
         */
        MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(),
                iproject.getProject().getpCreatorUid(), this);

        glistener = new IGcontext.GlobalEvtListener() {

            @Override
            public void exe(String evtId, org.json.JSONObject msgBody) {
                if(evtId.equals("EPMS_ET_SAVE_MILESTONE")){
                    String milestoneJson = msgBody.optString("milestoneJson");
                    Milestone oms = MobileJsonUtil.getGson().fromJson(milestoneJson, Milestone.class);
                    // Saves for other projects are ignored; when the model already holds this
                    // project's list, the reload is answered from that cache, which saveMileStone
                    // replaces with the list the server returned.
                    if(oms.getpId().equals(iproject.getProject().getId())){
                        MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(),
                                iproject.getProject().getpCreatorUid(), MileStoneListFrag.this);
                    }
                }
            }
        };
        getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_MILESTONE", glistener);

        return rl;
    }

    @Override
    public void onDestroyView() {
        // The listener is added with each view in onCreateView, so it leaves with it.
        getBaseActivity().gapiDelGlobalEvtListener("EPMS_ET_SAVE_MILESTONE", glistener);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Milestone milestone = (Milestone) milestoneAdapter.getItem(position);
        JSONObject msgBody = new JSONObject();
        try{
            String projectJson = MobileJsonUtil.getGson().toJson(iproject.getProject());
            String milestoneJson = MobileJsonUtil.getGson().toJson(milestone);
            // NewMsActivity reads projectJson, milestoneJson and modify from this body, and modify
            // true makes it title the screen for editing.
            msgBody.put("projectJson", projectJson);
            msgBody.put("milestoneJson", milestoneJson);
            msgBody.put("modify", true);
            // The target process is named by NewMsActivity's class name; a JSON failure is only
            // logged and nothing opens.
            IGcontext.ProcParam param = new IGcontext.ProcParam(NewMsActivity.class.getName(), "", msgBody, null, null);
            getBaseActivity().gapiSendMsgToProc(param);
        }catch(JSONException je){
            Log.i(getLogTag(), je.getMessage());
        }
    }

    @Override
    public void onFetch(int posttypeOridinal, Object obj) {
        // Only LOAD_MILESTONE results are stored; other post types leave milestoneLst as it was.
        PostType posttype = PostType.valueOf(posttypeOridinal);
        if (PostType.LOAD_MILESTONE == posttype) { // 加载里程碑
            sync.add(PostType.LOAD_MILESTONE);
            milestoneLst = (List<Milestone>) obj;
        }
        if (sync.check(PostType.LOAD_MILESTONE)) {
            // A new adapter is built for each result instead of updating the old one, so the list
            // shown is the one the model passed most recently.
            milestoneAdapter = new MilestoneAdapter(milestoneLst);
            listView.setAdapter(milestoneAdapter);
        }
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
        // Load failures only hide the loading alert tagged with this fragment's log tag; the list
        // keeps what it showed before.
        getBaseActivity().gapiHideLoadingAlert(getLogTag());
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
        getBaseActivity().gapiHideLoadingAlert(getLogTag());
    }

    /**
     * Caches a row's text views so a recycled row skips findViewById.
     */
    private final class ViewHolder {
        TextView milestoneFrag;
        TextView timeFrag;
        TextView name;
        TextView time;

        public ViewHolder(View v) {
            milestoneFrag = (TextView) v.findViewById(R.id.milestoneFrag);
            timeFrag = (TextView) v.findViewById(R.id.timeFrag);
            name = (TextView) v.findViewById(R.id.name);
            time = (TextView) v.findViewById(R.id.time);
        }
    }

    /**
     * Shows each milestone's name and end date in a row; item ids are the milestone ids.
     */
    public class MilestoneAdapter extends BaseAdapter {

        private List<Milestone>list;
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
            // Rows from the ListView's recycle pool keep their holder in the tag, so only new rows
            // are inflated and searched.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.l_epms_milestone_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getMsName());
            // 时间转换与格式化
            holder.time.setText(DateFormat.format("yyyy-MM-dd kk:mm", list.get(position).getMsEndDate()));
            return convertView;
        }
    }
}
