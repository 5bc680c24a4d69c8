/*
 * Runs the mail compose screen. It loads the mail to edit, the configuration, an optional mail
 * being replied to and the SMTP accounts through chained callbacks, then builds the recipient
 * selectors, body fields, reply preview and attachment list. Draft saves and attachment
 * submissions each run one at a time through their own flag and queue. Both share msgId and
 * wbDataId, which a successful save fills in. Sending checks the recipients and subject and builds
 * the outgoing mail through genMailSendVo. It adds any inline-image attachments to the draft, then
 * sends and closes the screen on success.
 */
package com.zentevio.mobile.wb2.writemail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Card4Email;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.cardselector.SelectorCard;
import com.zentevio.mobile.wb2.coms.wbupload.WbUpload;
import com.zentevio.mobile.wb2.coms.wbupload.WbUploadFile;
import com.zentevio.mobile.wb2.domain.AttachmentVo;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.SmtpAccountVo;
import com.zentevio.mobile.wb2.domain.WbMailFrom;
import com.zentevio.mobile.wb2.domain.WbMailRecipient;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobile.wb2.util.MailUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WriteMailActivity extends BaseLocalActivity {
	
	/**
	 * One queued draft save request: the optional send time, and the callback to run once that
	 * save finishes, whether it succeeded or not.
	 */
	static class CommonSaveDraftP{
		Long startTime;
		
		AsyncTaskPostExe<Void> cb;
		
		public CommonSaveDraftP(Long startTime, AsyncTaskPostExe<Void> cb) {
			super();
			this.startTime = startTime;
			this.cb = cb;
		}
	}
	/**
	 * Save requests that arrived while doingCommonSave was true; they are taken from the head, so
	 * they run in arrival order.
	 */
	private List<CommonSaveDraftP> commonSaveDraftQ = new ArrayList<CommonSaveDraftP>();
	/**
	 * True while a persistDraft call is in flight; it is set back to false only in that save's
	 * completion handler.
	 */
	private boolean doingCommonSave = false;
	/**
	 * Result of the most recently finished save. Save callbacks receive no value, so they read
	 * this flag to tell success from failure.
	 */
	private boolean lastCommonSaveOk = false;
	
	/**
	 * Views found in init; every field stays null until init runs, which happens only after the
	 * three loads in loadData2 have completed.
	 */
	static class ViewHolder{
		FrameLayout root;
		ViewGroup contentLayout;
		ScrollView contentScroll;
		TableRow ccBccHint; //点击显示抄送与密送
		EditText subject; //主题
		EditText mailEdit; //正文
		CheckBox refLast; //引用上封邮件
		ViewGroup withReplyTip; //引用
		ImageButton sendBtn;
		TextView sender;
		ViewGroup senderPane;
		ImageButton close;
		ViewGroup upload;
	}
	private ViewHolder vh = new ViewHolder();
	
	/**
	 * Id of the draft being edited; null means no draft exists yet, which makes uploads and sends
	 * save a draft first. It is set from the loaded mail in init and replaced after every
	 * successful save.
	 */
	private String msgId = null;
	/**
	 * Companion id to msgId, assigned at the same points: in init and after each successful save.
	 */
	private String wbDataId = null;
	
	/**
	 * The mail the screen was opened with. Its subject and replyMsgId decide whether a built mail
	 * keeps the reply link, and its attachments seed the upload list.
	 */
	private MailDetailVo initMailSendVo; //初始化的发送邮件
	/**
	 * Mail being replied to or forwarded, or null; it drives the quoted preview and the quoted
	 * content appended on send.
	 */
	private MailDetailVo replyMailSendVo; //引用的回复邮件
	
	private CardSelector toRecs;
	private CardSelector ccRecs;
	private CardSelector bccRecs;
	
	/**
	 * Account shown in the sender field and used for every built mail; chosen in initSmtpSel and
	 * changed by the sender chooser.
	 */
	private SmtpAccountVo smtpAccountSelected;
	
	/**
	 * Kept for genSignReplyContent, which takes the signature from its normal workbench config.
	 */
	private WbDataModel.CfgsGetRet cfgsGetRet; 
	
	//{{上传附件控制
	private boolean doUploadedOneing = false;
	
	/**
	 * Input to genMailSendVo. isSend adds the quoted reply and inline-image extraction, startTime
	 * is copied onto the mail as a Date when non-null, and cb receives the result.
	 */
	public static class GenMailSendVoOptions{
		boolean isSend;
		Long startTime;
		AsyncTaskPostExe<GenMailSendVoRet> cb;
	}
	/**
	 * Output of genMailSendVo: the mail to save or send, and attachments for images found in its
	 * HTML body (an empty list unless isSend was set).
	 */
	public static class GenMailSendVoRet{
		List<AttachmentVo> addAttachmentVos;
		MailDetailVo mailSendVo;
	}
	/**
	 * Uploaded files that arrived while doUploadedOneing was true; they are handled from the head,
	 * one at a time.
	 */
	private List<WbUpload.UploadedOneCbParam> doUploadedOneQ = new ArrayList<WbUpload.UploadedOneCbParam>();
	//}}
	
	private boolean isSending = false;
	
	//首封邮件的隐藏附件
	private List<AttachmentVo> hiddenAttachments = new ArrayList<AttachmentVo>();
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		setContentView(R.layout.l_wb_write_mail);
		// A missing message body becomes an empty object, so the opt reads in loadData yield empty
		// strings and nulls instead of failing.
		loadData(messageBody == null ? new JSONObject() : messageBody);
	}
	
	/**
	 * Hands cb the mail being replied to. It uses the copy embedded in messageBody under
	 * replyMailSendVo if there is one, or else the first mail fetched for replyMsgId. When
	 * replyMsgId is blank, cb gets null.
	 */
	private void loadReplyVo(MailDetailVo mailSendVo, JSONObject messageBody, final AsyncTaskPostExe<MailDetailVo> cb){
		if(StringUtils.isNotBlank(mailSendVo.getReplyMsgId())){
			JSONObject replyMailSendVoJ = messageBody.optJSONObject("replyMailSendVo");
			if(replyMailSendVoJ != null){
				final MailDetailVo replyMailSendVo = MobileJsonUtil.getGson().fromJson(replyMailSendVoJ.toString(), MailDetailVo.class);
				cb.runExecute(replyMailSendVo);
			}else{
				List<String> msgIds = new ArrayList<String>();
				msgIds.add(mailSendVo.getReplyMsgId());
				WbMailModel.getInstance().mailsGet(msgIds, null, null, new WbMailHcAsyncTaskPostExe<WbMailModel.MailsGetRet>(){
					@Override
					protected void ok2(WbMailModel.MailsGetRet data) {
						// Only the first returned mail is used, since exactly one id was
						// requested.
						MailDetailVo replyMailSendVo = data.getMailDetailVos().get(0);
						cb.runExecute(replyMailSendVo);
					}
				});
			}
		}else{
			cb.runExecute(null);
		}
	}
	/**
	 * Runs the remaining loads strictly in sequence: configs, then reply mail, then SMTP accounts.
	 * Each starts from the previous one's success callback, so init receives all of them together;
	 * card4Emails is passed as null.
	 */
	private void loadData2(final MailDetailVo mailSendVoRet, final JSONObject messageBody){
		WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>(){
			@Override
			protected void ok2(final WbDataModel.CfgsGetRet cfgsGetRet) {
				loadReplyVo(mailSendVoRet, messageBody, new AsyncTaskPostExe<MailDetailVo>(){
					@Override
					protected void onPostExecute(final MailDetailVo reply) {
						WbMailModel.getInstance().smtpAccountGet(new WbMailHcAsyncTaskPostExe<WbMailModel.SmtpAccountGetRet>(){
							@Override
							protected void ok2(WbMailModel.SmtpAccountGetRet smtpAccountGetRet) {
								init(cfgsGetRet, smtpAccountGetRet, mailSendVoRet, reply, null, messageBody);
							} 
						});
					}
				});
			}
		});
	}
	
	/**
	 * Chooses the mail to edit. With a msgId in the body, the mail is fetched using mailSeId and
	 * wbDataId. Otherwise the body's mailSendVo is used, or a blank mail when neither is given.
	 */
	private void loadData(final JSONObject messageBody){
		// optString returns an empty string for an absent key, so an absent or blank msgId both
		// take the no-fetch path.
		String msgId = messageBody.optString("msgId");
		final String wbDataId = messageBody.optString("wbDataId"); //对于草稿
		final MailDetailVo mailSendVo;
		// Parsed up front, but used only on the no-msgId path; a fetched mail replaces it.
		JSONObject mailSendVoJ = messageBody.optJSONObject("mailSendVo");
		if(mailSendVoJ != null){
			mailSendVo = MobileJsonUtil.getGson().fromJson(mailSendVoJ.toString(), MailDetailVo.class);
		}else{
			mailSendVo = null;
		}
		if(StringUtils.isNotBlank(msgId)){
			String mailSeId = messageBody.optString("mailSeId");
			List<String> msgIds = new ArrayList<String>();
			msgIds.add(msgId);
			WbMailModel.getInstance().mailsGet(msgIds, mailSeId, wbDataId, new WbMailHcAsyncTaskPostExe<WbMailModel.MailsGetRet>(){
				@Override
				protected void ok2(WbMailModel.MailsGetRet data) {
					MailDetailVo mailSendVoRet = data.getMailDetailVos().get(0);
					loadData2(mailSendVoRet, messageBody);
				}
			});
		}else{
			MailDetailVo tmpMailDetailVo = mailSendVo;
			if(tmpMailDetailVo == null){
				// A brand-new mail with no recipients, subject or ids, and empty plain and HTML
				// bodies.
				tmpMailDetailVo = new MailDetailVo();
				tmpMailDetailVo.setPlainText("");
				tmpMailDetailVo.setHtmlContent("");
			}
			loadData2(tmpMailDetailVo, messageBody);
		}
	}
	
	/**
	 * Stores the loaded data, binds the views and fills the editors, then wires events, picks the
	 * sender and builds the upload list. That order matters because initEvent, initSmtpSel and
	 * initWbUpload all use the views bound here.
	 */
	private void init(final WbDataModel.CfgsGetRet cfgsGetRet, WbMailModel.SmtpAccountGetRet smtpAccountGetRet, MailDetailVo mailSendVo, MailDetailVo replyMailSendVo, List<Card4Email> card4Emails, JSONObject messageBody){
		this.cfgsGetRet = cfgsGetRet;
		// For a new mail both ids are null here, which later routes uploads and sends through a
		// draft save first.
		msgId = mailSendVo.getMsgId();
		wbDataId = mailSendVo.getWbDataId();
		this.initMailSendVo = mailSendVo;
		this.replyMailSendVo = replyMailSendVo;
		
		//initUi Begin
		vh.root = (FrameLayout)findViewById(R.id.wbWriteMailRoot);
		vh.contentLayout = (ViewGroup)findViewById(R.id.wbWriteMailContentLayout);
		vh.contentScroll = (ScrollView)findViewById(R.id.wbWriteMailContentScroll);
		vh.ccBccHint = (TableRow)findViewById(R.id.wbWriteMailCcBcc);
		vh.subject = (EditText)findViewById(R.id.wbWriteMailSubject);
		vh.mailEdit = (EditText)findViewById(R.id.wbWriteMailEdit);
		vh.refLast = (CheckBox)findViewById(R.id.wbWriteMailRefLast);
		vh.withReplyTip = (ViewGroup)findViewById(R.id.wbWriteMailWithReplyTip);
		vh.sendBtn = (ImageButton)findViewById(R.id.wbWriteMailSendBtn);
		vh.sender = (TextView)findViewById(R.id.wbWriteMailSenderBlock);
		vh.senderPane = (ViewGroup)findViewById(R.id.wbWriteMailSenderPane);
		vh.close = (ImageButton)findViewById(R.id.wbWriteMailClose);
		vh.upload = (ViewGroup)findViewById(R.id.wbWriteMailUpload);
		
		// Each selector receives only the recipients of its own type (TO, CC or BCC) from the
		// loaded mail.
		CardSelector.Options toOptions = new CardSelector.Options();
		toOptions.title = this.getResources().getString(R.string.contact_staffsFriend);
		toOptions.activity = this;
		toOptions.appendTo = (TableRow)findViewById(R.id.wbWriteMailTo);
		toOptions.contentLayout = vh.contentLayout;
		toOptions.contentScroll = vh.contentScroll;
		toOptions.label = this.getResources().getString(R.string.wb_mailTo);
		toOptions.root = vh.root;
		toOptions.cards = MailUtil.recipentsToCards(mailSendVo.getRecipients(), "TO");
		toRecs = new CardSelector(toOptions);
		
		List<CardSelector.SetCardInput> ccCards = MailUtil.recipentsToCards(mailSendVo.getRecipients(), "CC");
		List<CardSelector.SetCardInput> bccCards = MailUtil.recipentsToCards(mailSendVo.getRecipients(), "BCC");
		
		CardSelector.Options ccOptions = new CardSelector.Options();
		ccOptions.activity = this;
		ccOptions.appendTo = (TableRow)findViewById(R.id.wbWriteMailCc);
		ccOptions.contentLayout = vh.contentLayout;
		ccOptions.contentScroll = vh.contentScroll;
		ccOptions.label = this.getResources().getString(R.string.wb_mailCc2) + "　";
		ccOptions.root = vh.root;
		ccOptions.cards = ccCards;
		ccRecs = new CardSelector(ccOptions);
		
		CardSelector.Options bccOptions = new CardSelector.Options();
		bccOptions.activity = this;
		bccOptions.appendTo = (TableRow)findViewById(R.id.wbWriteMailBcc);
		bccOptions.contentLayout = vh.contentLayout;
		bccOptions.contentScroll = vh.contentScroll;
		bccOptions.label = this.getResources().getString(R.string.wb_mailBcc2) + "　";
		bccOptions.root = vh.root;
		bccOptions.cards = bccCards;
		bccRecs = new CardSelector(bccOptions);
		
		// CC and BCC rows are shown together when either has recipients. Otherwise both are hidden
		// and the hint row that reveals them is shown.
		if(ccCards.size() > 0 || bccCards.size() > 0){
			ccRecs.show();
			bccRecs.show();
			vh.ccBccHint.setVisibility(View.GONE);
		}else{
			ccRecs.hide();
			bccRecs.hide();
			vh.ccBccHint.setVisibility(View.VISIBLE);
		}
		
		vh.subject.setText(StringUtils.trimToEmpty(mailSendVo.getSubject()));
		// A null plain body shows as an empty editor.
		if(mailSendVo.getPlainText() == null){
			vh.mailEdit.setText("");
		}else{
			vh.mailEdit.setText(mailSendVo.getPlainText());
		}
		// A loaded mail restores its saved reference flag, with null counting as unchecked. A new
		// mail starts checked only when the body marks it as a forward with isFwd.
		if(msgId != null){
			if(mailSendVo.getMblLastMsgRef() != null && mailSendVo.getMblLastMsgRef()){
				vh.refLast.setChecked(true);
			}else{
				vh.refLast.setChecked(false);
			}
		}else{
			vh.refLast.setChecked(messageBody.optBoolean("isFwd", false));
		}
		// Runs after the checkbox is set, so the preview's visibility matches its state.
		refreshReplyCt();
		
		//initUi End
		
		//initEvent Begin
		initEvent(smtpAccountGetRet, mailSendVo, replyMailSendVo, card4Emails, messageBody);
		//initEvent End
		
		initSmtpSel(smtpAccountGetRet.getSmtpAccounts(), mailSendVo.getSmtpAccountId());
		
		// Last, because upload callbacks may trigger a draft save, which reads the sender chosen
		// just before.
		initWbUpload();
	}
	/**
	 * Uses the file name as the subject only when the subject is blank. For example, an empty
	 * subject plus file report.pdf gives subject report.pdf, while any typed subject is kept.
	 */
	private void fillSubject(String fileName){
		if(StringUtils.isBlank(vh.subject.getText().toString())){
			vh.subject.setText(StringUtils.trimToEmpty(fileName));
		}
	}
	/**
	 * Registers one uploaded file as an attachment of the current draft by sending a mail that
	 * carries only msgId and that attachment. submitedCb runs after success and after either
	 * error, so the upload queue always moves on.
	 */
	private void submitAttament(final WbUploadFile wbUploadFile, final AsyncTaskPostExe<Void> submitedCb){
		final WbUploadFile file = wbUploadFile;
		MailDetailVo tmpvo = new MailDetailVo();
		tmpvo.setMsgId(msgId);
		tmpvo.setAttachmentVos(new ArrayList<AttachmentVo>());
		AttachmentVo attachmentVo = new AttachmentVo();
		attachmentVo.setSid(file.id);
		attachmentVo.setFileName(file.name);
		attachmentVo.setType(file.ext);
		// file.size must be a decimal string, or Long.parseLong throws before any request is made.
		attachmentVo.setSize(Long.parseLong(file.size));
		attachmentVo.setHidden(false);
		attachmentVo.setRelated(false);
		attachmentVo.setContentType(file.type);
		tmpvo.getAttachmentVos().add(attachmentVo);
		fillSubject(attachmentVo.getFileName());
		WbMailModel.AddAttachmentParam addAttachmentParam = new WbMailModel.AddAttachmentParam();
		addAttachmentParam.mailSendVo = tmpvo;
		addAttachmentParam.wbMailHcAsyncTaskPostExe = new WbMailHcAsyncTaskPostExe<WbMailModel.AddAttachmentRet>(){
			@Override
			protected void ok2(
					com.zentevio.mobile.wb2.model.WbMailModel.AddAttachmentRet result) {
				// The server's attachment record replaces the file's data. doUploadedOneCommonEnd
				// checks it for null, and the delete callback reads its mailAttachmentId.
				file.selfData = result.getAttachmentVos().get(0);
				if(submitedCb != null){
					submitedCb.runExecute(null);
				}
			}
			@Override
			protected void ohterErr2(int httpCode, Exception e) {
				super.ohterErr2(httpCode, e);
				if(submitedCb != null){
					submitedCb.runExecute(null);
				}
			}
			@Override
			protected void statusCodeErr2(WbMailModel.AddAttachmentRet ret) {
				super.statusCodeErr2(ret);
				if(submitedCb != null){
					submitedCb.runExecute(null);
				}
			}
		};
		WbMailModel.getInstance().addAttachment(addAttachmentParam);
	}
	/**
	 * Finishes one upload: it signals the upload component for a file now attached, clears the
	 * busy flag, then starts the oldest waiting file, if any.
	 */
	private void doUploadedOneCommonEnd(WbUpload.UploadedOneCbParam uploadedOneCbParam){
		// A file the mail did not take stays unfinished in the list.
		if(uploadedOneCbParam.file.selfData != null){
			uploadedOneCbParam.readyCb.runExecute(null);
		}
		// Cleared before dequeuing; otherwise doUploadedOne would just put the next file back in
		// the queue.
		doUploadedOneing  = false;
		if(doUploadedOneQ.size()>0){
			WbUpload.UploadedOneCbParam p = doUploadedOneQ.get(0);
			doUploadedOneQ.remove(0);
			doUploadedOne(p);
		}
	}
	/**
	 * Handles files one at a time. Without a draft, it saves one first so the attachment has a
	 * msgId to join. Because the next file starts only after this one ends, it sees the msgId that
	 * a successful save set and skips the save. For example, three files dropped at once lead to
	 * one save, then three submissions in order.
	 */
	private void doUploadedOne(final WbUpload.UploadedOneCbParam uploadedOneCbParam){
		if(doUploadedOneing){
			doUploadedOneQ.add(uploadedOneCbParam);
		}else{
			doUploadedOneing = true;
			if(msgId != null){
				submitAttament(uploadedOneCbParam.file, new AsyncTaskPostExe<Void>(){
					@Override
					protected void onPostExecute(Void t) {
						doUploadedOneCommonEnd(uploadedOneCbParam);
					}
				});
			}else{
				commonSaveDraft(null, new AsyncTaskPostExe<Void>(){
					@Override
					protected void onPostExecute(Void t) {
						submitAttament(uploadedOneCbParam.file, new AsyncTaskPostExe<Void>(){
							@Override
							protected void onPostExecute(Void t) {
								doUploadedOneCommonEnd(uploadedOneCbParam);
							}
						});
					}
				});
			}
		}
	}
	/**
	 * Seeds the upload list with the opened mail's visible non-big attachments, each keeping its
	 * AttachmentVo as selfData. Hidden ones go to hiddenAttachments. Big-file attachments that are
	 * not hidden appear in neither.
	 */
	private void initWbUpload(){
		List<WbUploadFile> files = new ArrayList<WbUploadFile>();
		if(initMailSendVo.getAttachmentVos() != null){
			for(AttachmentVo attachment : initMailSendVo.getAttachmentVos()){
				if(!attachment.isBigFile() && (attachment.getHidden()==null || !attachment.getHidden())){
					WbUploadFile f = new WbUploadFile();
					f.name = attachment.getFileName();
					f.ext = attachment.getType();
					f.type = attachment.getContentType();
					f.size = String.valueOf(attachment.getSize());
					f.fullPath = null;
					f.selfData = attachment;
					files.add(f);
				}else{
					//如果是隐藏附件，则也保存
					if(attachment.getHidden()!=null && attachment.getHidden()){
						hiddenAttachments.add(attachment);
					}
				}
				
			}
		}
		WbUpload.Options o = new WbUpload.Options();
		o.activity = this;
		o.appendTo = vh.upload;
		o.files = files;
		o.uploadedOneCb = new AsyncTaskPostExe<WbUpload.UploadedOneCbParam>(){
			@Override
			protected void onPostExecute(final WbUpload.UploadedOneCbParam uploadedOneCbParam) {
				doUploadedOne(uploadedOneCbParam);
			}
		};
		// Deleting a file removes its attachment from the draft by the mailAttachmentId held in
		// selfData, using the draft ids current at delete time.
		o.delCb = new AsyncTaskPostExe<WbUploadFile>(){
			@Override
			protected void onPostExecute(WbUploadFile t) {
				AttachmentVo vo = (AttachmentVo)t.selfData;
				WbMailModel.getInstance().delAttachment(msgId, wbDataId, vo.getMailAttachmentId(), null);
			}
		};
		// The WbUpload instance is not kept; it receives vh.upload as appendTo and reports back
		// through the two callbacks above.
		new WbUpload(o);
	}
	
	/**
	 * Picks the sender. It takes the account whose id matches smtpAccountId ignoring case, or,
	 * when no id is given, the first account marked default. When nothing was picked, it falls
	 * back to the last account. For example, accounts A, B and C with no id and no default give C,
	 * and so does an id that matches none of them.
	 */
	private void initSmtpSel(final List<SmtpAccountVo> smtpAccounts, String smtpAccountId){
		//如果指定了smtpAccountId
		if(smtpAccountId != null){
			for(int i=0; i<smtpAccounts.size(); i++){
				if(StringUtils.equalsIgnoreCase(smtpAccounts.get(i).getId(), smtpAccountId)){
					this.smtpAccountSelected = smtpAccounts.get(i);
					break;
				}
			}
		}else{
			for(int i=0; i<smtpAccounts.size(); i++){
				if(smtpAccounts.get(i).getDft() != null && smtpAccounts.get(i).getDft()){
					this.smtpAccountSelected = smtpAccounts.get(i);
					break;
				}
			}
		}
		if(smtpAccountSelected == null && smtpAccounts.size() > 0){
			smtpAccountSelected = smtpAccounts.get(smtpAccounts.size() - 1);
		}
		if(smtpAccountSelected != null){
			vh.sender.setText(smtpAccountSelected.getMailAddr());
		}
		// With one account or none, the sender pane is hidden. With more, the field gets a
		// drop-down icon and opens a single-choice chooser on click.
		if(smtpAccounts == null || smtpAccounts.size() <= 1){
			vh.senderPane.setVisibility(View.GONE);
		}else{
			vh.sender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wb_ico_drop, 0);
			vh.sender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] singleChoiceItems = new String[smtpAccounts.size()];
					// Preselects the row whose address matches the current sender, ignoring case;
					// otherwise row 0 is preselected.
					int selectedIdx = 0;
					for(int i=0; i<smtpAccounts.size(); i++){
						singleChoiceItems[i] = smtpAccounts.get(i).getMailAddr();
						if(StringUtils.equalsIgnoreCase(smtpAccountSelected.getMailAddr(), singleChoiceItems[i])){
							selectedIdx = i;
						}
					}
					new AlertDialog.Builder(WriteMailActivity.this)
						.setTitle(WriteMailActivity.this.getResources().getString(R.string.wb_pleaseSelectSendAddr))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(singleChoiceItems, selectedIdx,
								new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										vh.sender.setText(smtpAccounts.get(which).getMailAddr());
										// A choice updates both the shown address and the account
										// used by later builds.
										smtpAccountSelected = smtpAccounts.get(which);
									}
								})
						.show();
				}
			});
		}
	}
	private void initEvent(WbMailModel.SmtpAccountGetRet smtpAccountGetRet, MailDetailVo mailSendVo,
			MailDetailVo replyMailSendVo, List<Card4Email> card4Emails, JSONObject messageBody) {
			
		// Each toggle of the reference checkbox shows or hides the quoted preview and its tip.
		vh.refLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshReplyCt();
			}
		});
		
		vh.sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the three selectors' cards in turn, then checks in order: at least one
				// recipient, subject at most 120 characters, every card an email of a member, and
				// at most 50 recipients in total. The first failing check shows a toast and stops.
				// For example, 30 TO cards plus 25 CC cards give 55, which is rejected.
				final List<SelectorCard> cards = new ArrayList<SelectorCard>();
				toRecs.getCards(new AsyncTaskPostExe<List<SelectorCard>>(){
					@Override
					protected void onPostExecute(final List<SelectorCard> tmpCards) {
						final List<SelectorCard> tocards = tmpCards;
						ccRecs.getCards(new AsyncTaskPostExe<List<SelectorCard>>(){
							@Override
							protected void onPostExecute(final List<SelectorCard> tmpCards) {
								final List<SelectorCard> cccards = tmpCards;
								bccRecs.getCards(new AsyncTaskPostExe<List<SelectorCard>>(){
									@Override
									protected void onPostExecute(final List<SelectorCard> tmpCards) {
										List<SelectorCard> bcccards = tmpCards;
										cards.addAll(tocards);
										cards.addAll(cccards);
										cards.addAll(bcccards);
										// No recipients at all: the To field is marked as an
										// error.
										if(cards.size() == 0){
											toRecs.addErrorClass();
											Toast.makeText(WriteMailActivity.this, R.string.wb_oa_editRedInputNotNull, Toast.LENGTH_SHORT).show();
										}else if(StringUtils.isNotBlank(vh.subject.getText().toString()) && vh.subject.getText().toString().length() > 120){
											Toast.makeText(WriteMailActivity.this, R.string.wb_subjectLenLessThan120Tip, Toast.LENGTH_SHORT).show();
										}else{
											boolean hasRedBlock = false;
											for(SelectorCard card : cards){
												// A card that is not an email, or is flagged as not
												// a member, blocks sending.
												if(!card.isEmail() || card.isNotZentevioMember()){
													//没有被邀请的
													hasRedBlock = true;
												}
											}
											if(hasRedBlock){
												Toast.makeText(WriteMailActivity.this, R.string.wb_oa_editSomeAddrNotRight, Toast.LENGTH_SHORT).show();
											}else if(cards.size() > 50){
												Toast.makeText(WriteMailActivity.this, R.string.wb_recipientsLessThan50Tip, Toast.LENGTH_SHORT).show();
											}else{
												// isSend makes genMailSendVo append the quoted reply
												// and pull inline images out as attachments.
												GenMailSendVoOptions genMailSendVoOptions = new GenMailSendVoOptions();
												genMailSendVoOptions.isSend = true;
												genMailSendVoOptions.startTime = null;
												genMailSendVoOptions.cb = new AsyncTaskPostExe<GenMailSendVoRet>(){
													@Override
													protected void onPostExecute(final GenMailSendVoRet genMailSendVoRet) {
														// From here consumBackbtn no longer opens the leave
														// dialog, because it checks isSending; endSending
														// undoes this on failure.
														gapiShowLoadingAlert(getResources().getString(R.string.wb_sendingTip));
														isSending = true;
														// Inline images found in the HTML must join the
														// draft before sending, and that needs a draft id.
														if(genMailSendVoRet.addAttachmentVos != null && genMailSendVoRet.addAttachmentVos.size() >0){
															// Without a draft, one is saved first. The built
															// mail was made while msgId was null, so the ids
															// that save set are copied into it before the images
															// are added and the mail is sent.
															if(msgId == null){
																commonSaveDraft(null, new AsyncTaskPostExe<Void>(){
																	@Override
																	protected void onPostExecute(Void t) {
																		genMailSendVoRet.mailSendVo.setMsgId(msgId);
														            	genMailSendVoRet.mailSendVo.setWbDataId(wbDataId);
																		WbMailModel.AddAttachmentParam addAttachmentParam = new WbMailModel.AddAttachmentParam();
																		addAttachmentParam.mailSendVo = new MailDetailVo();
																		addAttachmentParam.mailSendVo.setMsgId(msgId);
																		addAttachmentParam.mailSendVo.setWbDataId(wbDataId);
																		addAttachmentParam.mailSendVo.setAttachmentVos(genMailSendVoRet.addAttachmentVos);
																		addAttachmentParam.wbMailHcAsyncTaskPostExe = new WbMailHcAsyncTaskPostExe<WbMailModel.AddAttachmentRet>(){
																			@Override
																			protected void ok2(WbMailModel.AddAttachmentRet data) {
																				commonDoInSend(genMailSendVoRet.mailSendVo);
																			}
																			@Override
																			protected void ohterErr2(int httpCode, Exception e) {
																				super.ohterErr2(httpCode, e);
																				endSending();
																			}
																			@Override
																			protected void statusCodeErr2(WbMailModel.AddAttachmentRet ret) {
																				super.statusCodeErr2(ret);
																				endSending();
																			}
																		};
																		WbMailModel.getInstance().addAttachment(addAttachmentParam);
																	}
																});
															}else{
																// A draft already exists: the images are added to
																// it, then the mail is sent; an add failure ends the
																// send without sending.
																WbMailModel.AddAttachmentParam addAttachmentParam = new WbMailModel.AddAttachmentParam();
																addAttachmentParam.mailSendVo = new MailDetailVo();
																addAttachmentParam.mailSendVo.setMsgId(msgId);
																addAttachmentParam.mailSendVo.setWbDataId(wbDataId);
																addAttachmentParam.mailSendVo.setAttachmentVos(genMailSendVoRet.addAttachmentVos);
																addAttachmentParam.wbMailHcAsyncTaskPostExe = new WbMailHcAsyncTaskPostExe<WbMailModel.AddAttachmentRet>(){
																	@Override
																	protected void ok2(WbMailModel.AddAttachmentRet data) {
																		commonDoInSend(genMailSendVoRet.mailSendVo);
																	}
																	@Override
																	protected void ohterErr2(int httpCode, Exception e) {
																		super.ohterErr2(httpCode, e);
																		endSending();
																	}
																	@Override
																	protected void statusCodeErr2(WbMailModel.AddAttachmentRet ret) {
																		super.statusCodeErr2(ret);
																		endSending();
																	}
																};
																WbMailModel.getInstance().addAttachment(addAttachmentParam);
															}
														}else{
															// No inline images: the built mail is sent as is.
															commonDoInSend(genMailSendVoRet.mailSendVo);
														}
														
													}
												};
												genMailSendVo(genMailSendVoOptions);
											}
										}
									}
								});
							}
						});
					}
				});
			}
		});
		
		// Closing asks whether to save, the same as the back button when no send is running.
		vh.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWhenLeave();
			}
		});
		
		// The hint row reveals both the CC and BCC rows and then hides itself.
		vh.ccBccHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vh.ccBccHint.setVisibility(View.GONE);
				bccRecs.show();
				ccRecs.show();
			}
		});
	}
	
	/**
	 * Offers to discard or save. Discard closes at once. Save shows the saving alert and requests
	 * a draft save. On failure it only hides the alert and the screen stays. On success it
	 * announces the draft update, shows the saved toast and closes.
	 */
	private void showWhenLeave(){
		final OperateDlg dlg = OperateDlg.create(WriteMailActivity.this);
		dlg.addBtn(getResources().getString(R.string.wb_btns_editNotSaveDraft), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				gapiProcClose();
			}
		}).addBtn(getResources().getString(R.string.wb_btns_editSaveDraft), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gapiShowLoadingAlert(getResources().getString(R.string.wb_savingTip));
				commonSaveDraft(null, new AsyncTaskPostExe<Void>(){
					@Override
					protected void onPostExecute(Void t) {
						// The callback gets no result, so the shared flag set by the save that
						// just finished tells the outcome.
						if(!lastCommonSaveOk){
							gapiHideLoadingAlert(getResources().getString(R.string.wb_savingTip));
							return;
						}
						gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
						Toast.makeText(WriteMailActivity.this, R.string.wb_saveSuc, Toast.LENGTH_SHORT).show();
						gapiProcClose();
					}
				});
			}
		}).show();
	}
	
	/**
	 * 保存草稿，正在保存时排队等待。
	 * @param startTime 发送时间
	 * @param cb
	 */
	private void commonSaveDraft(final Long startTime, final AsyncTaskPostExe<Void> cb){
		// If a save is running, the request waits in commonSaveDraftQ. Otherwise the mail is built
		// with the given start time and persisted.
		if(doingCommonSave){
			commonSaveDraftQ.add(new CommonSaveDraftP(startTime, cb));
		}else{
			doingCommonSave = true;
			GenMailSendVoOptions genMailSendVoO = new GenMailSendVoOptions();
			genMailSendVoO.startTime = startTime;
			genMailSendVoO.cb = new AsyncTaskPostExe<WriteMailActivity.GenMailSendVoRet>(){
				@Override
				protected void onPostExecute(GenMailSendVoRet m) {
					// genMailSendVo ran with isSend false, so the draft holds the body without the
					// quoted reply and without image extraction.
					MailDetailVo toSave = m.mailSendVo;
					WbMailModel.getInstance().persistDraft(toSave, new WbMailHcAsyncTaskPostExe<WbMailModel.PersistDraftRet>(){
						// Shared end of every save: it runs the caller's callback, clears the
						// flag, then starts the oldest queued request. For example, with saves A
						// and B requested together, B waits while A's response sets the ids. Then
						// A's callback runs and B starts. Since genMailSendVo reads msgId only
						// when its card chain ends, B writes to the draft A created.
						private void doCommon(){
							if(cb != null){
					        	cb.runExecute(null);
					        }
							doingCommonSave = false;
							if(commonSaveDraftQ.size()>0){
								CommonSaveDraftP c = commonSaveDraftQ.get(0);
								commonSaveDraftQ.remove(0);
								commonSaveDraft(c.startTime, c.cb);
							}
						}
						@Override
						protected void ok2(WbMailModel.PersistDraftRet ret) {
							// Ids are stored before doCommon, so the callback and any queued save
							// see the draft just written.
							wbDataId = ret.getWbDataId();
							msgId = ret.getDraftId();
							lastCommonSaveOk = true;
							doCommon();
						}
						@Override
						protected void ohterErr2(int httpCode, Exception e) {
							super.ohterErr2(httpCode, e);
							// A failed save leaves msgId and wbDataId unchanged.
							lastCommonSaveOk = false;
							doCommon();
						}
						@Override
						protected void statusCodeErr2(WbMailModel.PersistDraftRet ret) {
							super.statusCodeErr2(ret);
							lastCommonSaveOk = false;
							doCommon();
						}
					});
				}
			};
			genMailSendVo(genMailSendVoO);
		}
	}
	
	/**
	 * Sends the built mail, treating status 0 as success. On success it broadcasts the send with
	 * the draft's wbDataId and stores each recipient address and trimmed name through
	 * ContactModel. Only after that store reports back does it hide the alert, show the success
	 * toast and close. Any other status or error ends the send and shows the failure toast.
	 */
	private void commonDoInSend(final MailDetailVo mailSendVo){
    	//开始发送
    	WbMailModel.getInstance().sendMail(mailSendVo, new WbMailHcAsyncTaskPostExe<WbMailModel.SendMailRet>(){
			@Override
			protected void ok2(WbMailModel.SendMailRet result) {
				if(result.getStatus().intValue() == 0){
				
					JSONObject sendSucBody = new JSONObject();
					try {
						sendSucBody.put("wbDataId", wbDataId);
					} catch (Exception e) {}
					gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_SEND_MAIL_SUC, sendSucBody);
					
					// The two lists stay index-aligned: names at position i belongs to mails at
					// position i, with a null person stored as an empty string.
					List<String> mails = new ArrayList<String>();
					List<String> names = new ArrayList<String>();
					for(int i=0; i<mailSendVo.getRecipients().size(); i++){
						mails.add(mailSendVo.getRecipients().get(i).getAddr());
						names.add(StringUtils.trimToEmpty(mailSendVo.getRecipients().get(i).getPerson()));
					}
					ContactModel.getInstance().putEmailsToDefaultBox(mails, names, new AsyncTaskPostExe<Boolean>(){
						@Override
						protected void onPostExecute(Boolean t) {
							gapiHideLoadingAlert(getResources().getString(R.string.wb_sendingTip));
							Toast.makeText(WriteMailActivity.this, R.string.wb_sendMailSucTip, Toast.LENGTH_SHORT).show();
			        		gapiProcClose();
						}
					});
				}else{
					endSending();
					Toast.makeText(WriteMailActivity.this, R.string.wb_sendMailFailTip, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected void ohterErr2(int httpCode, Exception e) {
				endSending();
				Toast.makeText(WriteMailActivity.this, R.string.wb_sendMailFailTip, Toast.LENGTH_SHORT).show();
			}
			@Override
			protected void statusCodeErr2(WbMailModel.SendMailRet ret) {
				endSending();
				Toast.makeText(WriteMailActivity.this, R.string.wb_sendMailFailTip, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/** A send that did not go through: the sending alert goes and the mail can be sent again. */
	private void endSending(){
		gapiHideLoadingAlert(getResources().getString(R.string.wb_sendingTip));
		isSending = false;
	}
	/**
	 * Builds the mail from the current screen. It reads the TO, CC and BCC cards one after
	 * another, each step started from the previous callback, and assembles the recipients in that
	 * order. It then fills in the sender, subject, body and ids. The result goes to options.cb;
	 * nothing is saved or sent here.
	 */
	private void genMailSendVo(final GenMailSendVoOptions options){
		final List<WbMailRecipient> torecipients = new ArrayList<WbMailRecipient>();
		final List<WbMailRecipient> ccrecipients = new ArrayList<WbMailRecipient>();
		final List<WbMailRecipient> bccrecipients = new ArrayList<WbMailRecipient>();
		
		final AsyncTaskPostExe<List<SelectorCard>> bccCardsCb = new AsyncTaskPostExe<List<SelectorCard>>(){
			@Override
			protected void onPostExecute(List<SelectorCard> t) {
				// A null card list adds no recipients rather than failing.
				if(t != null){
					bccrecipients.addAll(MailUtil.cardsToRecipents(t, "BCC", false));
				}
				List<WbMailRecipient> recipients = new ArrayList<WbMailRecipient>();
				recipients.addAll(torecipients);
				recipients.addAll(ccrecipients);
				recipients.addAll(bccrecipients);
				MailDetailVo ret = new MailDetailVo();
				ret.setRecipients(recipients);
				// Sender, subject, body and the reference flag are read when the last card list
				// arrives, not when the build was requested.
				ret.setSmtpAccountId(smtpAccountSelected.getId());
				ret.setSubject(vh.subject.getText().toString());
				ret.setPlainText(vh.mailEdit.getText().toString());
				// The HTML body is derived from the plain text, so any edit made as HTML alone is
				// not carried over.
				ret.setHtmlContent(MailUtil.toRichText(ret.getPlainText()));
				ret.setMblLastMsgRef(vh.refLast.isChecked());
				//正文中图片需要添加的附件
				List<AttachmentVo> addAttachmentVos = new ArrayList<AttachmentVo>();

				if(options.isSend){ //如果是发邮件的话
					// When quoting on send, the reply's plain text is appended after a newline.
					// The signature-plus-reply HTML, filtered against the reply's attachments, is
					// appended to the HTML body.
					if(ret.getMblLastMsgRef() != null && ret.getMblLastMsgRef()){
						ret.setPlainText(ret.getPlainText() + "\n" + getReplyTxt());
						if(replyMailSendVo != null){
							//过滤内联图片
							String filtered = MailUtil.filterToExternal(genSignReplyContent(ret.getMblLastMsgRef()), replyMailSendVo.getAttachmentVos());
							ret.setHtmlContent(ret.getHtmlContent() + filtered);
						}
					}
					// The final HTML comes from toMailHtmlContent, which also returns the
					// attachments to add for images in it.
					MailUtil.ToMailHtmlContentRet htmlContentRet = MailUtil.toMailHtmlContent(ret.getHtmlContent(), new ArrayList<AttachmentVo>(), true);
					addAttachmentVos = htmlContentRet.addAttachmentVos;
					ret.setHtmlContent(htmlContentRet.htmlContent);
				}
				
				//设置ret的其他字段
				ret.setUrgent(false);
				ret.setNeedRpt(false);
				ret.setMsgId(msgId);
				ret.setWbDataId(wbDataId);
				
				// The reply link survives only while the subject still equals the opened mail's
				// subject, ignoring case. For example, changing "Re: Plan" to "Plan v2" drops
				// replyMsgId.
				if(!StringUtils.equalsIgnoreCase(ret.getSubject(), initMailSendVo.getSubject())){
					ret.setReplyMsgId(null);
				}else{
					ret.setReplyMsgId(initMailSendVo.getReplyMsgId());
				}
				//如果是发邮件的话,startTime始终是null
				if(options.startTime != null){
					ret.setStartTime(new Date(options.startTime));
				}
				
				// With no callback, the built mail is discarded.
				if(options.cb != null){
					GenMailSendVoRet genMailSendVoRet = new GenMailSendVoRet();
					genMailSendVoRet.addAttachmentVos = addAttachmentVos;
					genMailSendVoRet.mailSendVo = ret;
					options.cb.runExecute(genMailSendVoRet);
				}
			}
		};
		
		// Second link of the chain: it stores the CC recipients, then asks for the BCC cards.
		final AsyncTaskPostExe<List<SelectorCard>> ccCardsCb = new AsyncTaskPostExe<List<SelectorCard>>(){
			@Override
			protected void onPostExecute(List<SelectorCard> t) {
				if(t != null){
					ccrecipients.addAll(MailUtil.cardsToRecipents(t, "CC", false));
				}
				bccRecs.getCards(bccCardsCb);
			}
		};
		
		// First link of the chain: it stores the TO recipients, then asks for the CC cards.
		AsyncTaskPostExe<List<SelectorCard>> toCardsCb = new AsyncTaskPostExe<List<SelectorCard>>(){
			@Override
			protected void onPostExecute(List<SelectorCard> t) {
				if(t != null){
					torecipients.addAll(MailUtil.cardsToRecipents(t, "TO", false));
				}
				ccRecs.getCards(ccCardsCb);
			}
		};
		// Starts the chain; all remaining work runs in the callbacks above.
		toRecs.getCards(toCardsCb);
	}
	
	/**
	 * Trimmed plain text of the reply, or an empty string when there is no reply or its text is
	 * null.
	 */
	private String getReplyTxt(){
		return replyMailSendVo == null ? "" : StringUtils.trimToEmpty(replyMailSendVo.getPlainText());
	}
	/**
	 * The configured signature always comes first. The reply snippet follows only when the flag is
	 * true.
	 */
	private String genSignReplyContent(Boolean isMblReply){
		String ret = "";
		if(isMblReply != null &&  isMblReply){
			ret = genReplySnippet();
		}
        return MailUtil.genSign(false, cfgsGetRet.getWbNormalCfg()) + ret;
	}
	
	/**
	 * Formats the sender as the escaped name, then the escaped address inside escaped angle
	 * brackets, ending in a semicolon. For example, name P and address A give P, then A in
	 * brackets, then a semicolon. Blank parts are skipped, and a null sender gives an empty
	 * string.
	 */
	private String genReplySnippetMailFromStr(WbMailFrom mailFrom){
		StringBuilder ret = new StringBuilder();
		if(mailFrom != null){
			if(StringUtils.isNotBlank(mailFrom.getPerson())){
				ret.append(StringEscapeUtils.escapeHtml(mailFrom.getPerson()));
			}
			if(StringUtils.isNotBlank(mailFrom.getAddr())){
				ret.append("&lt;").append(StringEscapeUtils.escapeHtml(mailFrom.getAddr())).append("&gt;");
			}
			ret.append(";");
		}
		return ret.toString();
	}
	/**
	 * Lists the recipients as escaped span entries, each followed by a semicolon, with one more
	 * semicolon at the end, inside a labelled div for TO or CC. For example, two recipients give
	 * two entries and three semicolons in all. Any other type, and an empty or null list, give an
	 * empty string.
	 */
	private String genReplySnippetMailRec(List<WbMailRecipient> toRecipients, String type){
		String s = "";
		StringBuilder middle = new StringBuilder();
		if(toRecipients != null && toRecipients.size() > 0){
			for(WbMailRecipient r : toRecipients){
				middle.append("<span>");
				if(StringUtils.isNotBlank(r.getPerson())){
					middle.append(StringEscapeUtils.escapeHtml(r.getPerson()));
				}
				middle.append("&lt;");
				// The address is always written, even when the person name is blank and skipped.
				middle.append(StringEscapeUtils.escapeHtml(r.getAddr()));
				middle.append("&gt;");
				middle.append("</span>;");
			}
			middle.append(";");
			if(StringUtils.equalsIgnoreCase(type, "TO")){
				s = "<div><b>收件人:</b>" + middle.toString() + "</div>";
			}else if(StringUtils.equalsIgnoreCase(type, "CC")){
				s = "<div><b>抄送:</b>" + middle.toString() + "</div>";
			}
		}
		return s;
	}
	
	/**
	 * Builds the quoted-original HTML block from replyMailSendVo by filling the template's
	 * placeholders with the sender, send date, TO and CC rows, escaped subject and the body. No
	 * reply gives an empty string.
	 */
	private String genReplySnippet(){
		String s;
		if(replyMailSendVo == null){
			s = "";
		}else{
			String tmpl = "<div class='zentevioMailContent' name='zentevioMailContent'>" +
					"<div>--原始邮件--</div>" +
					"<div style='background:#EFEFEF;padding:8px;'>" +
					"<div><b>发件人:</b>#mailFrom#</div>" +
					"<div><b>发送时间:</b>#sendDate#</div>#to##cc#"+
					"<div><b>主题:</b>#subject#</div></div>#content#</div>";
		
			WbMailFrom mailFrom = replyMailSendVo.getMailFrom();
			List<WbMailRecipient> toRecipients = MailUtil.getRecipients(replyMailSendVo.getRecipients(), "TO");
			List<WbMailRecipient> ccRecipients = MailUtil.getRecipients(replyMailSendVo.getRecipients(), "CC");
			
			String _mailFrom = genReplySnippetMailFromStr(mailFrom);
			String _sendDate = replyMailSendVo.getDetailFormatedDate();
			String _to = genReplySnippetMailRec(toRecipients, "TO");
			String _cc = genReplySnippetMailRec(ccRecipients, "CC");
			String _subject = StringEscapeUtils.escapeHtml(replyMailSendVo.getSubject());
			String _content;
			// An HTML body is inserted unescaped; only the plain-text fallback is escaped.
			if(StringUtils.isNotBlank(replyMailSendVo.getHtmlContent())){
				_content = replyMailSendVo.getHtmlContent();
			}else{
				_content = StringEscapeUtils.escapeHtml(replyMailSendVo.getPlainText());
			}
			// With neither body present, the content placeholder becomes empty.
			if(_content == null){
				_content = "";
			}
			
			//替换值按字面插入，避免其中的$与\被当作分组引用
			s = tmpl.replaceFirst("#mailFrom#", Matcher.quoteReplacement(_mailFrom)).replaceFirst("#to#", Matcher.quoteReplacement(_to))
					.replaceFirst("#sendDate#", Matcher.quoteReplacement(_sendDate))
					.replaceFirst("#cc#", Matcher.quoteReplacement(_cc)).replaceFirst("#subject#", Matcher.quoteReplacement(_subject))
					.replaceFirst("#content#", Matcher.quoteReplacement(_content));
		}
		return s;
	}
	/**
	 * Created once by refreshReplyCt and reused afterwards; its HTML is fixed when it is created.
	 */
	private DetailView detailView;
	/**
	 * Syncs the reply area with the checkbox. With a reply, the checkbox shows, and the preview
	 * and tip follow its state. Without one, the checkbox and tip are hidden.
	 */
	private void refreshReplyCt(){
		if(replyMailSendVo != null){
			vh.refLast.setVisibility(View.VISIBLE);
			String html = MailUtil.filterToExternal(genReplySnippet(), replyMailSendVo.getAttachmentVos());
			// Built only on the first call, so later calls just toggle visibility and never
			// regenerate the snippet.
			if(detailView == null){
				DetailView.Options options = new DetailView.Options();
				options.activity = this;
				options.initHtml = html;
				options.webView = (WebView)findViewById(R.id.wbWriteMailWv);
				// The preview ignores ready, image clicks and refresh requests; all three
				// callbacks are empty.
				options.webViewCb = new WebViewCb(){
					@Override
					public void ready(DetailView detailView) {
						
					}
					@Override
					public void imgClick(DetailView detailView,
							Map<String, String> attrs) {
					}
					@Override
					public void doRefresh() {
					}
				};
				options.zoom = false;
				detailView = new DetailView(options);
			}
			if(vh.refLast.isChecked()){
				detailView.getWebView().setVisibility(View.VISIBLE);
				vh.withReplyTip.setVisibility(View.VISIBLE);
			}else{
				detailView.getWebView().setVisibility(View.GONE);
				vh.withReplyTip.setVisibility(View.GONE);
			}
		}else{
			vh.refLast.setVisibility(View.GONE);
			vh.withReplyTip.setVisibility(View.GONE);
		}
	}

	/**
	 * While a send is in progress, the press is not consumed and no leave dialog appears.
	 * Otherwise the leave dialog opens and the press counts as handled.
	 */
	private boolean consumBackbtn(){
		boolean ret = false;
		if(!isSending){
			showWhenLeave();
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		// Each selector gets the press first, and the OR stops at the first one that consumes it.
		// super.onBackPressed is never called, so an unconsumed press, as during sending, leaves
		// the screen open.
		if(
			(toRecs != null && toRecs.consumeBackBtn())
			||
			(ccRecs != null && ccRecs.consumeBackBtn())
			||
			(bccRecs != null && bccRecs.consumeBackBtn())
			||
			consumBackbtn()
		){
		}
	}
	/**
	 * Hides the sending alert before base teardown; this runs whether or not a send was started.
	 */
	protected void onDestroy() {
		gapiHideLoadingAlert(getResources().getString(R.string.wb_sendingTip));
		super.onDestroy();
	}
}
