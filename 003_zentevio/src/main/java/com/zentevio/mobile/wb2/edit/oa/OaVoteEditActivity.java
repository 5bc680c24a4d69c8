/*
 * Screen for writing a new vote or editing an existing one. loadData parses the initial message
 * body and, when it carries a record, fetches the stored vote first. init then binds the views,
 * restores the form state, and builds the options manager, the attachment uploader and three
 * recipient selectors (to, cc, bcc). Submitting runs toUidsValid: getTotalUser resolves
 * recipients, and then the form, end time and options are checked before send posts the result of
 * genFormData. Back and cancel go through consumBackbtn, which offers to discard or save a draft.
 * The sending and saving flags decide whether back closes the screen at once.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.zentevio.mobile.wb2.WbDialogOnClickListener;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector.SetCardInput;
import com.zentevio.mobile.wb2.coms.wbupload.WbUpload;
import com.zentevio.mobile.wb2.coms.wbupload.WbUploadFile;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.domain.oa.OaVote;
import com.zentevio.mobile.wb2.domain.oa.OaVoteOrigInfo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.model.oa.WbOaModel.VoteFormData;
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

public class OaVoteEditActivity extends BaseLocalActivity {
	
	/**
	 * Shared tag that pairs each gapiShowLoadingAlert with its gapiHideLoadingAlert, here and in
	 * DraftSaveOkCallback.
	 */
	public static final String TAG_LOAD = "loading";

	/**
	 * Set when send starts and cleared only on its two error paths; while true, back closes the
	 * screen without asking about a draft.
	 */
	private boolean sending;

	/**
	 * The same as sending, but for the draft save started from the back dialog.
	 */
	private boolean saving;

	/**
	 * Shape of the initial message body, parsed with Gson in loadData; a set wbRecord means the
	 * vote is fetched by its object id, otherwise vote is used as given.
	 */
	public static class MessageBody implements Serializable{

		private static final long serialVersionUID = 1L;

		public WbRecord wbRecord;
		public WbRecord getWbRecord() {
			return wbRecord;
		}

		public void setWbRecord(WbRecord wbRecord) {
			this.wbRecord = wbRecord;
		}

		public OaVote vote;
		public OaVote getVote() {
			return vote;
		}

		public void setVote(OaVote vote) {
			this.vote = vote;
		}
	}

	/**
	 * Marked all-ready at the end of init; every WbOnClickListener and WbDialogOnClickListener on
	 * this screen is built with this helper.
	 */
	private ConcurrentInitHelper concurrentInitHelper = gapiGetConcurrentInitHelper();

	/**
	 * One id per screen instance, sent with every attachment upload and removal and in the form
	 * data, so that attachments and the vote can be matched; it is "OA" followed by a 36-character
	 * UUID string.
	 */
	private String tmpId = "OA"+UUID.randomUUID().toString();

	private WbUpload wbUpload;

	private String uploadFileUrl = ZentevioConstants.UPLOAD_HOST + "/wb/vote/uploadFile.json";

	/**
	 * Filled in by init, so every field is null until the vote has loaded.
	 */
	static class ViewHolder {
		EditText voteName;
		EditText content;
		TextView endTime;
		Button maxVoteNum;
		CheckBox openBox;
		RadioGroup secretGroup;
		RadioGroup radioGroup;

		ViewGroup maxVoteNumPan;
		ViewGroup optionsAPan;
		ViewGroup optionsBPan;

		ViewGroup uploaderPan;// 上传容器
		ViewGroup contentLayout;
		ViewGroup contentScroll;
		FrameLayout root;
		View submitBtn;
		View cancelBtn;
		View ccBtn;
		ImageButton endTimeDel;
	}

	/**
	 * Stays null for a new vote; when null, loadDataFiles starts an empty uploader and null is
	 * sent as voteId in attachment calls and form data.
	 */
	private Long voteId;

	private MessageBody messageBody = null;

	/**
	 * When the body has a wbRecord, init runs only from the ok callback of the vote fetch;
	 * otherwise it runs at once with the body's vote, or null for a new vote.
	 */
	private void loadData(){
		JSONObject bodyJson = gapiGetInitMessageBody();
		final MessageBody mb;
		if(bodyJson != null){
			// A missing body leaves mb null, which init treats as a new vote with default
			// settings.
			mb = MobileJsonUtil.getGson().fromJson(bodyJson.toString(), MessageBody.class);
		}else{
			mb = null;
		}
		if(mb != null && mb.wbRecord != null){
			WbOaModel.getInstance().oaVoteOrigInfoGet(mb.getWbRecord().getObjId(), new HcAsyncTaskPostExe<OaVoteOrigInfo>() {
				@Override
				protected void ok(OaVoteOrigInfo oaVoteOrigInfo) {
					init(mb, oaVoteOrigInfo.getVote());
				}
			});
		}else{
			OaVote vote = null;
			if(mb != null && mb.vote != null){
				vote = mb.vote;
			}
			init(mb, vote);
		}
	}

	/**
	 * Must run after init has set voteId, because a null id means no stored attachments need
	 * fetching.
	 */
	private void loadDataFiles(){
		if (voteId == null) {
			initFileUploader(new ArrayList<OaAttachmentVo>());
		} else {
			WbOaModel.getInstance().oaAttachmentGet(voteId, WbConstants.WB_TYPE_VOTE, new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
				@Override
				protected void ok(List<OaAttachmentVo> data) {
					initFileUploader(data);
				}
			});
		}
	}

	/**
	 * Turns stored attachments into uploader entries; Long.parseLong throws NumberFormatException
	 * for any fileId that is not a decimal number.
	 */
	private void initFileUploader(List<OaAttachmentVo> files) {
		List<WbUploadFile> wbUploadFiles = new ArrayList<WbUploadFile>();
		if (files != null && files.size() > 0) {
			for (OaAttachmentVo f : files) {
				WbUploadFile w = new WbUploadFile();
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
		// After the uploader reports one file, it is registered on the server under tmpId and
		// voteId; readyCb is run only when that call succeeds.
		o.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>() {
			@Override
			protected void onPostExecute(final WbUpload.UploadedOneCbParam uploadedOneCbParam) {
				WbOaModel.getInstance().oaAttachmentUpload(uploadFileUrl , tmpId, uploadedOneCbParam.file.id, uploadedOneCbParam.file.name,
						voteId, WbConstants.WB_TYPE_VOTE, new HcAsyncTaskPostExe<JsonElement>() {
							@Override
							protected void ok(JsonElement data) {
								uploadedOneCbParam.readyCb.runExecute(null);
							}
						});
			}
		};
		// The result of the removal is ignored, because the ok body is empty and errors are left
		// to the base class.
		o.delCb = new AsyncTaskPostExe<WbUploadFile>() {
			@Override
			protected void onPostExecute(WbUploadFile t) {
				WbOaModel.getInstance().oaAttachmentRemove(String.valueOf(t.id), tmpId, voteId, WbConstants.WB_TYPE_VOTE, new HcAsyncTaskPostExe<JsonElement>() {
					@Override
					protected void ok(JsonElement data) {
					}
				});
			}
		};
		// Constructing WbUpload with these options is all that is needed; the instance is not
		// kept.
		@SuppressWarnings("unused")
		WbUpload u = new WbUpload(o);
	}

	/**
	 * Only sets the layout and starts loadData; the views are bound later in init, possibly after
	 * a network reply.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,JSONObject messageBody) {
		setContentView(R.layout.l_wb_edit_oa_vote);
		loadData();
	}

	private ViewHolder vh = new ViewHolder();

	/**
	 * Mirrors the secret radio group through the listener set in initEvent and is read by
	 * genFormData.
	 */
	private boolean secret = false;

	/**
	 * True means single choice; the max-vote-count row is shown only while this is false.
	 */
	private boolean radio = false;

	/**
	 * Limit on choices per voter in multi-choice mode, from 2 to 6 through the dialog; a new vote
	 * starts at 2.
	 */
	private int maxVoteNum;

	/**
	 * Read only by checkTimeValid; genFormData sends the text of the end-time view, not this Date.
	 */
	private Date oaEndTime;

	/**
	 * 投票选项管理器
	 */
	private VoteOptionsManager voteOptionsManager;

	/**
	 * The view lookups come first because everything below, including VoteOptionsManager and the
	 * uploader, reads vh.
	 */
	private void init(final MessageBody messageBody, OaVote vote) {
		this.messageBody = messageBody;
		if (vote != null) {
			this.voteId = vote.getVoteId();
		}
		vh.voteName = gapiFindEditText(R.id.wbEditOaVoteName, null);
		vh.content = gapiFindEditText(R.id.wbEditOaContent, null);
		vh.endTime = gapiFindTextView(R.id.wbEditOaEndTime, null);
		vh.secretGroup = (RadioGroup) findViewById(R.id.wbEditOaSecretGroup);
		vh.radioGroup = (RadioGroup) findViewById(R.id.wbEditOaRadioGroup);
		vh.maxVoteNumPan = gapiFindViewGroup(R.id.wbEditOaMaxVoteNumPan, null);
		vh.maxVoteNum = gapiFindButton(R.id.wbEditOaMaxVoteNum, null);
		vh.openBox = (CheckBox) findViewById(R.id.wbEditOaOpenBox);
		vh.optionsAPan = gapiFindViewGroup(R.id.wbEditOaOptionsA, null);
		vh.optionsBPan = gapiFindViewGroup(R.id.wbEditOaOptionsB, null);
		vh.uploaderPan = gapiFindViewGroup(R.id.wbEditOaUploaderPan, null);
		vh.contentLayout = gapiFindViewGroup(R.id.wbEditOaContentLayout, null);
		vh.contentScroll = gapiFindViewGroup(R.id.wbEditOaContentScroll, null);
		vh.root = (FrameLayout) gapiFindViewGroup(R.id.wbEditOaRoot, null);
		vh.submitBtn = findViewById(R.id.wbEditOaSubmitBtn);
		vh.cancelBtn = findViewById(R.id.wbEditOaCancelBtn);
		vh.ccBtn = findViewById(R.id.wbEditOaCcBtn);
		vh.endTimeDel = gapiFindImageButton(R.id.wbEditOaEndTimeDel, null);

		if (vote != null) {
			this.secret = vote.getSecret();
			this.radio = vote.getRadio();
			this.maxVoteNum = vote.getMaxVoteNum() ;
		} else {
			this.secret = false;
			this.radio = true;
			this.maxVoteNum = 2;
		}
		if (this.secret) {
			vh.secretGroup.check(R.id.wbEditOaSecretYes);
		} else {
			vh.secretGroup.check(R.id.wbEditOaSecretNo);
		}
		if (this.radio) {
			vh.radioGroup.check(R.id.wbEditOaRadioYes);
			vh.maxVoteNumPan.setVisibility(View.GONE);
		} else {
			vh.radioGroup.check(R.id.wbEditOaRadioNo);
			vh.maxVoteNumPan.setVisibility(View.VISIBLE);
		}
		// The label is set even while its row is hidden, so it is already correct if the user
		// switches to multi choice.
		vh.maxVoteNum.setText(getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, this.maxVoteNum));
		if (vote != null) {
			vh.voteName.setText(vote.getName());
			vh.content.setText(MailUtil.toText(vote.getContent()));
			vh.openBox.setChecked(vote.getOpen());
			// When the vote has no end time, oaEndTime stays null and checkTimeValid accepts the
			// form.
			if (vote.getEndTime() != null) {
				vh.endTime.setText(MailUtil.oaEditDate2Str(vote.getEndTime()));
				oaEndTime = vote.getEndTime();
			}
		}
		// The vote may be null, in which case the manager starts from empty option rows.
		voteOptionsManager = new VoteOptionsManager(vh.optionsAPan, vh.optionsBPan, vote);
		// Runs here because voteId has just been taken from the vote.
		loadDataFiles();

		// Null uids are skipped; each remaining uid becomes one card in the "to" selector.
		List<SetCardInput> toCards = new ArrayList<CardSelector.SetCardInput>();
		if (vote != null && vote.getToUids() != null) {
			for (Long uid : vote.getToUids()) {
				if (uid != null) {
					SetCardInput user = new SetCardInput();
					user.userId = uid;
					toCards.add(user);
				}
			}
		}
		CardSelector.Options toOptions = new CardSelector.Options();
		toOptions.activity = this;
		toOptions.appendTo = (TableRow)findViewById(R.id.wbEditOaToUsers);
		toOptions.contentLayout = vh.contentLayout;
		toOptions.contentScroll = vh.contentScroll;
		toOptions.label = getResources().getString(R.string.wb_oa_invite2);
		toOptions.root = vh.root;
		toOptions.cards = toCards;
		toOptions.cardType = "user";
		toUserSelector = new CardSelector(toOptions);

		List<SetCardInput> ccCards = new ArrayList<CardSelector.SetCardInput>();
		if (vote != null && vote.getCcUids() != null) {
			for (Long uid : vote.getCcUids()) {
				if (uid != null) {
					SetCardInput user = new SetCardInput();
					user.userId = uid;
					ccCards.add(user);
				}
			}
		}
		CardSelector.Options ccOptions = new CardSelector.Options();
		ccOptions.activity = this;
		ccOptions.appendTo = (TableRow)findViewById(R.id.wbEditOaCcUsers);
		ccOptions.contentLayout = vh.contentLayout;
		ccOptions.contentScroll = vh.contentScroll;
		ccOptions.label = getResources().getString(R.string.wb_mailCc2);
		ccOptions.root = vh.root;
		ccOptions.cards = ccCards;
		ccOptions.cardType = "user";
		ccUserSelector = new CardSelector(ccOptions);

		List<SetCardInput> bccCards = new ArrayList<CardSelector.SetCardInput>();
		if (vote != null && vote.getBccUids() != null) {
			for (Long uid : vote.getBccUids()) {
				if (uid != null) {
					SetCardInput user = new SetCardInput();
					user.userId = uid;
					bccCards.add(user);
				}
			}
		}
		CardSelector.Options bccOptions = new CardSelector.Options();
		bccOptions.activity = this;
		bccOptions.appendTo = (TableRow)findViewById(R.id.wbEditOaBccUsers);
		bccOptions.contentLayout = vh.contentLayout;
		bccOptions.contentScroll = vh.contentScroll;
		bccOptions.label = getResources().getString(R.string.wb_mailBcc2);
		bccOptions.root = vh.root;
		bccOptions.cards = bccCards;
		bccOptions.cardType = "user";
		bccUserSelector = new CardSelector(bccOptions);

		// The cc and bcc rows start hidden, with the cc button to reveal both, unless the vote
		// already has a cc or bcc recipient.
		if (ccCards.size() > 0 || bccCards.size() > 0) {
			ccUserSelector.show();
			bccUserSelector.show();
			vh.ccBtn.setVisibility(View.GONE);
		} else {
			ccUserSelector.hide();
			bccUserSelector.hide();
			vh.ccBtn.setVisibility(View.VISIBLE);
		}
		initEvent();
		// Set only after the listeners are attached, as the last step of init.
		concurrentInitHelper.setAllReady(true);
	}

	private CardSelector toUserSelector;
	private CardSelector ccUserSelector = null;
	private CardSelector bccUserSelector = null;

	/**
	 * Wires each control to the fields that genFormData reads, and the submit, cancel and end-time
	 * actions.
	 */
	private void initEvent() {
		vh.secretGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wbEditOaSecretYes) {
					secret = true;
				} else {
					secret = false;
				}
			}
		});
		vh.radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wbEditOaRadioYes) {
					radio = true;
					vh.maxVoteNumPan.setVisibility(View.GONE);
				} else {
					radio = false;
					vh.maxVoteNumPan.setVisibility(View.VISIBLE);
				}
			}
		});
		vh.maxVoteNum.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				// Dialog index 0 to 4 maps to 2 to 6 choices; for example, which 2 gives
				// maxVoteNum 4. Index 0 is always preselected, whatever the current value.
				final String[] singleChoiceItems = new String[] {
						getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, 2),
						getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, 3),
						getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, 4),
						getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, 5),
						getResources().getString(R.string.wb_oa_voteAtMostItemsTmpl, 6) };
				new AlertDialog.Builder(OaVoteEditActivity.this).setIcon(android.R.drawable.ic_dialog_info).
				setSingleChoiceItems(singleChoiceItems, 0, new WbDialogOnClickListener(OaVoteEditActivity.this.concurrentInitHelper) {
					@Override
					public void doClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							maxVoteNum = 2; break;
						case 1:
							maxVoteNum = 3; break;
						case 2:
							maxVoteNum = 4; break;
						case 3:
							maxVoteNum = 5; break;
						case 4:
							maxVoteNum = 6; break;
						default:
							break;
						}
						vh.maxVoteNum.setText(singleChoiceItems[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});

		vh.submitBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				// send runs only from the success callback, after recipients are resolved and
				// every check has passed.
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
				// Starts the picker at the date parsed from the shown text, or one day from now
				// when parsing gives null, for example for an empty field.
				Date inputDate = MailUtil.oaEditStr2Date(vh.endTime.getText().toString());
				if (inputDate == null) {
					inputDate = DateUtils.addDays(new Date(), 1);
				}
				final Calendar defaultCalendar = Calendar.getInstance();
				defaultCalendar.setTime(inputDate);

				// The current time, passed to the picker as its minimum.
				Calendar minCal = Calendar.getInstance();

				DateTimeScrollerDialog mDatePicker = new DateTimeScrollerDialog(
						OaVoteEditActivity.this,
						new DateTimeScrollerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear,
									int dayOfMonth, int hour, int minute) {
								Calendar cal = Calendar.getInstance();
								// Seconds are set to zero, but the milliseconds of
								// Calendar.getInstance stay, because Calendar.set does not clear
								// that field.
								cal.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
								oaEndTime = cal.getTime();
								vh.endTime.setText(MailUtil.oaEditDate2Str(oaEndTime));
							}
						}, defaultCalendar, minCal, null, "");
				mDatePicker.show();
			}
		});

		// Each of these three focus listeners resets the vote-name row's background, undoing the
		// error highlight set by checkFormData.
		vh.voteName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View)vh.voteName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
				}
			}
		});

		// Looks up the option value field inside each option pane, so both panes must contain a
		// view with this id.
		vh.optionsAPan.findViewById(R.id.wbEditOaOptionsVal).setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View)vh.voteName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
				}
			}
		});

		vh.optionsBPan.findViewById(R.id.wbEditOaOptionsVal).setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((View)vh.voteName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
				}
			}
		});

		vh.endTimeDel.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			@Override
			public void doClick(View v) {
				// Clearing the end time also removes the past-time check in checkTimeValid.
				oaEndTime = null;
				vh.endTime.setText("");
			}
		});

	}

	/**
	 * Resolved uids and unresolved entries for each of the three selectors, filled by
	 * getTotalUser.
	 */
	static class GetTotalUserRet {
		static class UserRet {
			List<String> notFound;
			List<Long> uids;
		}
		UserRet toUser = new UserRet();
		UserRet ccUser = new UserRet();
		UserRet bccUser = new UserRet();
	}

	private void getUids(CardSelector userSelector, WbUtil.GetUidsFromCbCallback callback){
		WbUtil.getUidsFromCb(userSelector, callback);
	}

	/**
	 * Resolves to, then cc, then bcc, each inside the previous callback, so the caller's callback
	 * runs once, after all three are filled in.
	 */
	private void getTotalUser(final AsyncTaskPostExe<GetTotalUserRet> callback){
		final GetTotalUserRet user = new GetTotalUserRet();
		getUids(toUserSelector, new WbUtil.GetUidsFromCbCallback() {
			@Override
			public void callback(List<Long> uids, List<String> notFound) {
				user.toUser.uids = uids;
				user.toUser.notFound = notFound;
				getUids(ccUserSelector, new WbUtil.GetUidsFromCbCallback() {
					@Override
					public void callback(List<Long> uids, List<String> notFound) {
						user.ccUser.uids = uids;
						user.ccUser.notFound = notFound;
						getUids(bccUserSelector, new WbUtil.GetUidsFromCbCallback() {
							@Override
							public void callback(List<Long> uids, List<String> notFound) {
								user.bccUser.uids = uids;
								user.bccUser.notFound = notFound;
								if(callback != null){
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
	 * Only the vote name is required here; a blank name turns its row red and a valid one restores
	 * the normal divider.
	 */
	private boolean checkFormData() {
		boolean ret = true;
		VoteFormData data = genFormData();
		if (StringUtils.isBlank(data.name)) {
			((View)vh.voteName.getParent()).setBackgroundResource(R.drawable.wb_input_error);
			ret = false;
		} else {
			((View)vh.voteName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
		}

		return ret;
	}

	/**
	 * An empty string means valid; an end time even one minute earlier than now gives end < now
	 * and returns the error text.
	 */
	private String checkTimeValid(){
		String ret = "";
		if(oaEndTime != null){
			long now = new Date().getTime();
			long end = oaEndTime.getTime();
			if(end < now){
				ret = getResources().getString(R.string.wb_oa_editSendFailEndEarlierThanCurrent2);
			}
		}
		return ret;
	}

	/**
	 * needNum counts down from 2 for each non-blank option. With three rows and one filled,
	 * needNum ends at 1 and only the first blank row turns red; with none filled, the first two
	 * blank rows turn red.
	 */
	private String checkOptionValid(){
		String ret = "";
		List<ViewGroup> options = voteOptionsManager.getFormOptions();
		List<String> optionsval = voteOptionsManager.getFormOptionsVal();
		List<ViewGroup> emptys = new ArrayList<ViewGroup>();
		int needNum = 2;
		for(int i=0; i<options.size(); i++){
			String val = optionsval.get(i);
			if(StringUtils.isNotBlank(val)){
				needNum--;
			}else{
				emptys.add(options.get(i));
			}
		}
		if(needNum > 0){
			emptys.get(0).setBackgroundResource(R.drawable.wb_input_error);
			if(needNum == 2){
				emptys.get(1).setBackgroundResource(R.drawable.wb_input_error);
			}
			ret = getResources().getString(R.string.wb_oa_voteItemsNotLessThan2);
		}
		return ret;
	}

	/**
	 * Joins cc, bcc and to uids in that order, without removing duplicates, and hands them to
	 * ContactModel.
	 */
	private void putUserIdsToDefaultBox(){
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
	 * On success the screen closes before the send event fires; either error clears sending, so a
	 * later back shows the draft dialog again.
	 */
	private void send() {
		gapiShowLoadingAlert(TAG_LOAD);
		sending = true;
		WbOaModel.getInstance().oaVoteSend(genFormData(), new HcAsyncTaskPostExe<JsonElement>() {

			@Override
			protected void ok(JsonElement data) {
				showMsg(getResources().getString(R.string.wb_oa_sendSuc));
				gapiHideLoadingAlert(TAG_LOAD);
				putUserIdsToDefaultBox();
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
	 * No to recipients at all marks the to selector and picks a message by formValid. Entries with
	 * none resolved give an address or red-input message. Otherwise unresolved entries in any
	 * selector, then a bad end time, then too few options block the send, in that order.
	 */
	private void toUidsValid(final AsyncTaskPostExe<GetTotalUserRet> success) {
		getTotalUser(new AsyncTaskPostExe<GetTotalUserRet>() {
			protected void onPostExecute(GetTotalUserRet user) {
				boolean formValid = checkFormData();
				List<Long> toUids = user.toUser.uids;
				if (toUids.size() == 0 && user.toUser.notFound.size() == 0) {
					String s = formValid ? getResources().getString(R.string.wb_oa_editPleaSelectTo) : getResources().getString(R.string.wb_oa_editRedInputNotNull);
					toUserSelector.addErrorClass();
					showMsg(s);
				}else if (!formValid || toUids.size() <= 0) {
					if (formValid) {
						showMsg(getResources().getString(R.string.wb_oa_editAddrsNotExist));
					} else {
						showMsg(getResources().getString(R.string.wb_oa_editRedInputNotNull));
					}
				} else if (formValid && toUids.size() > 0){
					List<String> allNotFound = new ArrayList<String>();
					allNotFound.addAll(user.toUser.notFound);
					allNotFound.addAll(user.ccUser.notFound);
					allNotFound.addAll(user.bccUser.notFound);
					String tvmsg = checkTimeValid();
					// Both checks run before any message is chosen, so option rows may turn red
					// even when the end-time or address message is the one shown.
					String ovmsg = checkOptionValid();
					boolean tv = StringUtils.isBlank(tvmsg);
					boolean ov = StringUtils.isBlank(ovmsg);

					if (allNotFound.size() > 0 && tv) {
						showMsg(getResources().getString(R.string.wb_oa_editSomeAddrNotRight));
					} else if(!tv){
						showMsg(tvmsg);
					}else if(!ov){
						showMsg(ovmsg);
					}else{
						success.runExecute(user);
					}
				}
			}
		});
	}

	/**
	 * Reads the selector's uids directly, unlike getTotalUser, which also collects unresolved
	 * entries through a callback.
	 */
	private List<Long> getToUids(){
		return WbUtil.getUids(toUserSelector, null);
	}

	private List<Long> getCcUids(){
		return WbUtil.getUids(ccUserSelector,null);
	}

	private List<Long> getBccUids(){
		return WbUtil.getUids(bccUserSelector,null);
	}

	/**
	 * Snapshot of the current form; endTime is taken as the shown text, and recipients are read at
	 * call time from the three selectors.
	 */
	private WbOaModel.VoteFormData genFormData() {
		VoteFormData formData = new VoteFormData();
		formData.name = vh.voteName.getText().toString();
		formData.endTime = vh.endTime.getText().toString();
		formData.content = vh.content.getText().toString();
		formData.options = voteOptionsManager.getFormOptionsVal();
		formData.maxVoteNum = this.maxVoteNum;
		formData.secret = this.secret;
		formData.radio = this.radio;
		formData.open = vh.openBox.isChecked();

		formData.voteId = this.voteId;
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
	 * Returns true on every path. Before init has run, or while sending or saving, the screen
	 * closes at once. Otherwise the user chooses between discarding and saving a draft.
	 */
	private boolean consumBackbtn(){
		boolean ret = false;
		// voteOptionsManager is set only in init, so null means the form was never bound and there
		// is nothing to save.
		if(voteOptionsManager == null){
			this.gapiProcClose();
			return true;
		}
		if(sending || saving){
			this.gapiProcClose();
			ret = true;
		}else if(!sending && !saving){
			final OperateDlg dlg = OperateDlg.create(OaVoteEditActivity.this);
			dlg.addBtn(getResources().getString(R.string.wb_btns_editNotSaveDraft), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					OaVoteEditActivity.this.gapiProcClose();
				}
			}).addBtn(getResources().getString(R.string.wb_btns_editSaveDraft), new OnClickListener() {
				@Override
				public void onClick(View v) {
					gapiShowLoadingAlert(TAG_LOAD);
					saving = true;
					// The success handling matches DraftSaveOkCallback, but both error paths here
					// also clear saving, so back shows this dialog again.
					WbOaModel.getInstance().oaVoteSaveDraft(genFormData(), new HcAsyncTaskPostExe<WbOaModel.OaVoteSaveDraftRet>() {
						@Override
						protected void ok(WbOaModel.OaVoteSaveDraftRet data) {
							gapiHideLoadingAlert(TAG_LOAD);
							Toast.makeText(OaVoteEditActivity.this, R.string.wb_saveSuc, Toast.LENGTH_SHORT).show();
							gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
							OaVoteEditActivity.this.gapiProcClose();
						}

						@Override
						protected void statusCodeErr(ZentevioRestapiRes<WbOaModel.OaVoteSaveDraftRet> ret) {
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

	/**
	 * The to, cc and bcc selectors get the back press first, in that order; the first that
	 * consumes it stops the screen's own handling.
	 */
	@Override
	public void onBackPressed() {
		if((this.toUserSelector != null && this.toUserSelector.consumeBackBtn())
				|| (this.ccUserSelector != null && this.ccUserSelector.consumeBackBtn())
				|| (this.bccUserSelector != null && this.bccUserSelector.consumeBackBtn())){
			return;
		}
		consumBackbtn();
	}

	@Override
	protected void onDestroy() {
		// Errors from hiding the alert are logged, so super.onDestroy still runs.
		try{
			gapiHideLoadingAlert(TAG_LOAD);
		}catch(Exception e){
			Log.e(getLogTag(), "", e);
		}
		super.onDestroy();
	}
}
