/*
 * Pages through report periods for one template, each page holding a pull-to-refresh list of who
 * has and has not reported. One result per page is cached in consultReportRets, which is parallel
 * to intrinsicPeriods and holds null until a page is loaded. instantiateItem inflates a page and
 * either uses the cached result or loads the first page of data; refreshPullView reloads it. Both
 * paths end in commonSetAdapterAndShow, which builds a fresh MyAuthListAdapter from the result and
 * shows the page.
 */
package com.zentevio.mobile.report.home;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepConstants;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.BaseReport;
import com.zentevio.mobile.report.domain.EmptyReport;
import com.zentevio.mobile.report.domain.IndexReport;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.GFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAuthListPagerAdapter extends PagerAdapter {
    private GActivity activity;
    private GFragment gFragment;
    private Temple temple;
    /**
     * One entry per page; each describes a period and is sent to the loader and to
     * intrinsic2period.
     */
    private List<Date[]> intrinsicPeriods = new ArrayList<Date[]>();
    /**
     * Must be the same size as intrinsicPeriods, since both get and set use the page position; a
     * null entry means not loaded yet.
     */
    private List<RepModel.TheConsultReportRet> consultReportRets = new ArrayList<RepModel.TheConsultReportRet>();

    public MyAuthListPagerAdapter(GActivity activity, GFragment gFragment, Temple temple,
            List<Date[]> intrinsicPeriods, List<RepModel.TheConsultReportRet> consultReportRets) {
        super();
        this.activity = activity;
        this.gFragment = gFragment;
        this.temple = temple;
        // Copied into this adapter's own lists, so the cache writes done by set do not change the
        // caller's lists.
        this.intrinsicPeriods.addAll(intrinsicPeriods);
        this.consultReportRets.addAll(consultReportRets);
    }

    private Resources getResources() {
        return gFragment.getResources();
    }

    /**
     * Both getters return the live lists, so cached results filled in by loads are visible to the
     * caller.
     */
    public List<Date[]> getIntrinsicPeriods() {
        return intrinsicPeriods;
    }

    public List<RepModel.TheConsultReportRet> getConsultReportRets() {
        return consultReportRets;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching and then added by hand, as PagerAdapter expects
        // instantiateItem to add its page to the container.
        ViewGroup retView = (ViewGroup) (activity.getLayoutInflater().inflate(
                R.layout.l_rep_home_ct_myauth_pvitem_frag, container, false));
        container.addView(retView);
        // The position is the tag so refreshPullView can find the page with findViewWithTag, which
        // matches tags with equals on the boxed Integer.
        retView.setTag(position);
        final PullToRefreshListView pullView = (PullToRefreshListView) retView.findViewById(R.id.repMyAuthPullList);
        initPullView(retView, pullView, position);
        return retView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the cached result stays, so a page built again later is filled
        // from the cache without a request.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return intrinsicPeriods.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is enough.
        return view == object;
    }

    private void initPullView(final ViewGroup vpVg, final PullToRefreshListView pullView, final int position) {
        RepModel.TheConsultReportRet consultReportRet = consultReportRets.get(position);
        // Not cached yet: loads the first chunk (offset 0, LIST_PAGE_SIZE rows), stores it for the
        // page, then shows it.
        if (consultReportRet == null) {
            RepModel.getInstance().loadTheConsultReport(temple.getId(), intrinsicPeriods.get(position), 0L,
                    RepConstants.LIST_PAGE_SIZE, new HcAsyncTaskPostExe<RepModel.TheConsultReportRet>() {
                        @Override
                        protected void ok(RepModel.TheConsultReportRet data) {
                            consultReportRets.set(position, data);
                            commonSetAdapterAndShow(position, pullView, data, vpVg);
                        }
                    });
        } else {
            commonSetAdapterAndShow(position, pullView, consultReportRet, vpVg);
        }
    }

    /**
     * The page view comes from the pager's current item, so that page must already be
     * instantiated; the period reloaded and the cache slot replaced are those at position.
     */
    public void refreshPullView(ViewPager vp, final int position) {
        int pos = vp.getCurrentItem();
        final View curView = vp.findViewWithTag(pos);
        final PullToRefreshListView pullView = (PullToRefreshListView) curView.findViewById(R.id.repMyAuthPullList);
        RepModel.getInstance().loadTheConsultReport(temple.getId(), intrinsicPeriods.get(position), 0L,
                RepConstants.LIST_PAGE_SIZE, new HcAsyncTaskPostExe<RepModel.TheConsultReportRet>() {
                    @Override
                    protected void ok(RepModel.TheConsultReportRet data) {
                        consultReportRets.set(position, data);
                        commonSetAdapterAndShow(position, pullView, data, (ViewGroup) curView);
                    }
                });
    }

    private void commonSetAdapterAndShow(final int position, final PullToRefreshListView pullView,
            final RepModel.TheConsultReportRet data, ViewGroup vpVg) {
        ListView listView = pullView.getRefreshableView();
        String text = null;
        // Hint text: with unSubNum 0 it reads all reported; with unSubNum 3 the template is
        // formatted with 3.
        if (data.unSubNum == 0) {
            text = getResources().getString(R.string.rep_lblAllReported);
        } else {
            text = getResources().getString(R.string.rep_lblUnreportedTmpl, data.unSubNum);
        }
        // A new adapter each time gives new item objects, so every row fails the identity check
        // and rebinds with the new data.
        MyAuthListAdapter adapter = new MyAuthListAdapter(activity, temple, data.allUserInfos, text);
        List<BaseReport> baseReports = new ArrayList<BaseReport>();
        // Row order is submitted reports, then showUnSubUids, then unSubUids; since addReports
        // keeps the first entry per user, a uid in more than one list shows once.
        if (data.reports != null) {
            for (IndexReport ir : data.reports) {
                baseReports.add(ir);
            }
        }
        if (data.showUnSubUids != null) {
            for (Long showUnSubUid : data.showUnSubUids) {
                // Each placeholder gets this page's period, the missing user's id and the template
                // id, which the reminder action later sends.
                baseReports.add(new EmptyReport(RepUtil.intrinsic2period(intrinsicPeriods.get(position)),
                        showUnSubUid, temple.getId()));
            }
        }
        if (data.unSubUids != null) {
            for (Long unSubUid : data.unSubUids) {
                baseReports.add(new EmptyReport(RepUtil.intrinsic2period(intrinsicPeriods.get(position)), unSubUid,
                        temple.getId()));
            }
        }
        adapter.addReports(baseReports);
        listView.setAdapter(adapter);
        // Only pulling from the end is enabled; the labels below are drawn grey through an HTML
        // font tag.
        pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullView.getLoadingLayoutProxy().setPullLabel(
                Html.fromHtml("<font color=\"#838383\">"
                        + getResources().getString(R.string.rep_lblPullLoadMore) + "</font>"));
        pullView.getLoadingLayoutProxy().setRefreshingLabel(
                Html.fromHtml("<font color=\"#838383\">" + getResources().getString(R.string.rep_lblLoading)
                        + "</font>"));
        pullView.getLoadingLayoutProxy().setReleaseLabel(
                Html.fromHtml("<font color=\"#838383\">"
                        + getResources().getString(R.string.rep_lblReleaseToRefresh) + "</font>"));
        pullView.getLoadingLayoutProxy().setLoadingDrawable(
                activity.getResources().getDrawable(R.drawable.rotate_loading));
        // The page is made visible only after its adapter is set.
        vpVg.setVisibility(View.VISIBLE);
    }
}
