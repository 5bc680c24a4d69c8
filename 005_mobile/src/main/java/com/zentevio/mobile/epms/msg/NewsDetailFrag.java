/*
 * Builds the read-only detail view for the news entry that the hosting activity exposes through
 * INews, picking how to show the description from the entry's title. Comment entries ("留言了") go to
 * a WebView after parseSrc. Attachment upload and delete entries are read as a JSON list of
 * attachments and listed with name and size. Member add and delete entries are read as
 * pipe-separated user ids and shown as contact names. Any other title is rendered as HTML, with
 * the project name in front when one is set. The host activity must implement INews and hold its
 * entry before this view is created.
 */
package com.zentevio.mobile.epms.msg;

import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.INews;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.UserInfo;
import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.NewsLog;
import com.zentevio.mobile.epms.util.HtmlUtil;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewsDetailFrag extends BaseFragment {
	private TextView time, title, msg;
	private WebView webview;

	private LayoutInflater inflater;
	private ScrollView layout;
	private INews inews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		// The view is inflated without a parent and becomes the fragment's root, returned at the
		// end of this method.
		layout = (ScrollView) this.inflater.inflate(R.layout.l_epms_msgdetail_msg, null);
		title = getBaseActivity().gapiFindTextView(R.id.title, layout);
		time = getBaseActivity().gapiFindTextView(R.id.time, layout);
		msg = getBaseActivity().gapiFindTextView(R.id.msg, layout);
		webview = (WebView) layout.findViewById(R.id.webview);
		
		// The cast requires the host activity to implement INews; any other host throws
		// ClassCastException here.
		inews=(INews)getBaseActivity();
		title.setText(inews.getNews().getuName() + " " + HtmlUtil.toText(inews.getNews().getLogTittle()));
		// Renders month/day and 24-hour time, e.g. "03/07 14:05".
		time.setText(DateFormat.format("MM/dd kk:mm", inews.getNews().getLogDate()));
		
		
		if (inews.getNews().getLogTittle().equals("留言了")) {
			if (inews.getNews().getLogDescription() != null) {
				String authedHtml = EpmsConstants.parseSrc(inews
						.getNews().getLogDescription());
				showWebView(authedHtml, webview);
			}
		} else if (getString(R.string.attachment_upload).equals(
				inews.getNews().getLogTittle())
				|| getString(R.string.attachment_delete).equals(
						inews.getNews().getLogTittle())) {
			String description = inews.getNews()
					.getLogDescription();
			// A lone JSON object is wrapped into an array, e.g. {"id":5} becomes [{"id":5}], so a
			// single list parse handles one or many attachments.
			if (!description.startsWith("[") || !description.endsWith("]")) {
				description = "[" + description + "]";
			}
			TypeToken<List<Attachment>> token = new TypeToken<List<Attachment>>() {
			};
			List<Attachment> attachments = MobileJsonUtil.getGson().fromJson(
					description, token.getType());
			StringBuilder sb = new StringBuilder();
			for (Attachment attachment : attachments) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(attachment.getName());
				sb.append("(");
				sb.append(EpmsConstants.computeAttachmentSize(attachment
						.getFileSize().longValue()));
				sb.append(")");
				// Attachments whose id is absent from the host's current id set are labeled as
				// deleted, so the log still lists files that were later removed.
				if (!inews.getAttIds().contains(
						attachment.getId())) {
					sb.append("  ");
					sb.append(getString(R.string.file_deleted));
				}
			}
			msg.setVisibility(View.VISIBLE);
			msg.setText(sb.toString());
		} else if (getString(R.string.member_add).equals(
				inews.getNews().getLogTittle())
				|| getString(R.string.member_delete).equals(
						inews.getNews().getLogTittle())) {
			// split takes a regex, so the pipe is escaped; "|12|34" gives "", "12" and "34", and
			// the empty piece is skipped below.
			String[] userIds = inews.getNews()
					.getLogDescription().split("\\|");
			StringBuilder sb = new StringBuilder();
			for (String userId : userIds) {
				if (!StringUtils.isEmpty(userId)) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					UserInfo user = EpmsModel.getInstance()
							.getContact(Long.valueOf(userId));
					sb.append(user.getName());
				}
			}
			msg.setVisibility(View.VISIBLE);
			msg.setText(sb.toString());
		} else {
			msg.setVisibility(View.VISIBLE);
			NewsLog newsLog = inews.getNews();
			String authedHtml = "";
			if (newsLog.getLogDescription() != null) {
				authedHtml = EpmsConstants.parseSrc(inews
						.getNews().getLogDescription());
			}

			// Puts the project name on its own line, e.g. "Alpha" and "x" become "Alpha<br>x"
			// before HTML parsing.
			if (newsLog.getpName() != null&&!newsLog.getpName().equals("")) {
				authedHtml = newsLog.getpName() + "<br>" + authedHtml;
			}
			msg.setText(Html
					.fromHtml(authedHtml));
		}
		
		return layout;
	}
	
	

}
