/*
 * An Android screen for writing an OA approval request: a name, content text, an optional
 * deadline, attachments, and user pickers for approvers, cc and bcc. loadData picks the starting
 * approval and hands it to init. That approval is fetched from the server when the launch body
 * carries a record, taken from the body when it carries one, or left null for a blank form. init
 * binds the views, fills them, starts the attachment loader, builds the three CardSelectors, wires
 * the events and only then marks the shared ConcurrentInitHelper ready. Submitting resolves the
 * three pickers in turn, validates the form and sends it. Back goes first to the pickers, then to
 * a discard-or-save-draft dialog.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.wbupload.WbUpload;
import com.zentevio.mobile.wb2.coms.wbupload.WbUploadFile;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaApproval;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalOrigInfo;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobile.wb2.util.WbUtil;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.json.JSONObject;

public class OaApprovalEditActivity extends BaseLocalActivity {
	/**
	 * Tag for the loading alert shown during send and draft save; onDestroy hides it by the same
	 * tag.
	 */
	public static final String TAG_LOAD = "loading";

	/**
	 * Null for a new approval; set by init from the loaded approval and passed to every attachment
	 * call and to the form data.
	 */
	private Long approvalId;
	/**
	 * Deadline set by the picker or the loaded approval and cleared by the delete button. Only
	 * checkTimeValid reads it; the form sends the endTime text instead.
	 */
	private Date oaEndTime;

	/**
	 * True while a send or draft-save request is in flight and reset on its error paths;
	 * consumBackbtn closes at once while either is set.
	 */
	private boolean saving, sending;

	/**
	 * Every WbOnClickListener gets this helper, and init marks it all ready as its very last step,
	 * after all views and selectors exist.
	 */
	private ConcurrentInitHelper concurrentInitHelper = gapiGetConcurrentInitHelper();

	/**
	 * Made once per screen instance and sent with each attachment upload and removal and with the
	 * form data, next to approvalId, which may be null.
	 */
	private String tmpId = "OA" + UUID.randomUUID().toString();

	private String uploadFileUrl = ZentevioConstants.UPLOAD_HOST + "/wb/approval/uploadFile.json";

	/**
	 * Filled by init; before init runs, every view reference in it is null.
	 */
	private ViewHolder vh = new ViewHolder();

	/**
	 * Set by init; the local of the same name in loadData shadows it and does not assign it.
	 */
	private MessageBody messageBody = null;
	private CardSelector toUserSelector;
	private CardSelector ccUserSelector = null;
	private CardSelector bccUserSelector = null;

	private WbUpload wbUpload;

	private void loadData() {
		final MessageBody messageBody;
		JSONObject bodyJson = gapiGetInitMessageBody();
		if (bodyJson != null) {
			messageBody = MobileJsonUtil.getGson().fromJson(bodyJson.toString(), MessageBody.class);
		} else {
			messageBody = null;
		}

		// When a record is present, the original approval is fetched and init runs only from the
		// ok callback. If that fetch does not succeed, init never runs and toUserSelector stays
		// null, which is why the draft button checks it.
		if (messageBody != null && messageBody.wbRecord != null) {
			final MessageBody body = messageBody;
			WbOaModel.getInstance().oaApprovalOrigInfoGet(messageBody.getWbRecord().getObjId(),
					new HcAsyncTaskPostExe<OaApprovalOrigInfo>() {
						@Override
						protected void ok(OaApprovalOrigInfo oaApprovalOrigInfo) {
							init(body, oaApprovalOrigInfo.getApproval());
						}
					});
		} else {
			OaApproval approval = null;
			// With no record, the body's embedded approval is used, or null for an empty form.
			if (messageBody != null && messageBody.approval != null) {
				approval = messageBody.approval;
			}
			init(messageBody, approval);
		}
	}

	/**
	 * A new approval has nothing stored yet, so the uploader starts empty without a request;
	 * otherwise existing attachments are fetched first.
	 */
	private void loadDataFiles() {
		if (approvalId == null) {
			initFileUploader(new ArrayList<OaAttachmentVo>());
		} else {
			WbOaModel.getInstance().oaAttachmentGet(approvalId, WbConstants.WB_TYPE_APPROVAL,
					new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
						@Override
						protected void ok(List<OaAttachmentVo> data) {
							initFileUploader(data);
						}
					});
		}
	}

	private void initFileUploader(List<OaAttachmentVo> files) {
		List<WbUploadFile> wbUploadFiles = new ArrayList<WbUploadFile>();
		if (files != null && files.size() > 0) {
			for (OaAttachmentVo f : files) {
				WbUploadFile w = new WbUploadFile();
				// fileId arrives as a string and is parsed here; a non-numeric id throws
				// NumberFormatException.
				w.id = Long.parseLong(f.getFileId());
				w.size = f.getFileSize();
				w.name = f.getFileName();
				wbUploadFiles.add(w);
			}
		}
		WbUpload.Options o = new WbUpload.Options();
		o.activity = this;
		o.appendTo = vh.uploaderPan;
		o.files = wbUploadFiles;
		// For each file the uploader finishes, the file is registered with the server under tmpId
		// and approvalId, and readyCb is run only after that call succeeds.
		o.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>() {
			@Override
			protected void onPostExecute(final WbUpload.UploadedOneCbParam uploadedOneCbParam) {
				WbOaModel.getInstance().oaAttachmentUpload(uploadFileUrl, tmpId, uploadedOneCbParam.file.id,
						uploadedOneCbParam.file.name, approvalId, WbConstants.WB_TYPE_APPROVAL,
						new HcAsyncTaskPostExe<JsonElement>() {
							@Override
							protected void ok(JsonElement data) {
								uploadedOneCbParam.readyCb.runExecute(null);
							}
						});
			}
		};
		// Removal is sent to the server with an empty ok handler, so its result is not acted on.
		o.delCb = new AsyncTaskPostExe<WbUploadFile>() {
			@Override
			protected void onPostExecute(WbUploadFile t) {
				WbOaModel.getInstance().oaAttachmentRemove(String.valueOf(t.id), tmpId, approvalId,
						WbConstants.WB_TYPE_APPROVAL, new HcAsyncTaskPostExe<JsonElement>() {
							@Override
							protected void ok(JsonElement data) {
							}
						});
			}
		};
		// The uploader is built from the options alone; this class keeps no reference to it.
		new WbUpload(o);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// The layout must be set before loadData, since init may run synchronously and looks views
		// up by id.
		setContentView(R.layout.l_wb_edit_oa_approval);
		loadData();
	}

	private void init(final MessageBody messageBody, final OaApproval approval) {
		this.messageBody = messageBody;
		// approvalId is assigned before loadDataFiles, so an existing approval's attachments are
		// fetched rather than starting empty.
		if (approval != null) {
			approvalId = approval.getApprovalId();
		}
		vh.approvalName = gapiFindEditText(R.id.wbEditOaApprovalName, null);
		vh.content = gapiFindEditText(R.id.wbEditOaContent, null);
		vh.endTime = gapiFindTextView(R.id.wbEditOaEndTime, null);
		vh.uploaderPan = gapiFindViewGroup(R.id.wbEditOaUploaderPan, null);
		vh.contentLayout = gapiFindViewGroup(R.id.wbEditOaContentLayout, null);
		vh.contentScroll = gapiFindViewGroup(R.id.wbEditOaContentScroll, null);
		vh.root = (FrameLayout) gapiFindViewGroup(R.id.wbEditOaRoot, null);
		vh.submitBtn = findViewById(R.id.wbEditOaSubmitBtn);
		vh.cancelBtn = findViewById(R.id.wbEditOaCancelBtn);
		vh.ccBtn = findViewById(R.id.wbEditOaCcBtn);
		vh.endTimeDel = gapiFindImageButton(R.id.wbEditOaEndTimeDel, null);

		if (approval != null) {
			vh.approvalName.setText(approval.getName());
			vh.content.setText(MailUtil.toText(approval.getContent()));
			if (approval.getEndTime() != null) {
				// oaEndTime changes only when the approval has a deadline; otherwise it keeps its
				// prior value, null on a fresh screen.
				vh.endTime.setText(MailUtil.oaEditDate2Str(approval.getEndTime()));
				oaEndTime = approval.getEndTime();
			}
		}
		// Attachments load asynchronously while the selectors below are built.
		loadDataFiles();

		// Null user ids are skipped. The cc and bcc lists below are built the same way.
		List<CardSelector.SetCardInput> toCards = new ArrayList<CardSelector.SetCardInput>();
		if (approval != null && approval.getToUids() != null) {
			for (Long uid : approval.getToUids()) {
				if (uid != null) {
					CardSelector.SetCardInput user = new CardSelector.SetCardInput();
					user.userId = uid;
					toCards.add(user);
				}
			}
		}
		CardSelector.Options toOptions = new CardSelector.Options();
		toOptions.activity = this;
		toOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaToUsers);
		toOptions.contentLayout = vh.contentLayout;
		toOptions.contentScroll = vh.contentScroll;
		toOptions.label = getResources().getString(R.string.wb_oa_approver);
		toOptions.root = vh.root;
		toOptions.cards = toCards;
		toOptions.cardType = "user";
		toUserSelector = new CardSelector(toOptions);

		List<CardSelector.SetCardInput> ccCards = new ArrayList<CardSelector.SetCardInput>();
		if (approval != null && approval.getCcUids() != null) {
			for (Long uid : approval.getCcUids()) {
				if (uid != null) {
					CardSelector.SetCardInput user = new CardSelector.SetCardInput();
					user.userId = uid;
					ccCards.add(user);
				}
			}
		}
		CardSelector.Options ccOptions = new CardSelector.Options();
		ccOptions.activity = this;
		ccOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaCcUsers);
		ccOptions.contentLayout = vh.contentLayout;
		ccOptions.contentScroll = vh.contentScroll;
		ccOptions.label = getResources().getString(R.string.wb_mailCc2);
		ccOptions.root = vh.root;
		ccOptions.cards = ccCards;
		ccOptions.cardType = "user";
		ccUserSelector = new CardSelector(ccOptions);

		List<CardSelector.SetCardInput> bccCards = new ArrayList<CardSelector.SetCardInput>();
		if (approval != null && approval.getBccUids() != null) {
			for (Long uid : approval.getBccUids()) {
				if (uid != null) {
					CardSelector.SetCardInput user = new CardSelector.SetCardInput();
					user.userId = uid;
					bccCards.add(user);
				}
			}
		}
		CardSelector.Options bccOptions = new CardSelector.Options();
		bccOptions.activity = this;
		bccOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaBccUsers);
		bccOptions.contentLayout = vh.contentLayout;
		bccOptions.contentScroll = vh.contentScroll;
		bccOptions.label = getResources().getString(R.string.wb_mailBcc2);
		bccOptions.root = vh.root;
		bccOptions.cards = bccCards;
		bccOptions.cardType = "user";
		bccUserSelector = new CardSelector(bccOptions);

		// If either cc or bcc starts with a card, both rows are shown and the reveal button
		// hidden; otherwise both rows are hidden until ccBtn is tapped.
		if (ccCards.size() > 0 || bccCards.size() > 0) {
			ccUserSelector.show();
			bccUserSelector.show();
			vh.ccBtn.setVisibility(View.GONE);
		} else {
			ccUserSelector.hide();
			bccUserSelector.hide();
			vh.ccBtn.setVisibility(View.VISIBLE);
		}

		// setAllReady comes last so the helper is marked ready only once the listeners and
		// selectors are in place.
		initEvent();
		concurrentInitHelper.setAllReady(true);
	}

	private void initEvent() {
		// send runs only from the success callback of toUidsValid, after the recipients resolve
		// and every check passes.
		vh.submitBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				toUidsValid(new AsyncTaskPostExe<GetTotalUserRet>() {
					@Override
					protected void onPostExecute(GetTotalUserRet t) {
						send();
					}
				});
			}
		});
		vh.cancelBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				consumBackbtn();
			}
		});
		// Reveals both cc and bcc rows together and hides the button; nothing here hides them
		// again.
		vh.ccBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				vh.ccBtn.setVisibility(View.GONE);
				bccUserSelector.show();
				ccUserSelector.show();
			}
		});

		vh.endTime.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				// The picker opens on the current field value; if that is blank or unparseable it
				// defaults to this moment tomorrow, e.g. 10:00 today gives 10:00 the next day.
				Date inputDate = MailUtil.oaEditStr2Date(vh.endTime.getText().toString());
				if (inputDate == null) {
					inputDate = DateUtils.addDays(new Date(), 1);
				}
				Calendar defaultCalendar = Calendar.getInstance();
				defaultCalendar.setTime(inputDate);

				Calendar minCal = Calendar.getInstance();
				DateTimeScrollerDialog mDatePicker = new DateTimeScrollerDialog(
						OaApprovalEditActivity.this,
						new DateTimeScrollerDialog.OnDateTimeSetListener() {
							public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear,
									int dayOfMonth, int hour, int minute) {
								Calendar cal = Calendar.getInstance();
								// Calendar.set takes a 0-based month, and monthOfYear is passed
								// straight through. Seconds are zeroed, but milliseconds keep the
								// value from Calendar.getInstance.
								cal.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
								oaEndTime = cal.getTime();
								vh.endTime.setText(MailUtil.oaEditDate2Str(oaEndTime));
							}
						}, defaultCalendar, minCal, null, "");
				mDatePicker.show();
			}
		});

		// Gaining focus resets the name row's background, undoing the error background that
		// checkFormData sets.
		vh.approvalName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View) vh.approvalName.getParent())
							.setBackgroundResource(R.drawable.ui_list_divider);
				}
			}
		});
		
		// Clears both the stored deadline and the shown text, so the form and checkTimeValid agree
		// there is no deadline.
		vh.endTimeDel.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				oaEndTime = null;
				vh.endTime.setText("");
			}
		});
	}

	private void getUids(CardSelector userSelector, WbUtil.GetUidsFromCbCallback callback) {
		WbUtil.getUidsFromCb(userSelector, callback);
	}

	/**
	 * Resolves the three pickers strictly in order: to, then cc, then bcc, each lookup started
	 * from the previous one's callback. The shared result object is complete only when the final
	 * callback runs, and callback fires once, then.
	 */
	private void getTotalUser(final AsyncTaskPostExe<GetTotalUserRet> callback) {
		final GetTotalUserRet user = new GetTotalUserRet();
		getUids(toUserSelector, new WbUtil.GetUidsFromCbCallback() {
			public void callback(List<Long> uids, List<String> notFound) {
				user.toUser.uids = uids;
				user.toUser.notFound = notFound;
				getUids(ccUserSelector, new WbUtil.GetUidsFromCbCallback() {
					public void callback(List<Long> uids, List<String> notFound) {
						user.ccUser.uids = uids;
						user.ccUser.notFound = notFound;
						getUids(bccUserSelector, new WbUtil.GetUidsFromCbCallback() {
							public void callback(List<Long> uids, List<String> notFound) {
								user.bccUser.uids = uids;
								user.bccUser.notFound = notFound;
								if (callback != null) {
									callback.runExecute(user);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Only the name is checked; a blank or whitespace-only name marks its row with the error
	 * background and returns false.
	 */
	private boolean checkFormData() {
		boolean ret = true;
		WbOaModel.ApprovalFormData data = genFormData();
		if (StringUtils.isBlank(data.name)) {
			((View) vh.approvalName.getParent())
					.setBackgroundResource(R.drawable.wb_input_error);
			ret = false;
		} else {
			((View) vh.approvalName.getParent())
					.setBackgroundResource(R.drawable.ui_list_divider);
		}
		return ret;
	}

	/**
	 * Returns the error text when the deadline has already passed, and an empty string when it is
	 * in the future or unset. E.g. a deadline at 09:00 checked at 09:05 fails.
	 */
	private String checkTimeValid() {
		if (oaEndTime != null) {
			long now = new Date().getTime();
			long end = oaEndTime.getTime();
			if (end < now) {
				return getResources().getString(R.string.wb_oa_editSendFailEndEarlierThanCurrent2);
			}
		}
		return "";
	}

	/**
	 * Runs after a successful send. The ids are concatenated cc, bcc, to, without removing
	 * duplicates here.
	 */
	private void putUserIdsToDefaultBox() {
		List<Long> ccUids = getCcUids();
		List<Long> bccUids = getBccUids();
		List<Long> toUids = getToUids();
		List<Long> ids = new ArrayList<Long>();
		ids.addAll(ccUids);
		ids.addAll(bccUids);
		ids.addAll(toUids);
		ContactModel.getInstance().putUserIdsToDefaultBox(ids, null);
	}

	/**
	 * sending is set before the request so back closes immediately. Both error paths reset it, so
	 * a later back shows the draft dialog again.
	 */
	private void send() {
		gapiShowLoadingAlert(TAG_LOAD);
		sending = true;
		WbOaModel.getInstance().oaApprovalSend(genFormData(), new HcAsyncTaskPostExe<JsonElement>() {
			@Override
			protected void ok(JsonElement data) {
				showMsg(getResources().getString(R.string.wb_oa_sendSuc));
				gapiHideLoadingAlert(TAG_LOAD);
				putUserIdsToDefaultBox();
				// The screen closes before the global send-success event fires.
				gapiProcClose();
				gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_SEND_MAIL_SUC, null);
			}

			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				sending = false;
				gapiHideLoadingAlert(TAG_LOAD);
			}

			@Override
			protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
				super.statusCodeErr(ret);
				sending = false;
				gapiHideLoadingAlert(TAG_LOAD);
			}
		});
	}

	/**
	 * Decision order: no approvers and no unmatched entries marks the picker, with a message
	 * chosen by name validity. A valid form with approvers rejects the current user as approver,
	 * then checks the addresses and deadline. A valid form whose approver entries all failed to
	 * match reports that. Anything else reports empty required fields.
	 */
	private void toUidsValid(final AsyncTaskPostExe<GetTotalUserRet> success) {
		getTotalUser(new AsyncTaskPostExe<GetTotalUserRet>() {
			@Override
			protected void onPostExecute(GetTotalUserRet user) {
				boolean formValid = checkFormData();
				List<Long> toUids = user.toUser.uids;
				if (toUids.size() == 0 && user.toUser.notFound.size() == 0) {
					String msg;
					if (formValid) {
						msg = getResources().getString(R.string.wb_oa_editPleaSelectTo);
					} else {
						msg = getResources().getString(R.string.wb_oa_editRedInputNotNull);
					}
					toUserSelector.addErrorClass();
					showMsg(msg);
				} else if (formValid && toUids.size() > 0) {
					if (toUids.contains (gapiGetLoginCtx().getUid())) {
						String msg = getResources().getString(R.string.wb_oa_editApproverCantBeSelf);
						toUserSelector.addErrorClass();
						showMsg(msg);
					} else {
						List<String> allNotFound = new ArrayList<String>();
						allNotFound.addAll(user.toUser.notFound);
						allNotFound.addAll(user.ccUser.notFound);
						allNotFound.addAll(user.bccUser.notFound);
						String tvmsg = checkTimeValid();
						boolean tv = StringUtils.isBlank(tvmsg);
						// When unmatched addresses and a past deadline occur together, only the
						// deadline message is shown, because tv is false and the first branch is
						// skipped.
						if (allNotFound.size() > 0 && tv) {
							showMsg(getResources().getString(R.string.wb_oa_editSomeAddrNotRight));
						} else if (!tv) {
							showMsg(tvmsg);
						} else {
							success.runExecute(user);
						}
					}
				} else if (formValid) {
					showMsg(getResources().getString(R.string.wb_oa_editAddrsNotExist));
				} else {
					showMsg(getResources().getString(R.string.wb_oa_editRedInputNotNull));
				}
			}
		});
	}

	/**
	 * Synchronous read of the picker's ids; genFormData and putUserIdsToDefaultBox use these
	 * rather than the lists resolved by getTotalUser.
	 */
	private List<Long> getToUids() {
		return WbUtil.getUids(toUserSelector, null);
	}

	private List<Long> getCcUids() {
		return WbUtil.getUids(ccUserSelector, null);
	}

	private List<Long> getBccUids() {
		return WbUtil.getUids(bccUserSelector, null);
	}

	/**
	 * endTime is sent as the displayed text, so a cleared deadline goes as an empty string.
	 */
	private WbOaModel.ApprovalFormData genFormData() {
		WbOaModel.ApprovalFormData formData = new WbOaModel.ApprovalFormData();
		formData.name = vh.approvalName.getText().toString();
		formData.endTime = vh.endTime.getText().toString();
		formData.content = vh.content.getText().toString();
		formData.approvalId = approvalId;
		formData.tmpId = tmpId;
		formData.ccUids = getCcUids();
		formData.bccUids = getBccUids();
		formData.toUids = getToUids();

		return formData;
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true when the back press was handled. While a request is running it closes the
	 * screen at once; otherwise it shows a dialog offering to discard or to save a draft.
	 */
	private boolean consumBackbtn() {
		boolean ret = false;
		if (saving || sending) {
			gapiProcClose();
			ret = true;
		} else if (sending) {
			ret = false;
		} else if (!saving) {
			final OperateDlg dlg = OperateDlg.create(this);
			dlg.addBtn(getResources().getString(R.string.wb_btns_editNotSaveDraft),
					new View.OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
							gapiProcClose();
						}
					}).addBtn(getResources().getString(R.string.wb_btns_editSaveDraft),
					new View.OnClickListener() {
						public void onClick(View v) {
							// Saving a draft closes the screen and broadcasts a draft update only
							// on success. On an error, the alert is hidden and the screen stays
							// open. Before init has run there is no form to save, so the screen
							// just closes.
							if (toUserSelector == null) {
								dlg.dismiss();
								gapiProcClose();
								return;
							}
							gapiShowLoadingAlert(TAG_LOAD);
							// saving is set before the request, so back during the save closes the
							// screen instead of reopening the dialog.
							saving = true;
							WbOaModel.getInstance().oaApprovalSaveDraft(genFormData(),
									new HcAsyncTaskPostExe<WbOaModel.OaApprovalSaveDraftRet>() {
										@Override
										protected void ok(WbOaModel.OaApprovalSaveDraftRet data) {
											gapiHideLoadingAlert(TAG_LOAD);
											Toast.makeText(OaApprovalEditActivity.this, "保存成功", Toast.LENGTH_SHORT)
													.show();
											gapiFireGlobalEvt(
													GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE,
													new JSONObject());
											gapiProcClose();
										}

										@Override
										protected void statusCodeErr(
												ZentevioRestapiRes<WbOaModel.OaApprovalSaveDraftRet> ret) {
											super.statusCodeErr(ret);
											saving = false;
											gapiHideLoadingAlert(TAG_LOAD);
										}

										@Override
										protected void ohterErr(int httpCode, Exception e) {
											super.ohterErr(httpCode, e);
											saving = false;
											gapiHideLoadingAlert(TAG_LOAD);
										}
									});
						}
					}).show();
			ret = true;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Each picker gets the back press first, in to, cc, bcc order; the first one that consumes
		// it ends the check, and consumBackbtn runs only when none does.
		if ((toUserSelector != null && toUserSelector.consumeBackBtn())
				|| (ccUserSelector != null && ccUserSelector.consumeBackBtn())
				|| (bccUserSelector != null && bccUserSelector.consumeBackBtn())) {
		} else {
			consumBackbtn();
		}
	}

	@Override
	protected void onDestroy() {
		// A failure while hiding the alert is logged and swallowed so super.onDestroy still runs.
		try {
			gapiHideLoadingAlert(TAG_LOAD);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		super.onDestroy();
	}

	static class ViewHolder {
		EditText approvalName;
		EditText content;
		TextView endTime;
		ViewGroup uploaderPan;

		ViewGroup contentLayout;
		ViewGroup contentScroll;
		FrameLayout root;

		View submitBtn;
		View cancelBtn;
		View ccBtn;
		ImageButton endTimeDel;
	}

	/**
	 * Result of getTotalUser; each UserRet's lists stay null until its picker's lookup returns.
	 */
	static class GetTotalUserRet {
		UserRet toUser = new UserRet();
		UserRet ccUser = new UserRet();
		UserRet bccUser = new UserRet();

		static class UserRet {
			List<Long> uids;
			List<String> notFound;
		}
	}

	/**
	 * Parsed by Gson from the launch JSON in loadData. When wbRecord is set it takes priority and
	 * approval is ignored.
	 */
	public static class MessageBody implements Serializable {
		private static final long serialVersionUID = 1L;

		public OaApproval approval;

		public WbRecord wbRecord;

		public WbRecord getWbRecord() {
			return wbRecord;
		}

		public void setWbRecord(WbRecord wbRecord) {
			this.wbRecord = wbRecord;
		}

		public OaApproval getApproval() {
			return approval;
		}

		public void setApproval(OaApproval approval) {
			this.approval = approval;
		}

	}
}
