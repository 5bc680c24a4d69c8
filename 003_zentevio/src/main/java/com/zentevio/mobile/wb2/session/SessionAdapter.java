/*
 * Feeds a list of mail records to a list view on a mail session screen. Each record is wrapped
 * with a checked flag so the list can switch between browsing and multi-select. Each row view
 * carries two tags: a view holder, and the wrapper it currently shows. Asynchronous sender-name
 * lookups compare against that second tag so a recycled row is not overwritten by a stale result.
 * In browse mode a row click sends the whole list and the clicked index to the detail screen and
 * marks the mail seen, while a long click asks the callback to enter edit mode. Add, replace and
 * delete match items by message id and refresh the list afterwards.
 */
package com.zentevio.mobile.wb2.session;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.WbOnLongClickListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.WbMailPersonBase;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 邮件数据适配器 */
public class SessionAdapter extends BaseAdapter {
    /**
     * Wrappers in display order; getView positions and the index sent to the detail screen both
     * index into this list.
     */
    private List<MailDetailVoEx> mailDetailVoExs = null;
    private WbMailSessionActivity activity;

    /**
     * When true, every row shows its checkbox, a row click toggles the wrapper's checked flag
     * instead of opening the mail, and long clicks do nothing.
     */
    private boolean showCheckbox = false;
    private LayoutInflater layoutInflater;

    private WbUser curWbUser;

    /**
     * Receives the long-press request to switch the screen into edit mode.
     */
    private SessionAdapterCb sessionAdapterCb;

    private String getLogTag() {
        return "zentevio:" + this.getClass().getSimpleName();
    }

    /**
     * Each input record gets a fresh wrapper that starts unchecked; a null list gives an empty
     * adapter.
     */
    public SessionAdapter(List<MailDetailVo> mailDetailVos, WbMailSessionActivity wbMailSessionActivity
            , SessionAdapterCb sessionAdapterCb, WbUser curWbUser) {
        mailDetailVoExs = new ArrayList<MailDetailVoEx>();
        if (mailDetailVos != null) {
            for (MailDetailVo mailDetailVo : mailDetailVos) {
                mailDetailVoExs.add(new MailDetailVoEx(mailDetailVo));
            }
        }
        this.activity = wbMailSessionActivity;
        this.sessionAdapterCb = sessionAdapterCb;
        this.curWbUser = curWbUser;

        this.layoutInflater = LayoutInflater.from(this.activity);
    }

