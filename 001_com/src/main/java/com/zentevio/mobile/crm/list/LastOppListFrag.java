/*
 * Shows a pull-to-refresh list of recent opportunities under letter headers, with a sliding drawer
 * of list options. The same flow as the deal list applies. init registers for ET_OPTION_OPP_LAST,
 * and the first such event sends MsgModel.listCurrentItem. The answer comes back through onFetch,
 * ohterErr or statusCodeErr, and each of them clears pagerLoading and ends the spinner.
 * ClientListAdapter holds the same SegList instance that onFetch clears and refills, so a
 * notifyDataSetChanged is enough to show new data. Tapping a row hands the chosen opportunity to
 * OppActivity unless a load is pending.
 */
package com.zentevio.mobile.crm.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.msg.ListCurrent;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.sephiroth.demo.slider.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LastOppListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Matched against the message of a LIST_OPP business error in ohterErr.
     */
    protected String uuid = "";
    protected boolean pagerLoading = false;// list加载中标识
    /**
     * Guards the option-event load so that only the first ET_OPTION_OPP_LAST event sends a
     * request.
     */
    protected boolean inited = false;

    protected ListView listView;
    protected BaseAdapter adapter;

    /**
     * Created once in init and shared with the adapter. onFetch empties and refills this same
     * object instead of replacing it.
     */
    protected SegList<Opportunity> seglist;

    protected LayoutInflater inflater;
    protected ViewGroup layout, sheader;
    /**
     * Used inside anonymous listeners, where this would refer to the listener rather than the
     * fragment.
     */
    protected LastOppListFrag _this;
    protected PullToRefreshListView mPullRefreshListView;

    protected IGcontext.GlobalEvtListener glistener;

    /**
     * Host activity cast to IOption; receives OPP_ALL and OPTION choices.
     */
    protected IOption ioption;

    protected ViewGroup headerLeftBtn;

    private ImageView headerTitleArrow;

    protected TextView title;

    /**
     * Option drawer, opened from the header title or its arrow.
     */
    protected MultiDirectionSlidingDrawer mDrawer;

    /**
     * Made visible only when a fetch yields no opportunities.
     */
    protected ViewGroup noresult;

    protected ViewGroup allWrap, lastWrap, optionWrap;

    /**
     * Drawer handle: transparent when closed, showing the up arrow when open.
     */
    protected ImageView handle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        _this = this;
        this.inflater = inflater;
        // Throws ClassCastException if the hosting activity does not implement IOption.
        ioption = (IOption) this.getBaseActivity();
        // The layout id comes from getContentView, so an override must keep every view id looked
        // up here.
        layout = (ViewGroup) inflater.inflate(getContentView(), null);

        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        // Pulling the list calls onRefresh on this fragment.
        mPullRefreshListView.setOnRefreshListener(_this);
        listView = mPullRefreshListView.getRefreshableView();

        noresult = (ViewGroup) layout.findViewById(R.id.noresult);
        mDrawer = (MultiDirectionSlidingDrawer) layout.findViewById(R.id.drawer);
        handle = (ImageView) layout.findViewById(R.id.handle);
        // Starts transparent because the drawer starts closed; the open and close listeners switch
        // it afterwards.
        handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
        allWrap = (ViewGroup) layout.findViewById(R.id.allWrap);
        lastWrap = (ViewGroup) layout.findViewById(R.id.lastWrap);
        optionWrap = (ViewGroup) layout.findViewById(R.id.optionWrap);
        mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                handle.setImageDrawable(getResources().getDrawable(R.color.transparent));
            }

        });
        mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                handle.setImageDrawable(getResources().getDrawable(R.drawable.crm_slider_up));
            }

        });
        // Drawer entries and header controls all route into onClick, which tells them apart by
        // view id.
        allWrap.setOnClickListener(_this);
        lastWrap.setOnClickListener(_this);
        optionWrap.setOnClickListener(_this);

        title = (TextView) layout.findViewById(R.id.headerTitle);
        headerTitleArrow = (ImageView) layout.findViewById(R.id.headerTitleArrow);
        title.setOnClickListener(this);
        headerTitleArrow.setOnClickListener(this);

        headerLeftBtn = (ViewGroup) layout.findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(this);

        // Runs last because it needs title and listView assigned.
        init();

        return layout;
    }


    protected int getContentView() {
        return R.layout.l_crmm_opp_list;
    }

    /**
     * Prepares an empty list and its adapter and registers the one-time load trigger; the data
     * itself is requested only when the option event fires.
     */
    protected void init() {
        if (sheader != null) {
            sheader.setVisibility(View.GONE);
        }
        title.setText(getString(R.string.LAST_OPPORTUNITY));

        seglist = new SegList<Opportunity>();
        adapter = new ClientListAdapter(seglist);
        listView.setAdapter(adapter);

        glistener = new IGcontext.GlobalEvtListener() {
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                // The first opportunity "last" event raises pagerLoading and requests the current
                // items. Later events are skipped because inited is already true.
                if (CrmConstants.ET_OPTION_OPP_LAST.equals(eventId)) {
                    if (!inited) {
                        inited = true;
                        pagerLoading = true;
                        MsgModel.getInstance().listCurrentItem(_this);
                    }
                }
            }
        };
        // Registered on the base activity under the same id that exe compares against.
        this.getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_OPP_LAST,
                glistener);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headerTitle || v.getId() == R.id.headerTitleArrow) {
            // Title and arrow both open the drawer.
            mDrawer.animateOpen();
        }
        else if (v.getId() == R.id.allWrap) {
            mDrawer.animateClose();
            // Switching to all opportunities closes the drawer and delegates the change to the
            // host.
            ioption.option(OptionType.OPP_ALL);
        }
        else if (v.getId() == R.id.lastWrap) {
            // Already on the last-opportunities view, so this entry only closes the drawer.
            mDrawer.animateClose();
        }
        else if (v.getId() == R.id.optionWrap) {
            mDrawer.animateClose();
        }
        else if (v.getId() == R.id.headerLeftBtn) {
            // Back closes the current proc via the base activity.
            this.getBaseActivity().gapiProcClose();
        }
        else if (v.getId() == R.id.headerRightWrap) {
            ioption.option(OptionType.OPTION);
        }
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        // Converts the ordinal back to a PostType. Results of any type other than LIST_CURRENT are
        // ignored.
        final PostType posttype = PostType.valueOf(posttypeOrdinal);
        if (posttype == PostType.LIST_CURRENT) {
            pagerLoading = false;
            // The previous contents go first, so each answer fully replaces the list.
            seglist.clear();

            ListCurrent listCount = (ListCurrent) obj;
            // Groups opportunities by an Alpha made from alpha(). For example, items with alpha B,
            // C, B give a B bucket of two and a C bucket of one.
            Map<Alpha, List<Opportunity>> oppMap = new HashMap<Alpha, List<Opportunity>>();
            Iterator<Opportunity> iterator = listCount.opportunityList.iterator();
            while (iterator.hasNext()) {
                Opportunity opp = iterator.next();
                Alpha af = new Alpha(opp.alpha(), null);
                List<Opportunity> opps = oppMap.get(af);
                if (opps == null) {
                    opps = new ArrayList<Opportunity>();
                    oppMap.put(af, opps);
                }
                opps.add(opp);
            }
            // HashMap key order is undefined, and buckets are added to seglist in that order.
            Iterator<Alpha> itOpp = oppMap.keySet().iterator();
            while (itOpp.hasNext()) {
                Alpha af = itOpp.next();
                List<Opportunity> opps = oppMap.get(af);
                seglist.add(af, opps);
            }

            // Completes the refresh indicator for both pull-started and event-started loads.
            mPullRefreshListView.onRefreshComplete();
            adapter.notifyDataSetChanged();
            // INVISIBLE keeps the placeholder's layout space when there are results.
            if (seglist.getCount() > 0) {
                noresult.setVisibility(ViewGroup.INVISIBLE);
            }
            else {
                noresult.setVisibility(ViewGroup.VISIBLE);
            }
        }


    }

    /**
     * Any error of the list request clears pagerLoading and ends the refresh spinner.
     */
    @Override
    public void ohterErr(int httpCode, Exception e) {
        pagerLoading = false;
        mPullRefreshListView.onRefreshComplete();
        // A business error is further matched by its post type LIST_OPP and by a message equal to
        // uuid.
        if (e instanceof BusinessLevelException) {
            BusinessLevelException be = (BusinessLevelException) e;
            if (be.getPosttype() == PostType.LIST_OPP) {
                if (be.getMessage().equals(uuid)) {
                    pagerLoading = false;
                }
            }
        }
    }

    /**
     * Status-code errors end the running load: pagerLoading is cleared and the refresh completed.
     */
    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
        pagerLoading = false;
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Serves rows from the SegList passed in, which init makes the fragment's seglist.
     */
    public class ClientListAdapter extends BaseAdapter {

        private SegList<Opportunity> segs;
        private LayoutInflater inflater;

        public ClientListAdapter(SegList<Opportunity> segs) {
            this.segs = segs;
        }

        public int getCount() {
            return this.segs.getCount();
        }

        public Object getItem(int position) {
            return this.segs.get(position);
        }

        public long getItemId(int position) {
            // Each row id is the opportunity's getId.
            return this.segs.get(position).getId();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // The first getView call creates the inflater from the base activity.
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseActivity());
            }

            // A new row stores its ViewHolder as the tag, and a recycled row takes the holder back
            // out of it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.l_crmm_opp_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.opp.setText(segs.get(position).getName());
            // Only the first row of a letter segment shows the letter header. Other rows set it to
            // GONE, clearing any header left over from recycling.
            if (segs.isTopOfSeg(position)) {
                holder.tag.setText(segs.get(position).alpha());
                holder.tagWrap.setVisibility(View.VISIBLE);
            }
            else {
                holder.tagWrap.setVisibility(View.GONE);
            }

            // Set anew on each bind because a recycled row now stands for a different position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No navigation while pagerLoading is true, because segs may be changing.
                    if (!pagerLoading) {
                        Intent intent = new Intent();
                        // A failure reading the item is logged, and the intent is sent anyway
                        // without the "opp" extra.
                        try {
                            Opportunity opp = segs.get(position);
                            intent.putExtra("opp", opp);
                        } catch (Exception e) {
                            Log.e(LastOppListFrag.this.getLogTag(), e.getMessage());
                        }

                        // Asks the base activity to route the intent to the proc named by
                        // OppActivity's class name.
                        IGcontext.ProcParam p = new IGcontext.ProcParam(OppActivity.class.getName(), intent, null, null);
                        (getBaseActivity()).gapiSendMsgToProc(p);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's tag wrapper, tag text and name text so that getView does not look them up
     * again.
     */
    class ViewHolder {
        ViewGroup tagWrap;
        TextView tag;
        TextView opp;

        public ViewHolder(View v) {
            tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
            tag = (TextView) v.findViewById(R.id.tag);
            opp = (TextView) v.findViewById(R.id.opp);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Update the LastUpdatedLabel
        Date now = new Date(System.currentTimeMillis());
        // Stamps the pull time on the refresh header before deciding whether to load.
        final String nowStr = CrmConstants.formatDate(now);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(nowStr);

        // While a load is pending, a pull just ends its own spinner. Otherwise it raises
        // pagerLoading and requests LIST_CURRENT, regardless of inited.
        if (pagerLoading) {
            mPullRefreshListView.onRefreshComplete();
        }
        else {
            pagerLoading = true;
            MsgModel.getInstance().listCurrentItem(_this);
        }
    }

}
