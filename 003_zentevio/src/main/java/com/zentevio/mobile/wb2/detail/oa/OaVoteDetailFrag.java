/*
 * Shows the detail page of a vote: it reads the record from its "options" argument, asks WbOaModel
 * for the vote's info and then for its status, and once both arrive stores them and mounts an
 * OaVoteInfoView child fragment that draws the poll. The loading indicator shown at the start is
 * hidden only when init runs. endOa and copyOa act on the stored record, so they depend on init or
 * notifyWbRecordChange having set it first.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.DetailFragListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.WbDetailRootOaFragment;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaVote;
import com.zentevio.mobile.wb2.domain.oa.OaVoteInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVoteStatus;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 调查界面Fragment
 * 
 */
public class OaVoteDetailFrag extends WbDetailRootOaFragment implements DetailFragListener {
    private WbDetailActivity activity;
    private OaVoteInfo oaInfo;
    private WbRecord wbRecord;
    private OaVoteInfoView infoView;
    /**
     * Filled by init together with oaInfo and wbRecord; all of them stay null until both requests
     * have returned.
     */
    private OaVoteStatus voteStatus = null;
    private ViewGroup fragView;

    /**
     * Argument carrier that callers must put under the "options" key; it is Serializable so it can
     * travel in the Bundle.
     */
    public static class Options implements Serializable {
        private static final long serialVersionUID = 1L;
        public WbRecord wbRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Empties the container first so this page does not stack on earlier content; inflating
        // with attachToRoot false leaves the attaching to the framework.
        if (container != null) {
            container.removeAllViews();
        }
        fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa, container, false);
        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the activity exists, because init later casts getLocalActivity to
        // WbDetailActivity.
        loadData();
    }

    private void loadData() {
        wbShowLoading();
        final Options options = (Options) getArguments().getSerializable("options");
        final WbRecord wbRecord = options.wbRecord;

        WbOaModel.getInstance().oaVoteInfoGet(wbRecord.getWbDataId(), wbRecord.getObjId(), new HcAsyncTaskPostExe<OaVoteInfo>() {
            @Override
            protected void ok(final OaVoteInfo info) {
                // The status request is nested in the info callback, so the two run one after the
                // other and init gets both results at once; if either request never reaches ok,
                // init does not run and the loading indicator stays up.
                WbOaModel.getInstance().oaVoteStatusGet(wbRecord.getWbDataId(), wbRecord.getObjId(), new HcAsyncTaskPostExe<OaVoteStatus>() {
                    protected void ok(final OaVoteStatus oaTaskStatus){
                        init(options,wbRecord,info,oaTaskStatus);
                    }
                }	);
            }
        });
    }

    private void init(Options options,WbRecord wbRecord, OaVoteInfo info,OaVoteStatus oaVoteStatus) {
        activity = (WbDetailActivity) getLocalActivity();
        this.oaInfo = info;
        this.wbRecord = wbRecord;
        this.voteStatus = oaVoteStatus;
        initCommonViews(fragView, wbRecord);
        // Hands the loaded data to the child through its own Options, under the same "options" key
        // the child reads.
        OaVoteInfoView.Options infoViewOptions = new OaVoteInfoView.Options();
        infoViewOptions.oaInfo = this.oaInfo;
        infoViewOptions.voteStatus = this.voteStatus;
        infoViewOptions.wbRecord = wbRecord;
        infoView = new OaVoteInfoView();
        Bundle infoViewArgs = new Bundle();
        infoViewArgs.putSerializable("options", infoViewOptions);
        infoView.setArguments(infoViewArgs);
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // replace removes any fragment already in that panel before adding this one.
        tx.replace(R.id.wbDetailOaInfoPan, infoView).commit();

        wbHideLoading();
    }

    @Override
    protected void endOa() {
        // Asks for confirmation first: cancel only closes the dialog, while OK closes it, sends
        // the end request for this record's data id, then shows a short notice and reloads the
        // page through the activity.
        final ConfirmDlg dlg = ConfirmDlg.create(activity);
        dlg.setCancelListener(new WbOnClickListener(getConcurrentInitHelper()) {
            @Override
            public void doClick(View v) {
                dlg.dismiss();
            }
        }).setCancelText(getResources().getString(R.string.common_btns_cancel)).setContent(getResources().getString(R.string.wb_oa_sureEndOa)).setTitle(getResources().getString(R.string.wb_oa_titleEndTip))
                .setOkListener(new WbOnClickListener(getConcurrentInitHelper()) {
                    @Override
                    public void doClick(View v) {
                        dlg.dismiss();
                        WbOaModel.getInstance().oaVoteEnd(wbRecord.getWbDataId(), new HcAsyncTaskPostExe<JsonElement>() {
                            @Override
                            protected void ok(JsonElement data) {
                                Toast.makeText(activity, R.string.wb_oa_voteEnded, Toast.LENGTH_SHORT).show();
                                activity.wbDetailRefreshPage();
                            }
                        });
                    }
                }).setOkText(getResources().getString(R.string.common_btns_confirm)).show();
    }

    @Override
    protected void copyOa() {
        // Requests a copy of this vote, wraps it as {"vote": ...} and sends it to the
        // OaVoteEditActivity process so the editor opens with it; an error while building the JSON
        // is only logged.
        WbOaModel.getInstance().oaVoteCopy(wbRecord.getWbDataId(), new HcAsyncTaskPostExe<OaVote>() {
            @Override
            protected void ok(OaVote data) {
                try {
                    JSONObject msgBody = new JSONObject();
                    msgBody.put("vote", data.toJSONObject());
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaVoteEditActivity.class.getName(), null, msgBody, null, null));
                } catch (Exception e) {
                    Log.e(getLogTag(), "", e);
                }
            }
        });
    }

    @Override
    public void notifyWbRecordChange(WbRecord wbRecord, boolean needRefresh) {
        // Keeps the latest record so later endOa and copyOa calls use its data id.
        this.wbRecord = wbRecord;
    }

    @Override
    protected BaseDetailInfoView getInfoView() {
        return infoView;
    }
}
