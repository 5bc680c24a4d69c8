/*
 * Hosts the contact list for browsing or for picking contacts. doOnCreate reads the filter, mode,
 * title and an optional scope from the message body and places a ContactListFrag in the content
 * area. In "select" or "singleselect" mode it shows a confirm button that gathers the chosen ids,
 * names and matching cards and hands them to the caller's "select" function. selectUsers and
 * selectUsersName are public so the list fragment's search callbacks can rewrite the selection.
 * fireFilter swaps in a fresh fragment when another filter is chosen.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends BaseLocalActivity implements
        CardFilter.FireFilter {
    /**
     * Set to true whenever the contact list fragment is the one placed in the content area.
     */
    private boolean CardOrBox;
    /**
     * When true, confirming with nothing selected shows a toast and keeps the screen open.
     */
    private boolean isRequiredOne;

    /**
     * Selected user ids in the order they were chosen; the confirm handler returns them in this
     * order.
     */
    public Set<Long> selectUsers = new LinkedHashSet<Long>();
    /**
     * Display names keyed by user id, in insertion order; the confirm handler sends its values as
     * userNames.
     */
    public Map<Long, String> selectUsersName = new LinkedHashMap<Long, String>();

    private TextView headerTitle;
    private Fragment contact;
    private Fragment box;
    private String strTitle;
    /**
     * Mode kept from the message body so that fireFilter can pass it on to a replacement fragment.
     */
    private String mode;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId,
                              JSONObject messageBody) {
        this.setContentView(R.layout.l_contact_list);
        selectUsers = new LinkedHashSet<Long>();

        contact = new ContactListFrag();
        box = new BoxOnlyFrag();

        // This local shadows the field and is copied into it after parsing, so a failed parse
        // leaves the field null.
        String mode = null;
        CardFilter filter = null;
        try {
            filter = CardFilterUtil.genCarfFilter(gapiGetLoginCtx(), messageBody);
            ((ContactListFrag) contact).filter = filter;
            // getString throws when "mode" is missing, which also skips isRequiredOne, title and
            // scope; the filter already set on the fragment is kept.
            mode = messageBody.getString("mode");
            isRequiredOne = messageBody.optBoolean("isRequiredOne", false);
            strTitle = messageBody.optString("title", null);
            // With a scope-filter type, the "scope" array of user ids is handed to the fragment as
            // a set; entries that cannot be read as numbers become 0 through optLong.
            if (ScopeFilter.TAG.equals(messageBody.opt("type"))) {
                Set<Long> scope = new HashSet<Long>();
                JSONArray ja = messageBody.optJSONArray("scope");
                int i = 0;
                if (ja != null) {
                    scope.clear();
                    while (i < ja.length()) {
                        long uid = ja.optLong(i);
                        scope.add(uid);
                        i++;
                    }
                }
                ((ContactListFrag) contact).scope = scope;
            }
        } catch (JSONException e) {
            Log.i(getLogTag(), "no mode");
        }
        this.mode = mode;
        // Falls back to a StaffFriendFilter when no filter was built from the message, including
        // when building it ended in a JSONException.
        if (filter == null) {
            ((ContactListFrag) contact).filter = new StaffFriendFilter(gapiGetLoginCtx());
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment reads its mode from these arguments; an empty mode is left out entirely.
        if (!Util.isEmpty(mode)) {
            bundle.putString("mode", mode);
        }
        contact.setArguments(bundle);
        ft.replace(R.id.ui_content, contact, ContactListFrag.TAG);
        ft.commit();
        CardOrBox = true;

        headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
        // optString with a null default leaves strTitle null when "title" is absent, which selects
        // the default title.
        if (this.strTitle != null) {
            headerTitle.setText(strTitle);
        } else {
            headerTitle.setText(R.string.contact_defaultTitle);
        }

        if ("select".equals(mode) || "singleselect".equals(mode)) {
            findViewById(R.id.contactFooter).setVisibility(View.GONE);
            findViewById(R.id.contact_select_box).setVisibility(View.VISIBLE);
            Button b = (Button) findViewById(R.id.contact_select_confirm);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View checkV) {
                    Log.i(getLogTag(), "confirm btn");
                    List<Long> list = new ArrayList<Long>();
                    List<String> names = new ArrayList<String>();
                    List<Card> cards = new ArrayList<Card>();
                    // This blocks an empty confirmation only when isRequiredOne is set; otherwise
                    // an empty selection is returned as empty arrays.
                    if (selectUsers.size() < 1 && isRequiredOne) {
                        Toast t = Toast.makeText(BaseApplication.getApp(),
                                R.string.contact_pleaSelectOneContact,
                                Toast.LENGTH_SHORT);
                        t.show();
                    } else {
                        for (Long l : selectUsers) {
                            list.add(l);
                        }
                        for (String str : selectUsersName.values()) {
                            names.add(str);
                        }
                        // Cards are looked up first in the model's card list and then, for ids not
                        // found there, in its user infos. notInCards starts with every selected id
                        // and loses each one matched in the card list.
                        Cards cardss = ContactModel.getInstance().getCards();
                        List<Long> notInCards = new ArrayList<Long>();
                        notInCards.addAll(list);
                        if (cardss != null) {
                            List<Card> cardLst = cardss.getCards();
                            if (cardLst != null) {
                                // Builds a pipe-separated string of all cached user ids, such as
                                // "|3|8", only for the log line below.
                                String tmp = "";
                                for (Card card : cardLst) {
                                    tmp = tmp + "|" + card.getUserId();
                                }
                                Log.i(getLogTag(), tmp);
                                for (Card card : cardLst) {
                                    if (list.contains(card.getUserId())) {
                                        // Changes the card object held by the model: its email
                                        // becomes the Zentevio email when that is set, otherwise the
                                        // user account.
                                        if (StringUtils.isNotEmpty(card.getZentevioEmail())) {
                                            card.setEmail(card.getZentevioEmail());
                                        } else {
                                            card.setEmail(card.getUserAccount());
                                        }
                                        cards.add(card);
                                        notInCards.remove(card.getUserId());
                                    }
                                }
                                UserInfos userInfos = ContactModel
                                        .getInstance().getUserInfos();
                                // User infos are searched only when some selected ids had no card;
                                // a card found there gets the same email rule.
                                if (userInfos != null
                                        && userInfos.getUserInfos() != null
                                        && notInCards.size() > 0) {
                                    for (Card card : userInfos.getUserInfos()) {
                                        if (notInCards.contains(card
                                                .getUserId())) {
                                            if (StringUtils
                                                    .isNotEmpty(card.getZentevioEmail())) {
                                                card.setEmail(card
                                                        .getZentevioEmail());
                                            } else {
                                                card.setEmail(card
                                                        .getUserAccount());
                                            }
                                            cards.add(card);
                                        }
                                    }
                                }
                            }
                        }
                        JSONObject jo = new JSONObject();
                        // The three lists are sent as separate arrays. Ids and names are kept in
                        // selection order, so userNames follows userIds, and cardList holds only
                        // ids for which a card was found.
                        String json = MobileJsonUtil.getGson().toJson(list);
                        String nameJson = MobileJsonUtil.getGson().toJson(names);
                        String cardsJson = MobileJsonUtil.getGson().toJson(
                                cards);
                        try {
                            jo.put("userIds", new JSONArray(json));
                            jo.put("userNames", new JSONArray(nameJson));
                            jo.put("cardList", new JSONArray(cardsJson));
                        } catch (JSONException e) {
                            Log.e(getLogTag(), "jo.put error");
                        }
                        // Closes the screen, then passes the result to the function stored under
                        // "select" in the original message body. The result carries the userIds
                        // and userNames keys that ContactListFrag's select callbacks read.
                        gapiProcClose();
                        gapiExeJsonFunc(messageBody, "select", jo);
                    }
                }
            });
        } else {
            findViewById(R.id.contactFooter).setVisibility(View.GONE);
        }
        // In every mode the icon back button is hidden, and a text button labelled cancel closes
        // the screen without returning a selection.
        findViewById(R.id.compomentHeaderLeftBtn).setVisibility(View.GONE);
        View retBtn = findViewById(R.id.compomentHeaderLeftBtnText);
        ((Button) retBtn).setText(R.string.common_btns_cancel);
        retBtn.setVisibility(View.VISIBLE);
        if (retBtn != null) {
            retBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View checkV) {
                    Log.i(getLogTag(), "close btn");
                    gapiProcClose();
                }
            });
        }
    }

    /**
     * Builds a new ContactListFrag with the current mode and the given filter rather than reusing
     * the old one, so any scope set in doOnCreate is not carried over. The filter is set after
     * replace but before commit. That is enough, because commit only schedules the transaction and
     * the fragment builds its view later.
     */
    public void fireFilter(CardFilter filter) {
        contact = new ContactListFrag();
        Bundle bundle = new Bundle();
        if (!Util.isEmpty(mode)) {
            bundle.putString("mode", mode);
        }
        contact.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ui_content, contact, ContactListFrag.TAG);
        ((ContactListFrag) contact).filter = filter;
        ft.commit();
        CardOrBox = true;
    }

}
