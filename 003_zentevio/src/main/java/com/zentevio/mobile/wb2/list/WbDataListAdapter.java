/*
 * Turns a list of WbRecord into list rows, wrapping each record in a WbRecordEx that holds the
 * row's checked state for multi-select mode. Row views are recycled, and the WbRecordEx currently
 * shown is stored on each row as a view tag. Asynchronous sender-name lookups compare against that
 * tag, and click listeners read it. Callers change the data through the append, prepend, replace
 * and delete methods, which match rows by wbDataId and then notify the list. A tap toggles the
 * row's check in select mode; otherwise it marks an unread non-draft record read through
 * WbDataModel and navigates. A long press outside select mode asks the callback to enter edit
 * mode.
 */
package com.zentevio.mobile.wb2.list;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbMailPersonBase;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbRecordEx;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobile.wb2.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WbDataListAdapter extends BaseAdapter {

    private String getLogTag() {
        return "zentevio:" + this.getClass().getSimpleName();
    }

    //保存可变的数据
    static class ViewHolder {
        CheckBox chk;
        ImageView unread;
        TextView senders;
        TextView date;
        TextView title;
        ImageView star;
        ImageView fj;
        TextView subTitle;
    }

    /**
     * Supplies the current folder list for navigation, receives the refreshed folder list after a
     * record is marked read, and is asked to switch to edit mode on a long press.
     */
    public interface WbDataListAdapterCb {
        public WbFolderList getCurFolderListData();

        public void onWbReaded(WbFolderList wbFolderList);

        public void onTurnToEdit(WbRecord wbRecord);
    }

    /**
     * List order is display order, and rows are located by their record's wbDataId. A replace
     * keeps the existing wrapper, so the row keeps its checked state.
     */
    private List<WbRecordEx> wbRecordExs = null;
    private LayoutInflater layoutInflater;
    /**
     * When true, checkboxes are visible, taps toggle selection instead of navigating, and long
     * presses do nothing beyond consuming the event.
     */
    private boolean showCheckbox = false;
    private BaseLocalActivity baseLocalActivity;
    /**
     * Folder tag that decides which member text, which sender source and which subtitle each row
     * shows.
     */
    private String tagSelect;
    private WbDataListAdapterCb wbDataListAdapterCb;
    private WbUser curWbUser;

    /**
     * A null record list produces an empty adapter rather than failing.
     */
    public WbDataListAdapter(List<WbRecord> wbRecords, BaseLocalActivity baseLocalActivity, WbDataListAdapterCb wbDataListAdapterCb, String tagSelect, WbUser curWbUser) {
        this.wbRecordExs = new ArrayList<WbRecordEx>();
        if (null != wbRecords) {
            for (WbRecord w : wbRecords) {
                this.wbRecordExs.add(new WbRecordEx(w));
            }
        }
        this.baseLocalActivity = baseLocalActivity;
        this.wbDataListAdapterCb = wbDataListAdapterCb;
        this.tagSelect = tagSelect;
        this.curWbUser = curWbUser;
        layoutInflater = LayoutInflater.from(baseLocalActivity);
    }


    /**
     * Walks the list from the end backwards and keeps the first person met for each trimmed
     * address, stopping at two. Example: with addresses [a, b, a, c] it takes c at index 3, then a
     * at index 2, and returns [c, a]; b is never reached. A null address counts as the empty
     * string, and an empty input gives an empty result.
     */
    private List<WbMailPersonBase> findLastDiffObjs(List inputs) {
        List<WbMailPersonBase> ret = new ArrayList<WbMailPersonBase>();
        List<String> mails = new ArrayList<String>();

        for (int i = inputs.size() - 1; i >= 0; i--) {
            String tmpaddr = StringUtils.trimToEmpty(((WbMailPersonBase) inputs.get(i)).getAddr());
            if (!mails.contains(tmpaddr)) {
                ret.add((WbMailPersonBase) inputs.get(i));
                mails.add(tmpaddr);
            }
            if (ret.size() == 2) {
                break;
            }
        }

        return ret;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    /**
     * @param showCheckbox
     * @param selWbRecord  选中的record，清理其它record的选中状态
     */
    public void setShowCheckbox(boolean showCheckbox, WbRecord selWbRecord) {
        for (WbRecordEx w : wbRecordExs) {
            if (w.getWbRecord() == selWbRecord) {
                w.setChecked(true);
            } else {
                w.setChecked(false);
            }
        }

        this.showCheckbox = showCheckbox;

        notifyDataSetChanged();
    }

    //有多少个item
    @Override
    public int getCount() {
        return wbRecordExs.size();
    }

    //有多少个view type
    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so all recycled views are interchangeable.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return wbRecordExs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id shifts whenever items are prepended or removed.
        return position;
    }

    /**
     * Resolves display names asynchronously. The first name is written when its callback arrives,
     * and only then is the second looked up, giving "first,second". Each callback first checks
     * that the row's data tag is still the token it was started with. This drops results for a row
     * that has since been recycled for another record. data must be non-empty, because index 0 is
     * read unconditionally; both callers check the size first.
     */
    private void doShowSenders(final ViewHolder vh, final Object token, final View convertView, List data) {
        //最后两个,保证邮箱地址不重复
        final List<? extends WbMailPersonBase> finals = findLastDiffObjs(data);

        WbMailModel.getInstance().genShowName(finals.get(0).getPerson(), finals.get(0).getAddr(), new WbMailModel.GenShowNameCb() {
            @Override
            public void genShowNameCb(final WbMailModel.GenShowNameRet first) {
                if (token == convertView.getTag(R.id.wbDataListTagData)) {//防止多次重绘导致显示重复
                    vh.senders.setText(first.showName);

                    if (finals.size() == 2) {
                        WbMailModel.getInstance().genShowName(finals.get(1).getPerson(), finals.get(1).getAddr(), new WbMailModel.GenShowNameCb() {
                            @Override
                            public void genShowNameCb(WbMailModel.GenShowNameRet genShowNameRet) {
                                if (token == convertView.getTag(R.id.wbDataListTagData)) {
                                    vh.senders.setText(first.showName + "," + genShowNameRet.showName);
                                }
                            }
                        }, curWbUser);
                    }
                }
            }
        }, curWbUser);
    }

    //每个item是怎么显示的
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent without attaching gives the row the parent's layout params
        // while the ListView keeps control of adding it.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.l_wb_data_list_body_list_item, parent, false);

            ViewHolder vh = new ViewHolder();
            vh.chk = (CheckBox) convertView.findViewById(R.id.wbDataListItemChk);
            vh.unread = (ImageView) convertView.findViewById(R.id.wbDataListItemUnread);
            vh.senders = (TextView) convertView.findViewById(R.id.wbDataListItemSenders);
            vh.date = (TextView) convertView.findViewById(R.id.wbDataListItemDate);
            vh.title = (TextView) convertView.findViewById(R.id.wbDataListItemTitle);
            vh.star = (ImageView) convertView.findViewById(R.id.wbDataListStar);
            vh.subTitle = (TextView) convertView.findViewById(R.id.wbDataListSubTitle);

            convertView.setTag(R.id.wbDataListTagVh, vh);
            // Both branches store the current item under the data tag, so the view holder and
            // listener code below always read the record for this position.
            convertView.setTag(R.id.wbDataListTagData, (WbRecordEx) getItem(position));
        } else {
            convertView.setTag(R.id.wbDataListTagData, getItem(position));
        }

        //得到viewHolder
        final ViewHolder vh = (ViewHolder) convertView.getTag(R.id.wbDataListTagVh);
        final WbRecordEx rex = (WbRecordEx) convertView.getTag(R.id.wbDataListTagData);
        final WbRecord r = rex.getWbRecord();

        //设置上wbrecord
        convertView.setTag(R.id.wbDataListTagData, rex);

        if (showCheckbox) {
            vh.chk.setVisibility(View.VISIBLE);
        } else {
            vh.chk.setVisibility(View.GONE);
        }

        vh.chk.setChecked(rex.isChecked());

        if (r.isReaded()) {
            vh.unread.setVisibility(View.INVISIBLE);
        } else {
            vh.unread.setVisibility(View.VISIBLE);
        }

        if (r.isHasAttachment()) {
            vh.date.setCompoundDrawablesWithIntrinsicBounds(baseLocalActivity.getResources().getDrawable(R.drawable.ui_ico_attachment), null, null, null);
        } else {
            vh.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Plain member text is shown at once so the row is never blank; doShowSenders may
        // overwrite it later when resolved names arrive.
        if (StringUtils.equals(tagSelect, WbConstants.TAG_SENT)) {
            vh.senders.setText(r.getMembersInSent());
        } else if (StringUtils.equals(tagSelect, WbConstants.TAG_DRAFTS)) {
            vh.senders.setText(r.getMembersInDraft());
        } else {
            vh.senders.setText(r.getMembers());
        }

        // Sent and drafts rows name people from the last mail records, while other folders use the
        // senders list. An empty or null list skips the lookup and keeps the text set above.
        if (WbConstants.TAG_SENT.equals(tagSelect) || WbConstants.TAG_DRAFTS.equals(tagSelect)) {
            if (null != r.getLastMailRecs() && r.getLastMailRecs().size() > 0) {
                doShowSenders(vh, rex, convertView, r.getLastMailRecs());
            }
        } else {
            if (null != r.getSenders() && r.getSenders().size() > 0) {
                doShowSenders(vh, rex, convertView, r.getSenders());
            }
        }

        vh.date.setText(r.getFormatedDate());

        if (StringUtils.isBlank(r.getMaintitle())) {
            vh.title.setText(R.string.wb_noTitle);
        } else {
            vh.title.setText(r.getMaintitle());
        }

        // The count is capped at 99 and appended in parentheses. For example, 150 gives
        // "Title(99)". Zero or a negative count leaves the title unchanged.
        long num = r.getNum();


        if (num > 99) {
            num = 99;
        }

        if (num == 0) {
            vh.title.setText(vh.title.getText().toString());
        } else if (num > 0) {
            vh.title.setText(vh.title.getText().toString() + "(" + num + ")");
        }

        if (WbConstants.TAG_DRAFTS.equals(tagSelect) || WbConstants.TAG_SENT.equals(tagSelect)) {
            vh.subTitle.setText(StringUtils.trimToEmpty(r.getLastSentDraftDesc()));
        } else {
            vh.subTitle.setText(StringUtils.trimToEmpty(r.getSubtitle()));
        }

        if(null!=r.getTags()&& r.getTags().contains(WbConstants.TAG_STARRED)){
            vh.star.setVisibility(View.VISIBLE);
        } else {
            vh.star.setVisibility(View.INVISIBLE);
        }

        //绑定点击
        RecordClick recordClick = new RecordClick(convertView);
        vh.chk.setOnClickListener(recordClick);
        convertView.setOnClickListener(recordClick);

        RecordLongClick recordLongClick = new RecordLongClick(convertView);
        convertView.setOnLongClickListener(recordLongClick);
        vh.chk.setOnLongClickListener(recordLongClick);

        return convertView;
    }

    /**
     * Records are processed in input order. Each either replaces a matching row in place or is
     * added at the end, and the list is notified only once at the end.
     */
    public void appendOrReplaceItems(List<WbRecord> wbRecords) {
        if (null != wbRecords) {
            for (int i = 0; i < wbRecords.size(); i++) {
                appendOrReplaceItemWithoutNotify(wbRecords.get(i));
            }
        }

        notifyDataSetChanged();
    }

    public void clear() {
        wbRecordExs.clear();

        notifyDataSetChanged();
    }

    public void appendOrReplaceItem(WbRecord r) {
        appendOrReplaceItemWithoutNotify(r);

        notifyDataSetChanged();
    }

    public void prependOrReplaceItem(List<WbRecord> wbRecords) {
        if (null != wbRecords) {
            // Example: new records [A, B] are prepended as B, then A, leaving [A, B, …existing
            // rows].
            for (int i = wbRecords.size() - 1; i >= 0; i--) { //这里需要按相反的顺序处理，否则顺序会和输入集颠倒
                prependOrReplaceItemWithoutNotify(wbRecords.get(i));
            }
        }

        notifyDataSetChanged();
    }

    public void prependOrReplaceItem(WbRecord r) {
        prependOrReplaceItemWithoutNotify(r);

        notifyDataSetChanged();
    }

    /**
     * Only the first row with this id is removed. The list is notified even when nothing matched.
     */
    public void delItem(String wbDataId) {
        if (null == wbRecordExs) {
            return;
        }

        Iterator<WbRecordEx> i = wbRecordExs.iterator();
        while (i.hasNext()) {
            WbRecordEx w = i.next();
            if (w.getWbRecord().getWbDataId().equals(wbDataId)) {
                i.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike the single-id version, every row whose id is in wbDataIds is removed.
     */
    public void delItem(List<String> wbDataIds) {
        if (null == wbRecordExs) {
            return;
        }

        Iterator<WbRecordEx> i = wbRecordExs.iterator();
        while (i.hasNext()) {
            WbRecordEx w = i.next();
            if (wbDataIds.contains(w.getWbRecord().getWbDataId())) {
                i.remove();
            }
        }

        notifyDataSetChanged();
    }

    public void delItemAll() {
        wbRecordExs.clear();

        notifyDataSetChanged();
    }

    /**
     * Selected records are returned in display order.
     */
    public List<WbRecord> getSelectedRecords() {
        List<WbRecord> ret = new ArrayList<WbRecord>();
        if (null == wbRecordExs) {
            return ret;
        }

        //findall
        for (WbRecordEx w : wbRecordExs) {
            if (w.isChecked()) {
                ret.add(w.getWbRecord());
            }
        }

        return ret;
    }

    /**
     * StringUtils.equals compares nulls without throwing. The result is null when no row has the
     * id.
     */
    public WbRecord getItemByWbDataId(String wbDataId) {
        WbRecord ret = null;
        if (null == wbRecordExs) {
            return ret;
        }

        for (WbRecordEx w : wbRecordExs) {
            if (StringUtils.equals(w.getWbRecord().getWbDataId(), wbDataId)) {
                ret = w.getWbRecord();
                break;
            }
        }

        return ret;
    }

    /**
     * Returns a new list of the current records in display order; navigation receives it as the
     * surrounding set for the tapped record.
     */
    List<WbRecord> getAllRecords() {
        List<WbRecord> ret = new ArrayList<WbRecord>();
        if (null == wbRecordExs) {
            return ret;
        }

        //findall
        for (WbRecordEx w : wbRecordExs) {
            ret.add(w.getWbRecord());
        }

        return ret;
    }

    /**
     * On a match only the record inside the wrapper is swapped, so the row's position and checked
     * state are kept.
     */
    private void appendOrReplaceItemWithoutNotify(WbRecord r) {
        if (null == wbRecordExs || null == r) {
            return;
        }

        boolean replaced = false;
        for (int i = 0; i < wbRecordExs.size(); i++) {
            if (wbRecordExs.get(i).getWbRecord().getWbDataId().equals(r.getWbDataId())) {
                wbRecordExs.get(i).setWbRecord(r);
                replaced = true;
                break;
            }
        }

        if (!replaced) {
            wbRecordExs.add(new WbRecordEx(r));
        }
    }

    private void prependOrReplaceItemWithoutNotify(WbRecord r) {
        if (null == wbRecordExs || null == r) {
            return;
        }

        boolean replaced = false;
        for (int i = 0; i < wbRecordExs.size(); i++) {
            if (wbRecordExs.get(i).getWbRecord().getWbDataId().equals(r.getWbDataId())) {
                wbRecordExs.get(i).setWbRecord(r);
                replaced = true;
                break;
            }
        }

        //如果没替换则插入头部
        if (!replaced) {
            List<WbRecordEx> tmp = new ArrayList<WbRecordEx>();
            tmp.addAll(wbRecordExs);
            wbRecordExs.clear();
            wbRecordExs.add(new WbRecordEx(r));
            wbRecordExs.addAll(tmp);
        }
    }

    /**
     * The row's wrapper and record are captured when the listener is built at bind time, so a tap
     * acts on the record the row showed at that moment.
     */
    class RecordClick extends WbOnClickListener {
        private ViewGroup convertView;
        private WbRecordEx wbRecordEx;
        private WbRecord wbRecord;

        public RecordClick(View convertView) {
            super(baseLocalActivity.gapiGetConcurrentInitHelper());
            this.convertView = (ViewGroup) convertView;

            wbRecordEx = (WbRecordEx) convertView.getTag(R.id.wbDataListTagData);
            wbRecord = wbRecordEx.getWbRecord();
        }

        @Override
        public void doClick(View v) {
            // In select mode a tap only flips the row's check and redraws; it neither marks the
            // record read nor navigates.
            if (showCheckbox) {
                //toggle
                wbRecordEx.setChecked(!wbRecordEx.isChecked());
                notifyDataSetChanged();
                return;
            }

            // Navigation goes ahead only when the activity's gapiLockAndChkBtn check on this row
            // passes.
            if (!baseLocalActivity.gapiLockAndChkBtn(convertView)) {
                return;
            }

            //标记为已读
            if (!wbRecord.isDraft() && !wbRecord.isReaded()) {
                List<String> tags = new ArrayList<String>();
                tags.add(WbConstants.TAG_READED);
                List<WbDataModel.TagCheckInfo> tagCheckInfos = WbDataModel.getInstance().genTagCheckInfos(tags, "");
                List<String> wbDataIds = new ArrayList<String>();
                wbDataIds.add(wbRecord.getWbDataId());

                WbDataModel.getInstance().tagAlter(wbDataIds, tagCheckInfos, new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>() {
                    @Override
                    protected void ok2(WbDataModel.TagAlterRet data) {
                        //变更folder计数
                        WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>() {
                            @Override
                            protected void ok(WbFolderList data) {
                                //现在有变更对于文件夹的计数
                                wbDataListAdapterCb.onWbReaded(data);
                            }
                        });

                        //取单独条目
                        WbDataModel.getInstance().wbRecordGet(wbRecord.getWbDataId(), new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>() {
                            @Override
                            protected void ok2(WbDataModel.WbRecordGetRet data) {
                                if (null != data && null != data.getWbRecord()) {
                                    //重新更新adapter的当前记录
                                    appendOrReplaceItem(data.getWbRecord());
                                }
                            }
                        });
                    }
                });
            }

            try {
                //跳转
                ListUtil.tapNav(baseLocalActivity, wbDataListAdapterCb.getCurFolderListData(), wbRecord, getAllRecords(), ListUtil.genSearchCond(tagSelect, null, null, null, 20), null);
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }

        }
    }

    /**
     * onLongClick always returns true, so the long press is consumed and no ordinary click
     * follows. In select mode it has no other effect.
     */
    class RecordLongClick implements View.OnLongClickListener {
        private WbRecordEx wbRecordEx;
        private WbRecord wbRecord;

        public RecordLongClick(View convertView) {
            wbRecordEx = (WbRecordEx) convertView.getTag(R.id.wbDataListTagData);
            wbRecord = wbRecordEx.getWbRecord();
        }

        @Override
        public boolean onLongClick(View v) {
            if (!showCheckbox) {
                wbDataListAdapterCb.onTurnToEdit(wbRecord);
            }

            return true;
        }
    }
}
