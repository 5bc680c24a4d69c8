/*
 * Shows one period's submission status for a template: a hint row on top, then one row per user,
 * either the report they submitted or a placeholder if they have not reported. Rows are held as
 * items in a list whose first entry is the text hint made in the constructor; addReports appends
 * report items and skips any user already present. getView reuses recycled views and rebinds a row
 * only when the item it shows has changed. Tapping an avatar opens that user's contact card,
 * tapping a placeholder's action sends a reminder, and tapping a submitted row opens the report
 * detail.
 */
package com.zentevio.mobile.report.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.detail.RepDetailActivity;
import com.zentevio.mobile.report.domain.BaseReport;
import com.zentevio.mobile.report.domain.EmptyReport;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.domain.UserInfo;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * List adapter with two row kinds, a text hint and a report row, chosen by whether the item
 * carries a report.
 */
public class MyAuthListAdapter extends BaseListAdapter {
    private GActivity gActivity;
    /**
     * Index 0 is the hint item added by the constructor; every later item carries a report, and no
     * user id appears twice.
     */
    private List<MyAuthListItem> reports = new ArrayList<MyAuthListItem>();
    private Temple temple;
    /**
     * Its calendarField is passed to formatPeriodShow so the period label matches the template's
     * period unit.
     */
    private RepUtil.IntrinsicPeroidDesc intrinsicPeroidDesc;
    /**
     * Keyed by report uid; getView reads the name and avatar from here, so each report added needs
     * an entry for its uid.
     */
    private Map<Long, UserInfo> allUserInfos;

    public MyAuthListAdapter(GActivity gActivity, Temple temple, Map<Long, UserInfo> allUserInfos, String listHint) {
        super();
        this.gActivity = gActivity;
        this.temple = temple;
        this.intrinsicPeroidDesc = RepUtil.getIntrinsicPeroidDesc(temple);
        this.allUserInfos = allUserInfos;
        // The hint row is a normal item with a null report; trimToEmpty turns a null hint into an
        // empty string.
        MyAuthListItem item = new MyAuthListItem();
        item.text = StringUtils.trimToEmpty(listHint);
        reports.add(item);
    }

    /**
     * An item with a null report is a text row showing text; otherwise it is a report row and text
     * is unused.
     */
    public static class MyAuthListItem {
        public BaseReport report;
        public String text;
    }

    /**
     * VIEW_TYPE_SIZE is not a row kind; its ordinal (2) is the number of real kinds reported to
     * the ListView.
     */
    public static enum ViewType {
        VIEW_TYPE_TEXT, VIEW_TYPE_REPORT, VIEW_TYPE_SIZE;
    }

    static class ViewHolderItem extends ViewHolderItemBase {
        public ImageView img;
        public TextView act;
    }

