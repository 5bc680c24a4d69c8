/*
 * Loads the workbench settings, then the record picked in the message body, and shows that record
 * in a fragment chosen by its type. The flow is doOnCreate, cfgsGetCache, loadRecord, wbRecordGet,
 * showRecord; messageBody, cfgs, wbRecord and curRootFrag are set along the way and read later by
 * the fragments and the public actions. The star, spam, tag-editor and refresh actions all work on
 * wbRecord, so they may only run after showRecord has set it. Every change is broadcast with the
 * record as JSON, so the list can update its row.
 */
package com.zentevio.mobile.wb2.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.wb2.detail.mail.WbMailDetailFrag;
import com.zentevio.mobile.wb2.detail.oa.OaApprovalDetailFrag;
import com.zentevio.mobile.wb2.detail.oa.OaVoteDetailFrag;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.group.GrpEditorActivity;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of one workbench record, opened from the list, a mail conversation or a message: a
 * mail (WbMailDetailFrag), an approval, a task or an activity (OaApprovalDetailFrag) or a vote
 * (OaVoteDetailFrag). The message body names the records (wbRecords[{wbDataId,type}]) and the
 * shown one (curWbRecordPox); from a conversation it also carries its mails (mailDetailVos,
 * curMailDetailVoPox). Star, spam and tags act on the shown record and tell the list through the
 * WbDetail events.
 */
public class WbDetailActivity extends BaseLocalActivity {
	/**
	 * Tag of the loading alert; each path that ends a load hides the alert by this tag.
	 */
	public static final String TAG_LOAD = "WbDetailActivity.load";

