/*
 * Searches the user's topics by title. doOnCreate shows the search field and starts one load of
 * all topics, which sorts them newest first into oriAllTopics and then installs the list adapter.
 * Each text change reruns filterList, which refills the adapter from oriAllTopics with the topics
 * whose title contains the text, ignoring case. A blank query shows neither the list nor the empty
 * view, and a query with no match shows only the empty view.
 */
package com.zentevio.mobile.im.activity.local;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ImTopicSearchActivity extends BaseLocalActivity {
	private JSONObject messageBody = null;
	private ListView listView = null;
	private View emptyView = null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		this.setContentView(R.layout.l_im_topic_search);
		this.messageBody = messageBody;

		listView = (ListView) findViewById(R.id.imTopicList);

		// refreshSearch runs first so the text watcher is in place; filtering does nothing until
		// the load has installed the adapter.
		refreshSearch();
		loadAndRefreshAll();
	}

	/** 刷新列表内容 */
	private void refreshList() {
		// Installs the adapter on the first call, then applies whatever text is already in the
		// field, so anything typed before the load finished takes effect now.
		listView = (ListView) findViewById(R.id.imTopicList);
		emptyView = findViewById(R.id.imTopicListEmpty);
		EditText imTopicListSearch = gapiFindEditText(R.id.imTopicListSearch, null);
		ImTopicSearchAdapter adapter = (ImTopicSearchAdapter) listView.getAdapter();
		if (adapter == null) {
			ImTopicSearchAdapter newAdapter = new ImTopicSearchAdapter(this);
			listView.setAdapter(newAdapter);
		}

		String txt = imTopicListSearch.getText().toString();
		filterList(txt);

	}

	/** 刷新筛选 */
	private void filterList(String txt) {
		ImageView imTopicListSearchClear = gapiFindImageView(R.id.imTopicListSearchClear, null);
		// A null text is treated as empty and hides the clear button.
		if (StringUtils.isEmpty(txt)) {
			txt = "";
			imTopicListSearchClear.setVisibility(View.GONE);
		} else {
			imTopicListSearchClear.setVisibility(View.VISIBLE);
		}

		ImTopicSearchAdapter adapter = (ImTopicSearchAdapter) listView.getAdapter();
		// Only refreshList sets the adapter, and it runs after oriAllTopics is assigned, so this
		// check also keeps the loop below from running before the topics are loaded.
		if (adapter != null) {
			List<UserPartTopic> adapterTopics = adapter.getUserPartTopics();
			// The list returned by getUserPartTopics is cleared and refilled in place, then the
			// adapter is notified.
			adapterTopics.clear();
			// Example: the query "Plan" matches the title "team planning" through
			// indexOfIgnoreCase; a topic with a null title is never a result.
			for (UserPartTopic t : oriAllTopics) {
				if (t.getTopicTitle() == null) {
					// 无标题的话题不参与搜索
				} else if (StringUtils.isBlank(txt)) {
					// 搜索内容为空时不显示任何结果
				} else if (StringUtils.indexOfIgnoreCase(t.getTopicTitle(), txt) > -1) {
					adapterTopics.add(t);
				}
			}
			if (StringUtils.isBlank(txt)) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			} else if (adapterTopics.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** 刷新搜索框 */
	private void refreshSearch() {
		gapiFindViewGroup(R.id.imTopicSearchPan, null).setVisibility(View.VISIBLE);

		final EditText imTopicListSearch = gapiFindEditText(R.id.imTopicListSearch, null);
		final ImageView imTopicListSearchClear = gapiFindImageView(R.id.imTopicListSearchClear, null);
		// Removing the watcher before adding it keeps only one watcher registered if this method
		// runs again.
		imTopicListSearch.removeTextChangedListener(imTopicListSearchTextWatcher);
		imTopicListSearch.addTextChangedListener(imTopicListSearchTextWatcher);
		this.showInputMethod(imTopicListSearch);
		imTopicListSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imTopicListSearch.setText("");
				filterList("");
			}
		});
		findViewById(R.id.imTopicSearchClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiProcClose();
			}
		});

	}

	/**
	 * Null until the first load completes, then a sorted list that filterList reads but never
	 * changes.
	 */
	private List<UserPartTopic> oriAllTopics = null;

	private void loadAndRefreshAll() {
		ImModel.getInstance().getUserPartTopicsByUserId(1, 999, new HcAsyncTaskPostExe<JsonObject>() {
			@Override
			public void ok(JsonObject data) {
				TypeToken<List<UserPartTopic>> typeToken = new TypeToken<List<UserPartTopic>>() {
				};
				oriAllTopics = MobileJsonUtil.getGson().fromJson(data.get("userPartTopics"), typeToken.getType());
				// A missing "userPartTopics" array becomes an empty list, so every later query
				// shows the empty view.
				if (oriAllTopics == null) oriAllTopics = new ArrayList<UserPartTopic>();
				// Uses the same order as the topic list screen: latest last message first, untimed
				// topics last, and equal times compare as 0.
				Collections.sort(oriAllTopics, new Comparator<UserPartTopic>() {
					@Override
					public int compare(UserPartTopic lhs, UserPartTopic rhs) {
						int i = 1;
						Date ltime = lhs.getLastMsgTime();
						Date rtime = rhs.getLastMsgTime();
						if (ltime == null && rtime != null)
							i = 1;
						else if (ltime != null && rtime == null)
							i = -1;
						else if (ltime == null && rtime == null)
							i = 0;
						else {
							if (ltime.before(rtime))
								i = 1;
							else if (ltime.after(rtime))
								i = -1;
							else
								i = 0;
						}
						return i;
					}
				});

				refreshList();
			}
		});
	}

	private TextWatcher imTopicListSearchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i(getLogTag(), s.toString());
			String txt = s.toString();
			filterList(txt);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

}
