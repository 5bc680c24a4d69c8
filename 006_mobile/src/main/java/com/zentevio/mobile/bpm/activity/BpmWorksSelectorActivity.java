/*
 * Shows a list of works, lets the user pick one or several, and returns the picked works through
 * the message's "select" callback. doOnCreate parses the "options" object from the message body
 * and seeds the initial selection; if options or mode is missing, it shows a toast and closes.
 * Otherwise it places a header fragment and the BpmWorkSelectorFrag body fragment. The body
 * fragment calls the ISelector methods here: it reports clicks, asks for the selected state when
 * drawing rows, and hands over its whole list after each page. The confirm button turns the
 * selected ids into loaded entries, sends them as JSON, and closes.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.WorkListItemEntry;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkSelectorFrag;
import com.zentevio.mobile.bpm.interfaces.ISelector;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this activity can works in the mode MODE_NORMAL , MODE_SINGLE_SELECT and MODE_MULTI_SELECT.
 * The body fragment reports item clicks and loaded works through the ISelector interface implemented here.
 * How to get the multi/single select results:
 * By the "select" callback function ("select=>{keys=>"selectWorks".fromJSON()}"), all selected WorkListItemEntry are in the selectWorks
 *    but if nothing is selected, the callback gets null.
 *
 * @see com.zentevio.mobile.bpm.interfaces.ISelector
 **/
public class BpmWorksSelectorActivity extends BaseActivity implements ISelector {

    /**
     * Values for Options.mode; the chosen value is passed unchanged to the body fragment as its
     * mode argument.
     */
    public static final class Mode {
        public static final Byte MODE_NORMAL = 0;
        public static final Byte MODE_MULTI_SELECT = 1;
        public static final Byte MODE_SINGLE_SELECT = 3;
    }

    /**
     * Built by Gson from the message's "options" object; mode must be present or the activity
     * closes at once.
     */
    public static class Options extends JSONObjectAble {
        /**
         * @see Mode
         */
        public Byte mode;
        /**
         * Forwarded as is to the body fragment, which parses it as a JSON set of Long ids and
         * leaves those works out of the list.
         */
        public String excludeWorkIds;
        /**
         * the param is json format string. data struct is List<Long>
         */
        public String selectedWorks;
    }

    // ids of the selected works
    private Set<Long> selectWorksId = new HashSet<Long>();
    //all works's that loaded in body fragment
    private Map<Long, WorkListItemEntry> allWorks = new HashMap<Long, WorkListItemEntry>();

    /**
     * Kept so the confirm handler can fire the "select" callback against the same message.
     */
    private JSONObject messageBody;
    private Options options;

    /**
     * Only wired up in the two select modes; in normal mode its area is hidden.
     */
    private Button btSelectConfirm;

