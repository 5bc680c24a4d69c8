/*
 * Loads works page by page from WorkModel.listWork, leaves out excluded ids, and draws them in a
 * ListView. Each row shows a checkbox, a radio button or neither, depending on the mode. Selection
 * is not held here: clicks and the checked state go to the parent activity through ISelector.
 * After every page the whole list is also passed to it. Arguments are read in onCreateView, the
 * selector is bound and page 1 is requested in onActivityCreated, and further pages load as the
 * list is scrolled to its end. In normal mode a row's star can be toggled through
 * WorkModel.accessStatus.
 */
package com.zentevio.mobile.bpm.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmWorksSelectorActivity;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.WorkListItemEntry;
import com.zentevio.mobile.bpm.domain.rt.WorkDocumentRT;
import com.zentevio.mobile.bpm.interfaces.ISelector;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.DataHandleUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The work list is support to fetch "ALL" works, no difference where ever the works information come from.
 */
public class BpmWorkSelectorFrag extends BaseBpmFragment {

    /**
     * Used as the request step and also to work out the next page number from the count loaded so
     * far.
     */
    public static final int PAGE_SIZE = 30;
    public static final String TAG = "BpmWorkSelectorFrag";
    public static final String ARG_MODE = "mode";
    /**
     * Holds a JSON set of Long work ids to hide.
     */
    public static final String ARG_EXCLUDE_WORK_ID = "exlude_works";
    /**
     * data type of the works to list, default value is "ALL".
     */
    private String dataType = "ALL";
    private ListView mListView;
    private WorkSelectorListAdapter mAdapter;
    /**
     * The entries actually shown, with excluded ids already removed. Click positions and adapter
     * positions index straight into it.
     */
    private List<WorkListItemEntry> allWorks = new ArrayList<WorkListItemEntry>();
    /**
     * Set before a request and cleared on every outcome; while true, loadData returns at once and
     * scrolling triggers nothing.
     */
    private boolean isLoading = false;
    private BaseActivity parentActivity;
    private Byte mode;
    private ISelector selector;
    /**
     * The pager from the last successful response. Its qty is compared with loadWorkSize, and its
     * size caps the page number in loadData.
     */
    private Pager currentPage;
    // the load work's size include the excluded works
    private int loadWorkSize;
    /**
     *  contains Long work id
     */
    private Set<Long> excludeWorks;
    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.l_bpm_work_selector_frag, container, false);
        initComponents(view);
        return view;
    }

    /**
     * If the activity is not an ISelector and the mode is not normal, it logs and returns without
     * loading, so the list stays empty. In normal mode it loads anyway, but clicks do nothing
     * because selector stays null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = (BaseActivity) getActivity();

        if (parentActivity instanceof ISelector) {
            selector = (ISelector) parentActivity;
        } else if (mode != BpmWorksSelectorActivity.Mode.MODE_NORMAL) {
            DebugUtil.logError(TAG, "PerantActivity should implements Interface ISelector is this mode");
            return;
        }
        loadData(1, PAGE_SIZE, dataType);
    }

    /**
     * Without arguments the mode defaults to multi-select. With arguments but no mode key,
     * Bundle.getByte returns 0, which is MODE_NORMAL.
     */
    private void initComponents(View contentView) {
        mListView = ((ListView) contentView.findViewById(R.id.bpmWorkSelectorList));
        if (this.getArguments() != null) {
            mode = this.getArguments().getByte(ARG_MODE);

            // works with these ids are left out of the list
            String strExcludeWorks = this.getArguments().getString(ARG_EXCLUDE_WORK_ID);
            if (strExcludeWorks != null && strExcludeWorks.length() > 0) {
                excludeWorks = MobileJsonUtil.getGson().fromJson(strExcludeWorks, new TypeToken<Set<Long>>(){}.getType());
            }
        } else {
            mode = BpmWorksSelectorActivity.Mode.MODE_MULTI_SELECT;
        }
        mAdapter = new WorkSelectorListAdapter();
        mListView.setAdapter(mAdapter);
        // The position indexes allWorks directly, and the list is redrawn only when the selector
        // accepts the item.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selector != null) {
                    if (selector.onItemSelect(allWorks.get(position))) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires when the last visible row reaches the end of a non-empty list and the server's
            // qty exceeds what has been loaded. The next page is loadWorkSize / PAGE_SIZE + 1 by
            // integer division, so 60 loaded gives page 3.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //bottom line
                if (!isLoading && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                    if (currentPage != null && currentPage.getQty() > loadWorkSize) {
                        loadData(loadWorkSize / PAGE_SIZE + 1, PAGE_SIZE, dataType);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of works of the given type; the first page replaces the list, later pages are appended.
     */
    private void loadData(final int page, int pageSize, final String type) {
        // A second call while a request is in flight is dropped, not queued.
        if (isLoading) {
            return;
        }
        // For page 1 only page, step and type are set; offset, size and qty are left unset.
        Pager pager = new Pager();
        // For later pages the offset is the number of entries loaded so far, excluded ones
        // included. A page number above the size from the previous response stops the request.
        if (page > 1) {
            pager.setOffset(loadWorkSize);
            if (currentPage != null) {
                if (page > currentPage.getSize()) {
                    return;
                }
                pager.setSize(currentPage.getSize());
                pager.setQty(currentPage.getQty());
            }
        }
        pager.setPage(page);
        pager.setStep(pageSize);
        pager.setType(type);
        // The loading alert is keyed by TAG and hidden again in each callback and in the
        // IOException path.
        isLoading = true;
        parentActivity.gapiShowLoadingAlert(TAG);
        try {
            WorkModel.getInstance().listWork(type, null, "ALL", pager,
                    new HcAsyncTaskPostExe<WorkDocumentRT>() {
                        @Override
                        protected void ok(WorkDocumentRT data) {
                            parentActivity.gapiHideLoadingAlert(TAG);
                            // fill data needed
                            List<WorkListItemEntry> workEntries =
                                    DataHandleUtil.genEntries(getActivity(), data, BpmModel.getInstance().getUsers(), type, 0);
                            // Loading page 1 resets the list and the count, so it replaces rather
                            // than appends.
                            if (page <= 1) {
                                allWorks.clear();
                                loadWorkSize = 0;
                            }
                            // loadWorkSize below counts the unfiltered entries, so the next offset
                            // matches what the server returned. For example, 30 returned with 2
                            // excluded shows 28 rows but adds 30.
                            if (excludeWorks != null && excludeWorks.size() > 0) {
                                for (WorkListItemEntry entry : workEntries) {
                                    if (!excludeWorks.contains(entry.getWorkId())) {
                                        allWorks.add(entry);
                                    }
                                }
                            } else {
                                allWorks.addAll(workEntries);
                            }

                            loadWorkSize += workEntries.size();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The whole accumulated list is handed over each time, not just the
                            // new page.
                            if (selector != null) {
                                selector.notifyDataSetChange(allWorks);
                            }
                            // isLoading is cleared only after currentPage is updated, so a scroll
                            // event cannot compute a page from a stale pager.
                            currentPage = data.getPager();
                            isLoading = false;
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            DebugUtil.logError(TAG, "listWork fail!", e);
                            isLoading = false;
                            parentActivity.gapiHideLoadingAlert(TAG);
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<WorkDocumentRT> ret) {
                            DebugUtil.logError(TAG, "listWork fail!\nmsg:" + ret.getMsg() + "\nstatus:" + ret.getStatus());
                            isLoading = false;
                            parentActivity.gapiHideLoadingAlert(TAG);
                        }
                    }, true);
        } catch (IOException e) {
            isLoading = false;
            parentActivity.gapiHideLoadingAlert(TAG);
            DebugUtil.logError(TAG, "", e);
        }
    }

    /**
     * Caches the row's view lookups and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static final class ViewHolder {

        public CheckBox checkBox;
        public RadioButton radioButton;

        public TextView title = null;
        public TextView description = null;
        public TextView publishTime = null;
        public ImageView readClip = null;
        public ImageView star = null;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);

            title = (TextView) view.findViewById(R.id.bpmListItemTitle);
            description = (TextView) view.findViewById(R.id.bpmListItemText);
            publishTime = (TextView) view.findViewById(R.id.bpmListItemPublishTime);
            readClip = (ImageView) view.findViewById(R.id.bpmListItemClip);
            star = (ImageView) view.findViewById(R.id.bpmListItemStarView);
        }
    }

    /**
     * Reads allWorks directly, so notifyDataSetChanged must follow any change to that list; the
     * item id is just the position.
     */
    private class WorkSelectorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allWorks.size();
        }

        @Override
        public Object getItem(int position) {
            return allWorks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every property is set on both branches because convertView may be a recycled row still
         * showing another entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BpmWorkSelectorFrag.ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.l_bpm_work_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BpmWorkSelectorFrag.ViewHolder) convertView.getTag();
            }
            final WorkListItemEntry listItem = allWorks.get(position);
            // The mode picks which indicator is visible. The selected state comes from
            // selector.isSelected and is drawn as a background drawable, not through the widget's
            // checked state.
            if (mode == BpmWorksSelectorActivity.Mode.MODE_MULTI_SELECT) {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selector != null && selector.isSelected(listItem)) {
                    holder.checkBox.setBackgroundResource(R.drawable.ui_ico_check_true);
                } else {
                    holder.checkBox.setBackgroundResource(R.drawable.ui_ico_check_false);
                }
            } else if (mode == BpmWorksSelectorActivity.Mode.MODE_SINGLE_SELECT) {
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                if (selector != null && selector.isSelected(listItem)) {
                    holder.radioButton.setBackgroundResource(R.drawable.ui_ico_radio_checked);
                } else {
                    holder.radioButton.setBackgroundResource(R.drawable.ui_ico_radio_normal);
                }
            } else {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.title.setText(listItem.getWorkName());
            // The attachment icon is cleared in the else branch so a recycled row does not keep
            // it.
            if (listItem.isHasAttachment()) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.bpm_ui_ico_attachment), null);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            holder.description.setText(listItem.getStateDescription());
            // The description is grey by default. It turns red only when the action is
            // "BCKFRONTIER" and the description equals the typeOfBack string.
            holder.description.setTextColor(parentActivity.getResources().getColor(R.color.grey));
            if ("BCKFRONTIER".equals(listItem.getAction()) &&
                    getString(R.string.typeOfBack).equals(listItem.getStateDescription())) {
                holder.description.setTextColor(Color.RED);
            }

            holder.publishTime.setText(listItem.getPublishTime());
            // Unread entries show the clip icon.
            if (!listItem.isRead()) {
                holder.readClip.setVisibility(View.VISIBLE);
            } else {
                holder.readClip.setVisibility(View.GONE);
            }
            // The bpmWorkStarred tag on the star holds the starred flag currently shown; the click
            // handler reads it to decide whether to star or unstar.
            if (listItem.isStared()) {
                holder.star.setImageDrawable(parentActivity.getResources().
                        getDrawable(R.drawable.bpm_ico_star_pressed));
                holder.star.setTag(R.bool.bpmWorkStarred, true);
            } else {
                holder.star.setImageDrawable(parentActivity.getResources().
                        getDrawable(R.drawable.bpm_ico_star_normal));
                holder.star.setTag(R.bool.bpmWorkStarred, false);
            }
            // Starring is only offered in normal mode. The star's plain tag records which entry
            // the recycled view now shows, and the callback compares it by identity before
            // updating the icon.
            if (mode == BpmWorksSelectorActivity.Mode.MODE_NORMAL) {
                final ImageView star = holder.star;
                star.setTag(listItem);
                ((View) holder.star.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing tag counts as not starred. Exactly one of starUserId or
                        // unStarUserId gets the current uid, and the other is passed as null.
                        final boolean prevStarMark = star.getTag(R.bool.bpmWorkStarred) == null ? false :
                                ((Boolean) star.getTag(R.bool.bpmWorkStarred));
                        Long starUserId = null;
                        Long unStarUserId = null;
                        if (prevStarMark) {
                            unStarUserId = BpmModel.getInstance().getUid();
                        } else {
                            starUserId = BpmModel.getInstance().getUid();
                        }
                        // A failed call shows a toast and leaves both the entry and the icon
                        // unchanged.
                        WorkModel.getInstance().accessStatus(listItem.getWorkId(),
                                null, starUserId, unStarUserId,
                                new HcAsyncTaskPostExe<Object>() {
                                    @Override
                                    protected void ok(Object data) {
                                        // On success the entry flips, and the view too while it
                                        // still shows this entry, so a later redraw matches.
                                        if (prevStarMark) {
                                            listItem.setStared(false);
                                            if (star.getTag() == listItem) {
                                                star.setTag(R.bool.bpmWorkStarred, false);
                                                star.setImageDrawable(parentActivity.getResources().
                                                        getDrawable(R.drawable.bpm_ico_star_normal));
                                            }

                                        } else {
                                            listItem.setStared(true);
                                            if (star.getTag() == listItem) {
                                                star.setTag(R.bool.bpmWorkStarred, true);
                                                star.setImageDrawable(parentActivity.getResources().
                                                        getDrawable(R.drawable.bpm_ico_star_pressed));
                                            }
                                        }
                                    }

                                    @Override
                                    protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                                        parentActivity.gapiHideLoadingAlert(TAG);
                                        Toast.makeText(parentActivity, getString(R.string.workBodyFrag_starError),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void ohterErr(int httpCode, Exception e) {
                                        parentActivity.gapiHideLoadingAlert(TAG);
                                        Toast.makeText(parentActivity,
                                                getString(R.string.workBodyFrag_starError) + ":未知错误",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
            return convertView;
        }
    }

}
