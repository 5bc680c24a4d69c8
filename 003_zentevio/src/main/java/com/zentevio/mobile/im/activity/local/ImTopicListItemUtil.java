/*
 * Binds one topic to a recycled list row: it sets the title, a summary prefixed with the sender, a
 * short time, an unread badge and a click handler. The tap sends the topic as JSON to
 * ImSessionActivity through the activity's message call.
 */
package com.zentevio.mobile.im.activity.local;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Fills one topic row (l_im_topic_list_v2_grp_item) of the topic list and the topic search:
 * title, last message, its time and the unread count; a tap opens the chat of the topic.
 */
public class ImTopicListItemUtil {

	public static void refreshItem(View convertView, final UserPartTopic userPartTopic,
			final BaseLocalActivity baseLocalActivity) {
		TextView title = (TextView) convertView.findViewById(R.id.imTopicItemTitle);
		TextView summary = (TextView) convertView.findViewById(R.id.imTopicItemSummary);
		TextView time = (TextView) convertView.findViewById(R.id.imTopicItemTime);
		TextView unread = (TextView) convertView.findViewById(R.id.imTopicItemUnread);

		// An empty or null topic title falls back to the generic topic string.
		title.setText(StringUtils.isEmpty(userPartTopic.getTopicTitle()) ? convertView.getResources().getString(R.string.im_titleTopic)
				: userPartTopic.getTopicTitle());
		String last = userPartTopic.getLastMsgSummary() == null ? "" : userPartTopic.getLastMsgSummary();
		// The sender prefix appears only when there is text to show: sender X with summary "hello"
		// gives "X: hello", and an empty summary stays empty.
		if (userPartTopic.getLastMsgCreatorName() != null && last.length() > 0) {
			last = userPartTopic.getLastMsgCreatorName() + ": " + last;
		}
		summary.setText(last);
		// An empty text when there is no last message, so a recycled row does not keep an old
		// time.
		time.setText(userPartTopic.getLastMsgTime() == null ? "" : ImUtil.getListDate(userPartTopic.getLastMsgTime(), false));
		Integer n = userPartTopic.getUnReadCount();
		// A null or zero count hides the badge; every other count shows it, so a recycled row does
		// not show a stale count.
		if (n != null && n > 0) {
			unread.setText(String.valueOf(n));
			unread.setVisibility(View.VISIBLE);
		} else {
			unread.setVisibility(View.GONE);
		}

		// Set again on each bind, so a recycled row opens its current topic and not the topic it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// put can throw JSONException, and the topic's conversion to JSON may fail as
				// well; either way the error is logged and the tap does nothing.
				try {
					JSONObject messageBody = new JSONObject();
					messageBody.put("userPartTopic", userPartTopic.toJSONObject());
					baseLocalActivity.gapiSendMsgToProc(new IGcontext.ProcParam(
							ImSessionActivity.class.getName(), null, messageBody, null, null));
				} catch (Exception e) {
					Log.e(ImTopicListItemUtil.class.getSimpleName(), "", e);
				}
			}
		});
	}
}
