/*
 * Backs the message centre list with one in-memory list of ICenterMsg entries, kept in
 * pin-then-date order through MsgTopHelper. getView inflates one of two layouts by entry kind,
 * shows the pin mark where the layout has one, and wires up tap and long press. A tap on an app
 * message goes through openAppMsg, which sets the read flag locally before telling the server. A
 * long press opens a two-item menu that calls setPinned or removeMsg. The MsgCenterModel calls get
 * empty HcAsyncTaskPostExe callbacks, so the local list changes whatever the server answers.
 */
package com.zentevio.mobile.msgcenter.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentevio.mobile.R;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.activity.local.ImTopicListItemUtil;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.msgcenter.model.MsgCenterModel;
import com.zentevio.mobile.msgcenter.util.MsgTopHelper;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The message centre's rows: IM topics (tap opens the chat) and app messages (tap marks the message
 * read and hands it to its app's message listener through Reg). A long press pins, unpins or removes
 * an entry.
 */
public class MsgCenterListAdapter extends BaseAdapter {
	private final BaseLocalActivity activity;
	private final MsgCenterNotifier notifier;
	/**
	 * The adapter owns this list, yet getCenterMsgs hands out this same instance, so outside
	 * changes to it show only after notifyDataSetChanged.
	 */
	private final List<ICenterMsg> msgs = new ArrayList<ICenterMsg>();

	public MsgCenterListAdapter(BaseLocalActivity activity, MsgCenterNotifier notifier) {
		this.activity = activity;
		this.notifier = notifier;
	}

	/** Adds an entry with the pin its type and id have, in the list's order (pinned first, then newest first). */
	public void add(ICenterMsg msg) {
		// The pin is read from SharedPreferences by the entry's key, so an entry that replaces one
		// pinned earlier keeps its pin; -1 means unpinned.
		msg.setTopOrder(MsgTopHelper.order(msg));
		msgs.add(msg);
		// The whole list is sorted after each single add. addAll below does neither the pin lookup
		// nor the sort, so entries keep the pins and order they arrive with.
		MsgTopHelper.sort(msgs);
	}

	public void addAll(Collection<ICenterMsg> all) {
		msgs.addAll(all);
	}

	/**
	 * Removes by equals, and only the first match.
	 */
	public void remove(Object msg) {
		msgs.remove(msg);
	}

	public void clear() {
		msgs.clear();
	}