    //获取列表中相对较后的两个不同邮箱的对象,如果所有的都相同顾只使用一个(有可能只用一个也有可能没有))
    private List<WbMailPersonBase> findLastDiffObjs(List inputs) {
        // Scans from the end and keeps at most two entries with distinct addresses; for addresses
        // A, B, A, C it returns [C, A], and an empty input returns an empty list.
        List<WbMailPersonBase> ret = new ArrayList<WbMailPersonBase>();
        List<String> mails = new ArrayList<String>();
        //从后向前扫描
        for (int i = inputs.size() - 1; i >= 0; i--) {
            // trimToEmpty makes padded and unpadded forms of an address count as one, and turns a
            // null address into an empty string.
            String tmpaddr = StringUtils.trimToEmpty(((WbMailPersonBase) inputs.get(i)).getAddr());
            if (!mails.contains(tmpaddr)) {
                ret.add(((WbMailPersonBase) inputs.get(i)));
                mails.add(tmpaddr);
            }
            // Checked after each entry so the scan stops as soon as two distinct senders are
            // found.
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
     * Checks only the wrapper holding this exact record object, matched by reference rather than
     * message id, and clears all others; entering select mode this way starts with the
     * long-pressed mail selected, and passing null clears every check.
     */
    public void setShowCheckbox(boolean showCheckbox, MailDetailVo mailDetailVo) {
        for (MailDetailVoEx m : mailDetailVoExs) {
            if (m.getMailDetailVo() == mailDetailVo) {
                m.setChecked(true);
            } else {
                m.setChecked(false);
            }
        }
        this.showCheckbox = showCheckbox;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mailDetailVoExs.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mailDetailVoExs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier item is removed.
        return position;
    }

    /**
     * Resolves the first sender's display name asynchronously and writes it; only after that does
     * it resolve a second distinct sender and append it after a comma, so the names always appear
     * in that order. data must be non-empty because element 0 is read directly.
     */
    private void doShowSenders(final ViewHolder vh, final Object token, final View convertView, List<WbMailPersonBase> data) {
        final List<WbMailPersonBase> finals = findLastDiffObjs(data);

        WbMailModel.getInstance().genShowName(finals.get(0).getPerson(), finals.get(0).getAddr(), new WbMailModel.GenShowNameCb() {
            @Override
            public void genShowNameCb(WbMailModel.GenShowNameRet genShowNameRet) {
                // Reference check against the row's current data tag: if the row was recycled for
                // another mail before the callback arrived, the result is dropped.
                if (token == convertView.getTag(R.id.wbDataListTagData)) {
                    vh.senders.setText(genShowNameRet.showName);
                    if (finals.size() == 2) {
                        WbMailModel.getInstance().genShowName(finals.get(1).getPerson(), finals.get(1).getAddr(), new WbMailModel.GenShowNameCb() {
                            @Override
                            public void genShowNameCb(WbMailModel.GenShowNameRet genShowNameRet) {
                                if (token == convertView.getTag(R.id.wbDataListTagData)) {
                                    String ori = vh.senders.getText().toString();
                                    vh.senders.setText(ori + "," + genShowNameRet.showName);
                                }
                            }
                        }, curWbUser);
                    }
                }
            }
        }, curWbUser);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the list view attaches the returned row
            // itself.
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
            convertView.setTag(R.id.wbDataListTagData, (MailDetailVoEx) getItem(position));
        } else {
            // A recycled row is re-tagged with its new item, so listeners and pending name lookups
            // see the mail it now shows.
            convertView.setTag(R.id.wbDataListTagData, (MailDetailVoEx) getItem(position));
        }

        ViewHolder vh = (ViewHolder) convertView.getTag(R.id.wbDataListTagVh);
        MailDetailVoEx mex = (MailDetailVoEx) convertView.getTag(R.id.wbDataListTagData);
        MailDetailVo m = mex.getMailDetailVo();
        convertView.setTag(R.id.wbDataListTagData, mex);

        //是否显示check框
        if (showCheckbox) {
            vh.chk.setVisibility(View.VISIBLE);
        } else {
            vh.chk.setVisibility(View.GONE);
        }
        // Set on every bind because a recycled row keeps the checkbox state of the mail it last
        // showed.
        vh.chk.setChecked(mex.isChecked());

        //处理数据
        if (m.isSeen()) {
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay
            // aligned.
            vh.unread.setVisibility(View.INVISIBLE);
        } else {
            vh.unread.setVisibility(View.VISIBLE);
        }

        //设置附件图标
        if (MailUtil.hasAttachment(m.getAttachmentVos())) {
            // The attachment icon is drawn to the left of the date text rather than in a separate
            // view.
            vh.date.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ui_ico_attachment), null, null, null);
        } else {
            vh.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Cleared first so a recycled row does not show the previous mail's sender while the
        // lookup is pending.
        vh.senders.setText("");
        if (m.getMailFrom() != null) {
            List<WbMailPersonBase> senders = new ArrayList<WbMailPersonBase>();
            senders.add(m.getMailFrom());
            doShowSenders(vh, mex, convertView, senders);
        }

        // The second formatted date wins when it has text; otherwise the first is used.
        if (StringUtils.isNotBlank(m.getDetailFormatedDate2())) {
            vh.date.setText(m.getDetailFormatedDate2());
        } else {
            vh.date.setText(m.getDetailFormatedDate());
        }

        if (StringUtils.isBlank(m.getSubject())) {
            vh.title.setText(R.string.wb_noTitle);
        } else {
            vh.title.setText(m.getSubject());
        }

        vh.subTitle.setText(StringUtils.trimToEmpty(m.getCtBrief()));
        // The star is hidden on every row.
        vh.star.setVisibility(View.INVISIBLE);

        // New listeners are built on each bind and capture the item tagged on the row now. The
        // checkbox routes to the same handler, so the wrapper holds the checked state and the
        // redraw re-syncs the widget.
        RecordClick recordClick = new RecordClick(convertView);
        vh.chk.setOnClickListener(recordClick);
        convertView.setOnClickListener(recordClick);

        RecordLongClick recordLongClick = new RecordLongClick(convertView);
        convertView.setOnLongClickListener(recordLongClick);
        vh.chk.setOnLongClickListener(recordLongClick);

        return convertView;
    }

