/*
 * Shows a list of work categories from the workMenu string array and opens the matching screen
 * when one is tapped. While attached, it turns the header fragment's arrow up, and destroying its
 * view turns the arrow down again. Both steps need a fragment tagged BpmHeaderFragment to be
 * present. Tapping the entry equal to the current title only pops this fragment off the back
 * stack. Any other entry pops it and then asks, without animation, for the activity mapped to that
 * text. Both icons and target activities are chosen by comparing the entry text with the title
 * string resources.
 */
package com.zentevio.mobile.bpm.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmCountersignActivity;
import com.zentevio.mobile.bpm.activity.BpmDraftActivity;
import com.zentevio.mobile.bpm.activity.BpmReceivedByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmSentByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmStarActivity;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Arrays;
import java.util.List;

public class BpmWorkTypeSelFrag extends BaseBpmFragment {
    public final static String TAG = "BpmWorkTypeSelFrag";
    public static final String ARG_TITLE = "title";

    private LayoutInflater inflater = null;

    private ListView listView = null;

    private BaseActivity parentActivity = null;

    private MenuAdapter adapter = null;

    /**
     * This is the title used when there are no arguments, and initComponents replaces it from
     * ARG_TITLE otherwise.
     */
    private String title = "\u5168\u90e8\u5de5\u4f5c\u6d41";

    /**
     * List adapter whose rows are plain text views, each with an icon picked from the row's text.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater = null;

        public MenuAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setData(List<String> data) {
            // Old entries are cleared first, so a null list leaves the adapter empty.
            clear();

            if (data != null) {
                // addAll exists only from Honeycomb on, so older systems reach the same result by
                // adding entries one at a time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    addAll(data);
                } else {
                    for (String e : data) {
                        add(e);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // Recycled rows are reused because every branch below resets both the text and the
            // icon.
            if (convertView == null) {
                v = inflater.inflate(R.layout.l_bpm_list_item_text, null, false);
            } else {
                v = convertView;
            }

            String s = getItem(position);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(s);

            Resources res = getResources();
            // Icons are chosen by matching the shown text against the title strings. A text
            // matching none of them has its icon cleared.
            if (s.equals(res.getString(R.string.titleOfAll))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_file, 0, 0, 0);
            } else if (s.equals(res.getString(R.string.titleOfMyPublishing))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_launch, 0, 0, 0);
            } else if (s.equals(res.getString(R.string.titleOfMyHandling))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_handle, 0, 0, 0);
            } else if (s.equals(res.getString(R.string.titleOfDraft))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_draft, 0, 0, 0);
            } else if (s.equals(res.getString(R.string.titleOfMyCountersign))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sign, 0, 0, 0);
            } else {
                // This branch also covers titleOfStar, which has no icon branch even though the
                // click handler maps it to an activity.
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return v;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Paired with arrowDown in onDestroyView. The header fragment must already be in the
        // fragment manager under this tag.
        super.onAttach(activity);

        ((BpmHeaderFragment) getFragmentManager().
                findFragmentByTag("BpmHeaderFragment")).arrowUp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        return initComponents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parentActivity = (BaseActivity) getActivity();

        // The adapter outlives the view. When the view is rebuilt from the back stack, the
        // existing adapter and its data are attached again rather than reloaded.
        if (adapter == null) {
            adapter = new MenuAdapter(parentActivity);
            adapter.setData(Arrays.asList(getResources().getStringArray(R.array.workMenu)));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((BpmHeaderFragment) getFragmentManager().
                findFragmentByTag("BpmHeaderFragment")).arrowDown();
    }

    private View initComponents() {
        View v = inflater.inflate(R.layout.l_bpm_menu_work, null);

        if (getArguments() != null) {
            // If the arguments lack ARG_TITLE, title becomes null, no entry equals it, and every
            // tap navigates.
            title = getArguments().getString(ARG_TITLE);
        }

        listView = (ListView) v.findViewById(R.id.bpmWorkMenu);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = (String) parent.getItemAtPosition(position);
                DebugUtil.logDebug(TAG, "click item: " + s);
                // Tapping the category that is already shown only closes the menu.
                if (s.equals(title)) {
                    getFragmentManager().popBackStackImmediate();
                } else {
                    String pName = null;
                    Resources res = getResources();
                    // Each text is mapped to an activity class name, and text that matches no
                    // title leaves pName null.
                    if (s.equals(res.getString(R.string.titleOfAll))) {
                        pName = BpmAllWorksActivity.class.getName();
                    } else if (s.equals(res.getString(R.string.titleOfMyPublishing))) {
                        pName = BpmSentByMeActivity.class.getName();
                    } else if (s.equals(res.getString(R.string.titleOfMyHandling))) {
                        pName = BpmReceivedByMeActivity.class.getName();
                    } else if (s.equals(res.getString(R.string.titleOfDraft))) {
                        pName = BpmDraftActivity.class.getName();
                    } else if (s.equals(res.getString(R.string.titleOfMyCountersign))) {
                        pName = BpmCountersignActivity.class.getName();
                    } else if (s.equals(res.getString(R.string.titleOfStar))) {
                        pName = BpmStarActivity.class.getName();
                    }
                    // The menu is popped synchronously, so it is removed before the new screen is
                    // requested.
                    getFragmentManager().popBackStackImmediate();
                    // The class name is the only value set in this ProcParam, and it is sent
                    // through the no-animation variant.
                    IGcontext.ProcParam p = new IGcontext.ProcParam(pName, null, null, null);
                    gapiSendMsgToProcNotAnim(p);
                }
            }
        });

        return v;
    }

}
