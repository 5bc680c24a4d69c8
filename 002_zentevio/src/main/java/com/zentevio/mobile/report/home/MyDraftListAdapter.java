/*
 * Lists the user's draft reports, each row showing the template name, period and creation time,
 * with a delete action. The reports list starts empty and is filled by the caller through
 * getReports; the adapter itself only removes from it. Deleting asks for confirmation, sends the
 * delete request and drops the row right away. Tapping a row loads the full draft and opens the
 * editor with it, or shows the server's message instead.
 */
package com.zentevio.mobile.report.home;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Report;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyDraftListAdapter extends BaseListAdapter {
    private GActivity gActivity;
    /**
     * Filled by the caller through getReports; rows appear in list order.
     */
    private List<Report> reports = new ArrayList<Report>();
    /**
     * Keyed by the template id as a string; a missing key leaves the name text empty.
     */
    private Map<String, String> templeNames;

    public MyDraftListAdapter(GActivity gActivity, Map<String, String> templeNames) {
        super();
        this.gActivity = gActivity;
        this.templeNames = templeNames;
    }

    private Resources getResources() {
        return gActivity.getResources();
    }

    public List<Report> getReports() {
        return reports;
    }

    /**
     * act is the delete button of a draft row.
     */
    static class ViewHolder extends ViewHolderItemBase {
        public TextView act;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is a single row kind, so any recycled view already has its holder.
        if (convertView == null) {
            convertView = gActivity.getLayoutInflater().inflate(R.layout.l_rep_home_list_item_mydraft, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.repItemName);
            vh.time = (TextView) convertView.findViewById(R.id.repItemTime);
            vh.period = (TextView) convertView.findViewById(R.id.repItemPeriod);
            vh.act = (TextView) convertView.findViewById(R.id.repItemAct);
            convertView.setTag(R.id.repAdapterTagVh, vh);
        }
        Report tagObj = (Report) convertView.getTag(R.id.repAdapterTagItem);
        final Report curRep = (Report) getItem(position);
        ViewHolder vh = (ViewHolder) convertView.getTag(R.id.repAdapterTagVh);
        // Identity check: listeners are set again only when the row's draft changes, so each
        // closure captures the draft currently shown.
        if (tagObj != curRep) {
            vh.name.setText(templeNames.get(curRep.getTid().toString()));
            vh.period.setText(formatPeriodShow(curRep, 5));
            vh.time.setText(RepUtil.formatRepTimeShow(curRep.getCreateTime()));
            convertView.setTag(R.id.repAdapterTagItem, curRep);
            vh.act.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel just closes the dialog; OK deletes.
                    final ConfirmDlg dlg = ConfirmDlg.create(gActivity);
                    dlg.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    }).setCancelText(getResources().getString(R.string.rep_btnsCancel))
                            .setContent(getResources().getString(R.string.rep_askIfDeleteDraft))
                            .setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The request is sent with an empty success callback; the row
                                    // is removed right away, before any response arrives.
                                    RepModel.getInstance().deleteReport(curRep.getId(),
                                            new HcAsyncTaskPostExe<JsonElement>() {
                                                @Override
                                                protected void ok(JsonElement data) {

                                                }
                                            });
                                    // List.remove(Object) uses equals to drop the draft, and
                                    // notifyDataSetChanged redraws the list without it.
                                    getReports().remove(curRep);
                                    notifyDataSetChanged();
                                    dlg.dismiss();
                                }
                            }).show();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full draft is loaded first because the editor is opened with the loaded
                    // detail, not with the list item.
                    RepModel.getInstance().loadReportDetail(curRep.getId(), null, null, null, Integer.MAX_VALUE,
                            new HcAsyncTaskPostExe<RepModel.LoadReportDetailRet>() {
                                @Override
                                protected void ok(RepModel.LoadReportDetailRet data) {
                                    // A blank status means the draft can be edited: it is handed
                                    // to the editor as darftDetailRet through a popping process
                                    // message; otherwise the message from the response is shown.
                                    if (StringUtils.isBlank(data.status)) {
                                        RepEditActivity.Options opts = new RepEditActivity.Options();
                                        opts.darftDetailRet = data;
                                        Intent intent = new Intent();
                                        intent.putExtra("options", opts);
                                        IGcontext.ProcParam param = new IGcontext.ProcParam(
                                                RepEditActivity.class.getName(), intent, null, null);
                                        gActivity.gapiSendMsgToProcPop(param);
                                    } else {
                                        Toast.makeText(gActivity, data.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Server errors show the response description as a toast and do
                                // not open the editor.
                                @Override
                                protected void statusCodeErr(ZentevioRestapiRes<RepModel.LoadReportDetailRet> ret) {
                                    Toast.makeText(gActivity, ret.getDescription(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }
        return convertView;
    }
}
