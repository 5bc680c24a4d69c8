/*
 * Shows the user's IM topics in an expandable list: a built-in "all topics" group comes first,
 * then each of the user's topic groups. Each group's topics are fetched asynchronously through
 * ImModel into TopicGrp lists that TopicGrpAdapter reads. A broadcast receiver registered in
 * doOnCreate turns pushed command messages into live edits of those same lists on the UI thread.
 * It removes quit topics, prepends newly created ones, and replaces a topic with a refetched copy
 * when a message for it arrives, re-sorting with comparator. The receiver is unregistered in
 * onDestroy.
 */
package com.zentevio.mobile.im.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.im.domain.ImPushMsg;
import com.zentevio.mobile.im.domain.TopicGroup;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImTopicListV2Activity extends BaseLocalActivity {
	private BroadcastReceiver imBCastReceiver;
	private JSONObject messageBody = null;

	/**
	 * Caches the list view found in doOnCreate so refreshList can set its adapter and expand
	 * groups.
	 */
	static class ViewHolder {
		ExpandableListView list;
	}

	private ViewHolder vh = new ViewHolder();
	/**
	 * Created on the first successful load in refreshList and null until then; the receiver
	 * ignores pushes while it is null.
	 */
	private TopicGrpAdapter topicGrpAdapter = null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_im_topic_list_v2);
		vh.list = (ExpandableListView) findViewById(R.id.imTopicList);
		// Removes the default expand indicator; getGroupView rotates its own flag image instead.
		vh.list.setGroupIndicator(null);
		vh.list.setChoiceMode(ExpandableListView.CHOICE_MODE_NONE);

		refreshHeader();
		refreshSearchPan();
		// true asks refreshList to expand group 0, the "all topics" group, once the group list
		// arrives.
		refreshList(true);

		// Receives long-connection broadcasts; only "chatMessage" events whose message subject is
		// "command" change the list.
		imBCastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
				String eventId = intent.getStringExtra("eventId");
				if ("chatMessage".equals(eventId)) {
					String messageBody = intent.getStringExtra("messageBody");
					// Parsing happens on the receiver's thread, while every change to the adapter
					// lists is posted to the UI thread, where the list view reads them.
					final CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(messageBody, CloudImMsg.class);
					ImTopicListV2Activity.this.runOnUiThread(new BaseRunnalble() {
						@Override
						public void doRun() {
							if ("command".equals(cloudImMsg.getSubject()) && topicGrpAdapter != null) {
								final ImPushMsg imPushMsg;
								// A body that fails to parse is logged and the push is dropped
								// without any list change.
								try {
									imPushMsg = MobileJsonUtil.getGson().fromJson(cloudImMsg.getBody(),
											ImPushMsg.class);
								} catch (Exception e) {
									Log.e(getLogTag(), "", e);
									return;
								}
								if (imPushMsg == null) {
									Log.i(getLogTag(), "imPushMsgnull!:" + cloudImMsg.getBody());
								} else if ("quitTopicSucceed".equals(imPushMsg.getCommand())) {
									// The content is parsed as a TopicMsg only to get the id of
									// the topic to remove.
									imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(),
											TopicMsg.class));
									// Removes the topic from every group that holds it: "all topics"
									// and each of the user's own groups it was filed in.
									for (int i = 0; i < topicGrpAdapter.getGroupCount(); i++) {
										for (int j = 0; j < topicGrpAdapter.getChildrenCount(i); j++) {
											UserPartTopic tmp = topicGrpAdapter.topicGrps.get(i).userPartTopics.get(j);// 获取对应的子条目
											if (tmp.getTopicId().equals(imPushMsg.getTopicMsg().getTopicId())) {
												// After a removal, break leaves the inner loop at
												// once because j and the child count are now stale;
												// the outer loop still goes on to the next group.
												topicGrpAdapter.topicGrps.get(i).userPartTopics.remove(j);
												topicGrpAdapter.notifyDataSetChanged();
												break;
											}
										}
									}
								} else if ("gtalkMessage".equals(imPushMsg.getCommand())
										&& "topicCreate".equals(imPushMsg.getEventId())) {
									// The new topic is read from the "userPartTopic" member of the
									// push content.
									UserPartTopic userpartTopic = MobileJsonUtil.getGson().fromJson(
											imPushMsg.getContent().get("userPartTopic"), UserPartTopic.class);
									// A topic whose priv value is 1 is not added; any other goes
									// to the top of group 0, the "all topics" group that
									// refreshList builds first.
									if (userpartTopic.getPriv().byteValue() != 1) {
										topicGrpAdapter.topicGrps.get(0).userPartTopics.add(0, userpartTopic);
										topicGrpAdapter.notifyDataSetChanged();
									}
								} else if (("recvMessage".equals(imPushMsg.getCommand()) && "text".equals(imPushMsg.getType()))
										|| ("recvMessage".equals(imPushMsg.getCommand()) && "attachment".equals(imPushMsg.getType()))
										|| ("recvMessage".equals(imPushMsg.getCommand()) && "topicTitle".equals(imPushMsg.getType()))
										|| ("recvMessage".equals(imPushMsg.getCommand()) && "unshareAttachment".equals(imPushMsg.getType()))
										|| ("recvMessage".equals(imPushMsg.getCommand()) && "userExitTopic".equals(imPushMsg.getType()))) {
									// For these five message types, only the topic id is taken
									// from the push, and the topic's current state is then fetched
									// again from ImModel.
									imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(), TopicMsg.class));
									final List<Long> topicIds = new ArrayList<Long>();
									topicIds.add(imPushMsg.getTopicMsg().getTopicId());

									ImModel.getInstance().getUserPartTopicsByTopicIds(topicIds,
											new HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>>() {
												@Override
												public void ok(Map<String, List<UserPartTopic>> data) {
													// A missing or empty result leaves the list
													// unchanged and logs the requested id.
													List<UserPartTopic> userPartTopics = data.get("userPartTopics");
													if (userPartTopics != null && userPartTopics.size() > 0) {
														UserPartTopic userPartTopic = userPartTopics.get(0);
														// Replaces the entry in the first group, in group
														// order, that holds the topic, then re-sorts that
														// group so a topic with a newer last message moves
														// up. targetI is set on a match so the outer loop
														// stops after that group.
														for (int i = 0; i < topicGrpAdapter.getGroupCount(); i++) {
															Integer targetI = null;
															for (int j = 0; j < topicGrpAdapter.getChildrenCount(i); j++) {
																UserPartTopic tmp = topicGrpAdapter.topicGrps.get(i).userPartTopics.get(j);// 获取对应的子条目
																if (tmp.getTopicId().equals(imPushMsg.getTopicMsg().getTopicId())) {
																	// The replacement is a different object from the old
																	// entry, so getChildView's identity check against
																	// the row tag redraws the row.
																	topicGrpAdapter.topicGrps.get(i).userPartTopics.set(j, userPartTopic);
																	Collections.sort(topicGrpAdapter.topicGrps.get(i).userPartTopics, comparator);
																	topicGrpAdapter.notifyDataSetChanged();
																	targetI = i;
																	break;
																}
															}
															if (targetI != null) {
																break;
															}
														}
													} else {
														Log.e(getLogTag(), "msgCenter try update imtopic null:" + topicIds);
													}
												}
											});

								}
							}
						}
					});
				}
			}
		};
		// Only broadcasts from senders holding the given permission reach this receiver, because
		// the third argument of registerReceiver is the broadcaster permission.
		IntentFilter longConnMsgFilter = new IntentFilter();
		longConnMsgFilter.addAction("com.zentevio.mobile.longConnBCast");
		registerReceiver(imBCastReceiver, longConnMsgFilter, "com.zentevio.mobile.permission.gleasyapp", null);
	}

	/**
	 * Rebuilds the group list from the server, then sends one topic request per group. Each
	 * callback appends to its own TopicGrp and notifies the adapter, so groups fill in whatever
	 * order the responses arrive.
	 */
	private void refreshList(final boolean expandFirst) {
		ImModel.getInstance().getTopicGroupsByUserId(new HcAsyncTaskPostExe<Map<String, List<TopicGroup>>>() {
			protected void ok(Map<String, List<TopicGroup>> data) {
				// A null response or a missing "topicGroups" key yields only the "all topics"
				// group.
				List<TopicGroup> topicGroups = new ArrayList<TopicGroup>();
				if (data != null && data.get("topicGroups") != null) {
					topicGroups = data.get("topicGroups");
				}

				List<TopicGrp> topicGrps = new ArrayList<TopicGrp>();
				// The "all topics" group gets a TopicGroup with a name but no id; the loading loop
				// below uses that null id to choose the per-user request.
				final TopicGrp allTopicGrp = new TopicGrp();
				{
					TopicGroup allTopicGroup = new TopicGroup();
					allTopicGroup.setGroupName(getResources().getString(R.string.im_labelAllTopics));
					allTopicGrp.topicGroup = allTopicGroup;
					allTopicGrp.userPartTopics = new ArrayList<UserPartTopic>();
					topicGrps.add(allTopicGrp);
				}

				for (TopicGroup topicGroup : topicGroups) {
					final TopicGrp topicGrp = new TopicGrp();
					topicGrp.topicGroup = topicGroup;
					topicGrp.userPartTopics = new ArrayList<UserPartTopic>();
					topicGrps.add(topicGrp);
				}

				// The first load creates the adapter over topicGrps. Later loads keep the same
				// adapter and replace the contents of its list in place, so code reaching the
				// lists through topicGrpAdapter keeps working.
				if (topicGrpAdapter == null) {
					topicGrpAdapter = new TopicGrpAdapter(topicGrps);
					vh.list.setAdapter(topicGrpAdapter);
				} else {
					topicGrpAdapter.topicGrps.clear();
					topicGrpAdapter.topicGrps.addAll(topicGrps);
				}

				// Group 0 always exists here because the "all topics" group is added first.
				if (expandFirst)vh.list.expandGroup(0);

				// 加载各分组的话题，无 id 的分组为全部话题
				for (final TopicGrp topicGrp : topicGrps) {
					if (topicGrp.topicGroup.getId() == null) {
						// Fetches the user's topics with the arguments 1 and 999 and parses the
						// "userPartTopics" array with Gson; if that parse gives null, the group
						// stays empty.
						ImModel.getInstance().getUserPartTopicsByUserId(1, 999, new HcAsyncTaskPostExe<JsonObject>() {
							@Override
							public void ok(JsonObject data) {
								TypeToken<List<UserPartTopic>> typeToken = new TypeToken<List<UserPartTopic>>() {
								};
								List<UserPartTopic> userPartTopics = MobileJsonUtil.getGson().fromJson(
										data.get("userPartTopics"), typeToken.getType());
								if (userPartTopics != null) {
									for (UserPartTopic u : userPartTopics)
										topicGrp.userPartTopics.add(u);
									topicGrpAdapter.notifyDataSetChanged();
								}
							}
						});
						continue;
					}

					// Named groups pass 1 and 2147483647 (Integer.MAX_VALUE, as a long) as range
					// arguments; a null or empty reply leaves the group empty without a refresh.
					ImModel.getInstance().getUserPartTopicsByGroupId(
							topicGrp.topicGroup.getId(),
							1l,
							2147483647l,
							new HcAsyncTaskPostExe<ImModel.GetUserPartTopicsByGroupIdRet>() {
								@Override
								protected void ok(ImModel.GetUserPartTopicsByGroupIdRet data) {
									if (data != null && data.userPartTopics != null && data.userPartTopics.size() > 0) {
										for (UserPartTopic u : data.userPartTopics)
											topicGrp.userPartTopics.add(u);
										topicGrpAdapter.notifyDataSetChanged();
									}
								}
							});
				}

			}
		});
	}

	/**
	 * Sets up the shared header: the left button closes this proc, the title arrow is hidden, and
	 * the right button starts new-topic selection.
	 */
	private void refreshHeader() {
		findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiProcClose();
			}
		});

		findViewById(R.id.ui_title_arrow).setVisibility(View.GONE);
		TextView title = gapiFindTextView(R.id.compomentHeaderTitle, null);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.im_titleTopic);

		Button compomentHeaderRightBtn = gapiFindButton(R.id.compomentHeaderRightBtn, null);
		compomentHeaderRightBtn.setText(R.string.im_btns_newTopic);
		compomentHeaderRightBtn.setVisibility(View.VISIBLE);
		compomentHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectAndNewTopic runs only when gapiLockAndChkBtn returns true for the clicked
				// view.
				if (gapiLockAndChkBtn(v)) ImUtil.selectAndNewTopic(null, ImTopicListV2Activity.this, null);
			}
		});
	}

	/** 搜索面板 */
	private void refreshSearchPan() {
		// Tapping either the search panel or the search field opens ImTopicSearchActivity; no
		// filtering happens on this screen.
		gapiFindViewGroup(R.id.imTopicListSearchPan, null).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiSendMsgToProc(new IGcontext.ProcParam(ImTopicSearchActivity.class.getName(), null, null, null, null));
			}
		});
		findViewById(R.id.imTopicListSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiSendMsgToProc(new IGcontext.ProcParam(ImTopicSearchActivity.class.getName(), null, null, null, null));
			}
		});
	}

	/**
	 * Reads straight from the TopicGrp lists it was given, so every edit made through topicGrps by
	 * refreshList or the receiver must be followed by notifyDataSetChanged.
	 */
	public class TopicGrpAdapter extends BaseExpandableListAdapter {
		private List<TopicGrp> topicGrps;

		public TopicGrpAdapter(List<TopicGrp> topicGrps) {
			super();
			this.topicGrps = topicGrps;
		}

		@Override
		public int getGroupCount() {
			return topicGrps.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return topicGrps.get(groupPosition).userPartTopics.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return topicGrps.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return topicGrps.get(groupPosition).userPartTopics.get(childPosition);
		}

		/**
		 * Ids are positions and hasStableIds returns false, because groups and children are
		 * inserted, removed and re-sorted in place.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.l_im_topic_list_v2_grp, parent, false);
			}

			TopicGrp topicGrp = topicGrps.get(groupPosition);
			// The row tag holds the TopicGrp last bound to this view. The name is set only when a
			// recycled view showed a different group, while the flag rotation is always reset
			// because expansion can change without a data change.
			Object tagObj = convertView.getTag();
			if (topicGrp != tagObj) {
				TextView name = (TextView) convertView.findViewById(R.id.imTopicListGrpName);
				name.setText(topicGrp.topicGroup.getGroupName());
			}
			ImageView flag = (ImageView) convertView.findViewById(R.id.imTopicListGrpFlag);
			if (isExpanded) {
				// 90 degrees marks an expanded group and 0 a collapsed one.
				ViewHelper.setRotation(flag, 90f);
			} else {
				ViewHelper.setRotation(flag, 0f);
			}

			convertView.setTag(topicGrp);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.l_im_topic_list_v2_grp_item, parent, false);
			}

			UserPartTopic userPartTopic = topicGrps.get(groupPosition).userPartTopics.get(childPosition);
			// refreshItem runs only when the view was bound to a different UserPartTopic object. A
			// change therefore has to arrive as a new object, as the receiver's set call does, to
			// be redrawn.
			Object tagObj = convertView.getTag();
			if (userPartTopic != tagObj) {
				ImTopicListItemUtil.refreshItem(convertView, userPartTopic, ImTopicListV2Activity.this);
			}

			convertView.setTag(userPartTopic);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Orders topics by last message time, newest first, with untimed topics after all timed ones.
	 * Example: lhs at 10:00 and rhs at 09:00 gives -1, so lhs sorts first; lhs null and rhs at
	 * 09:00 gives 1, so lhs sorts after.
	 */
	private Comparator<UserPartTopic> comparator = new Comparator<UserPartTopic>() {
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
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onDestroy that runs before doOnCreate has registered the
		// receiver.
		if (imBCastReceiver != null) unregisterReceiver(imBCastReceiver);
	}

	/**
	 * Pairs a group header with the mutable list of topics shown under it; that list is filled
	 * asynchronously and edited by the receiver.
	 */
	static class TopicGrp {
		public TopicGroup topicGroup;
		public List<UserPartTopic> userPartTopics;
	}
}