    /**
     * Linear scan comparing user ids and skipping the hint row, so two reports from the same user
     * count as duplicates.
     */
    private boolean containRep(BaseReport r) {
        boolean ret = false;
        for (MyAuthListItem item : reports) {
            if (item.report == null) {
                continue;
            }
            if (item.report.getUid().equals(r.getUid())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Keeps the first report per user in input order. The pager adapter passes submitted reports
     * before placeholders, so a user with a submitted report is not also listed as unreported.
     */
    public void addReports(List<BaseReport> reportsInput) {
        if (reports != null) {
            for (BaseReport r : reportsInput) {
                if (containRep(r)) {
                    continue;
                }
                MyAuthListItem item = new MyAuthListItem();
                item.report = r;
                reports.add(item);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.VIEW_TYPE_SIZE.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // A null report means the hint row; the ordinal matches the layout chosen in getView.
        MyAuthListItem item = (MyAuthListItem) getItem(position);
        if (item.report != null) {
            return ViewType.VIEW_TYPE_REPORT.ordinal();
        } else {
            return ViewType.VIEW_TYPE_TEXT.ordinal();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when none is recycled; the ListView recycles per view type,
        // so a recycled view always has the layout for this position's kind.
        if (convertView == null) {
            switch (ViewType.values()[getItemViewType(position)]) {
            case VIEW_TYPE_TEXT:
                convertView = gActivity.getLayoutInflater().inflate(R.layout.l_rep_home_list_item_myauth_text, parent,
                        false);
                break;
            case VIEW_TYPE_REPORT:
                convertView = gActivity.getLayoutInflater().inflate(R.layout.l_rep_home_list_item_myauth, parent,
                        false);
                // Only report rows get a view holder; text rows look up their hint TextView on
                // each bind.
                ViewHolderItem vh = new ViewHolderItem();
                vh.name = (TextView) convertView.findViewById(R.id.repItemName);
                vh.time = (TextView) convertView.findViewById(R.id.repItemTime);
                vh.period = (TextView) convertView.findViewById(R.id.repItemPeriod);
                vh.img = (ImageView) convertView.findViewById(R.id.repItemImg);
                vh.act = (TextView) convertView.findViewById(R.id.repItemAct);
                convertView.setTag(R.id.repAdapterTagVh, vh);
                break;
            }
        }
        // Compared by identity: if the recycled view already shows this exact item, all binding,
        // including listeners, is skipped.
        MyAuthListItem tagObj = (MyAuthListItem) convertView.getTag(R.id.repAdapterTagItem);
        final MyAuthListItem curRepItem = (MyAuthListItem) getItem(position);
        if (tagObj != curRepItem) {
            convertView.setTag(R.id.repAdapterTagItem, curRepItem);
            switch (ViewType.values()[getItemViewType(position)]) {
            case VIEW_TYPE_TEXT:
                TextView hint = (TextView) convertView.findViewById(R.id.repListItemHint);
                hint.setText(curRepItem.text);
                break;
            case VIEW_TYPE_REPORT:
                ViewHolderItem vh = (ViewHolderItem) convertView.getTag(R.id.repAdapterTagVh);
                final BaseReport curRep = curRepItem.report;
                // The user record for this row, captured by the avatar click listener below.
                final UserInfo userInfo = allUserInfos.get(curRep.getUid());
                vh.name.setText(userInfo.getName());
                // A placeholder has no submission, so it shows the unreported label instead of a
                // creation time.
                if (curRep instanceof EmptyReport) {
                    vh.time.setText(R.string.rep_lblUnreported);
                } else {
                    vh.time.setText(RepUtil.formatRepTimeShow(curRep.getCreateTime()));
                }
                vh.period.setText(temple.getName() + " "
                        + formatPeriodShow(curRep, intrinsicPeroidDesc.calendarField.intValue()));
                // The avatar is loaded by URL into the ImageView, replacing whatever a recycled
                // view showed.
                ThumbnailUtil.getInstance().loadImageByUrl(userInfo.getAvatarSmall(), vh.img, true);
                vh.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The contact card screen is reached by class name string through the
                            // framework's process messaging, with the user id in a JSON body.
                            JSONObject messageBody = new JSONObject();
                            messageBody.put("userId", userInfo.getUserId());
                            IGcontext.ProcParam p = new IGcontext.ProcParam(
                                    "com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", messageBody, null,
                                    null);
                            gActivity.gapiSendMsgToProc(p);
                        } catch (Exception e) {
                            Log.e(getLogTag(), "", e);
                        }
                    }
                });
                // Both branches set visibility because the view may be recycled from the other
                // kind of report; INVISIBLE keeps the button's space in the layout.
                if (curRep instanceof EmptyReport) {
                    vh.act.setVisibility(View.VISIBLE);
                    vh.act.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a reminder for this template, user and period; the toast
                            // appears only on the success callback.
                            RepModel.getInstance().sendRemindMessage(curRep.getTid(), curRep.getUid(),
                                    curRep.getPeriodParsed(), new HcAsyncTaskPostExe<JsonElement>() {
                                        @Override
                                        protected void ok(JsonElement data) {
                                            Toast.makeText(gActivity, R.string.rep_tipRemindSended, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                        }
                    });
                } else {
                    vh.act.setVisibility(View.INVISIBLE);
                }
                Object token = new Object();
                convertView.setTag(R.id.repAdapterTagToken, token);
                // Clearing the listener stops a recycled view from keeping the detail-opening
                // listener of a submitted report it showed before.
                if (curRep instanceof EmptyReport) {
                    convertView.setOnClickListener(null);
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen is opened in current mode (history false) for this
                            // report id, passed as the options extra.
                            RepDetailActivity.Options options = new RepDetailActivity.Options();
                            options.history = false;
                            options.rid = curRep.getId();
                            Intent intent = new Intent();
                            intent.putExtra("options", options);
                            IGcontext.ProcParam p = new IGcontext.ProcParam(RepDetailActivity.class.getName(), intent,
                                    null, null);
                            gActivity.gapiSendMsgToProc(p);
                        }
                    });
                }
                break;
            }
        }
        return convertView;
    }
}
