/*
 * Backs a list of topic rows that all use one row layout, and a shared item helper fills each row
 * from a UserPartTopic. Callers own the list contents: they change the list returned by
 * getUserPartTopics and then call notifyDataSetChanged. getView reuses a recycled row and redraws
 * it only when its tag holds a different topic.
 */
package com.zentevio.mobile.im.activity.local;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.domain.UserPartTopic;

import java.util.ArrayList;
import java.util.List;

public class ImTopicSearchAdapter extends BaseAdapter {
	
	/**
	 * This list is never reassigned, because callers edit it in place through getUserPartTopics.
	 */
	private List<UserPartTopic> userPartTopics = new ArrayList<UserPartTopic>();
	
	private BaseLocalActivity baseLocalActivity = null;
	
	private String getLogTag() {
		return "zentevio:" + ImTopicSearchAdapter.class.getSimpleName();
	}
	
	public ImTopicSearchAdapter(BaseLocalActivity baseLocalActivity) {
		this.baseLocalActivity = baseLocalActivity;
	}

	/** 
		列表项数据结构改变时，用该方式更新 
		adapter.getUserPartTopics().clear(); 
		adapter.getUserPartTopics().addAll(currentUserTopics); 
		adapter.notifyDataSetChanged();		
	 */
	public List<UserPartTopic> getUserPartTopics() {
		return userPartTopics;
	}

	@Override
	public int getCount() {
		return userPartTopics.size();
	}

	@Override
	public Object getItem(int position) {
		return userPartTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserPartTopic userPartTopic = userPartTopics.get(position);
		// A row whose tag is the same topic object, compared by reference, skips the refresh. A
		// recycled row that shows another topic is refilled in place rather than inflated again.
		if (convertView == null || (userPartTopic != convertView.getTag())) {
			if (convertView == null) convertView = LayoutInflater.from(baseLocalActivity).inflate(R.layout.l_im_topic_list_v2_grp_item, null);
			ImTopicListItemUtil.refreshItem(convertView, userPartTopic, baseLocalActivity);
		}
		convertView.setTag(userPartTopic);
		
		return convertView;
	}

}
