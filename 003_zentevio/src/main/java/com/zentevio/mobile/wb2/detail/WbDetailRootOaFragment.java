/*
 * Builds the header and footer that every OA detail page shares, and leaves ending, copying and
 * the info view to each subclass. initCommonViews clears both panes before adding to them, so
 * calling it again on a refresh replaces the bars rather than stacking more.
 */
package com.zentevio.mobile.wb2.detail;

import android.view.ViewGroup;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.wb2.detail.oa.BaseDetailInfoView;
import com.zentevio.mobile.wb2.detail.oa.OaReplyActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the OA record pages (approval, vote): the header, and a footer whose buttons reply
 * (OaReplyActivity), end the record and copy it into a new one in its editor.
 */
public abstract class WbDetailRootOaFragment extends WbDetailRootFragment {

	protected abstract void endOa();

	protected abstract void copyOa();

	protected abstract BaseDetailInfoView getInfoView();

	protected void initCommonViews(ViewGroup fragView, final WbRecord wbRecord) {
		// Assumes the fragment is hosted by a WbDetailActivity; any other host fails this cast.
		final WbDetailActivity activity = (WbDetailActivity) getLocalActivity();
		WbDetailHeader.Options headerOptions = new WbDetailHeader.Options();
		headerOptions.activity = activity;
		headerOptions.appendTo = (ViewGroup) fragView.findViewById(R.id.wbDetailOaHeadPane);
		// When enterPageName is missing the header falls back to the default back label.
		headerOptions.enterPageName = activity.gapiGetInitMessageBody().optString("enterPageName");
		headerOptions.appendTo.removeAllViews();
		new WbDetailHeader(headerOptions);

		WbDetailFooter.Options footerOptions = new WbDetailFooter.Options();
		footerOptions.activity = activity;
		footerOptions.appendTo = (ViewGroup) fragView.findViewById(R.id.wbDetailOaFooterPan);
		footerOptions.appendTo.removeAllViews();
		footerOptions.replyBtnCb = new AsyncTaskPostExe<Void>() {
			@Override
			protected void onPostExecute(Void t) {
				try {
					JSONObject body = new JSONObject();
					body.put("wbDataId", wbRecord.getWbDataId());
					// objId must parse as a long; NumberFormatException from parseLong is not
					// caught here.
					body.put("oaId", Long.parseLong(wbRecord.getObjId()));
					body.put("oaType", wbRecord.getType());
					// the reply page calls back after sending: reload the page to list the reply
					activity.gapiSetFuncToJson(body, "callback", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject messageBody) {
							activity.wbDetailRefreshPage();
						}
					});
					activity.gapiSendMsgToProcPop(new IGcontext.ProcParam(OaReplyActivity.class.getName(), null, body,
							null, null));
				} catch (JSONException e) {
					return;
				}
			}
		};
		// End and copy defer to the subclass. No more callback is set, so the footer shows reply,
		// end and copy in that order.
		footerOptions.endBtnCb = new AsyncTaskPostExe<Void>() {
			@Override
			protected void onPostExecute(Void t) {
				endOa();
			}
		};
		footerOptions.copyBtnCb = new AsyncTaskPostExe<Void>() {
			@Override
			protected void onPostExecute(Void t) {
				copyOa();
			}
		};
		new WbDetailFooter(footerOptions);
	}
}
