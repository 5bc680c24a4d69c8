/*
 * Builds a screen that hosts two fragments, a footer navigation bar and the mail data list, each
 * added to its own container after the layout is set. The footer is shown or hidden by firing
 * global events, not by touching the footer fragment directly. A back press goes to the list
 * fragment first when it implements OnBackListenter. The activity's default back behavior runs
 * only when that fragment is absent, doesn't implement the interface, or reports that it did not
 * handle the press.
 */
package com.zentevio.mobile.wb2.list;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.compoment.TopPageFooterNav;

import org.json.JSONObject;

public class WbDataListActivity2 extends BaseLocalTopActivity {

    private ViewHolder vh = new ViewHolder();

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        // The layout must be set before either transaction runs, because it supplies the
        // wbNavFooterFrag and osMainPageFrag containers the fragments are added into.
        setContentView(R.layout.l_wb_data_list);

        initFooter();

        initMain();
    }

    private void initFooter() {
        vh.topPageBottomNav = new TopPageFooterNav();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.wbNavFooterFrag, vh.topPageBottomNav, "topPageBottomNav");
        ft.commit();
    }

    private void initMain() {
        vh.wbDataListFrag = new WbDataListFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.osMainPageFrag, vh.wbDataListFrag, "wbDataListFrag");
        ft.commit();
    }

    /**
     * Footer visibility is driven by global events so this activity needs no reference to the
     * footer's internals; whichever receivers handle these events do the actual work.
     */
    public void showMainFooter() {
        gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_SHOW, null);
    }

    public void hideMainFooter() {
        gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_HIDE, null);
    }

    @Override
    public void onBackPressed() {
        //如果frag实现了OnBackListenter,控制back键的逻辑应由frag控制
        if (vh.wbDataListFrag == null || !(vh.wbDataListFrag instanceof OnBackListenter)) {
            super.onBackPressed();
            return;
        }

        // A true return means the fragment consumed the press, so the activity is neither finished
        // nor popped.
        if (!((OnBackListenter) vh.wbDataListFrag).onBackPressed()) {
            super.onBackPressed();
        }
    }

    static class ViewHolder {
        TopPageFooterNav topPageBottomNav = null;
        WbDataListFrag wbDataListFrag = null;
    }

    interface OnBackListenter {
        boolean onBackPressed();
    }

}
