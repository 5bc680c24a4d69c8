/*
 * Reads the record from the start message, wires the back and edit buttons, places a
 * WbMailSessionBodyFrag in the body pane, and gives the footer both the pane and that fragment.
 * The mode lives in showingEdit. performEditClick flips it, tells the fragment's adapter to show
 * or hide checkboxes, and swaps the button text and the footer. It is reached from the edit
 * button, from the fragment's long press and from the end of doReadMails. doReadMails retags the
 * conversation on the server, mirrors the change on the local record and broadcasts it.
 */
package com.zentevio.mobile.wb2.session;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mail conversation (a workbench record holding several mails), opened with {wbRecord}. The
 * body lists the mails; in edit mode the footer moves the ticked ones to the trash, deletes them
 * or marks the conversation read or unread.
 */
public class WbMailSessionActivity extends BaseLocalActivity {

	static class ViewHolder {
		TextView title;
		Button editBtn;
		ViewGroup footerPane;
	}

	/**
	 * Holds the views, found once in doOnCreate.
	 */
	private ViewHolder vh = new ViewHolder();
	private WbRecord wbRecord;
	private WbMailSessionBodyFrag bodyFrag;
	private SessionBodyFooter footer;
	/**
	 * true means showing rather than editing, which is the starting mode.
	 */
	private boolean showingEdit = true;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_wb_mail_session);
		// messageBody must hold a wbRecord object; without one, optJSONObject returns null and
		// toString throws.
		wbRecord = MobileJsonUtil.getGson().fromJson(messageBody.optJSONObject("wbRecord").toString(), WbRecord.class);
		vh.title = (TextView) findViewById(R.id.wbMailSessionTitle);
		vh.editBtn = (Button) findViewById(R.id.wbMailSessionEditBtn);
		vh.footerPane = (ViewGroup) findViewById(R.id.wbMailSessionFooterPan);
		vh.title.setText(wbRecord.getMaintitle());
		// Both buttons use WbOnClickListener with the page's init helper, which the body fragment
		// sets ready once its loading ends.
		findViewById(R.id.wbMailSessionBackBtn).setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View v) {
				gapiProcClose();
			}
		});
		vh.editBtn.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
			@Override
			public void doClick(View v) {
				performEditClick(!showingEdit, null);
			}
		});
		bodyFrag = new WbMailSessionBodyFrag();
		// The fragment is created before the footer so the footer can receive it. commit is
		// asynchronous, so the fragment's views and adapter do not exist yet at this point.
		getSupportFragmentManager().beginTransaction().replace(R.id.wbMailSessionBodyPan, bodyFrag).commit();
		footer = new SessionBodyFooter(vh.footerPane, bodyFrag, this);
	}

	public WbRecord getWbRecord() {
		return wbRecord;
	}

	/**
	 * Switches between showing (true) and editing (false); entering edit mode ticks selMail.
	 */
	public void performEditClick(boolean toShowingEdit, MailDetailVo selMail) {
		// Asking for the mode already in effect does nothing, so repeated calls are harmless.
		if (showingEdit == toShowingEdit) {
			return;
		}
		showingEdit = toShowingEdit;
		// There is no adapter before the mails load; in that case the mode still changes but no
		// checkboxes are touched.
		if (bodyFrag.getSessionAdapter() != null) {
			bodyFrag.getSessionAdapter().setShowCheckbox(!toShowingEdit, selMail);
		}
		if (toShowingEdit) {
			vh.editBtn.setText(R.string.wb_btns_edit);
			footer.hide();
		} else {
			vh.editBtn.setText(R.string.common_btns_cancel);
			footer.show();
		}
	}

	/** Marks the whole conversation read or unread and tells the list. */
	public void doReadMails(final boolean read) {
		// The request covers one id, the conversation's wbDataId.
		List<String> ids = new ArrayList<String>();
		ids.add(wbRecord.getWbDataId());
		List<WbDataModel.TagCheckInfo> checks = new ArrayList<WbDataModel.TagCheckInfo>();
		checks.add(new WbDataModel.TagCheckInfo(read ? WbConstants.TAG_READED : WbConstants.TAG_UNREADED, true));
		WbDataModel.getInstance().tagAlter(ids, checks, new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>() {
			@Override
			protected void ok2(WbDataModel.TagAlterRet ret) {
				// Builds a new list from the record's tags. For example, tags [UNREADED, x] with
				// read true become [x, READED], and a tag already present is not added twice.
				List<String> tags = wbRecord.getTags() == null ? new ArrayList<String>()
						: new ArrayList<String>(wbRecord.getTags());
				tags.remove(read ? WbConstants.TAG_UNREADED : WbConstants.TAG_READED);
				if (!tags.contains(read ? WbConstants.TAG_READED : WbConstants.TAG_UNREADED)) {
					tags.add(read ? WbConstants.TAG_READED : WbConstants.TAG_UNREADED);
				}
				wbRecord.setTags(tags);
				Toast.makeText(WbMailSessionActivity.this, read ? R.string.wb_markReaded : R.string.wb_markUnreaded,
						Toast.LENGTH_SHORT).show();
				JSONObject body = new JSONObject();
				try {
					body.put("wbRecord", wbRecord.toJSONObject());
				} catch (JSONException e) {
					// A JSONException stops the callback here: nothing is broadcast and the page
					// stays in edit mode.
					return;
				}
				gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WbMailSession.BC_REFRESH_ONE_WB, body);
				// Leaves edit mode once a mark has succeeded.
				performEditClick(true, null);
			}
		});
	}
}
