/*
 * Lets the user compose an activity with a name, content, address, start time, optional end time,
 * attachments, and to, cc and bcc users, then send it or save it as a draft. doOnCreate sets the
 * layout, and loadData reads the launch message. When a record is given, it fetches the stored
 * activity first. init then fills the views, builds the three user selectors and the uploader, and
 * wires the listeners. Sending flows from the submit click to toUidsValid, then through
 * getTotalUser's three chained lookups and the form and time checks, and finally to send. The form
 * posted to the server is built by genFormData from the view text, while the time checks use the
 * oaStartTime and oaEndTime Dates that the pickers keep in step with that text.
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
import com.zentevio.mobile.wb2.domain.oa.OaActivity;
import com.zentevio.mobile.wb2.domain.oa.OaActivityOrigInfo;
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

public class OaActivityEditActivity extends BaseLocalActivity {
    /**
     * Tag under which every loading alert on this screen is shown and hidden; DraftUpdatedCallback
     * uses it too.
     */
    public static final String TAG_LOAD = "loading";
    /**
     * Id of the activity being edited. It stays null for a new activity; the attachment list then
     * starts empty and the server calls get a null id.
     */
    private Long activityId;
    /**
     * Per-screen key made of "OA" plus a random UUID. It is sent with each attachment upload and
     * removal and with the form, which ties them to one edit session even while activityId is
     * null.
     */
    private String tmpId;
    private CardSelector toUserSelector;
    /**
     * When either flag is true, back closes the screen at once instead of offering the draft
     * dialog.
     */
    private boolean saving;
    private boolean sending;
    private WbUpload wbUpload;
    /**
     * Endpoint passed to each attachment upload call, built from the upload host.
     */
    private String uploadFileUrl;
    /**
     * Helper handed to every click listener and marked all-ready as the last step of init.
     */
    private ConcurrentInitHelper concurrentInitHelper;


    {
        // This instance initializer runs before any constructor body, so the helper, tmpId and
        // upload URL exist before doOnCreate.
        concurrentInitHelper = gapiGetConcurrentInitHelper();
        tmpId = "OA" + UUID.randomUUID().toString();
        uploadFileUrl = ZentevioConstants.UPLOAD_HOST + "/wb/activity/uploadFile.json";
    }


    /**
     * Reads the launch message into a MessageBody via Gson. With a record, the stored activity is
     * fetched by the record's object id, and init runs inside the ok callback, so the views are
     * not filled until that reply arrives. Otherwise init runs at once with the embedded activity,
     * or with null for a blank form.
     */
    private void loadData() {
        final JSONObject bodyJson = gapiGetInitMessageBody();

        MessageBody messageBody = null;
        if (bodyJson != null)
            messageBody = MobileJsonUtil.getGson().fromJson(bodyJson.toString(), MessageBody.class);

        // Final copy so the anonymous callback below can capture it.
        final MessageBody body;
        if (messageBody != null && messageBody.wbRecord != null) {
            body = messageBody;
            WbOaModel.getInstance()
                    .oaActivityOrigInfoGet(messageBody.getWbRecord().getObjId(),
                            new HcAsyncTaskPostExe<OaActivityOrigInfo>() {
                                @Override
                                protected void ok(OaActivityOrigInfo ret) {
                                    init(body, ret.getActivity());
                                }
                            });
        } else {
            OaActivity activity = null;
            if (messageBody != null && messageBody.activity != null)
                activity = messageBody.activity;

            // messageBody itself may be null here; init stores it as is.
            init(messageBody, activity);
        }
    }

    /**
     * Needs activityId already set and vh.uploaderPan already found, which is why init calls it
     * after both.
     */
    private void loadDataFiles() {
        if (activityId == null) {
            initFileUploader(new ArrayList<OaAttachmentVo>());
        } else {
            WbOaModel.getInstance()
                    .oaAttachmentGet(activityId, WbConstants.WB_TYPE_ACTIVITY,
                            new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
                                // The uploader is built only when the ok reply delivers the
                                // attachment list.
                                protected void ok(List<OaAttachmentVo> data) {
                                    initFileUploader(data);
                                };
                            });
        }
    }

    /**
     * Converts server attachments to WbUploadFile entries and builds the uploader inside
     * vh.uploaderPan. Its callbacks register each new upload and each removal with the server.
     */
    private void initFileUploader(List<OaAttachmentVo> oldFiles) {
        List<WbUploadFile> files = new ArrayList<WbUploadFile>();
        if (oldFiles != null && oldFiles.size() > 0) {
            for (OaAttachmentVo f : oldFiles) {
                WbUploadFile w = new WbUploadFile();
                // File ids arrive as strings and must be numeric, since parseLong throws
                // NumberFormatException otherwise.
                w.id = Long.parseLong(f.getFileId());
                w.size = f.getFileSize();
                w.name = f.getFileName();
                files.add(w);
            }
        }

        WbUpload.Options o = new WbUpload.Options();
        o.activity = this;
        o.appendTo = vh.uploaderPan;
        o.files = files;
        // After each file finishes uploading, it is registered against tmpId and activityId.
        // readyCb is run only on the ok reply to that registration.
        o.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>() {
            @Override
            protected void onPostExecute(final WbUpload.UploadedOneCbParam uploadedOneCbParam) {
                WbOaModel.getInstance()
                        .oaAttachmentUpload(uploadFileUrl, tmpId, uploadedOneCbParam.file.id,
                                uploadedOneCbParam.file.name, activityId, WbConstants.WB_TYPE_ACTIVITY,
                                new HcAsyncTaskPostExe<JsonElement>() {
                                    protected void ok(JsonElement data) {
                                        uploadedOneCbParam.readyCb.runExecute(null);
                                    }
                                });
            }
        };

        // Runs when the user deletes a file. The removal passes the file id as a string with the
        // same tmpId and activityId, and its ok reply needs no action.
        o.delCb = new AsyncTaskPostExe<WbUploadFile>() {
            @Override
            protected void onPostExecute(WbUploadFile t) {
                WbOaModel.getInstance()
                        .oaAttachmentRemove(String.valueOf(t.id), tmpId, activityId, WbConstants.WB_TYPE_ACTIVITY,
                                new HcAsyncTaskPostExe<JsonElement>() {
                                    protected void ok(JsonElement data) {

                                    };
                                });
            }
        };

        // Constructed only for its side effects; the instance is not kept.
        new WbUpload(o);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        setContentView(R.layout.l_wb_edit_oa_activity);
        loadData();
    }


    /**
     * Fills the views from activity, which may be null for a blank form, then creates the uploader
     * and the three user selectors and wires events. concurrentInitHelper is marked ready only at
     * the very end.
     */
    private void init(final MessageBody messageBody, OaActivity activity) {
        this.messageBody = messageBody;
        if (activity != null) {
            activityId = activity.getActivityId();
        }
        // Views are looked up here rather than in doOnCreate, so every vh field stays null until
        // init runs.
        vh.activityName = gapiFindEditText(R.id.wbEditOaActivityName, null);
        vh.content = gapiFindEditText(R.id.wbEditOaContent, null);
        vh.addr = gapiFindEditText(R.id.wbEditOaAddr, null);
        vh.startTime = gapiFindTextView(R.id.wbEditOaStartTime, null);
        vh.endTime = gapiFindTextView(R.id.wbEditOaEndTime, null);
        vh.uploaderPan = gapiFindViewGroup(R.id.wbEditOaUploaderPan, null);


        vh.contentLayout = gapiFindViewGroup(R.id.wbEditOaContentLayout, null);
        vh.contentScroll = gapiFindViewGroup(R.id.wbEditOaContentScroll, null);
        vh.root = (FrameLayout) gapiFindViewGroup(R.id.wbEditOaRoot, null);
        vh.submitBtn = findViewById(R.id.wbEditOaSubmitBtn);
        vh.cancelBtn = findViewById(R.id.wbEditOaCancelBtn);
        vh.ccBtn = findViewById(R.id.wbEditOaCcBtn);
        vh.endTimeDel = gapiFindImageButton(R.id.wbEditOaEndTimeDel, null);

        // The default start is 30 minutes from now; for example, a screen opened at 10:00 shows
        // 10:30. A stored start time overrides it below.
        oaStartTime = new Date();
        oaStartTime = DateUtils.addMinutes(oaStartTime, 30);
        vh.startTime.setText(MailUtil.oaEditDate2Str(oaStartTime));

        if (activity != null) {
            vh.activityName.setText(activity.getName());
            vh.content.setText(MailUtil.toText(activity.getContent()));
            vh.addr.setText(activity.getAddr());
            // End time is optional. Without a stored one, the text stays empty and oaEndTime stays
            // null.
            if (activity.getEndTime() != null) {
                vh.endTime.setText(MailUtil.oaEditDate2Str(activity.getEndTime()));
                oaEndTime = activity.getEndTime();
            }
            if (activity.getStartTime() != null) {
                vh.startTime.setText(MailUtil.oaEditDate2Str(activity.getStartTime()));
                oaStartTime = activity.getStartTime();
            }
        }
        // Runs after activityId is set, so existing attachments are fetched for a stored activity.
        loadDataFiles();

        List<CardSelector.SetCardInput> toCards = new ArrayList<CardSelector.SetCardInput>();
        // Null uids are skipped, and each remaining uid becomes one card in the to selector. The
        // cc and bcc cards below are built the same way from their own uid lists.
        if (activity != null && activity.getToUids() != null) {
            for (Long uid : activity.getToUids()) {
                if (uid == null) {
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
        toOptions.contentLayout = vh.contentLayout;
        toOptions.contentScroll = vh.contentScroll;
        toOptions.label = getResources().getString(R.string.wb_oa_invite2);
        toOptions.root = vh.root;
        toOptions.cards = toCards;
        toOptions.cardType = "user";
        toUserSelector = new CardSelector(toOptions);

        List<CardSelector.SetCardInput> ccCards = new ArrayList<CardSelector.SetCardInput>();
        if (activity != null && activity.getCcUids() != null) {
            for (Long uid : activity.getCcUids()) {
                if (uid == null) {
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
        ccOptions.contentLayout = vh.contentLayout;
        ccOptions.contentScroll = vh.contentScroll;
        ccOptions.label = getResources().getString(R.string.wb_mailCc2);
        ccOptions.root = vh.root;
        ccOptions.cards = ccCards;
        ccOptions.cardType = "user";
        ccUserSelector = new CardSelector(ccOptions);

        List<CardSelector.SetCardInput> bccCards = new ArrayList<CardSelector.SetCardInput>();
        if (activity != null && activity.getBccUids() != null) {
            for (Long uid : activity.getBccUids()) {
                if (uid == null) {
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
        bccOptions.contentLayout = vh.contentLayout;
        bccOptions.contentScroll = vh.contentScroll;
        bccOptions.label = getResources().getString(R.string.wb_mailBcc2);
        bccOptions.root = vh.root;
        bccOptions.cards = bccCards;
        bccOptions.cardType = "user";
        bccUserSelector = new CardSelector(bccOptions);

        // The cc and bcc rows are shown or hidden together. For example, one stored bcc uid and no
        // cc uids shows both rows and hides the cc button. With both lists empty, the rows are
        // hidden and the button is shown.
        if (ccCards.size() <= 0 && bccCards.size() <= 0) {
            ccUserSelector.hide();
            bccUserSelector.hide();
            vh.ccBtn.setVisibility(View.VISIBLE);
        } else {
            ccUserSelector.show();
            bccUserSelector.show();
            vh.ccBtn.setVisibility(View.GONE);
        }
        initEvent();

        // Set last, after every listener and field is in place.
        concurrentInitHelper.setAllReady(true);
    }

    private void initEvent() {
        // Submit first resolves and validates all recipients; send runs only when toUidsValid
        // calls its success callback.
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

        // Reveals both the cc and bcc rows and hides the button that revealed them.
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
                // The picker opens at the current end time, or at one day from now when the text
                // is empty or cannot be parsed. minCal holds the current moment.
                Date inputDate = MailUtil.oaEditStr2Date(vh.endTime.getText().toString());
                if (inputDate == null)
                    inputDate = DateUtils.addDays(new Date(), 1);

                final Calendar defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(inputDate);
                final Calendar minCal = Calendar.getInstance();

                final DateTimeScrollerDialog mDatePicker = new DateTimeScrollerDialog(OaActivityEditActivity.this,
                        new DateTimeScrollerDialog.OnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth,
                                    int hour, int minute) {
                                Calendar cal = Calendar.getInstance();
                                // Seconds are set to zero. oaEndTime and the text are updated
                                // together, so checkTimeValid and genFormData see the same value.
                                cal.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
                                oaEndTime = cal.getTime();
                                vh.endTime.setText(MailUtil.oaEditDate2Str(oaEndTime));
                            }
                        }, defaultCalendar, minCal, null, "");

                mDatePicker.show();
            }
        });

        // Opening the start picker resets the row background from the error style that
        // checkFormData may set. The picker defaults to the current text, or to 30 minutes from
        // now when that text cannot be parsed.
        vh.startTime.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            @Override
            public void doClick(View v) {
                ((View) vh.startTime.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
                Date inputDate = MailUtil.oaEditStr2Date(vh.startTime.getText().toString());
                if (inputDate == null)
                    inputDate = DateUtils.addMinutes(new Date(), 30);

                final Calendar defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(inputDate);
                final Calendar minCal = Calendar.getInstance();

                final DateTimeScrollerDialog mDatePicker = new DateTimeScrollerDialog(OaActivityEditActivity.this,
                        new DateTimeScrollerDialog.OnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth,
                                    int hour, int minute) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
                                oaStartTime = cal.getTime();
                                vh.startTime.setText(MailUtil.oaEditDate2Str(oaStartTime));
                            }
                        }, defaultCalendar, minCal, null, "");

                mDatePicker.show();
            }
        });

        // Focusing the name field resets the error background that checkFormData puts on its row.
        vh.activityName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((View) vh.activityName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
                }
            }
        });

        // Clears the end time in both the Date field and the text, so checkTimeValid skips the end
        // checks and the form sends an empty end time.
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
     * Resolves the to, cc and bcc selectors one after another, each lookup starting inside the
     * previous callback, and fills one GetTotalUserRet. The callback runs only after the bcc
     * lookup, once all three UserRet entries are set.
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

                                if (callback != null)
                                    callback.runExecute(user);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Marks the name and start-time rows red when blank and resets them otherwise. Both checks
     * always run, so every blank field is marked; true means both fields are non-blank.
     */
    private boolean checkFormData() {
        boolean ret = true;
        WbOaModel.ActiviyFormData data = genFormData();
        if (StringUtils.isBlank(data.name)) {
            ((View) vh.activityName.getParent()).setBackgroundResource(R.drawable.wb_input_error);
            ret = false;
        } else {
            ((View) vh.activityName.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
        }

        if (StringUtils.isBlank(data.startTime)) {
            ((View) vh.startTime.getParent()).setBackgroundResource(R.drawable.wb_input_error);
            ret = false;
        } else {
            ((View) vh.startTime.getParent()).setBackgroundResource(R.drawable.ui_list_divider);
        }

        return ret;
    }

    /**
     * Returns an empty string when the times are fine, otherwise the first failing message. With
     * now at 10:00: start 9:30 fails as earlier than now. Start 11:00 with end 9:00 fails as end
     * earlier than now. Start 11:00 with end 10:30 fails as end earlier than start.
     */
    private String checkTimeValid() {
        String string = "";
        long now = (new Date()).getTime();
        // init sets oaStartTime to a non-null Date before any submit can reach here.
        long start = oaStartTime.getTime();
        if (start < now) {
            string = getResources().getString(R.string.wb_oa_editSendFailStartEarlierThanCurrent);
        } else if (oaEndTime != null) {
            long end = oaEndTime.getTime();
            if (end < now) {
                string = getResources().getString(R.string.wb_oa_editSendFailEndEarlierThanCurrent);
            } else if (end < start) {
                string = getResources().getString(R.string.wb_oa_editSendFailEndEarlierThanStart);
            }
        }
        return string;
    }

    /**
     * Collects the uids from all three selectors, cc then bcc then to, and passes them to the
     * contact model in one call. A uid present in several lists appears that many times.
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
     * Shows the loading alert and posts the form built at this moment. On ok it shows success,
     * hides the alert, records the recipients, closes the screen and fires the send-success event.
     * Both error paths run the base handling and then hide the alert.
     */
    private void send() {
        gapiShowLoadingAlert(TAG_LOAD);
        WbOaModel.getInstance().oaActivitySend(genFormData(), new HcAsyncTaskPostExe<JsonElement>() {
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
     * Chooses between a message and sending. With no to entry at all, it asks for a recipient, or
     * points to the red fields if the form is invalid. A valid form with resolved to users sends,
     * unless a time is bad or any list has unresolved entries. A valid form with only unresolved
     * to entries reports that the addresses do not exist. An invalid form gets the red-fields
     * message.
     */
    private void toUidsValid(AsyncTaskPostExe<GetTotalUserRet> success) {

        getTotalUser(new AsyncTaskPostExe<OaActivityEditActivity.GetTotalUserRet>() {
            protected void onPostExecute(GetTotalUserRet user) {
                // Called first so the field backgrounds are updated on every submit, whatever
                // branch follows.
                boolean formValid = checkFormData();
                List<Long> toUids = user.toUser.uids;
                if (toUids.size() == 0 && user.toUser.notFound.size() == 0) {
                    String s;
                    if (formValid) {
                        s = getResources().getString(R.string.wb_oa_editPleaSelectTo);
                    } else {
                        s = getResources().getString(R.string.wb_oa_editRedInputNotNull);
                    }
                    toUserSelector.addErrorClass();
                    showMsg(s);
                } else if (formValid && toUids.size() > 0) {
                    List<String> allNotFound = new ArrayList<String>();
                    allNotFound.addAll(user.toUser.notFound);
                    allNotFound.addAll(user.ccUser.notFound);
                    allNotFound.addAll(user.bccUser.notFound);

                    String tvmsg = checkTimeValid();
                    boolean tv = StringUtils.isBlank(tvmsg);
                    // Unresolved addresses are reported only when the times are valid; a bad-time
                    // message takes precedence.
                    if (allNotFound.size() > 0 && tv) {
                        showMsg(getResources().getString(R.string.wb_oa_editSomeAddrNotRight));
                    } else if (!tv) {
                        showMsg(tvmsg);
                    } else {
                        success.runExecute(user);
                    }
                } else if (formValid) {
                    showMsg(getResources().getString(R.string.wb_oa_editAddrsNotExist));
                } else {
                    showMsg(getResources().getString(R.string.wb_oa_editRedInputNotNull));
                }
            };
        });
    }

    /**
     * Holds the resolved uids and unresolved entries for each of the three selectors. Its lists
     * stay null until getTotalUser's callbacks fill them.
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

    /**
     * Direct uid reads used by genFormData and putUserIdsToDefaultBox, unlike the callback lookups
     * in getTotalUser.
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
     * Builds the form from the current view text rather than from oaStartTime and oaEndTime, and
     * adds activityId, tmpId and the three uid lists. An empty end-time text is sent as an empty
     * string.
     */
    private WbOaModel.ActiviyFormData genFormData() {
        WbOaModel.ActiviyFormData formData = new WbOaModel.ActiviyFormData();

        formData.name = vh.activityName.getText().toString();
        formData.startTime = vh.startTime.getText().toString();
        formData.endTime = vh.endTime.getText().toString();
        formData.addr = vh.addr.getText().toString();
        formData.content = vh.content.getText().toString();

        formData.activityId = activityId;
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
     * Dates behind the start and end text views; a null oaEndTime means no end time.
     */
    private Date oaStartTime;
    private Date oaEndTime;

    /**
     * View references filled by init; all are null before it runs.
     */
    static class ViewHolder {
        EditText activityName;
        EditText content;
        EditText addr;
        ImageButton endTimeDel;
        TextView startTime;
        View ccBtn;

        TextView endTime;
        ViewGroup contentScroll;
        ViewGroup contentLayout;
        FrameLayout root;
        ViewGroup uploaderPan;

        View submitBtn;
        View cancelBtn;

    }

    private ViewHolder vh = new ViewHolder();

    private CardSelector ccUserSelector = null;
    private CardSelector bccUserSelector = null;

    /**
     * If saving or sending is set, it closes at once. Otherwise it shows a dialog: discard closes
     * the screen, and save draft posts the current form. On ok the draft save toasts, fires the
     * draft-update event and closes; on error it runs the base handling and hides the alert.
     * Returns true in both branches.
     */
    private boolean consumBackbtn() {
        boolean ret = false;

        if (saving || sending) {
            gapiProcClose();
            ret = true;
        } else if (!sending && !saving) {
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
                    WbOaModel.getInstance()
                            .oaActivitySaveDraft(genFormData(),
                                    new HcAsyncTaskPostExe<WbOaModel.OaActivitySaveDraftRet>() {
                                @Override
                                protected void ok(WbOaModel.OaActivitySaveDraftRet ret) {
                                    gapiHideLoadingAlert(TAG_LOAD);
                                    Toast.makeText(OaActivityEditActivity.this, R.string.wb_saveSuc, Toast.LENGTH_SHORT)
                                            .show();
                                    gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE,
                                            new JSONObject());
                                    gapiProcClose();
                                }

                                protected void statusCodeErr(ZentevioRestapiRes<WbOaModel.OaActivitySaveDraftRet> ret) {
                                    super.statusCodeErr(ret);
                                    gapiHideLoadingAlert(TAG_LOAD);
                                }

                                protected void ohterErr(int httpCode, Exception e) {
                                    super.ohterErr(httpCode, e);
                                    gapiHideLoadingAlert(TAG_LOAD);
                                }
                            });
                }
            });
            dlg.show();
            ret = true;
        }
        return ret;
    }

    /**
     * Short-circuit order gives the to, cc and bcc selectors the first chance to consume back, and
     * consumBackbtn runs only if none does. The condition is there for its calls' side effects;
     * the body is empty and super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        if ((toUserSelector != null && toUserSelector.consumeBackBtn())
                || (ccUserSelector != null && ccUserSelector.consumeBackBtn())
                || (bccUserSelector != null && bccUserSelector.consumeBackBtn()) || consumBackbtn()) {
        }
    }

    /**
     * The hide call is wrapped so that a failure is logged and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            gapiHideLoadingAlert(TAG_LOAD);
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
        super.onDestroy();
    }

    /**
     * Shape of the launch message, parsed by Gson in loadData. wbRecord names a stored activity to
     * fetch, while activity supplies one directly.
     */
    public static class MessageBody implements Serializable {
        private static final long serialVersionUID = 1L;
        public WbRecord wbRecord;
        public OaActivity activity;

        public WbRecord getWbRecord() {
            return wbRecord;
        }

        public void setWbRecord(WbRecord wbRecord) {
            this.wbRecord = wbRecord;
        }

        public OaActivity getActivity() {
            return activity;
        }

        public void setActivity(OaActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Set by init from loadData's parsed message; may be null.
     */
    private MessageBody messageBody = null;
}