	public List<ICenterMsg> getCenterMsgs() {
		return msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list is re-sorted or shrinks.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle a topic row only into a topic row, since getView
		// reuses convertView without checking its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// This must agree with the instanceof test in getView: ImMessage is type 0, and anything
		// else is type 1 and is cast to Message there.
		return msgs.get(position) instanceof ImMessage ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ICenterMsg msg = msgs.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (msg instanceof ImMessage) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_im_topic_list_v2_grp_item, parent, false);
			}
			// Topic rows are filled by ImTopicListItemUtil and get no click listener from this
			// adapter.
			ImTopicListItemUtil.refreshItem(convertView, ((ImMessage) msg).getUserPartTopic(), activity);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_msg_center_list_item, parent, false);
			}
			final Message message = (Message) msg;
			((TextView) convertView.findViewById(R.id.msgCenterItemTitle)).setText(message.getCenterMsgTitle());
			((TextView) convertView.findViewById(R.id.msgCenterItemBrief)).setText(message.getCenterMsgBrief());
			((TextView) convertView.findViewById(R.id.msgCenterItemTime)).setText(
					message.getCenterMsgCreateDate() == null ? "" : ImUtil.getListDate(message.getCenterMsgCreateDate(), false));
			// The dot shows only while the read flag equals MESSAGE_READ_0, the value that
			// openAppMsg replaces with MESSAGE_READ_1.
			convertView.findViewById(R.id.msgCenterItemUnread).setVisibility(
					Message.MESSAGE_READ_0.equals(message.getRead()) ? View.VISIBLE : View.GONE);
			// A new listener is set on each bind, so a recycled row opens the message it now shows
			// and not the one it held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAppMsg(message);
				}
			});
		}
		// Looked up on both layouts; a layout without this view simply shows no pin mark.
		View top = convertView.findViewById(R.id.msgCenterItemTop);
		if (top != null) {
			// Pin orders start at 0, so any order above -1 counts as pinned.
			top.setVisibility(msg.getTopOrder() > -1 ? View.VISIBLE : View.GONE);
		}
		// Set on both kinds of row; returning true consumes the long press so no click follows it.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMenu(msg);
				return true;
			}
		});
		return convertView;
	}

	/** Marks the message read and lets its app handle it: the event and body are the ones the message carries. */
	void openAppMsg(Message message) {
		notifier.cancel();
		// Only an unread message is changed and sent, so opening a read message makes no request.
		// The flag flips before the request, so the dot disappears at once.
		if (Message.MESSAGE_READ_0.equals(message.getRead())) {
			message.setRead(Message.MESSAGE_READ_1);
			notifyDataSetChanged();
			MsgCenterModel.getInstance().messageUpdate(message.getApp(), message.getId(),
					MsgCenterModel.MESSAGE_UPDATE_ACT_READ, Message.MESSAGE_READ_1, new HcAsyncTaskPostExe<JsonObject>() {
					});
		}
		// A message with no content still reaches Reg: event is then null, optString gives "" when
		// the key is missing, and a missing body becomes an empty JSONObject.
		JSONObject content = message.getContentJSON();
		String event = content == null ? null : content.optString("event");
		JSONObject body = content == null ? null : content.optJSONObject("messageBody");
		Reg.getInstance().notifyAppMsg(message.getApp(), event, body == null ? new JSONObject() : body, activity);
	}

	private void showMenu(final ICenterMsg msg) {
		final boolean pinned = msg.getTopOrder() > -1;
		String[] items = { activity.getString(pinned ? R.string.mc_unTop : R.string.mc_top),
				activity.getString(R.string.mc_remove) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index, so 0 is the pin or unpin item and 1 is remove.
				if (which == 0) {
					setPinned(msg, !pinned);
				} else {
					removeMsg(msg);
				}
			}
		}).show();
	}

	/** Pins above every pinned entry, or unpins; the server's settings keep the pins. */
	void setPinned(ICenterMsg msg, boolean pin) {
		if (pin) {
			// Starting at -1 means the first pin gets 0; with pins 0 and 3 already set, the new
			// one gets 4 and sorts to the top.
			int max = -1;
			for (ICenterMsg m : msgs) {
				max = Math.max(max, m.getTopOrder());
			}
			msg.setTopOrder(max + 1);
			// Stored locally before the server call, so the pin holds even if that call fails, and
			// add() finds it for entries that replace this one.
			MsgTopHelper.keep(msg);
			// The whole list is sent, not only this entry.
			MsgCenterModel.getInstance().messageTopInfoSave(msgs, new HcAsyncTaskPostExe<JsonObject>() {
			});
		} else {
			// -1 is the unpinned value, and keep then removes the entry's key from
			// SharedPreferences.
			msg.setTopOrder(-1);
			MsgTopHelper.keep(msg);
			MsgCenterModel.getInstance().messageTopInfoDelete(Collections.singletonList(msg),
					new HcAsyncTaskPostExe<JsonObject>() {
					});
		}
		// Re-sorted after either change, so the entry moves into pinned-first, newest-first order
		// before the redraw.
		MsgTopHelper.sort(msgs);
		notifyDataSetChanged();
	}

	/** Removes the entry from the list; an app message is removed on the server too. */
	void removeMsg(ICenterMsg msg) {
		// Removed from the list before any server call, so the row disappears at once; an IM topic
		// entry is only dropped locally.
		msgs.remove(msg);
		notifyDataSetChanged();
		if (msg instanceof Message) {
			MsgCenterModel.getInstance().messageRemove(((Message) msg).getApp(), ((Message) msg).getId(),
					MsgCenterModel.MESSAGE_REMOVE_ACT_REMOVE, new HcAsyncTaskPostExe<JsonObject>() {
					});
		}
	}
}
