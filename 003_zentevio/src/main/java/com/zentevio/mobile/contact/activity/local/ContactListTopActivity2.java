/*
 * Shows the contact card list under a header whose title is the active card filter's name, and
 * lets the user switch filters or, in select mode, return the chosen users. doOnCreate builds a
 * ContactListFrag from the filter in the incoming message, falls back to StaffFriendFilter, and
 * commits it into ui_content. Tapping the title or arrow sends the current filter as JSON to
 * BoxListActivity with a "cb" callback, which rebuilds the fragment with the returned filter and
 * renames the title. In select mode the confirm button gathers selectUsers, selectUsersName and
 * the matching cached cards and hands them to the caller's "select" function before closing.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.compoment.TopPageFooterNav;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.im.activity.local.ImTopicListV2Activity;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListTopActivity2 extends BaseLocalTopActivity implements
		View.OnClickListener {

	/**
	 * Public and reassigned at the start of doOnCreate; the confirm handler reads whatever the
	 * field holds at click time, in insertion order, and LinkedHashSet keeps each id only once.
	 */
	public Set<Long> selectUsers = new LinkedHashSet<Long>();
	/**
	 * Names are kept apart from ids, and the confirm handler copies them in their own insertion
	 * order, so userNames lines up with userIds only if both sets were filled in the same order.
	 */
	public Set<String> selectUsersName = new LinkedHashSet<String>();
	private Fragment contact;
	private boolean CardOrBox;
	private TextView headerTitle;
	/**
	 * Read from the message's "mode" key and null when it is missing; in that case no mode
	 * argument reaches the fragment and the normal footer is shown.
	 */
	private String mode;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String logicRequestCode, final JSONObject messageBody) {
		setContentView(R.layout.l_contact_list);
		selectUsers = new LinkedHashSet<Long>();

		// 名片列表
		contact = new ContactListFrag();
		CardFilter filter = null;
		try {
			// If genCarfFilter or getString throws, the exception is only logged and the null
			// check below still runs; a filter that was built before getString fails is kept.
			filter = CardFilterUtil.genCarfFilter(gapiGetLoginCtx(), messageBody);
			((ContactListFrag) contact).filter = filter;
			mode = messageBody.getString("mode");
		} catch (Exception e) {
			Log.i(getLogTag(), "no mode");
		}
		// A null filter means either that the message named no filter or that the try block failed
		// before assigning one.
		if (filter == null) {
			filter = new StaffFriendFilter(gapiGetLoginCtx()); // 同事通信录
			((ContactListFrag) contact).filter = filter;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Bundle bundle = new Bundle();

		if (!Util.isEmpty(mode)) {
			bundle.putString("mode", mode);
		}
		contact.setArguments(bundle);
		// replace removes any fragment already in ui_content before adding this one under
		// ContactListFrag.TAG.
		ft.replace(R.id.ui_content, contact, ContactListFrag.TAG);
		ft.commit();

		CardOrBox = true;

		headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		headerTitle.setOnClickListener(this);

		// The title can read the fragment's filter safely because the fallback above guarantees it
		// is non-null.
		headerTitle.setText(((ContactListFrag) contact).filter.getName());
		ImageView header = (ImageView) findViewById(R.id.ui_title_arrow);
		header.setImageResource(R.drawable.ui_ico_arrow_south_title);
		header.setVisibility(View.VISIBLE);
		header.setOnClickListener(this);

		// Select mode hides the page footer and shows the confirm box, and every other mode gets
		// the shared TopPageFooterNav instead.
		if ("select".equals(mode)) {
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
					for (Long l : selectUsers) {
						list.add(l);
					}
					for (String s : selectUsersName) {
						names.add(s);
					}
					// get cards
					Cards cardss = ContactModel.getInstance().getCards();
					if (cardss != null) {
						List<Card> cardLst = cardss.getCards();
						if (cardLst != null) {
							for (Card card : cardLst) {
								if (list.contains(card.getUserId())) {
									cards.add(card);
								}
							}
						}
					}

					JSONObject jo = new JSONObject();
					// Each list is serialized with Gson and reparsed into a JSONArray so it can
					// sit inside the org.json object; a JSONException is only logged, and any
					// later keys stay absent.
					String json = MobileJsonUtil.getGson().toJson(list);
					String nameJson = MobileJsonUtil.getGson().toJson(names);
					String cardsJson = MobileJsonUtil.getGson().toJson(cards);
					try {
						jo.put("userIds", new JSONArray(json));
						jo.put("userNames", new JSONArray(nameJson));
						jo.put("cardList", new JSONArray(cardsJson));
					} catch (JSONException e) {
						Log.e(getLogTag(), "jo.put error");
					}
					// The result goes to the function stored under "select" in the original
					// messageBody, and only then does the process close.
					gapiExeJsonFunc(messageBody, "select", jo);
					gapiProcClose();
				}
			});
		} else {
			TopPageFooterNav topPageBottomNav = new TopPageFooterNav();
			FragmentTransaction fta = getSupportFragmentManager().beginTransaction();
			fta.add(R.id.contactFooter, topPageBottomNav,
					"contactFooter");
			fta.commit();
		}

		// The left header slot is repurposed: the default button view is hidden, and the text
		// button opens ImTopicListV2Activity with no message body instead of closing this page.
		Button retBtn = (Button) findViewById(R.id.compomentHeaderLeftBtnText);
		View retView = findViewById(R.id.compomentHeaderLeftBtn);
		if (retView != null) {
			retView.setVisibility(View.GONE);
		}
		if (retBtn != null) {
			retBtn.setVisibility(View.VISIBLE);
			retBtn.setText(R.string.contact_topicGroup);
			retBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkV) {
					Log.i(getLogTag(), "close btn");
					IGcontext.ProcParam p = new IGcontext.ProcParam(ImTopicListV2Activity.class.getName(), "", null, null, null);
					gapiSendMsgToProc(p);
				}
			});
		}

	}

	/**
	 * Handles taps on the header title and the arrow, both registered in doOnCreate; it does not
	 * check which of the two was tapped.
	 */
	@Override
	public void onClick(View v) {
		try {
			JSONObject messageBody = new JSONObject();
			// The "cb" callback runs when BoxListActivity answers: it builds a new ContactListFrag
			// for the returned filter, keeps the current mode, swaps the fragment in and updates
			// the title.
			gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject newFilter) {
					CardFilter filter = CardFilterUtil.genCarfFilter(
							gapiGetLoginCtx(), newFilter);
					// 名片列表
					contact = new ContactListFrag();
					if (filter == null) {
						filter = new StaffFriendFilter(gapiGetLoginCtx()); // 同事通信录
					}
					((ContactListFrag) contact).filter = filter;

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					Bundle bundle = new Bundle();

					if (!Util.isEmpty(mode)) {
						bundle.putString("mode", mode);
					}
					contact.setArguments(bundle);
					ft.replace(R.id.ui_content, contact,
							ContactListFrag.TAG);
					// commitAllowingStateLoss keeps the swap from throwing if the activity has
					// already saved its state when the callback arrives.
					ft.commitAllowingStateLoss();
					headerTitle.setText(filter.getName());
				}
			});
			((ContactListFrag) contact).filter.toJsonObject(messageBody);

			IGcontext.ProcParam p = new IGcontext.ProcParam(BoxListActivity.class.getName(), "", messageBody, null, null);
			gapiSendMsgToProcFall(p);
		} catch (Exception e) {
			// Any failure while building or sending the request is only logged, and the current
			// list stays as it is.
			Log.e(getLogTag(), "", e);
		}
	}

}