    /**
     * In single-select mode the set is replaced by the clicked id, while other modes toggle it:
     * with {5}, clicking 5 gives {} and clicking 7 gives {5,7}, but in single select clicking 7
     * gives {7}. It returns true only for a WorkListItemEntry, which tells the fragment to redraw.
     */
    @Override
    public boolean onItemSelect(Object selectItem) {
        if (selectItem instanceof WorkListItemEntry) {
            WorkListItemEntry entry = (WorkListItemEntry) selectItem;
            if (options != null && options.mode == Mode.MODE_SINGLE_SELECT) {
                selectWorksId.clear();
                selectWorksId.add(entry.getWorkId());
            } else {
                if (selectWorksId.contains(entry.getWorkId())) {
                    selectWorksId.remove(entry.getWorkId());
                } else {
                    selectWorksId.add(entry.getWorkId());
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Selection is judged by work id only, so a reloaded entry with the same id still shows as
     * selected.
     */
    @Override
    public boolean isSelected(Object selectItem) {
        if (selectItem instanceof WorkListItemEntry) {
            WorkListItemEntry entry = (WorkListItemEntry) selectItem;
            return selectWorksId.contains(entry.getWorkId());
        }
        return false;
    }

    /**
     * The fragment passes its full list after every page, so entries are put by id: a repeated id
     * overwrites the earlier one and nothing is ever removed. If the argument or one of its
     * elements has the wrong type, the ClassCastException is swallowed and the remaining items are
     * skipped.
     */
    @Override
    public void notifyDataSetChange(Object allItems) {
        try {
            List<WorkListItemEntry> works = (ArrayList<WorkListItemEntry>) allItems;
            for (WorkListItemEntry workListItemEntry : works) {
                allWorks.put(workListItemEntry.getWorkId(), workListItemEntry);
            }
        } catch (ClassCastException e) {}
    }

    /**
     * Empties the selected ids only; the map of loaded works is kept.
     */
    @Override
    public void clear() {
        selectWorksId.clear();
    }

    /**
     * selectedWorks is a JSON list of Long that seeds the starting selection, for example "[3,8]"
     * gives {3,8}. With no message body, options stays null and the activity closes without
     * setting a layout.
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        if (messageBody != null) {
            this.messageBody = messageBody;
            JSONObject optionsObject = messageBody.optJSONObject("options");
            options = optionsObject == null ? null : MobileJsonUtil.getGson().fromJson(optionsObject.toString(), Options.class);
            if (options != null && options.selectedWorks != null && options.selectedWorks.length() > 0) {
                // selectWorks's default value
                List<Long> workIds = MobileJsonUtil.getGson().fromJson(options.selectedWorks, new TypeToken<List<Long>>(){}.getType());
                selectWorksId.addAll(workIds);
            }
        }
        if (options == null || options.mode == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            gapiProcClose();
        } else {
            initComponents();
        }
    }

    /**
     * Requires options and options.mode to be non-null, which doOnCreate checks before calling it.
     */
    private void initComponents() {
        setContentView(R.layout.l_bpm_works_selector);

        getWindow().setBackgroundDrawable(null);
        btSelectConfirm = (Button) findViewById(R.id.bpmWorkSelectorComfirm);
        if (options.mode == Mode.MODE_NORMAL) {
            findViewById(R.id.bpmWorkSelectorComfirmArea).setVisibility(View.GONE);
        } else {
            btSelectConfirm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Only ids whose entry was loaded into allWorks make it into the result. A
                    // seeded id that never appeared in a loaded page is logged and dropped. The
                    // result map is serialized by Gson and stored as a string under "selectWorks".
                    // For example, {3} with a loaded entry gives an object keyed "3".
                    if (selectWorksId.size() > 0) {
                        JSONObject jo = new JSONObject();
                        Map<Long, WorkListItemEntry> result = new HashMap<Long, WorkListItemEntry>();
                        for (Long workid : selectWorksId) {
                            if (allWorks.containsKey(workid)) {
                                result.put(workid, allWorks.get(workid));
                            } else {
                                DebugUtil.logError(getLogTag(), "should no be here");
                            }
                        }
                        String worksJson = MobileJsonUtil.getGson().toJson(result);
                        try {
                            jo.put("selectWorks", worksJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gapiExeJsonFunc(messageBody, "select", jo);
                        gapiProcClose();
                    } else {
                        // With nothing selected, the callback receives null instead of an object,
                        // and the activity still closes.
                        gapiExeJsonFunc(messageBody, "select", null);
                        gapiProcClose();
                    }
                }
            });
        }
        // header
        Bundle headerParam = new Bundle();
        // The header gets a title and flags to hide its add, return, arrow and original-form
        // buttons.
        headerParam.putString("title", getResources().getString(R.string.titleOfSelectWorks));
        headerParam.putBoolean("hideAddBtn", true);
        headerParam.putBoolean("hideRtnBtn", true);

        headerParam.putBoolean("hideArrow", true);
        headerParam.putBoolean("hideBrowseOriginalFormBtn", true);
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(headerParam);

        // body
        Bundle bodyParam = new Bundle();
        // The body fragment reads the mode and the exclude list in its initComponents; the exclude
        // key is left out entirely when the string is empty.
        bodyParam.putByte(BpmWorkSelectorFrag.ARG_MODE, options.mode);
        if (options.excludeWorkIds != null && options.excludeWorkIds.length() > 0) {
            bodyParam.putString(BpmWorkSelectorFrag.ARG_EXCLUDE_WORK_ID, options.excludeWorkIds);
        }
        Fragment bodyFrag = new BpmWorkSelectorFrag();
        bodyFrag.setArguments(bodyParam);

        // fragments
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bpmComponentHeaderFrag, headerFrag);
        ft.replace(R.id.bpmWorkSelectorFrag, bodyFrag);
        ft.commit();
    }
}
