/*
 * Turns a vote's option list into editable rows that sit next to each other in one parent layout.
 * The two rows passed in hold the first two options, and any further options get inflated rows
 * inserted directly after them. A trailing row carries an add button that appends the next
 * lettered option. The `last` field marks where the next row goes and where reading stops, and
 * getFormOptionsVal reads every row from the first fixed row through `last` in parent order.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.wb2.domain.oa.OaVote;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * aView and bView must already be children of the same parent, because new rows are positioned by
 * their index within aView's parent.
 */
public class VoteOptionsManager {
    private LayoutInflater inflater = null;
    private ViewGroup aView;
    private ViewGroup bView;
    private OaVote initVote;
    private ViewGroup parent;
    /**
     * Most recently inserted option row, starting at bView; each new row goes right after it and
     * then replaces it.
     */
    private ViewGroup last;

    public VoteOptionsManager(ViewGroup aView, ViewGroup bView, OaVote vote) {
        this.aView = aView;
        this.bView = bView;
        this.initVote = vote;
        last = bView;
        inflater = (LayoutInflater) aView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        parent = (ViewGroup) aView.getParent();

        init();
    }

    private Resources getResources() {
        return aView.getResources();
    }

    /**
     * Linear search by identity; returns -1 when `last` is no longer a child of the parent.
     */
    private int getLastViewIndexOfParent() {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (last == parent.getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    private int getFirstViewIndexOfParent() {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (aView == parent.getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * idxInput is the character code of this row's letter, so the add button can derive the
     * following letter by adding one.
     */
    private ViewGroup newOptionsView(boolean showAdd, String lbl, String val, final int idxInput) {
        final ViewGroup optionView = (ViewGroup)inflater.inflate(R.layout.l_wb_edit_oa_vote_option,parent,false);
        TextView lbl0 = (TextView)optionView.findViewById(R.id.wbEditOaOptionsLbl);
        final View add = optionView.findViewById(R.id.wbEditOaOptionsAdd);
        final View del = optionView.findViewById(R.id.wbEditOaOptionsDel);
        EditText val0 = (EditText)optionView.findViewById(R.id.wbEditOaOptionsVal);
        lbl0.setText(lbl);
        val0.setText(val);
        // Rows restored from an existing vote show delete instead of add; the add button stays
        // visible only on the newest row.
        if (!showAdd) {
            add.setVisibility(View.GONE);
            del.setVisibility(View.VISIBLE);
        }

        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding one to the character code gives the next letter, e.g. 'C' becomes 'D'.
                int idx = idxInput + 1;
                String charIdx = getCharIdx((char)idx);
                newOptionsView(true, getResources().getString(R.string.wb_oa_voteItemsOpt) + charIdx, "", idx);
                // After it spawns the next row, this row trades its add button for delete, so only
                // the newest row can append.
                v.setVisibility(View.GONE);
                del.setVisibility(View.VISIBLE);
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                parent.removeView(optionView);
            }
        });

        // Inserting at index+1 keeps rows in creation order directly after the previous last row.
        int lastViewIndex = getLastViewIndexOfParent();
        parent.addView(optionView, lastViewIndex + 1);

        this.last = optionView;
        return optionView;
    }

    /**
     * Letters up to 'Z' are returned as is; past 'Z' the letter wraps and gets a round number,
     * e.g. 'Z'+1 gives offset 1 and "A1", 'Z'+26 gives "Z1", and 'Z'+27 loops once to "A2".
     */
    private String getCharIdx(char optIdx) {
        String charIdx = String.valueOf(optIdx);
        if (optIdx > 'Z') {
            int offset = optIdx - 90;
            int loop = 1;
            while (offset > 26) {
                offset = offset - 26;
                loop ++;
            }
            charIdx = String.valueOf((char)(offset + 64)) + loop;
        }
        return charIdx;
    }

    private void init() {
        char optIdx = 'A';
        if (initVote != null) {
            for (int i = 0; i < initVote.getOptions().size(); i++) {
                String charIdx = getCharIdx(optIdx);
                // Options 0 and 1 fill the two fixed rows, trimmed, while option 2 onward gets a
                // new row with a delete button.
                if (i > 1) {
                    newOptionsView(false, getResources().getString(R.string.wb_oa_voteItemsOpt) + charIdx, initVote.getOptions().get(i), optIdx);
                } else if (i == 0) {
                    ((EditText)aView.findViewById(R.id.wbEditOaOptionsVal)).setText(StringUtils.trimToEmpty(initVote.getOptions().get(i)));
                } else if (i == 1) {
                    ((EditText)bView.findViewById(R.id.wbEditOaOptionsVal)).setText(StringUtils.trimToEmpty(initVote.getOptions().get(i)));
                }
                optIdx ++;
            }
        }
        // After the loop optIdx is one past the last restored letter, so four options lead to a
        // trailing row labelled E.
        char lastOptIdx = optIdx;
        // With no vote or at most two options, the trailing row is always C, because A and B are
        // the fixed rows.
        if (initVote == null || initVote.getOptions().size() <= 2) {
            lastOptIdx = 'C';
        }
        newOptionsView(true, getResources().getString(R.string.wb_oa_voteItemsOpt) + getCharIdx(lastOptIdx), "", lastOptIdx);
    }

    /**
     * Values are collected in parent order from aView's index through last's index and trimmed, so
     * an emptied field yields "".
     */
    public List<String> getFormOptionsVal() {
        List<String> ret = new ArrayList<String>();
        for (int i = getFirstViewIndexOfParent(); i <= getLastViewIndexOfParent(); i++) {
            EditText e = (EditText)((ViewGroup)parent.getChildAt(i)).findViewById(R.id.wbEditOaOptionsVal);
            ret.add(StringUtils.trimToEmpty(e.getText().toString()));
        }
        return ret;
    }
    public List<ViewGroup> getFormOptions() {
        List<ViewGroup> ret = new ArrayList<ViewGroup>();
        for (int i = getFirstViewIndexOfParent(); i <= getLastViewIndexOfParent(); i++) {
            ViewGroup o = (ViewGroup)parent.getChildAt(i);
            ret.add(o);
        }
        return ret;
    }
}
