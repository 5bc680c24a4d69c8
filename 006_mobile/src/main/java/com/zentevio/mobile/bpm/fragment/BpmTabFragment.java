/*
 * Builds a row of tab buttons over a ViewPager from a JSON list of TabSpec objects passed in
 * ARG_TAB_SPECS. Each spec yields one button in navContainer and one pager page, whose Bundle
 * carries the spec's work type and drawer flag. Selection is kept in step both ways: a button tap
 * sets every button's checked state and colour by hand and moves the pager, and a page change does
 * the same for the buttons. Nothing is built when the argument is absent or the list is empty, and
 * radioButtonArray then stays null.
 */
package com.zentevio.mobile.bpm.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.pageAdapter.WorkBodyPagerAdapter;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BpmTabFragment extends BaseBpmFragment {
    public final static String TAG = BpmTabFragment.class.getSimpleName();

    public static final String ARG_TAB_SPECS = "tabSpecs";

    private LayoutInflater inflater = null;
    private LinearLayout navContainer = null;
    private ViewPager viewPager = null;

    /**
     * Indexed like the tab specs; each button's tag holds its original title.
     */
    private RadioButton[] radioButtonArray = null;

    public void setTabWidgetStr(int index, String str) {
        radioButtonArray[index].setText(radioButtonArray[index].getTag() + " (" + str + ")");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        return initComponents();
    }

    private View initComponents() {
        View v = inflater.inflate(R.layout.l_bpm_tab_fragment, null);

        navContainer = (LinearLayout) v.findViewById(R.id.navContainer);
        viewPager = (ViewPager) v.findViewById(R.id.pager);

        if (getArguments() != null) {
            String tabSpecs = getArguments().getString(ARG_TAB_SPECS);
            if (tabSpecs != null) {
                // Gson turns the JSON array into TabSpec objects; fields absent from the JSON keep
                // the defaults declared in TabSpec.
                List<TabSpec> tabSpecList = MobileJsonUtil.getGson().fromJson(tabSpecs, new TypeToken<List<TabSpec>>() {}.getType());
                if (tabSpecList != null && tabSpecList.size() > 0) {
                    setTabSpecList(tabSpecList);
                }
            }
        }

        return v;
    }

    private void setTabSpecList(List<TabSpec> tabSpecList) {
        if (tabSpecList == null || tabSpecList.size() == 0) {
            return;
        }

        int size = tabSpecList.size();

        radioButtonArray = new RadioButton[size];
        WorkBodyPagerAdapter.TabInfo[] tabInfos = new WorkBodyPagerAdapter.TabInfo[size];
        final Resources res = getResources();

        for (int i = 0; i < size; i++) {
            TabSpec tabSpec = tabSpecList.get(i);
            View tabWidgetView = inflater.inflate(R.layout.l_bpm_tabwidget_item, navContainer, false);
            radioButtonArray[i] = (RadioButton) tabWidgetView.findViewById(R.id.bpmTabWidgetItem);


            // Only the first tab starts checked and highlighted, matching the pager's initial page
            // 0.
            if (i == 0) {
                radioButtonArray[i].setChecked(true);
                radioButtonArray[i].setTextColor(res.getColor(R.color.tabWidgetColorWhenChecked));
            }

            radioButtonArray[i].setText(tabSpec.title);
            // The plain title is saved in the tag before any count is appended, for use by
            // setTabWidgetStr.
            radioButtonArray[i].setTag(radioButtonArray[i].getText().toString());
            // A final copy of i lets the anonymous listener move the pager to this button's page.
            final int index = i;
            radioButtonArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button sits in its own inflated layout rather than in one group, so
                    // only one stays checked because this loop checks the tapped button and
                    // unchecks all the others.
                    for (RadioButton rb : radioButtonArray) {
                        if ((RadioButton) v == rb) {
                            rb.setChecked(true);
                            rb.setTextColor(res.getColor(R.color.tabWidgetColorWhenChecked));
                        } else {
                            rb.setChecked(false);
                            rb.setTextColor(res.getColor(R.color.tabWidgetNormalColor));
                        }
                    }

                    viewPager.setCurrentItem(index);
                }
            });
            // The first tab goes to position 0, ahead of any children navContainer already holds;
            // later tabs are appended in list order.
            if (i == 0) {
                navContainer.addView(tabWidgetView, 0);
            } else {
                navContainer.addView(tabWidgetView);
            }

            Bundle param = new Bundle();
            param.putString("type", tabSpec.workType);
            param.putBoolean("disableDrawer", tabSpec.disableDrawer);
            tabInfos[i] = new WorkBodyPagerAdapter.TabInfo(param);

        }

        // The separator is shown only when there are exactly two tabs.
        if (size == 2) {
            navContainer.findViewById(R.id.bpmSeperateLine).setVisibility(View.VISIBLE);
        }

        // Pages are managed by the child fragment manager because they are nested inside this
        // fragment.
        WorkBodyPagerAdapter workBodyPagerAdapter = new WorkBodyPagerAdapter(getChildFragmentManager(), tabInfos);
        viewPager.setAdapter(workBodyPagerAdapter);

        // Keeping size - 1 pages offscreen keeps every page alive: with three tabs the limit is 2,
        // so from any page the other two stay in memory.
        viewPager.setOffscreenPageLimit(size - 1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int s = radioButtonArray.length;

                for (int i = 0; i < s; i++) {
                    RadioButton rb = radioButtonArray[i];
                    if (i == position) {
                        rb.setChecked(true);
                        rb.setTextColor(res.getColor(R.color.tabWidgetColorWhenChecked));
                    } else {
                        rb.setChecked(false);
                        rb.setTextColor(res.getColor(R.color.tabWidgetNormalColor));
                    }
                }
            }
        });
    }


    /**
     * Plain holder filled by Gson. title labels the button, while workType and disableDrawer go
     * into the page's Bundle under the keys type and disableDrawer.
     */
    public static class TabSpec {
        public String title = null;
        public String workType = null;
        public boolean disableDrawer = false;
    }
}
