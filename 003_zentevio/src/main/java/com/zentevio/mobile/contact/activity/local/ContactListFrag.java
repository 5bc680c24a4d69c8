/*
 * Contact list fragment that adds two search entry points to ContactListFragMain's list, both
 * opening ContactSearchActivity. Tapping the search field starts a local search, and the search
 * button, shown only in normal mode, starts a server search. In "select" and "singleselect" modes
 * each search message carries a "select" callback. The callback copies the returned user ids back
 * into the activity's selection and refreshes the list adapter. For local search it also copies
 * the names and updates the confirm button label. findCardList filters the loaded cards by the
 * identifier text against name and pinyin.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 */

public class ContactListFrag extends ContactListFragMain implements
        View.OnClickListener {
    public static final String TAG = ContactListFrag.class.getSimpleName();
    /**
     * Search text matched by findCardList; it must be non-null there, since String.contains throws
     * on null.
     */
    String identifier;
    Fragment oThis = this;
    /**
     * Reused result list: findCardList clears and refills it, so every call returns this same
     * instance.
     */
    protected List<Card> fcards = new ArrayList<Card>();

    @Override
    public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = super.gapiOnCreateView(inflater, container, savedInstanceState);
        View av = v.findViewById(R.id.contact_search_fix_edit);
        av.setOnClickListener(this);
        av = v.findViewById(R.id.contact_search_fix_btn);
        // The server search button appears only when no mode is set or the mode is "normal"; the
        // search field above stays clickable in every mode.
        if (mode == null || mode.equals("normal")) {
            av.setVisibility(View.VISIBLE);
            av.setOnClickListener(this);
        } else {
            av.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.contact_search_fix_btn) {

            try {
                JSONObject messageBody = new JSONObject();
                // Server search: the mode is forwarded, and in selection modes a callback is
                // attached to the message.
                messageBody.put("searchType", "server");
                if (mode != null) {
                    messageBody.put("mode", mode);
                    if (mode.equals("select")
                            || mode.equals("singleselect")) {
                        ((BaseLocalActivity) getActivity()).gapiSetFuncToJson(messageBody, "select",
                                new IGcontext.JsonFunc() {

                                    @Override
                                    public void exe(JSONObject o) {

                                        // Replaces the selection with the returned ids. This
                                        // callback reads selectUsers from the activity cast as
                                        // ContactSearchActivity, while the local search callback
                                        // casts it as ContactListActivity.
                                        JSONArray ja = o.optJSONArray("userIds");
                                        Set<Long> selectUser = ((ContactSearchActivity) getActivity()).selectUsers;
                                        selectUser.clear();
                                        for (int i = 0; i < ja.length(); i++) {
                                            try {
                                                selectUser.add(ja.getLong(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                    }
                                });
                    }
                }
                // The message goes to ContactSearchActivity by class name; any exception while
                // building or sending it is logged and nothing else happens for the click.
                IGcontext.ProcParam p = new IGcontext.ProcParam(
                        ContactSearchActivity.class.getName(), null, messageBody,
                        null, null);
                ((BaseLocalActivity) getActivity()).gapiSendMsgToProc(p);
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }

        } else if (view.getId() == R.id.contact_search_fix_edit) {

            try {
                JSONObject messageBody = new JSONObject();
                messageBody.put("searchType", "local");
                if (mode != null) {
                    messageBody.put("mode", mode);
                    if (mode.equals("select")
                            || mode.equals("singleselect")) {
                        // Local search in selection modes sends the current selection as ids and
                        // names, the user ids of all cards loaded in this list as "scope", and an
                        // empty "select" array. ContactListActivity reads such a "scope" array
                        // when the type equals ScopeFilter.TAG.
                        messageBody
                                .put("type", CardFilterUtil.SCOPE_FILTER);
                        Set<Long> selectUsers = ((ContactListActivity) getActivity()).selectUsers;
                        Map<Long, String> selectUsersName = ((ContactListActivity) getActivity()).selectUsersName;
                        JSONArray ja = new JSONArray();
                        for (Long user : selectUsers) {
                            ja.put(user);
                        }
                        JSONArray jaSelectUsersName = new JSONArray();
                        for (String userName : selectUsersName.values()) {
                            jaSelectUsersName.put(userName);
                        }
                        JSONArray jaScope = new JSONArray();
                        for (Card card : cards) {
                            jaScope.put(card.getUserId());
                        }
                        messageBody.put("selectUsers", ja);
                        messageBody.put("selectUsersName", jaSelectUsersName);
                        messageBody.put("scope", jaScope);
                        messageBody.put("select", new JSONArray());
                        ((BaseLocalActivity) getActivity()).gapiSetFuncToJson(messageBody, "select",
                                new IGcontext.JsonFunc() {

                                    @Override
                                    public void exe(JSONObject o) {

                                        JSONArray jaUser = o
                                                .optJSONArray("userIds");
                                        JSONArray jaUserName = o
                                                .optJSONArray("userNames");
                                        Set<Long> selectUsers = ((ContactListActivity) getActivity()).selectUsers;
                                        Map<Long, String> selectUserNames = ((ContactListActivity) getActivity()).selectUsersName;
                                        // The id set and the name map are both cleared before
                                        // refilling, so ids deselected on the search screen are
                                        // dropped.
                                        selectUsers.clear();
                                        selectUserNames.clear();
                                        for (int i = 0; i < jaUser.length(); i++) {
                                            try {
                                                selectUsers.add(jaUser.getLong(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Each name is paired with the id at the same index, so
                                        // userNames must line up with userIds. For example, ids
                                        // [7, 9] and names ["A", "B"] map 7 to "A" and 9 to "B".
                                        for (int i = 0; i < jaUserName.length(); i++) {
                                            try {
                                                selectUserNames.put(jaUser.getLong(i),
                                                        jaUserName.getString(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                        Button b = (Button) getActivity()
                                                .findViewById(
                                                        R.id.contact_select_confirm);
                                        // The label is the plain confirm text when nothing is
                                        // selected or in single-select mode. Otherwise the
                                        // template is filled with the count, such as 3 for three
                                        // selected users.
                                        if (selectUsers.size() == 0
                                                || mode.equals("singleselect")) {
                                            b.setText(R.string.common_btns_confirm);
                                        } else {
                                            b.setText(getResources()
                                                    .getString(
                                                            R.string.contact_aleardySelectContactsTmpl,
                                                            selectUsers.size()));
                                        }
                                    }
                                });
                    }
                }
                IGcontext.ProcParam p = new IGcontext.ProcParam(
                        ContactSearchActivity.class.getName(), null, messageBody,
                        null, null);
                ((BaseLocalActivity) getActivity()).gapiSendMsgToProc(p);
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }
        }

    }

    protected int getContentView() {
        return R.layout.l_contact_contact;
    }

    protected boolean needAlpha() {
        return true;
    }

    private List<Card> findCardList() {
        fcards.clear();
        // A card matches when its name contains the identifier, case-sensitively; otherwise its
        // dot-separated pinyin is tried.
        for (Card card : cards) {
            if (card.getName() != null && card.getName().contains(identifier)) {
                fcards.add(card);
            } else {
                String original = "";
                String simple = "";
                String total = "";
                if (card.getPinyin() != null) {
                    original = card.getPinyin();
                    // syllables are separated by a literal dot
                    String[] pinyins = original.split("\\.");
                    for (String pinyin : pinyins) {
                        // Skips empty pieces, such as the leading one that split returns for a
                        // pinyin starting with a dot, so substring(0, 1) never meets an empty
                        // string.
                        if (Util.isEmpty(pinyin)) {
                            continue;
                        }
                        // simple collects the lower-cased initials, and total joins the
                        // lower-cased syllables. For "Zhang.San" they become "zs" and "zhangsan",
                        // so the identifiers "zs" and "hangs" both match. The identifier itself is
                        // not lower-cased, so "ZS" does not match.
                        simple = simple + pinyin.substring(0, 1).toLowerCase(Locale.ENGLISH);
                        total = total + pinyin.toLowerCase(Locale.ENGLISH);
                    }
                }

                // The else-if keeps a card from being added twice when both forms match.
                if (simple.contains(identifier)) {
                    fcards.add(card);
                } else if (total.contains(identifier)) {
                    fcards.add(card);
                }
            }
        }
        return fcards;

    }
}