	/**
	 * Settings from the cache, set before any record loads; fragments read them through getCfgs.
	 */
	private WbDataModel.CfgsGetRet cfgs;
	/**
	 * The shown record, null until showRecord runs; the actions below dereference it.
	 */
	private WbRecord wbRecord;
	/**
	 * The fragment shown last; wbDetailSetStar notifies it when it implements DetailFragListener.
	 */
	private WbDetailRootFragment curRootFrag;
	/**
	 * Kept so that loadRecord and showRecord can pick the record and the mail again on each
	 * refresh.
	 */
	private JSONObject messageBody;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_wb_detail);
		this.messageBody = messageBody;
		gapiShowLoadingAlert(TAG_LOAD);
		// Records load only after the settings, so the fragments always find cfgs set. On a status
		// error the alert is hidden and the page stays empty.
		WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>() {
			@Override
			protected void ok2(WbDataModel.CfgsGetRet cfgsGetRet) {
				cfgs = cfgsGetRet;
				loadRecord();
			}

			@Override
			protected void statusCodeErr2(WbDataModel.CfgsGetRet ret) {
				gapiHideLoadingAlert(TAG_LOAD);
			}
		});
	}

	private void loadRecord() {
		JSONArray wbRecords = messageBody.optJSONArray("wbRecords");
		// optInt gives 0 when curWbRecordPox is missing, so the first record is shown; an index
		// outside the array gives null.
		JSONObject cur = wbRecords == null ? null : wbRecords.optJSONObject(messageBody.optInt("curWbRecordPox"));
		// With no list, or no record at the index, the page closes.
		if (cur == null) {
			gapiHideLoadingAlert(TAG_LOAD);
			gapiProcClose();
			return;
		}
		WbDataModel.getInstance().wbRecordGet(cur.optString("wbDataId"),
				new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>() {
					@Override
					protected void ok2(WbDataModel.WbRecordGetRet ret) {
						gapiHideLoadingAlert(TAG_LOAD);
						// A null record means the server no longer has it, so the user is told and
						// the page closes.
						if (ret.getWbRecord() == null) {
							Toast.makeText(WbDetailActivity.this, R.string.wb_msgDeletedTip, Toast.LENGTH_SHORT).show();
							gapiProcClose();
							return;
						}
						showRecord(ret.getWbRecord());
					}

					@Override
					protected void statusCodeErr2(WbDataModel.WbRecordGetRet ret) {
						gapiHideLoadingAlert(TAG_LOAD);
					}
				});
	}

	/**
	 * Sets wbRecord, swaps in the fragment for its type and, when the record is unread, marks it
	 * read on the server.
	 */
	private void showRecord(final WbRecord record) {
		wbRecord = record;
		Bundle args = new Bundle();
		WbDetailRootFragment frag;
		// Approvals, tasks and activities share one fragment. Each OA fragment gets the record
		// inside its Options, while the mail fragment gets it as a plain argument.
		if (StringUtils.equals(record.getType(), WbConstants.WB_TYPE_APPROVAL)
				|| StringUtils.equals(record.getType(), WbConstants.WB_TYPE_TASK)
				|| StringUtils.equals(record.getType(), WbConstants.WB_TYPE_ACTIVITY)) {
			OaApprovalDetailFrag.Options o = new OaApprovalDetailFrag.Options();
			o.wbRecord = record;
			args.putSerializable("options", o);
			frag = new OaApprovalDetailFrag();
		} else if (StringUtils.equals(record.getType(), WbConstants.WB_TYPE_VOTE)) {
			OaVoteDetailFrag.Options o = new OaVoteDetailFrag.Options();
			o.wbRecord = record;
			args.putSerializable("options", o);
			frag = new OaVoteDetailFrag();
		} else {
			// Every other type, mail included, goes to the mail fragment.
			args.putSerializable("wbRecord", record);
			JSONArray mails = messageBody.optJSONArray("mailDetailVos");
			// From a conversation, msgId picks the mail to show, and its index defaults to 0 like
			// curWbRecordPox; without mailDetailVos no msgId is passed.
			JSONObject mail = mails == null ? null : mails.optJSONObject(messageBody.optInt("curMailDetailVoPox"));
			if (mail != null) {
				args.putString("msgId", mail.optString("msgId"));
			}
			frag = new WbMailDetailFrag();
		}
		frag.setArguments(args);
		// Set before the commit so that later actions reach the new fragment; replace drops the
		// previous fragment, which a refresh relies on.
		curRootFrag = frag;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.wbDetailRootPan, frag).commit();
		// The local flag is set and the list told only on success, so a failed call leaves the
		// record unread on both sides.
		if (!record.isReaded()) {
			List<String> ids = new ArrayList<String>();
			ids.add(record.getWbDataId());
			List<WbDataModel.TagCheckInfo> checks = new ArrayList<WbDataModel.TagCheckInfo>();
			checks.add(new WbDataModel.TagCheckInfo(WbConstants.TAG_READED, true));
			WbDataModel.getInstance().tagAlter(ids, checks, new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>() {
				@Override
				protected void ok2(WbDataModel.TagAlterRet ret) {
					record.setReaded(true);
					fireRefresh();
				}
			});
		}
	}

	/**
	 * Broadcasts the shown record so the list refreshes its row; if the record cannot become JSON,
	 * no event is sent.
	 */
	private void fireRefresh() {
		JSONObject body = new JSONObject();
		try {
			body.put("wbRecord", wbRecord.toJSONObject());
		} catch (JSONException e) {
			return;
		}
		gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WbDetail.BC_REFRESH_ONE_WB, body);
	}

	public WbDetailRootFragment getCurRootFrag() {
		return curRootFrag;
	}

	public WbDataModel.CfgsGetRet getCfgs() {
		return cfgs;
	}

	/** Stars or unstars the shown record; the callback gets the record as it now is. */
	public void wbDetailSetStar(final boolean starred, final AsyncTaskPostExe<WbRecord> cb) {
		// On success the local record is updated first, then the fragment is told (needRefresh
		// false), then the list, and finally cb gets the new state; on failure nothing changes.
		WbDataModel.getInstance().setTagStar(wbRecord.getWbDataId(), starred,
				new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>() {
					@Override
					protected void ok2(WbDataModel.TagAlterRet ret) {
						wbRecord.setStarred(starred);
						if (curRootFrag instanceof DetailFragListener) {
							((DetailFragListener) curRootFrag).notifyWbRecordChange(wbRecord, false);
						}
						fireRefresh();
						if (cb != null) {
							cb.runExecute(wbRecord);
						}
					}
				});
	}

	/** Opens the tag editor on the shown record. */
	public void wbDetailGroupEditor() {
		// The editor receives a one-element wbRecords array, the same key this page reads; on a
		// JSON error nothing is sent.
		try {
			JSONObject body = new JSONObject();
			JSONArray records = new JSONArray();
			records.put(wbRecord.toJSONObject());
			body.put("wbRecords", records);
			gapiSendMsgToProcPop(new IGcontext.ProcParam(GrpEditorActivity.class.getName(), null, body, null, null));
		} catch (JSONException e) {
			return;
		}
	}

	/** Moves the shown record to the spam folder, tells the list and closes the page. */
	public void wbDetailSpam() {
		// Files the record into the spam folder through the same tagAlter call that marks records
		// read.
		List<String> ids = new ArrayList<String>();
		ids.add(wbRecord.getWbDataId());
		List<WbDataModel.TagCheckInfo> checks = new ArrayList<WbDataModel.TagCheckInfo>();
		checks.add(new WbDataModel.TagCheckInfo(WbConstants.WBDATA_FOLDER_SPAM, true));
		WbDataModel.getInstance().tagAlter(ids, checks, new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>() {
			@Override
			protected void ok2(WbDataModel.TagAlterRet ret) {
				JSONObject body = new JSONObject();
				try {
					body.put("wbRecord", wbRecord.toJSONObject());
				} catch (JSONException e) {
					return;
				}
				// The list drops the row and the page closes; the local record is left unchanged
				// because the page goes away.
				gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WbDetail.BC_DEL_ONE_WB, body);
				gapiProcClose();
			}
		});
	}

	/** Reloads the shown record and its page (after an approval, a vote, an end). */
	public void wbDetailRefreshPage() {
		// The list gets the current state at once, then the record is loaded again and its
		// fragment replaced; the settings are not fetched again.
		fireRefresh();
		loadRecord();
	}
}
