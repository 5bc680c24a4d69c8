/*
 * Shows the message centre as a paged pull-to-refresh list and sends a tap on a message to the
 * matching detail screen. The first page is requested only when the hosting activity delivers the
 * ET_OPTION_MSG global event. Later pages load when the last row becomes visible, and a
 * new-message notice from MsgModel clears the list and reloads it from the start. Every list reply
 * arrives in onFetch, which appends rows and name maps into mMessages for the adapter; the
 * pagerLoading flag keeps these requests from overlapping. Record messages are checked for
 * existence with MsgModel before RecordActivity is opened.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.casebox.CaseBoxModel;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.contact.ContactModel;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Comment;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.msg.ListMessage;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.crm.msg.OnMsgListener;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息中心列表
 */
public class MsgListFrag extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener<ListView>,
        IRefresh, OnFetchListener, OnMsgListener {
    /**
     * Registered with the hosting activity for ET_OPTION_MSG in onCreateView; its first delivery
     * requests the first page.
     */
    protected IGcontext.GlobalEvtListener glistener;
    private ViewGroup mViewGroup;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private LinearLayout mNoResult;
    private MessageListAdapter mMessagListAdapter;
    private IOption ioption;
    /**
     * All rows loaded since the last reset, plus the name maps merged from every reply; the
     * adapter, onClick and openRecord all read from it.
     */
    private ListMessage mMessages = new ListMessage();
    private String uuid = "";
    /**
     * Set before every list request. It is cleared by a list reply or by either error callback of
     * this listener, which also serves status and record requests. While it is set, paging,
     * pull-to-refresh and reset are held back.
     */
    private boolean pagerLoading = false;// 是否正在加载下一页
    /**
     * Becomes true on the first ET_OPTION_MSG event and is never cleared here; new-message notices
     * are ignored until then.
     */
    private boolean inited = false;

    private TextView mTitleView;
    private RelativeLayout headerLeftBtn;

    /**
     * Category code chosen from the tapped message's type in onClick and read later by gotoClient,
     * goRecord and its existence callback; 7 selects the task-not-found text.
     */
    private int mClickMsgBelongTo = 6;
    /**
     * Rows loaded so far; onLastItemVisible uses it as the next start offset.
     */
    private int mSize = 0;
    /**
     * Total reported by the first reply after a start or reset. It is kept apart from mMessages'
     * count because onFetch adds every reply's count to that one: if each reply reports 40,
     * mMessages' count reads 80 after two pages while mCount stays 40.
     */
    private int mCount = 0;
    /**
     * Offset of the latest list request: 0 at first and after reset, then mSize when paging.
     */
    private int mStart = 0;

    private final int mPageSize = 15;

    /**
     * The hosting activity must implement IOption, or the cast below throws. No page is requested
     * here: loading waits for the ET_OPTION_MSG event, and each view creation also sends the
     * app-clear message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ioption = (IOption) getBaseActivity();
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.l_crmm_msg_list, null);
        mNoResult = (LinearLayout) mViewGroup.findViewById(R.id.noresult);
        mPullRefreshListView = (PullToRefreshListView) mViewGroup.findViewById(R.id.pullToRefreshView);
        mListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_down_text));

        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnPullEventListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);

        mMessagListAdapter = new MessageListAdapter();
        mListView.setAdapter(mMessagListAdapter);

        mTitleView = (TextView) mViewGroup.findViewById(R.id.headerTitle);
        mTitleView.setOnClickListener(this);

        headerLeftBtn = (RelativeLayout) mViewGroup.findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(this);

        glistener = new IGcontext.GlobalEvtListener() {
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                if (CrmConstants.ET_OPTION_MSG.equals(eventId)) {
                    if (!inited) {
                        inited = true;
                        // Only the first event loads. The flag is set before the call so a
                        // new-message notice arriving before the reply cannot start a reset.
                        pagerLoading = true;
                        MsgModel.getInstance().listMessageForMobile(mStart, mPageSize, MsgListFrag.this);
                    }
                    return;
                }
            }
        };

        Log.i("消息中心：", "MsgListFrag.java");
        getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_MSG, glistener);
        MsgModel.getInstance().registerMsgListener(this);
        appclear();
        return mViewGroup;
    }

    /**
     * Header buttons are matched by id; any other view reaches the row branch only if it carries a
     * TYPE tag, which ViewHolder.setData puts on each row's content text.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.headerLeftBtn) {
            getBaseActivity().gapiProcClose();
        } else if (view.getId() == R.id.headerRightBtn) {// 功能键弹出
            ioption.option(OptionType.OPTION);
            // 新建联系人
        } else if (view.getId() == R.id.contact_add) {
            Intent intent = new Intent();
            IGcontext.ProcParam p = new IGcontext.ProcParam(ClientAddActivity.class.getName(), intent, null, null);
            p.requestCode = MenuType.CONTACT_ADD.ordinal();
            getBaseActivity().gapiSendMsgToProcFall(p);
        } else if (view.getTag(R.integer.TYPE) != null) {
            LinearLayout itemView = null;
            if (view instanceof TextView) {
                // The cast expects the content TextView's direct parent to be the LinearLayout row
                // root, which getView tags with POSITION.
                itemView = (LinearLayout) view.getParent();
            } else {
                itemView = (LinearLayout) view;
            }

            Integer position = (Integer) itemView.getTag(R.integer.POSITION);

            // POSITION is rewritten on every bind, so it matches the current list even for a
            // recycled row.
            Message message = mMessages.getList().get(position);
            // Status 0 is the state getView highlights. Only those messages get a status-change
            // request, and its reply recounts unread messages in onFetch.
            if (message.getStatus() == 0) {
                MsgModel.getInstance().changeMessageStatus(message.getId(), this);
            }
            Integer type = ((Integer) view.getTag(R.integer.TYPE));
            Long recordId = null;
            // Each case sets mClickMsgBelongTo before navigating because gotoClient, goRecord and
            // the existence check read it. The cast of the plain tag must match the class
            // genMessage put there for that type, or it throws.
            switch (type) {
                case 0:
                case 1:
                case 5:
                    // 任务提醒
                    mClickMsgBelongTo = 7;
                    Record record = (Record) view.getTag();
                    // The id is taken before the variable is overwritten by the cache lookup,
                    // which can return null.
                    recordId = record.getId();

                    record = RecordModel.getInstance().get(record.getId());
                    if (record != null) {
                        goRecord(record);
                    } else {
                        // Not cached: the loaded record comes back through onFetch as LOAD_RECORD,
                        // which calls goRecord.
                        RecordModel.getInstance().loadRecord(recordId, MsgListFrag.this);
                    }
                    break;
                case 9:
                case 11:
                case 12:
                    mClickMsgBelongTo = 1;
                    Deal deal = (Deal) view.getTag();
                    DealModel.getInstance().checkAndGoDetail(deal, getBaseActivity());
                    break;
                case 8:
                    mClickMsgBelongTo = 4;
                    Opportunity opp = (Opportunity) view.getTag();
                    OppModel.getInstance().checkAndGoDetail(opp, getBaseActivity());
                    break;
                case 2:
                    mClickMsgBelongTo = 2;
                    Client cli = (Client) view.getTag();
                    gotoClient(cli);
                    break;
                case 10:
                    mClickMsgBelongTo = 0;
                    Client client = (Client) view.getTag();
                    gotoClient(client);
                    break;
                case 4:
                case 7:
                    mClickMsgBelongTo = 6;
                    Record crecord = (Record) view.getTag();
                    recordId = crecord.getId();

                    crecord = RecordModel.getInstance().get(crecord.getId());
                    if (crecord != null) {
                        goRecord(crecord);
                    } else {
                        RecordModel.getInstance().loadRecord(recordId, MsgListFrag.this);
                    }
                    break;
                case 6:
                    mClickMsgBelongTo = 5;
                    CaseBox casebox = (CaseBox) view.getTag();
                    CaseBoxModel.getInstance().checkAndGoDetail(casebox, getBaseActivity());
                    break;
                case 3:
                    // A comment opens its record, checked as a record.
                    mClickMsgBelongTo = 6;
                    Comment comment = (Comment) view.getTag();
                    Long commentRecordId = comment.getRecordId();
                    Record commentRecord = RecordModel.getInstance().get(commentRecordId);
                    if (commentRecord != null) {
                        goRecord(commentRecord);
                    } else {
                        RecordModel.getInstance().loadRecord(commentRecordId, MsgListFrag.this);
                    }
                    break;
                // Unlisted types do nothing beyond the status request above.
                default:
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MenuType.CONTACT.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT.ordinal()) {
                    if (data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT.ordinal()) {
                    }
                }
            }
        } else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }
    }

    /**
     * Receives replies to the list, status and record-load requests made with this fragment as
     * listener; other post types are ignored.
     */
    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType posttype = PostType.valueOf(posttypeOrdinal);
        switch (posttype) {
            case LIST_MESSAGE:
                pagerLoading = false;
                ListMessage msgs = (ListMessage) obj;

                // A page is appended and never replaces earlier rows; the maps take new names over
                // old ones with the same id.
                mMessages.getList().addAll(msgs.getList());
                mMessages.setCount(mMessages.getCount() + msgs.getCount());
                mMessages.getCaseNameMap().putAll(msgs.getCaseNameMap());
                mMessages.getClientMap().putAll(msgs.getClientMap());
                mMessages.getDealNameMap().putAll(msgs.getDealNameMap());
                mMessages.getOpportunityNameMap().putAll(msgs.getOpportunityNameMap());
                mMessages.getProduceNameMap().putAll(msgs.getProduceNameMap());

                // Zero only before the first reply after a start or reset, so later pages do not
                // change the total used for paging.
                if (mCount == 0) {
                    mCount = mMessages.getCount();
                }
                mSize = mMessages.getList().size();

                mMessagListAdapter.notifyDataSetChanged();

                if (mMessages.getCount() > 0) {
                    mNoResult.setVisibility(android.view.View.GONE);
                } else {
                    mNoResult.setVisibility(android.view.View.VISIBLE);
                }

                mPullRefreshListView.onRefreshComplete();
                break;
            case CHANGE_SINGLE_MSG_STATUS:
            case CHANGE_MSG_STATUS:
                MsgModel.getInstance().countUnreadMessage(); // 重新计算未读
                break;
            case LOAD_RECORD:
                Record record = (Record) obj;
                // No break: control falls into default, which only breaks. A null record here
                // shows the not-found toast in goRecord.
                goRecord(record);
            default:
                break;
        }
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
        // Clearing the flag and ending the pull lets paging and pull-to-refresh run again after a
        // failed request.
        pagerLoading = false;
        mPullRefreshListView.onRefreshComplete();
        if (e instanceof BusinessLevelException) {
            BusinessLevelException be = (BusinessLevelException) e;
            if (be.getPosttype() == PostType.LIST_CLIENT) {
                if (be.getMessage().equals(uuid)) {
                }
            }
        }
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
        pagerLoading = false;
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Caches a row's title and content views and the content gravity read from the layout when the
     * row is first inflated.
     */
    private final class ViewHolder {
        TextView titleView;
        TextView contentView;
        int contentGravity;

        public ViewHolder(View view, CrmConstants.MsgsItemData data) {
            titleView = (TextView) view.findViewById(R.id.msgItemTitle);
            contentView = (TextView) view.findViewById(R.id.msgItemContent);
            // Captured once so setData can restore it; otherwise a recycled row that last showed
            // no title would keep the left-aligned gravity.
            contentGravity = contentView.getGravity();
            contentView.setOnClickListener(MsgListFrag.this);
            setData(data);
        }

        public void setData(CrmConstants.MsgsItemData data) {
            // An empty title hides the title line; the title must not be null.
            if (!data.getTitle().equals("")) {
                titleView.setVisibility(View.VISIBLE);

                titleView.setText(data.getTitle());
                titleView.setTag(null);
                contentView.setGravity(contentGravity);
            } else {
                // content 靠左垂直居中
                titleView.setVisibility(View.GONE);

                contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }

            contentView.setText(data.getContent());
            // onClick reads the message type from this tag and the linked object from the plain
            // tag.
            contentView.setTag(R.integer.TYPE, data.getMsgType());
            contentView.setTag(data.getValue());
        }
    }

    /**
     * Adapter over mMessages' rows; item ids are message ids.
     */
    public class MessageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return mMessages.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMessages.getList().get(position).getId();
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseActivity());
            }
            // Built on every bind, new or recycled, from the whole of mMessages and the position.
            CrmConstants.MsgsItemData itemData = CrmConstants.genMessage(getResources(), mMessages, position);
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.l_crmm_msg_list_item, null);
                ViewHolder holder = new ViewHolder(itemView, itemData);
                itemView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                holder.setData(itemData);
            }
            Message message = mMessages.getList().get(position);
            if (message.getStatus() == 0) {
                itemView.setBackgroundColor(getResources().getColor(R.color.msgItemSelected));
            } else {
                itemView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Reset on each bind because a recycled view may still carry another row's position,
            // which onClick would then open.
            itemView.setTag(R.integer.POSITION, Integer.valueOf(position));
            return itemView;
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * While a page loads, the pull ends at once. Otherwise it only asks to mark every message read
     * and reloads nothing; the indicator then stays until a list reply or an error callback ends
     * it.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (pagerLoading) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            MsgModel.getInstance().changeMessageStatus(this);// 全部标为已读
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
            PullToRefreshBase.Mode direction) {
    }

    /**
     * Loads the next page only if the first reply's total exceeds the rows loaded. Example: with a
     * total of 40 and 15 rows loaded, the next start is 15; after pages of 15, 15 and 10, mSize is
     * 40 and no more requests go out.
     */
    @Override
    public void onLastItemVisible() {
        System.out.println("onLastItemVisible");
        if (!pagerLoading && mCount > mSize) {
            pagerLoading = true;
            mStart = mSize;
            MsgModel.getInstance().listMessageForMobile(mStart, mPageSize, this);
        }
    }

    /**
     * Sends a quiet message with an app extra and an eventId extra to the activity named by the
     * class string; called once per onCreateView.
     */
    public void appclear() {
        Intent msgClearIntent = new Intent();
        msgClearIntent.putExtra("app", "1555");
        msgClearIntent.putExtra("eventId", "Constants.command.os.message.appremove");
        getBaseActivity().gapiSendMsgQuitely("com.zentevio.mobile.msgcenter.activity.local.MsgCenterMain", msgClearIntent);
    }

    /**
     * Zeroes the paging counters and rows, then reloads from start 0. pagerLoading stays true
     * until the reply, which blocks paging and pull-to-refresh. The name maps stay (the reply
     * puts its names over them): a row tapped just before, whose record opens meanwhile, is
     * named from them.
     */
    private void reset() {
        mSize = 0;
        // Zeroing mCount lets the next reply set the paging total again.
        mCount = 0;
        mStart = 0;

        mMessages.getList().clear();
        mMessages.setCount(0);
        mMessagListAdapter.notifyDataSetChanged();
        // Drops the current row views without a layout request; the adapter change just above
        // already reports zero rows.
        mListView.removeAllViewsInLayout();
        pagerLoading = true;
        MsgModel.getInstance().listMessageForMobile(mStart, mPageSize, this);
    }

    @Override
    public void onmsg(Map<Integer, Integer> count) {
        // New-message notices are ignored until the first page has been requested, and while a
        // page is loading.
        if (inited && !pagerLoading) {
            reset();
        }
    }

    /**
     * Unregistered first so a later notice cannot call reset on a fragment whose list views are
     * going away.
     */
    @Override
    public void onDestroyView() {
        MsgModel.getInstance().unregisterMsgListener(this);
        super.onDestroyView();
    }

    /**
     * Code 2 opens through ClientModel; any other code, such as 0 from type 10, opens through
     * ContactModel.
     */
    private void gotoClient(Client client) {
        if (mClickMsgBelongTo == 2) {
            ClientModel.getInstance().checkAndGoDetail(client, getBaseActivity());
        } else {
            ContactModel.getInstance().checkAndGoDetail(client, getBaseActivity());
        }
    }

    /**
     * A null record shows the not-found toast at once. Otherwise MsgModel is asked whether the
     * record still exists, with its id and the current category code.
     */
    private void goRecord(final Record record) {
        if (record == null) {
            if (mClickMsgBelongTo == 7) {
                Toast.makeText(getBaseActivity(), getString(R.string.task_isnot_exist), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseActivity(), getString(R.string.record_isnot_exist), Toast.LENGTH_LONG).show();
            }
        } else {
            MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
                @Override
                public void onFetch(int posttype, Object obj) {
                    // Only Boolean true opens the record; false, null or any other reply shows the
                    // toast. mClickMsgBelongTo is read when the reply arrives, so a tap in between
                    // changes the toast text.
                    if (Boolean.valueOf(true).equals(obj)) {
                        openRecord(record.getId());
                    } else {
                        if (mClickMsgBelongTo == 7) {
                            Toast.makeText(getBaseActivity(), getString(R.string.task_isnot_exist), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getBaseActivity(), getString(R.string.record_isnot_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void ohterErr(int httpCode, Exception e) {
                }

                @Override
                public void statusCodeErr(ZentevioRestapiRes ret) {
                }
            }, record.getId(), this.mClickMsgBelongTo);
        }
    }

    /**
     * Precondition: RecordModel must hold the record for this id, since its fields are read
     * without a null check. Opportunity and deal are passed as stubs carrying only an id and a
     * name from the merged maps; a missing name stays null.
     */
    private void openRecord(Long recordId) {
        Record record = RecordModel.getInstance().get(recordId);
        List<CaseBox> boxes = RecordModel.getInstance().getCaseBoxs(record.getId());

        Intent data = new Intent();
        data.putExtra("record", record);
        data.putExtra("attachments", (Serializable) RecordModel.getInstance().getAttachments(record.getRandom()));
        data.putExtra("caseboxes", (Serializable) boxes);
        if (record.getClientId() != null) {
            data.putExtra("client", ClientModel.getInstance().get(record.getClientId()));
        }
        if (record.getOpportunityId() != null) {
            Opportunity opp = new Opportunity();
            opp.setId(record.getOpportunityId());
            opp.setName(mMessages.getOpportunityNameMap().get(record.getOpportunityId()));
            data.putExtra("opportunity", opp);
        }
        if (record.getDealId() != null) {
            Deal deal = new Deal();
            deal.setId(record.getDealId());
            deal.setName(mMessages.getDealNameMap().get(record.getDealId()));
            data.putExtra("deal", deal);
        }
        data.putExtra("anchorComponent", "content");

        IGcontext.ProcParam p = new IGcontext.ProcParam(RecordActivity.class.getName(), data, null, null);
        p.requestCode = MenuType.RECORD.ordinal();
        gapiSendMsgToProc(p);
    }

    /**
     * Returns true only when the record's attachments and case boxes are both cached. Otherwise it
     * starts one loadRecord, whose reply comes back as LOAD_RECORD, and returns false.
     */
    private boolean checkOpenRecordParams(Record record) {
        boolean result = false;
        if (RecordModel.getInstance().getAttachments(record.getRandom()) == null) {
            RecordModel.getInstance().loadRecord(record.getId(), this);
        } else if (RecordModel.getInstance().getCaseBoxs(record.getId()) == null) {
            RecordModel.getInstance().loadRecord(record.getId(), this);
        } else {
            result = true;
        }

        return result;
    }
}
