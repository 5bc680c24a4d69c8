/*
 * Lists contact cards under a search box, in one of two modes chosen from the fragment arguments.
 * In local mode each text change filters the already loaded cards by name or pinyin into fcards
 * and swaps the list adapter. In server mode the query is sent only on the search action, and the
 * answer comes back through onFetch, which shows at most one card. A loading alert is shown and
 * hidden under the same TAG around the server call. The mode also picks the layout and whether
 * base data is loaded.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.util.ConvertUtil;
import com.zentevio.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SearchFrag extends ContactListFragMain{
	public static final String TAG = SearchFrag.class.getSimpleName();
	Fragment oThis = this;

	/**
	 * Defaults to "local"; any value other than "server" gives local behaviour.
	 */
	String searchType = "local";
	String selectMode = "";

	String identifier;

	/**
	 * Reused result list for local filtering; findCardList clears and refills it on each call.
	 */
	protected List<Card> fcards;

	private Map<Integer, Boolean> dataready;

	private int layout = R.layout.l_contact_contact;

	private boolean needInitData = true;
	@Override
	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState){
		// Layout and the init flag are set before the super call, so the overridden getContentView
		// and needInitData already return this mode's values while it runs. With no arguments the
		// default layout and data loading stay in effect.
		Bundle arguments = getArguments();

		if(arguments != null){
			String searchType = arguments.getString("searchType");
			String selectMode = arguments.getString("selectMode");
			if(searchType != null) this.searchType = searchType;
			if(selectMode != null) this.selectMode = selectMode;

			// Tests the argument itself, which may be null, rather than the field, whose "local"
			// default only matters further down.
			if("server".equals(searchType)) {
				setContentView(R.layout.l_contact_search_server);
				this.setNeedInitData(false);
			}
			else {
				setContentView(R.layout.l_contact_search_local);
				this.setNeedInitData(true);
			}
		}


		View v = super.gapiOnCreateView(inflater, container, arguments);

		fcards = new ArrayList<>();
		dataready = new HashMap<>();

		// The inherited contact_search_fix_box field is then pointed at the local search box,
		// which is visible in local mode and hidden in server mode.
		v.findViewById(R.id.contact_search_fix_box).setVisibility(View.GONE);
		ListView view = (ListView) v.findViewById(R.id.ListView);
		if("server".equals(this.searchType)) {
			v.findViewById(R.id.contact_search_server_box).setVisibility(View.VISIBLE);
			View vi = v.findViewById(R.id.contact_search_local_box);
			vi.setVisibility(View.GONE);
			contact_search_fix_box = vi;
		}
		else {
			v.findViewById(R.id.contact_search_server_box).setVisibility(View.GONE);
			View vi = v.findViewById(R.id.contact_search_local_box);
			vi.setVisibility(View.VISIBLE);
			contact_search_fix_box = vi;
		}


		if(this.searchType.equals("server")) {
			final EditText et = getLocalActivity().gapiFindEditText(R.id.contact_search_server_edit, v);
			et.requestFocus();

			final View clear = v.findViewById(R.id.contact_search_server_clear);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkV) {
					et.setText("");
				}
			});

			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int count, int after) {
					String txt = et.getText().toString();
					if (StringUtils.isNotEmpty(txt)) {
						clear.setVisibility(View.VISIBLE);
					} else {
						clear.setVisibility(View.GONE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the search or unspecified action runs a query, but every action still
					// drops focus, hides the keyboard and is consumed by returning true.
					if (EditorInfo.IME_ACTION_SEARCH == actionId || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						String txt = v.getText().toString();
						if (StringUtils.isNotEmpty(txt)) {

							searchCardList(txt);

						} else {
							// An empty query shows the empty view and does not call the server.
							listView.setVisibility(View.GONE);
							emptyList.setVisibility(View.VISIBLE);
						}
					}
					v.clearFocus();
					getLocalActivity().hideInputMethod(v);
					return true;
				}
			});
		}

		else {
			final EditText et = getLocalActivity().gapiFindEditText(R.id.contact_search_local_edit, v);

			// Local filtering already runs on every text change, so the action key only closes the
			// keyboard.
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					v.clearFocus();
					getLocalActivity().hideInputMethod(v);
					return true;
				}
			});

			final View clear = v.findViewById(R.id.contact_search_local_clear);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkV) {
					// Clearing resets identifier and shows a fresh copy of the full cards list,
					// not the list itself.
					et.setText("");
					identifier = "";

					List<Card> cards_t = new ArrayList<Card>();
					cards_t.addAll(cards);
					ListAdapter<Card> adapter = new ListAdapter<Card>(cards_t);
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					emptyList.setVisibility(View.GONE);

					clear.setVisibility(View.GONE);
				}
			});

			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int count, int after) {
					String txt = et.getText().toString();
					if (StringUtils.isNotEmpty(txt)) {
						// Lowercased with a fixed locale so matching does not depend on the device
						// language. Text made only of spaces still sets identifier but leaves the
						// shown list unchanged.
						identifier = txt.toLowerCase(Locale.ENGLISH);

						if (identifier.trim().length() > 0) {
							findCardList();

							if (fcards.size() > 0) {
								ListAdapter<Card> adapter = new ListAdapter<Card>(fcards);
								listView.setAdapter(adapter);
								listView.setVisibility(View.VISIBLE);
								emptyList.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.GONE);
								emptyList.setVisibility(View.VISIBLE);
							}
						}

						clear.setVisibility(View.VISIBLE);
					} else {
						identifier = "";

						List<Card> cards_t = new ArrayList<Card>();
						cards_t.addAll(cards);
						ListAdapter<Card> adapter = new ListAdapter<Card>(cards_t);
						listView.setAdapter(adapter);
						// With no cards at all, the list and empty view keep whatever visibility
						// they had.
						if (cards.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							emptyList.setVisibility(View.GONE);
						}

						clear.setVisibility(View.GONE);
					}

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		}

		return v;
	}

	@Override
	protected int getContentView() {
		return layout;
	}

	private void setContentView(int layout) {
		this.layout = layout;
	}

	@Override
	protected boolean needAlpha() {
		return false;
	}

	@Override
	protected boolean needInitData() {
		return this.needInitData;
	}

	private void setNeedInitData(boolean needInitData) {
		this.needInitData = needInitData;
	}

	private void searchCardList(String query){
		// The result arrives in onFetch, which hides this alert under the same tag.
		getLocalActivity().gapiShowLoadingAlert(TAG);

		ContactModel.getInstance().searchCardList(query, this);
	}

	@Override
	public void onFetch(int posttype, Object obj) {
		// 6: server search result
		if(posttype == ContactModel.FIND_CARD_LIST){
			// The result is a map whose "userInfo" entry may be null, in which case the empty view
			// is shown.
			UserInfo user = (UserInfo)((Map)obj).get("userInfo");
			List<Card> cards = new ArrayList<Card>();
			if(user != null){
				// 重试匹配名片库+修复关联至本地id
				List<Card> result = ContactModel.getInstance().fixFindCardList(user.getUserId(), this);
				Card card;
				// 如果名片库存在名片
				if(result != null && result.size() > 0) {
					card = result.get(0);
				}
				// 否则将user的数据映射至名片
				else {
					card = new Card();
					Map<String, Object> m = ConvertUtil.getPropValMap(user);
					ConvertUtil.convert2Bean(m, card);
				}
				cards.add(card);
			}
			if(cards.size()>0){
				ListAdapter<Card> adapter = new ListAdapter<Card>(cards);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				emptyList.setVisibility(View.GONE);

				getLocalActivity().gapiHideLoadingAlert(TAG);

			}else{
				listView.setVisibility(View.GONE);
				emptyList.setVisibility(View.VISIBLE);

				getLocalActivity().gapiHideLoadingAlert(TAG);
			}
		} else {
			// Every other post type goes to the base fragment.
			super.onFetch(posttype, obj);
		}
	}

	private List<Card> findCardList(){
		// A card matches if its name contains identifier, ignoring case. Otherwise its pinyin,
		// split on dots, is matched both as initials and as joined syllables, skipping empty
		// parts. Example: "zhang.san" gives "zs" and "zhangsan", so both "zs" and "angsa" match.
		fcards.clear();
		for(Card card : cards){
			if(card.getName() != null && card.getName().toLowerCase().contains(identifier.toLowerCase())){
				fcards.add(card);
			}else{
				String simple = "";
				String total = "";
				if (card.getPinyin() != null) {
					String[] pinyins = card.getPinyin().split("\\.");
					for (String pinyin : pinyins) {
						if (!Util.isEmpty(pinyin)) {
							simple += pinyin.substring(0, 1).toLowerCase(Locale.ENGLISH);
							total += pinyin.toLowerCase(Locale.ENGLISH);
						}
					}
				}
				if(simple.contains(identifier.toLowerCase())){
					fcards.add(card);
				}else if(total.contains(identifier.toLowerCase())){
					fcards.add(card);
				}
			}
		}

		return fcards;
	}



}
