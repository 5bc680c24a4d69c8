/*
 * Backs a screen for composing or editing an OA task and sending it, or saving it as a draft.
 * doOnCreate builds the priority labels and calls loadData, which resolves the task either from
 * the launch message or from a server lookup. It then hands the task to init, which fills the
 * form, starts the attachment uploader and builds three user selectors (to, cc, bcc). The submit
 * path runs toUidsValid, then getTotalUser, then send. The random tmpId and the optional taskId go
 * with every attachment, send and draft request made from this screen.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zentevio.mobile.wb2.WbDialogOnClickListener;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.wbupload.WbUpload;
import com.zentevio.mobile.wb2.coms.wbupload.WbUploadFile;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.domain.oa.OaTask;
import com.zentevio.mobile.wb2.domain.oa.OaTaskOrigInfo;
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

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.json.JSONObject;

public class OaTaskEditActivity extends BaseLocalActivity {

    /**
     * Display labels read from resources in doOnCreate; index-aligned with priorityChoiceVals, so
     * index i of one array always pairs with index i of the other.
     */
    private String[] priorityChoiceTxts = null;
    /**
     * Priority values sent to the server; the empty string at index 0 means no priority and pairs
     * with the "none" label.
     */
    final String[] priorityChoiceVals = { "", "高", "中", "低" };

    private boolean saving;
    private boolean sending;
	private WbUpload wbUpload;
	private CardSelector toUserSelector;
	/**
	 * Stays null for a new task; set in init only when a task is present, and passed to attachment
	 * calls and form data.
	 */
	private Long taskId;
	public static final String TAG_LOAD = "loading";
	/**
	 * Used only by checkTimeValid; the form data takes the end time from the displayed text
	 * instead, so the two must be updated together.
	 */
	private Date oaEndTime;

	private ConcurrentInitHelper concurrentInitHelper = gapiGetConcurrentInitHelper();
	/**
	 * Generated once per activity instance, so uploads, removals, send and draft save from this
	 * screen share one key even while taskId is null.
	 */
	private String tmpId = "OA" + UUID.randomUUID().toString();

	private String uploadFileUrl = ZentevioConstants.UPLOAD_HOST + "/wb/task/uploadFile.json";
	private ViewHolder vh = new ViewHolder();
	private MessageBody messageBody = null;
	/**
	 * Current priority value chosen from priorityChoiceVals; starts empty, which maps to the
	 * "none" label.
	 */
	private String priority = "";
	private CardSelector ccUserSelector = null;
	private CardSelector bccUserSelector = null;

	/**
	 * View references filled in init, so they stay null until loadData has resolved the task,
	 * which may happen only after a network round trip.
	 */
	static class ViewHolder {
		EditText addr;
		View cancelBtn;
		View ccBtn;
		EditText content;
		ViewGroup contentLayout;
		ViewGroup contentScroll;
		TextView endTime;
		ImageButton endTimeDel;
		Button priority;
		FrameLayout root;
		View submitBtn;
		EditText taskName;
		ViewGroup uploaderPan;
	}
	
	/**
	 * Launch payload parsed from JSON with Gson; wbRecord, when present, takes precedence over
	 * task.
	 */
	public static class MessageBody implements Serializable {
		private static final long serialVersionUID = 1L;

		public OaTask task;

		public WbRecord wbRecord;

		public WbRecord getWbRecord() {
			return wbRecord;
		}

		public void setWbRecord(WbRecord wbRecord) {
			this.wbRecord = wbRecord;
		}

		public OaTask getTask() {
			return task;
		}

		public void setTask(OaTask task) {
			this.task = task;
		}
	}
	
	/**
	 * Resolves which task to edit before any views are bound. With a record, the task is fetched
	 * by the record's object id and init runs in the callback; otherwise init runs at once with
	 * the embedded task, or with null for a new task.
	 */
	private void loadData() {
		JSONObject bodyJson = gapiGetInitMessageBody();
		// A missing launch body leaves messageBody null, which leads to init(null, null), giving
		// an empty form.
		final MessageBody messageBody = bodyJson != null ? MobileJsonUtil.getGson().fromJson(bodyJson.toString(), MessageBody.class) : null;
		if(messageBody != null && messageBody.wbRecord != null) {
			final MessageBody body = messageBody;
			WbOaModel.getInstance().oaTaskOrigInfoGet(messageBody.getWbRecord().getObjId(), new HcAsyncTaskPostExe<OaTaskOrigInfo>() {
				@Override
				protected void ok(OaTaskOrigInfo oaTaskOrigInfo) {
					init(body, oaTaskOrigInfo.getTask());
				}
			});
		} else {
			// Reached both when there is no body and when the body carries no record; task stays
			// null in the first case.
			OaTask task = null;
			if(messageBody != null) {
				task = messageBody.task;
			}
			
			init(messageBody, task);
		}
	}
	
	/**
	 * Must run after init has set taskId: a new task starts with an empty uploader, while an
	 * existing one first loads its attachments of type task from the server.
	 */
	private void loadDataFiles() {
		if(taskId == null) {
			initFileUploader(new ArrayList<OaAttachmentVo>());
		} else {
			WbOaModel.getInstance().oaAttachmentGet(taskId, WbConstants.WB_TYPE_TASK, new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
				@Override
				protected void ok(List<OaAttachmentVo> data) {
					initFileUploader(data);
				}
			});
		}
	}

	/**
	 * Maps server attachments to uploader entries and wires the upload and delete callbacks to the
	 * task attachment endpoints.
	 */
	private void initFileUploader(List<OaAttachmentVo> files) {
	    List<WbUploadFile> wbUploadFiles = new ArrayList<WbUploadFile>();
	    if(files != null && files.size() > 0) {
	    	for (OaAttachmentVo f : files) {
	    		WbUploadFile w = new WbUploadFile();
	    		// File ids arrive as strings and must be numeric, since parseLong throws on
	    		// anything else.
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
	    // Called per finished file; the file is registered against tmpId and taskId, and only
	    // after the server answers does readyCb tell the uploader that this file is done.
	    o.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>() {
	        @Override
	        protected void onPostExecute(final WbUpload.UploadedOneCbParam uploadedOneCbParam) {
	        	WbOaModel.getInstance().oaAttachmentUpload(uploadFileUrl, tmpId, uploadedOneCbParam.file.id, uploadedOneCbParam.file.name, taskId, WbConstants.WB_TYPE_TASK, new HcAsyncTaskPostExe<JsonElement>() {
					@Override
					protected void ok(JsonElement data) {
						uploadedOneCbParam.readyCb.runExecute(null);
					}
				});
	        }
	    };
	    // Removal is sent to the server with the same tmpId and taskId; the success callback does
	    // nothing further.
	    o.delCb = new AsyncTaskPostExe<WbUploadFile>() {
	        @Override
	        protected void onPostExecute(WbUploadFile t) {
	        	WbOaModel.getInstance().oaAttachmentRemove(String.valueOf(t.id), tmpId, taskId, WbConstants.WB_TYPE_TASK, new HcAsyncTaskPostExe<JsonElement>() {
	        		@Override
	        		protected void ok(JsonElement data) {
	        		}
				});
	        }
	    };

	    new WbUpload(o);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// Labels are built here, before loadData, because init indexes into this array when it
		// shows an existing task's priority.
		priorityChoiceTxts = new String[] { 
				getResources().getString(R.string.wb_oa_taskPriorityNone),
				getResources().getString(R.string.wb_oa_taskPriorityHigh),
				getResources().getString(R.string.wb_oa_taskPriorityMiddle),
				getResources().getString(R.string.wb_oa_taskPriorityLow)
		};
		
		setContentView(R.layout.l_wb_edit_oa_task);
		loadData();
	}

	/**
	 * Binds views and fills them from the task (null for a new one), then builds the selectors and
	 * event handlers; it must run after setContentView since every lookup relies on the inflated
	 * layout.
	 */
	private void init(MessageBody messageBody, OaTask task) {
		this.messageBody = messageBody;
		if(task != null) {
			this.taskId = task.getTaskId();
		}
		
		this.vh.priority = gapiFindButton(R.id.wbEditOaPriority, null);
		this.vh.taskName = gapiFindEditText(R.id.wbEditOaTaskName, null);
		this.vh.content = gapiFindEditText(R.id.wbEditOaContent, null);
		this.vh.addr = gapiFindEditText(R.id.wbEditOaAddr, null);
		this.vh.endTime = gapiFindTextView(R.id.wbEditOaEndTime, null);
		this.vh.uploaderPan = gapiFindViewGroup(R.id.wbEditOaUploaderPan, null);
		this.vh.contentLayout = gapiFindViewGroup(R.id.wbEditOaContentLayout, null);
		this.vh.contentScroll = gapiFindViewGroup(R.id.wbEditOaContentScroll, null);
		this.vh.root = (FrameLayout) gapiFindViewGroup(R.id.wbEditOaRoot, null);
		this.vh.submitBtn = findViewById(R.id.wbEditOaSubmitBtn);
		this.vh.cancelBtn = findViewById(R.id.wbEditOaCancelBtn);
		this.vh.ccBtn = findViewById(R.id.wbEditOaCcBtn);
		this.vh.endTimeDel = gapiFindImageButton(R.id.wbEditOaEndTimeDel, null);
		
		// Priority is trimmed so a null priority becomes empty; an empty value is found at index 0
		// and shows the "none" label.
		if(task != null) {
			priority = StringUtils.trimToEmpty(task.getPriority());
			this.vh.priority.setText(priorityChoiceTxts[ArrayUtils.indexOf(priorityChoiceVals, priority)]);
		}
		
		if(task != null) {
			this.vh.taskName.setText(task.getName());
			this.vh.content.setText(MailUtil.toText(task.getContent()));
			this.vh.addr.setText(task.getAddr());
			// The end time text and oaEndTime are set together so that the displayed value and the
			// past-time check agree.
			if(task.getEndTime() != null) {
				this.vh.endTime.setText(MailUtil.oaEditDate2Str(task.getEndTime()));
				this.oaEndTime = task.getEndTime();
			}
		}
		
		// Called after taskId is assigned above, so existing tasks load their attachments.
		loadDataFiles();
		
		List<CardSelector.SetCardInput> toCards = new ArrayList<CardSelector.SetCardInput>();
		
		// Null entries in the id list are skipped; each remaining id becomes a preset card. The cc
		// and bcc blocks below repeat this pattern.
		if(task != null && task.getToUids() != null) {
			for (Long uid : task.getToUids()) {
				if(uid == null) {
					continue;
				}
				
				CardSelector.SetCardInput user = new CardSelector.SetCardInput();
				user.userId = uid;
				toCards.add(user);
			}
		}

		CardSelector.Options toOptions = new CardSelector.Options();
		toOptions.activity = this;
		toOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaToUsers);
		toOptions.contentLayout = this.vh.contentLayout;
		toOptions.contentScroll = this.vh.contentScroll;
		toOptions.label = getResources().getString(R.string.wb_oa_invite2);
		toOptions.root = this.vh.root;
		toOptions.cards = toCards;
		toOptions.cardType = "user";
		this.toUserSelector = new CardSelector(toOptions);
		
		
		List<CardSelector.SetCardInput> ccCards = new ArrayList<CardSelector.SetCardInput>();
		
		if(task != null && task.getCcUids() != null) {
			for (Long uid : task.getCcUids()) {
				if(uid == null) {
					continue;
				}
				
				CardSelector.SetCardInput user = new CardSelector.SetCardInput();
				user.userId = uid;
				ccCards.add(user);
			}
		}

		CardSelector.Options ccOptions = new CardSelector.Options();
		ccOptions.activity = this;
		ccOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaCcUsers);
		ccOptions.contentLayout = this.vh.contentLayout;
		ccOptions.contentScroll = this.vh.contentScroll;
		ccOptions.label = getResources().getString(R.string.wb_mailCc2);
		ccOptions.root = this.vh.root;
		ccOptions.cards = ccCards;
		ccOptions.cardType = "user";
		this.ccUserSelector = new CardSelector(ccOptions);
		
		List<CardSelector.SetCardInput> bccCards = new ArrayList<CardSelector.SetCardInput>();
		
		if(task != null && task.getBccUids() != null) {
			for (Long uid : task.getBccUids()) {
				if(uid == null) {
					continue;
				}
				
				CardSelector.SetCardInput user = new CardSelector.SetCardInput();
				user.userId = uid;
				bccCards.add(user);
			}
		}

		CardSelector.Options bccOptions = new CardSelector.Options();
		bccOptions.activity = this;
		bccOptions.appendTo = (TableRow) findViewById(R.id.wbEditOaBccUsers);
		bccOptions.contentLayout = this.vh.contentLayout;
		bccOptions.contentScroll = this.vh.contentScroll;
		bccOptions.label = getResources().getString(R.string.wb_mailBcc2);
		bccOptions.root = this.vh.root;
		bccOptions.cards = bccCards;
		bccOptions.cardType = "user";
		this.bccUserSelector = new CardSelector(bccOptions);
			
		// The cc and bcc rows start hidden behind the cc button unless either list is preset; for
		// example, one preset bcc id shows both rows and hides the button.
		if(ccCards.size() <= 0 && bccCards.size() <= 0) {
			this.ccUserSelector.hide();
			this.bccUserSelector.hide();
			this.vh.ccBtn.setVisibility(View.VISIBLE);
		} else {
			this.ccUserSelector.show();
			this.bccUserSelector.show();
			this.vh.ccBtn.setVisibility(View.GONE);
		}
		
		initEvent();

		// The click listeners were built with this helper; it is marked ready only after every
		// view, selector and listener is in place.
		concurrentInitHelper.setAllReady(true);
		
		// Focus is requested on the task name after a 3000 ms delay rather than at once.
		this.vh.taskName.postDelayed(new Runnable() {
			@Override
			public void run() {
				OaTaskEditActivity.this.vh.taskName.requestFocus();
			}
		}, 3000);
	}

	private void initEvent() {
		this.vh.submitBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
                // Submit first validates the form and recipients; send runs only when validation
                // reaches its success branch.
                toUidsValid(new AsyncTaskPostExe<GetTotalUserRet>() {
                    @Override
                    protected void onPostExecute(GetTotalUserRet t) {
                    	send();
                    }
                });
            }
        });
		this.vh.cancelBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
                consumBackbtn();
            }
        });
		
		// Reveals both the cc and bcc selectors at once and hides the button that opened them.
		this.vh.ccBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
            	OaTaskEditActivity.this.vh.ccBtn.setVisibility(View.GONE);
            	OaTaskEditActivity.this.bccUserSelector.show();
            	OaTaskEditActivity.this.ccUserSelector.show();
            }
        });
		
		this.vh.endTime.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
            	// The picker opens on the displayed time; if the text does not parse, for example
            	// when it is empty, it defaults to exactly one day from now.
            	Date inputDate = MailUtil.oaEditStr2Date(OaTaskEditActivity.this.vh.endTime.getText().toString());
            	if(inputDate == null) {
            		inputDate = DateUtils.addDays(new Date(), 1);
            	}

            	Calendar defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(inputDate);
                // The current time is passed as the minimum, though checkTimeValid still checks
                // again at send time, since time passes while the form is open.
                Calendar minCal = Calendar.getInstance();
                DateTimeScrollerDialog mDatePicker = new DateTimeScrollerDialog(
                		OaTaskEditActivity.this, new DateTimeScrollerDialog.OnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(DateTimeScroller view,
                                    int year, int monthOfYear,int dayOfMonth, int hour, int minute) {
                                Calendar cal = Calendar.getInstance();
                                // Seconds are set to zero; milliseconds keep the value taken from
                                // getInstance.
                                cal.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
                                OaTaskEditActivity.this.oaEndTime = cal.getTime();
                                OaTaskEditActivity.this.vh.endTime.setText(MailUtil.oaEditDate2Str(OaTaskEditActivity.this.oaEndTime));
                            }
                        }, 
                        defaultCalendar, minCal,null,"");
                mDatePicker.show();
            }
        });
		
		// Gaining focus resets the red error background that checkFormData applies to the name
		// row.
		this.vh.taskName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((View)OaTaskEditActivity.this.vh.taskName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
                }
            }
        } );
		
		// Chosen index which maps to both arrays; for example, picking index 3 stores the low
		// value and its label.
		this.vh.priority.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
                new AlertDialog.Builder(OaTaskEditActivity.this).setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(priorityChoiceTxts, 0, new WbDialogOnClickListener(concurrentInitHelper) {
                            @Override
                            public void doClick(DialogInterface dialog, int which) {
                                priority = priorityChoiceVals[which];
                                vh.priority.setText(priorityChoiceTxts[which]);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
		
		// Clearing both fields keeps the form data, which reads the text, and the time check,
		// which reads oaEndTime, in sync.
		this.vh.endTimeDel.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
            	OaTaskEditActivity.this.oaEndTime = null; 
            	OaTaskEditActivity.this.vh.endTime.setText("");
            }
        });
	}

	private void getUids(CardSelector userSelector, WbUtil.GetUidsFromCbCallback callback) {
		WbUtil.getUidsFromCb(userSelector, callback);
	}
	
	/**
	 * Collects ids from the to, cc and bcc selectors in sequence, each lookup starting inside the
	 * previous callback, and fires callback only once all three results are stored.
	 */
	private void getTotalUser(final AsyncTaskPostExe<GetTotalUserRet> callback) {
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
								// A null callback makes this purely a fetch with no caller
								// notified.
								if(callback != null) {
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
	 * Only a blank task name fails; it marks the name row red and returns false, otherwise it
	 * restores the normal background.
	 */
	private boolean checkFormData() {
		boolean ret = true;
		WbOaModel.TaskFormData data = genFormData();
		
		if(StringUtils.isBlank(data.name)) {
			((View) this.vh.taskName.getParent()).setBackgroundResource(R.drawable.wb_input_error);
			ret = false;
		}else {
			((View) this.vh.taskName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
		}

		return ret;
	}
	
	/**
	 * Returns an empty string when there is no end time or it is not in the past; for example, an
	 * end one minute before now returns the error message.
	 */
	private String checkTimeValid() {
		if(oaEndTime != null) {
			long now = new Date().getTime();
			long end = oaEndTime.getTime();
			if(end < now) {
				return getResources().getString(R.string.wb_oa_editSendFailEndEarlierThanCurrent2);
			}
		}
		return "";
	}

	/**
	 * Ids are concatenated as cc, bcc, then to, without removing duplicates.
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
     * Shows the loading alert before the request; each result path hides it, and success also
     * records contacts, closes the screen and broadcasts the sent event.
     */
    private void send() {
    	gapiShowLoadingAlert(TAG_LOAD);
    	WbOaModel.getInstance().oaTaskSend(genFormData(), new HcAsyncTaskPostExe<JsonElement>() {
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
				gapiHideLoadingAlert(TAG_LOAD);
			}
			
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
				super.statusCodeErr(ret);
				gapiHideLoadingAlert(TAG_LOAD);
			}
		});
	}
    
    /**
     * Decides which message to show, or whether to proceed, from the form check and the resolved
     * recipients. Success runs only with a valid name, at least one resolved to-user, no
     * unresolved address in any of the three lists, and an end time that is not in the past.
     */
    private void toUidsValid(final AsyncTaskPostExe<GetTotalUserRet> success) {
		getTotalUser(new AsyncTaskPostExe<GetTotalUserRet>() {
			@Override
			protected void onPostExecute(GetTotalUserRet user) {
				boolean formValid = checkFormData();

				List<Long> toUids = user.toUser.uids;

				// No to entries at all: the to selector is flagged and the message depends on the
				// name, so a blank name still shows the red-input message.
				if (toUids.size() == 0 && user.toUser.notFound.size() == 0) {
					String s = formValid ? getResources().getString(R.string.wb_oa_editPleaSelectTo) : getResources()
							.getString(R.string.wb_oa_editRedInputNotNull);
					toUserSelector.addErrorClass();
					showMsg(s);
				} else if (formValid && toUids.size() > 0) {
					List<String> allNotFound = new ArrayList<String>();
					allNotFound.addAll(user.toUser.notFound);
					allNotFound.addAll(user.ccUser.notFound);
					allNotFound.addAll(user.bccUser.notFound);

					String tvmsg = checkTimeValid();
					boolean tv = StringUtils.isBlank(tvmsg);

					if (allNotFound.size() > 0 && tv) {
						showMsg(getResources().getString(R.string.wb_oa_editSomeAddrNotRight));
					}else if(!tv){
						showMsg(tvmsg);
					} else {
						success.runExecute(user);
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
	 * Result holder for getTotalUser; each of the three parts is filled by its own selector
	 * callback.
	 */
	static class GetTotalUserRet {
		static class UserRet {
			List<String> notFound;
			List<Long> uids;
		}

		UserRet bccUser = new UserRet();
		UserRet ccUser = new UserRet();
		UserRet toUser = new UserRet();
	}
	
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
	 * Snapshots the form as it is now; endTime is the displayed text, and recipients come from the
	 * selectors' synchronous getUids.
	 */
	private WbOaModel.TaskFormData genFormData() {
		WbOaModel.TaskFormData formData = new WbOaModel.TaskFormData();
		formData.name = this.vh.taskName.getText().toString();
		formData.priority = priority;
		formData.endTime = this.vh.endTime.getText().toString();
		formData.addr =this.vh.addr.getText().toString();
		formData.content = this.vh.content.getText().toString();
		formData.taskId = this.taskId;
		formData.tmpId = this.tmpId;
		
		formData.ccUids = getCcUids();
		formData.bccUids = getBccUids();
		formData.toUids = getToUids();
        
		return formData;
    }

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Always returns true. If saving or sending, it closes immediately; otherwise it offers to
	 * discard or to save a draft, and both choices end by closing the screen.
	 */
	private boolean consumBackbtn() {
        boolean ret = false;
        if (this.saving || this.sending) {
            gapiProcClose();
            ret = true;
        } else if (!this.sending && !this.saving) {
            final OperateDlg dlg = OperateDlg.create(this);
            dlg.addBtn(getResources().getString(R.string.wb_btns_editNotSaveDraft), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    gapiProcClose();
                }
            }).addBtn(getResources().getString(R.string.wb_btns_editSaveDraft), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	gapiShowLoadingAlert(TAG_LOAD);
                	// The draft uses the same form data as send; on success it broadcasts a draft
                	// update with an empty JSON object before closing.
                	WbOaModel.getInstance().oaTaskSaveDraft(genFormData(), new HcAsyncTaskPostExe<WbOaModel.OaTaskSaveDraftRet>() {
						@Override
						protected void ok(WbOaModel.OaTaskSaveDraftRet data) {
							gapiHideLoadingAlert(TAG_LOAD);
							Toast.makeText(OaTaskEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
							
							gapiProcClose();
						}
						
						@Override
						protected void statusCodeErr(ZentevioRestapiRes<WbOaModel.OaTaskSaveDraftRet> ret) {
							super.statusCodeErr(ret);
							gapiHideLoadingAlert(TAG_LOAD);
						}
						
						@Override
						protected void ohterErr(int httpCode, Exception e) {
							super.ohterErr(httpCode, e);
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
	 * Back goes first to whichever selector consumes it, in the order to, cc, bcc; only if none
	 * does is the close or draft dialog shown.
	 */
	@Override
    public void onBackPressed() {
        if (this.toUserSelector != null && this.toUserSelector.consumeBackBtn()) {
        } else if (this.ccUserSelector != null && this.ccUserSelector.consumeBackBtn()) {
        } else if (this.bccUserSelector != null && this.bccUserSelector.consumeBackBtn()) {
        } else if (!consumBackbtn()) {
        }
    }

	@Override
	protected void onDestroy() {
		// Any failure while hiding the alert is logged so that super.onDestroy still runs.
		try {
			gapiHideLoadingAlert(TAG_LOAD);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		super.onDestroy();
	}
}