    /**
     * Applies every record before one refresh instead of redrawing per record.
     */
    public void appendOrReplaceItems(List<MailDetailVo> mailDetailVos) {
        if (mailDetailVos != null) {
            for (int i = 0; i < mailDetailVos.size(); i++) {
                appendOrReplaceItemWithoutNotify(mailDetailVos.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.mailDetailVoExs.clear();
        this.notifyDataSetChanged();
    }

    public void appendOrReplaceItem(MailDetailVo m) {
        appendOrReplaceItemWithoutNotify(m);
        this.notifyDataSetChanged();
    }

    /** 根据msgId删除;只能删除一封,可以调用多次 */
    public void delItem(String msgId) {
        // Removes only the first item whose message id equals msgId; the refresh runs even when
        // nothing matched.
        if (this.mailDetailVoExs != null) {
            for (Iterator<MailDetailVoEx> i = this.mailDetailVoExs.iterator(); i.hasNext(); ) {
                MailDetailVoEx ex = i.next();
                if (ex.getMailDetailVo().getMsgId().equals(msgId)) {
                    i.remove();
                    break;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes every item whose id appears in msgIds, including repeated ids within the adapter.
     */
    public void delItem(List<String> msgIds) {
        if (this.mailDetailVoExs != null) {
            for (Iterator<MailDetailVoEx> i = this.mailDetailVoExs.iterator(); i.hasNext(); ) {
                MailDetailVoEx w = i.next();
                if (msgIds.contains(w.getMailDetailVo().getMsgId())) {
                    i.remove();
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /** 删除所有项 */
    public void delItemAll() {
        this.mailDetailVoExs.clear();
        this.notifyDataSetChanged();
    }

    /** 获取选中项 */
    public List<MailDetailVo> getSelected() {
        // Returned in display order.
        List<MailDetailVo> ret = new ArrayList<MailDetailVo>();
        if (this.mailDetailVoExs != null) {
            for (MailDetailVoEx ex : this.mailDetailVoExs) {
                if (ex.isChecked()) {
                    ret.add(ex.getMailDetailVo());
                }
            }
        }
        return ret;
    }

    /**
     * Builds a new list each call, so callers can change it without touching the adapter's
     * contents.
     */
    private List<MailDetailVo> getAllMailDetailVos() {
        List<MailDetailVo> ret = new ArrayList<MailDetailVo>();
        if (this.mailDetailVoExs != null) {
            for (MailDetailVoEx ex : this.mailDetailVoExs) {
                ret.add(ex.getMailDetailVo());
            }
        }
        return ret;
    }

    /**
     * A matching id keeps the existing wrapper and its checked flag and only swaps in the new
     * record. An unknown id is appended at the end, so with ids [a, b], input b replaces in place
     * and input c gives [a, b, c].
     */
    private void appendOrReplaceItemWithoutNotify(MailDetailVo m) {
        if (this.mailDetailVoExs != null) {
            boolean replaced = false;
            for (int i = 0; i < this.mailDetailVoExs.size(); i++) {
                if (this.mailDetailVoExs.get(i).getMailDetailVo().getMsgId().equals(m.getMsgId())) {
                    this.mailDetailVoExs.get(i).setMailDetailVo(m);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                this.mailDetailVoExs.add(new MailDetailVoEx(m));
            }
        }
    }

    /**
     * StringUtils.equals is null-tolerant, so a null msgId matches a record whose id is null;
     * returns null when nothing matches.
     */
    public MailDetailVo getMailDetailVoById(String msgId) {
        List<MailDetailVo> all = getAllMailDetailVos();
        for (int i = 0; i < all.size(); i++) {
            MailDetailVo e = all.get(i);
            if (StringUtils.equals(e.getMsgId(), msgId)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Click handler bound to one row's item at bind time.
     */
    class RecordClick extends WbOnClickListener {
        private ViewGroup convertView;

        private MailDetailVoEx mailDetailVoEx;
        private MailDetailVo mailDetailVo;

        public RecordClick(View convertView) {
            super(activity.gapiGetConcurrentInitHelper());
            this.convertView = (ViewGroup) convertView;
            this.mailDetailVoEx = (MailDetailVoEx) convertView.getTag(R.id.wbDataListTagData);
            this.mailDetailVo = this.mailDetailVoEx.getMailDetailVo();
        }

        @Override
        public void doClick(View v) {
            if (showCheckbox) {
                // In select mode a click only flips this item's flag and redraws.
                mailDetailVoEx.setChecked(mailDetailVoEx.isChecked() ? false : true);
                notifyDataSetChanged();
            } else {
                // The detail screen opens only when the activity's gapiLockAndChkBtn check on this
                // row returns true.
                if (activity.gapiLockAndChkBtn(convertView)) {
                    // Position of the clicked wrapper; it matches the order of getAllMailDetailVos
                    // because both follow the same list.
                    int curMailDetailVoPox = mailDetailVoExs.indexOf(mailDetailVoEx);
                    try {
                        JSONObject messageBody = new JSONObject();
                        messageBody.put("from", "wbMailSession");
                        messageBody.put("enterPageName", convertView.getResources().getString(R.string.wb_session));
                        JSONArray wbRecordsJ = new JSONArray();
                        wbRecordsJ.put(activity.getWbRecord().toJSONObject());
                        messageBody.put("wbRecords", wbRecordsJ);
                        // The single session record goes at index 0, so the current record index
                        // is 0.
                        messageBody.put("curWbRecordPox", 0);
                        messageBody.put("mailDetailVos", MailUtil.narrowMailDetailVos(getAllMailDetailVos()));
                        messageBody.put("curMailDetailVoPox", curMailDetailVoPox);

                        activity.gapiSendMsgToProc(new IGcontext.ProcParam(WbDetailActivity.class.getName(), null
                                , messageBody, null, null));
                        // Marked seen only after the message is sent, and the redraw hides the
                        // unread dot.
                        mailDetailVoEx.getMailDetailVo().setSeen(true);
                        SessionAdapter.this.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any failure while building or sending the message is logged, and the
                        // mail stays unseen.
                        Log.e(getLogTag(), "", e);
                    }
                }
            }
        }
    }

    class RecordLongClick extends WbOnLongClickListener {
        private MailDetailVoEx mailDetailVoEx;
        private MailDetailVo mailDetailVo;

        /**
         * Captures the item tagged on the row when the listener is created.
         */
        public RecordLongClick(View convertView) {
            super(activity.gapiGetConcurrentInitHelper());
            this.mailDetailVoEx = (MailDetailVoEx) convertView.getTag(R.id.wbDataListTagData);
            this.mailDetailVo = this.mailDetailVoEx.getMailDetailVo();
        }

        @Override
        public boolean doOnLongClick(View v) {
            // Only outside select mode; it returns true either way, so the long press is consumed.
            if (!showCheckbox) {
                sessionAdapterCb.onTurnToEdit(mailDetailVo);
            }
            return true;
        }
    }

    /**
     * Child views looked up once per inflated row and reused on every later bind.
     */
    static class ViewHolder {
        CheckBox chk;
        ImageView unread;
        ImageView star;
        ImageView fj;
        TextView senders;
        TextView date;
        TextView title;
        TextView subTitle;
    }

    /**
     * Implemented by the screen to enter edit mode starting from the given mail.
     */
    public interface SessionAdapterCb {
        void onTurnToEdit(MailDetailVo mailDetailVo);
    }
}
