/*
 * Shows one mail on a detail screen. It first loads the user configuration, and also fetches the
 * mail when the launch arguments carry only its id, then fills the header views: subject, star,
 * sender with avatar, To/Cc/Bcc rows, date and attachment rows. The body is rendered in a web view
 * through DetailView. A footer offers reply, reply-all and forward, each of which builds a new
 * MailDetailVo from the shown mail and sends it as JSON to the mail-writing screen, while a second
 * menu handles group, spam and star actions. The fields wbRecord, mailDetailVo, curWbUser and cfgs
 * are filled by init, so the reply builders and click handlers work only after init has run.
 */
package com.zentevio.mobile.wb2.detail.mail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.DetailFragListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.WbDetailFooter;
import com.zentevio.mobile.wb2.detail.WbDetailHeader;
import com.zentevio.mobile.wb2.detail.WbDetailRootFragment;
import com.zentevio.mobile.wb2.domain.AttachmentVo;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.UserMailConfigVo;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbMailRecipient;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobile.wb2.util.WbUtil;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class WbMailDetailFrag extends WbDetailRootFragment implements DetailFragListener {

	/**
	 * root is set in onCreateView; every other reference is looked up in init, once the mail data
	 * is available.
	 */
	private ViewHolder vh = new ViewHolder();

    /**
     * Mail record from the launch arguments; notifyWbRecordChange replaces it, so the more menu
     * reads the current star and folder tags.
     */
    private WbRecord wbRecord;
    private WbDetailHeader detailTop = null;
    private DetailView contentView;
    private MailDetailVo mailDetailVo = null;
    /**
     * User from the cached config result; it is passed to genShowName and used by genReplyAllTos
     * to skip the user's own address.
     */
    private WbUser curWbUser = null;
    /**
     * Copied from the host activity in init; getSubjectLang and removeSelfMail read it, so they
     * must not run before init.
     */
    private WbDataModel.CfgsGetRet cfgs;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the returned view is attached by the fragment machinery;
    	// child views are only looked up later in init.
    	vh.root = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_mail, container, false);
        return vh.root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists because init casts getLocalActivity() to
        // WbDetailActivity and reads its configuration.
        loadData();
    }
    
    /**
     * Expects the arguments to hold "wbRecord" and either a "mailDetailVo" or a "msgId". The
     * config cache is always read first, and init runs from inside that callback, or from the
     * nested fetch callback when the mail must be loaded.
     */
    private void loadData() {
    	final Bundle args = getArguments();
    	final String msgId = args.getString("msgId");
    	final WbRecord wbRecord = (WbRecord) args.getSerializable("wbRecord");
    	final MailDetailVo mailDetailVo = (MailDetailVo) args.getSerializable("mailDetailVo");
		WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>(){
			protected void ok2(WbDataModel.CfgsGetRet cfgsGetRet) {
				// A mail passed in the arguments is shown as is, with no request to the server.
				if(mailDetailVo != null) {
					WbMailDetailFrag.this.init(args, wbRecord, cfgsGetRet.getWbUser(), mailDetailVo);
				}else {
					List<String> msgIds = new ArrayList<String>();
					msgIds.add(msgId);
					// Requests a one-element id list, scoped by the record's objId and wbDataId;
					// the first mail of the response is taken as the one to show.
					WbMailModel.getInstance().mailsGet(msgIds, wbRecord.getObjId(), wbRecord.getWbDataId(), new WbMailHcAsyncTaskPostExe<WbMailModel.MailsGetRet>(){
						protected void ok2(WbMailModel.MailsGetRet mailsGetRet) {
							WbMailDetailFrag.this.init(args, wbRecord, cfgsGetRet.getWbUser(), mailsGetRet.getMailDetailVos().get(0));
						}
					});
				}
			}
		});
    }

    private void runInBg() {
	}
    
    private ViewGroup genDetailRec(final ViewGroup pane, final WbMailRecipient rec) {
    	final String str = StringUtils.trimToEmpty(rec.getPerson()) + "（" + StringUtils.trimToEmpty(rec.getAddr()) + "）";
    	// Inflated without attaching so the layout params come from pane, then added explicitly on
    	// the next line.
    	final ViewGroup ret = (ViewGroup) LayoutInflater.from(getLocalActivity()).inflate(R.layout.l_wb_detail_mail_rec_row, pane, false);
    	pane.addView(ret);
		getLocalActivity().gapiFindTextView(R.id.wbDetailMailRecRowAddr, ret).setText(str);
		WbMailModel.getInstance().genShowName(rec.getPerson(), rec.getAddr(), new WbMailModel.GenShowNameCb() {
			@Override
			public void genShowNameCb(WbMailModel.GenShowNameRet genShowNameRet) {
				// Only the name part changes; the address in the parentheses is still the
				// recipient's own address.
				final String str = StringUtils.trimToEmpty(genShowNameRet.showName) + "（" + StringUtils.trimToEmpty(rec.getAddr()) + "）";
				getLocalActivity().gapiFindTextView(R.id.wbDetailMailRecRowAddr, ret).setText(str);
			}
		}, curWbUser);
    	
    	return ret;
    }
    
    /**
     * Stores the loaded data in fields, binds every header view, builds the body DetailView and
     * header, wires the click handlers and finally builds the footer. Each view lookup is scoped
     * to vh.root.
     */
    private void init(Bundle args, WbRecord wbRecord, WbUser wbUser, MailDetailVo mailDetailVo) {
    	// The configuration comes from the activity, not from the cfgsGetCache result that
    	// supplied wbUser.
    	cfgs = ((WbDetailActivity)getLocalActivity()).getCfgs();
        this.curWbUser = wbUser;
        this.mailDetailVo = mailDetailVo;
    	this.wbRecord = wbRecord;
    	runInBg();
    	
		vh.bccMsg = getLocalActivity().gapiFindTextView(R.id.wbMailDetailBccMsg, vh.root);
		vh.ccPane = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailCc, vh.root);
		vh.bccPane = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailBcc, vh.root);
		vh.date = getLocalActivity().gapiFindTextView(R.id.wbMailDetailDate, vh.root);
		vh.filesPane = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailFiles, vh.root);
		vh.headImg = getLocalActivity().gapiFindImageView(R.id.wbMailDetailHead, vh.root);
		vh.sender = getLocalActivity().gapiFindTextView(R.id.wbMailDetailSender, vh.root);
		vh.starIcon = getLocalActivity().gapiFindImageView(R.id.wbMailDetailStar, vh.root);
		vh.subject = (TextView) vh.root.findViewById(R.id.wbMailDetailSubject);
		vh.toPane = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailTo, vh.root);
		vh.unfold = getLocalActivity().gapiFindTextView(R.id.wbMailDetailUnfold, vh.root);
		vh.detailPane = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailPane, vh.root);
        vh.wvTop = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailWvTop, vh.root);

        // A null, empty or whitespace-only subject shows the no-title string instead.
        if(StringUtils.isNotBlank(mailDetailVo.getSubject())) {
        	vh.subject.setText(mailDetailVo.getSubject());
        }else {
        	vh.subject.setText(R.string.wb_noTitle);
        }
        
        if(wbRecord.isStarred()) {
            vh.starIcon.setVisibility(View.VISIBLE);
        }else {
        	// INVISIBLE keeps the star's layout space, so hiding it does not move the subject.
        	vh.starIcon.setVisibility(View.INVISIBLE);
        }
        
        // Sender text, avatar and all three recipient panes are filled only inside this branch;
        // without a sender the panes are neither cleared nor filled.
        if(mailDetailVo.getMailFrom() != null) {
        	String fromstr = "";
        	fromstr = fromstr + StringUtils.trimToEmpty(mailDetailVo.getMailFrom().getPerson());
    		fromstr = fromstr + "（" + StringUtils.trimToEmpty(mailDetailVo.getMailFrom().getAddr()) + "）";
    		vh.sender.setText(fromstr);
    		
    		// The callback reads the field this.mailDetailVo for the address, and unlike the
    		// placeholder it does not trim the display name.
    		WbMailModel.getInstance().genShowName(mailDetailVo.getMailFrom().getPerson(), mailDetailVo.getMailFrom().getAddr(), new WbMailModel.GenShowNameCb() {
				@Override
				public void genShowNameCb(WbMailModel.GenShowNameRet genShowNameRet) {
					String fromstr = "";
					fromstr = fromstr + genShowNameRet.showName;
					fromstr = fromstr + "（" + StringUtils.trimToEmpty(WbMailDetailFrag.this.mailDetailVo.getMailFrom().getAddr()) + "）";
					vh.sender.setText(fromstr);
				}
			}, curWbUser);
    		
    		// Looks up a cached contact by the sender address. On a hit it loads the large avatar
    		// into headImg and makes the avatar open the contact card; on a miss the avatar keeps
    		// no click handler.
    		ContactModel.getInstance().getContactCache(null, null, mailDetailVo.getMailFrom().getAddr(), new AsyncTaskPostExe<Contact>(){
    			protected void onPostExecute(final Contact contact) {
    				if(contact != null) {
    					ThumbnailUtil.getInstance().loadImageByUrl(contact.getAvatarBig(), vh.headImg, true);
    					vh.headImg.setOnClickListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()) {
    						public void doClick(View v) {
    							if(contact == null) {
    								return;
    							}
    							
    							try {
    				            	JSONObject messageBody = new JSONObject();
    				            	messageBody.put("userId", contact.getUserId());
    				            	// The contact card screen receives a message body holding only
    				            	// the contact's userId.
    				            	getLocalActivity().gapiSendMsgToProc(new IGcontext.ProcParam(CardInfoActivity.class.getName(), null, messageBody, null, null));
    							}catch (Exception e) {
    								Log.e(WbMailDetailFrag.this.getLogTag(), "", e);
    							}
    						}
    					});
    				}
    			}
    		});
    		
    		// Clearing first keeps rows from doubling if init runs again on the same views.
    		vh.ccPane.removeAllViews();
    		vh.toPane.removeAllViews();
    		vh.bccPane.removeAllViews();
    		if(mailDetailVo.getRecipients() != null) {
    			for (int i = 0; i < mailDetailVo.getRecipients().size(); i++) {
					WbMailRecipient rec = mailDetailVo.getRecipients().get(i);
					// Types are compared ignoring case, so "to" and "TO" both land in the To pane;
					// any other value, including null, adds no row.
					if(StringUtils.equalsIgnoreCase(rec.getRecipientType(), "TO")) {
						genDetailRec(vh.toPane, rec);
					}else if(StringUtils.equalsIgnoreCase(rec.getRecipientType(), "CC")) {
						genDetailRec(vh.ccPane, rec);
					}else if(StringUtils.equalsIgnoreCase(rec.getRecipientType(), "BCC")) {
						genDetailRec(vh.bccPane, rec);
					}
				}
    		}
        }
        
        // An empty pane is hidden. Otherwise only its first row shows the section label, so three
        // Cc rows carry the Cc title once, at the top.
        if(vh.toPane.getChildCount() == 0) {
        	vh.toPane.setVisibility(View.GONE);
        }else {
        	TextView toTitle = (TextView) vh.toPane.getChildAt(0).findViewById(R.id.wbDetailMailRecRowTitle);
        	toTitle.setText(R.string.wb_mailTo);
        	toTitle.setVisibility(View.VISIBLE);
        }
        
        if(vh.ccPane.getChildCount() == 0) {
        	vh.ccPane.setVisibility(View.GONE);
        }else {
        	TextView toTitle = (TextView) vh.ccPane.getChildAt(0).findViewById(R.id.wbDetailMailRecRowTitle);
        	toTitle.setText(R.string.wb_mailCc);
        	toTitle.setVisibility(View.VISIBLE);
        }
        
        if(vh.bccPane.getChildCount() == 0) {
        	vh.bccPane.setVisibility(View.GONE);
        }else {
        	TextView toTitle = (TextView) vh.bccPane.getChildAt(0).findViewById(R.id.wbDetailMailRecRowTitle);
        	toTitle.setText(R.string.wb_mailBcc);
        	toTitle.setVisibility(View.VISIBLE);
        }
        
        // The recipient detail pane starts collapsed each time init runs.
        titleUnFold();
        // The notice is shown only when the mail's Bcc flag is true; a null flag counts as false.
        if(isBCCMe()) {
        	vh.bccMsg.setVisibility(View.VISIBLE);
        }else {
        	vh.bccMsg.setVisibility(View.GONE);
        }
        
        vh.date.setText(mailDetailVo.getDetailFormatedDate());
        
        vh.filesPane.removeAllViews();
        // Mails with attachments get an attachment icon at the end of the sender line, and the
        // sender line scrolls to the attachment list further down.
        if( MailUtil.hasAttachment(mailDetailVo.getAttachmentVos()) ){
            vh.sender.setCompoundDrawablesWithIntrinsicBounds(null, null, getLocalActivity().getResources().getDrawable(R.drawable.ui_ico_attachment), null);
        	for( AttachmentVo attachment : mailDetailVo.getAttachmentVos() ){
        		// Hidden attachments and big files get no row. The pane visibility below is
        		// decided from the full list, not from the rows added here.
        		if((attachment.getHidden() != null && attachment.getHidden()) || attachment.isBigFile()) {
        			continue;
        		}
        		
        		genOneFj(attachment);
        	}
        }else {
            vh.sender.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        
        if( MailUtil.hasAttachment(mailDetailVo.getAttachmentVos()) ){
        	vh.filesPane.setVisibility(View.VISIBLE);
        }else {
        	vh.filesPane.setVisibility(View.GONE);
        }
        
        // The header is appended to its own container and told which page opened this screen,
        // taken from the launch message's "enterPageName".
        WbDetailHeader.Options headerOptions = new WbDetailHeader.Options();
        headerOptions.activity = (WbDetailActivity)getLocalActivity();
        headerOptions.appendTo = (ViewGroup) vh.root.findViewById(R.id.wbMailDetailHeadPane);
        headerOptions.enterPageName = getLocalActivity().gapiGetInitMessageBody().optString("enterPageName");
        detailTop = new WbDetailHeader(headerOptions);
        
        WbWebView wv = (WbWebView) vh.root.findViewById(R.id.wbMailDetailContent);
        DetailView.Options detailViewO = new DetailView.Options();
        detailViewO.activity = getLocalActivity();
        detailViewO.bodyMarginBottom = 0;
        detailViewO.bodyMarginTop = 0;
        // HTML is preferred and passes through filterUnsave, then filterToExternal with the
        // attachment list. Plain text is first turned into rich text and then filtered the same
        // way. With neither, the body is an empty page.
        if(StringUtils.isNotBlank(mailDetailVo.getHtmlContent())) {
        	String save = MailUtil.filterUnsave(mailDetailVo.getHtmlContent());
        	detailViewO.initHtml = MailUtil.filterToExternal(save, mailDetailVo.getAttachmentVos());
        }else if(StringUtils.isNotBlank(mailDetailVo.getPlainText())) {
        	detailViewO.initHtml = MailUtil.toRichText(mailDetailVo.getPlainText());
        	detailViewO.initHtml = MailUtil.filterToExternal(detailViewO.initHtml, mailDetailVo.getAttachmentVos());
        }else {
        	detailViewO.initHtml = "";
        }
        detailViewO.webView = wv;
        detailViewO.zoom = true;
        // ready uses contentView, which is assigned below once the options are complete. It
        // reveals the web view, marks the shared init helper as ready and hides the "loading"
        // alert.
        detailViewO.webViewCb = new WebViewCb(){
			public void ready(DetailView detailView) {
				((WbWebView)contentView.getWebView()).startShowWv();
				getLocalActivity().gapiGetConcurrentInitHelper().setAllReady(true);
				getLocalActivity().gapiHideLoadingAlert("loading");
			}
			
			public void doRefresh() {
			}
			
			// A tapped image opens the picture screen with an empty name, size 0 and the img tag's
			// src as the URL.
			public void imgClick(DetailView detailView, Map<String,String> attrs) {
				try {
			    	JSONObject imgMessage = new JSONObject();
			    	JSONObject file = new JSONObject();
			    	file.put("name", "");
			    	file.put("size", 0);
			    	file.put("url", attrs.get("src"));
			    	imgMessage.put("file", file);
			    	getLocalActivity().gapiSendMsgToProcFade(new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null, imgMessage, null, null));
				}catch (Exception e) {
					Log.e(WbMailDetailFrag.this.getLogTag(), "", e);
				}
			}
    	};
    	contentView = new DetailView(detailViewO);
    	// Tapping the sender scrolls the body to its end, where the attachments follow, but only
    	// when the mail has attachments.
    	if(MailUtil.hasAttachment(this.mailDetailVo.getAttachmentVos())) {
    		vh.sender.setOnClickListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()){
				public void doClick(View v) {
					((WbWebView)contentView.getWebView()).scrollBottom();
				}
			});
		}
        
        // Toggles the recipient pane between expanded and collapsed, switching the label, and
        // showing the subject on one line when collapsed and on several lines when expanded.
        vh.unfold.setOnClickListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()) {
			public void doClick(View v) {
				if(vh.detailPane.getVisibility() == View.VISIBLE) {
					vh.unfold.setText(R.string.wb_detail);
					vh.detailPane.setVisibility(View.GONE);
					vh.subject.setSingleLine(true);
					
					// The padding reset is posted so it runs after the visibility change, when the
					// header height above the body has changed.
					vh.detailPane.post(new BaseRunnalble(){
						public void doRun() {
							((WbWebView)contentView.getWebView()).resetHtmlPaddingTop();
						}
					});
				}else {
					vh.unfold.setText(R.string.wb_collapse);
					vh.subject.setSingleLine(false);
					vh.detailPane.setVisibility(View.VISIBLE);
					
					vh.detailPane.post(new BaseRunnalble(){
						public void doRun() {
							((WbWebView)contentView.getWebView()).resetHtmlPaddingTop();
						}
					});
				}
			}
		});
        
        // The footer comes last because its buttons read wbRecord and the reply builders read
        // mailDetailVo and cfgs, all set above.
        initFooter();
    }
    
    private String genReplyContent(boolean isFwd) {
    	return "";
    }
    
    /**
     * Requires cfgs and its mail config to be present, which holds only after init.
     */
    private String getSubjectLang() {
    	UserMailConfigVo userMailConfig = cfgs.getUserMailConfig();
    	return userMailConfig.getSubjectLang();
    }
    
    //回复、全部回复、转发是一共通用方法
    private MailDetailVo genCommonReplyVo(boolean isFwd) {
    	// Shared base for reply, reply-all and forward. The original sender becomes the only To
    	// recipient, the subject gets a reply prefix only when the subject language is "en" or
    	// "zh" (otherwise it stays unset), the reply points at the original msgId, and urgent and
    	// read-receipt flags are off. isFwd is only passed on to genReplyContent.
    	MailDetailVo newVo = new MailDetailVo();
    	List<WbMailRecipient> recipients = new ArrayList<WbMailRecipient>();
    	//发件人永远作为收件人
		WbMailRecipient sender = new WbMailRecipient();
		sender.setAddr(mailDetailVo.getMailFrom().getAddr());
		sender.setPerson(mailDetailVo.getMailFrom().getPerson());
		sender.setRecipientType(WbMailRecipient.RECIPIENT_TYPE_TO);
		recipients.add(sender);
    	newVo.setRecipients(recipients);
    	if(StringUtils.equals(getSubjectLang(), "en")) {
    		newVo.setSubject("Re:" + mailDetailVo.getSubject());
    	}else if(StringUtils.equals(getSubjectLang(), "zh")) {
    		newVo.setSubject("回复:" + mailDetailVo.getSubject());
    	}
    	newVo.setReplyMsgId(mailDetailVo.getMsgId());
    	newVo.setHtmlContent(genReplyContent(isFwd));
    	newVo.setPlainText(MailUtil.toText(newVo.getHtmlContent()));
    	newVo.setUrgent(false);
    	newVo.setNeedRpt(false);
    	return newVo;
    }
    
    //删除里面属于自己的地址
    private void removeSelfMail(List<WbMailRecipient> recs) {
    	// Walks from the end so removing an element does not shift the ones still to be checked.
    	// For [a, me, me] it removes index 2, then index 1, and keeps a. Matching ignores case,
    	// and entries with a blank address are kept.
    	String bindMail = cfgs.getWbUser().getEmail();
    	if(recs != null) {
    		for (int i = recs.size() - 1; i >= 0; i--) {
				if(StringUtils.isNotBlank(recs.get(i).getAddr()) 
						&& StringUtils.equalsIgnoreCase(recs.get(i).getAddr(), bindMail)) {
					recs.remove(i);
				}
			}
    	}
    }
    
    private List<WbMailRecipient> genReplyAllTos() {
    	// Starts from the original To recipients; the user's own address among them is not removed
    	// here, only the sender is checked.
    	List<WbMailRecipient> result = MailUtil.getRecipients(mailDetailVo.getRecipients(), WbMailRecipient.RECIPIENT_TYPE_TO);
    	//发件人永远作为收件人
		WbMailRecipient sender = new WbMailRecipient();
		sender.setAddr(mailDetailVo.getMailFrom().getAddr());
		sender.setPerson(mailDetailVo.getMailFrom().getPerson());
		sender.setRecipientType(WbMailRecipient.RECIPIENT_TYPE_TO);
		String bindMail = curWbUser.getEmail();
		
		boolean needSkip = false;
		// Skips the sender when the user sent the mail, so replying to all on one's own mail does
		// not address oneself; the comparison ignores case.
		if(StringUtils.equalsIgnoreCase(sender.getAddr(), bindMail)) {
			needSkip = true;
		}
		if(!needSkip) {
			result.add(sender);
		}
    	return result;
    }
    
    private List<WbMailRecipient> genReplyAllCCs() {
    	List<WbMailRecipient> result = MailUtil.getRecipients(mailDetailVo.getRecipients(), WbMailRecipient.RECIPIENT_TYPE_CC);
    	//删除里面属于自己的地址
    	removeSelfMail(result);
    	return result;
    }
    
    //合并后，可能包含自己的地址，但内容较为复制，可能不好过滤，
    //全部回复
    private MailDetailVo genReplyAllVo() {
    	// The common base's single sender entry is discarded and rebuilt as To recipients followed
    	// by Cc recipients, so the sender appears once. For a mail from A to B and C, with Cc D,
    	// the result is [B, C, A, D].
    	MailDetailVo mailInit = genCommonReplyVo(false);
    	List<WbMailRecipient> torecipients = genReplyAllTos();
    	List<WbMailRecipient> ccrecipients = genReplyAllCCs();
    	mailInit.setRecipients(new ArrayList<WbMailRecipient>());
    	mailInit.getRecipients().addAll(torecipients);
    	mailInit.getRecipients().addAll(ccrecipients);
    	return mailInit;
    }
    
    //回复
    private MailDetailVo genReplyVo() {
    	// Only the original sender, set by genCommonReplyVo, is addressed.
    	MailDetailVo ret = genCommonReplyVo(false);
    	//只回复发件人
    	return ret;
    }
    
    //转发
    private MailDetailVo genFwdVo() {
    	// Recipients are emptied and the subject gets a forward prefix for "en" or "zh"; for other
    	// languages the field keeps what genCommonReplyVo set. Every attachment, including hidden
    	// ones and big files, is copied field by field, with the original mailAttachmentId stored
    	// as copyMailAttachmentId.
    	MailDetailVo mailInit = genCommonReplyVo(true);
    	//转发会把回复的原文传入
		mailInit.setMblLastMsgRef(true);
		mailInit.setRecipients(new ArrayList<WbMailRecipient>());
		if(StringUtils.equals(getSubjectLang(), "en")) {
			mailInit.setSubject("Fw:" + mailDetailVo.getSubject());
		}else if(StringUtils.equals(getSubjectLang(), "zh")) {
			mailInit.setSubject("转发:" + mailDetailVo.getSubject());
		}
		//转发时要复制附件信息
		List<AttachmentVo> attachmentVos = new ArrayList<AttachmentVo>();
		mailInit.setAttachmentVos(attachmentVos);
		if(mailDetailVo.getAttachmentVos() != null && mailDetailVo.getAttachmentVos().size() > 0) {
			for (AttachmentVo attachmentVo : mailDetailVo.getAttachmentVos()) {
				AttachmentVo newAttachmentVo = new AttachmentVo();
				newAttachmentVo.setFileName(attachmentVo.getFileName());
				newAttachmentVo.setType(attachmentVo.getType());
				newAttachmentVo.setSize(attachmentVo.getSize());
				newAttachmentVo.setContentId(attachmentVo.getContentId());
				newAttachmentVo.setCopyMailAttachmentId(attachmentVo.getMailAttachmentId());
				newAttachmentVo.setHidden(attachmentVo.getHidden());
				newAttachmentVo.setRelated(attachmentVo.getRelated());
				newAttachmentVo.setBigFile(attachmentVo.isBigFile());
				newAttachmentVo.setBigFileExpireMs(attachmentVo.getBigFileExpireMs());
				newAttachmentVo.setBigFileUrl(attachmentVo.getBigFileUrl());
				attachmentVos.add(newAttachmentVo);
			}
		}
    	return mailInit;
    }
    
    /**
     * The icon changes right away, before the server call. When the call returns, the updated
     * record is stored through notifyWbRecordChange, so the next more menu offers the opposite
     * star action.
     */
    private void commonSetStar(final boolean starred) {
		if(starred) {
			vh.starIcon.setVisibility(View.VISIBLE);
		}else {
			vh.starIcon.setVisibility(View.INVISIBLE);
		}
		
		((WbDetailActivity)getLocalActivity()).wbDetailSetStar(starred, new AsyncTaskPostExe<WbRecord>(){
			@Override
			protected void onPostExecute(WbRecord t) {
				notifyWbRecordChange(t, false);
			}});
    }
    
    /**
     * Builds the footer with two callbacks: the reply button opens a forward / reply / reply-all
     * dialog, and the more button opens a menu of folder and star actions.
     */
    private void initFooter() {
    	WbDetailFooter.Options footerOpts = new WbDetailFooter.Options();
		footerOpts.activity = (WbDetailActivity) getLocalActivity();
		footerOpts.appendTo = getLocalActivity().gapiFindViewGroup(R.id.wbMailDetailBottom, vh.root);
		footerOpts.replyBtnCb = new AsyncTaskPostExe<Void>(){
			@Override
			protected void onPostExecute(Void t) {
				final OperateDlg dlg = OperateDlg.create(getLocalActivity());
				dlg.addBtn(getResources().getString(R.string.wb_btns_fw), new WbOnClickListener(
						getLocalActivity().gapiGetConcurrentInitHelper()){
					public void doClick(View v) {
						dlg.dismiss();
						
						final MailDetailVo mailInit = genFwdVo();
						
						// With attachments, forwarding first saves a draft, then attaches the
						// copied attachments to that draft using its id and wbDataId, and only
						// then opens the writer with the draft id and the server's attachment
						// list. Without attachments, the writer opens at once.
						if(mailInit.getAttachmentVos() != null && mailInit.getAttachmentVos().size() > 0) {
							//带原始附件入库
							WbMailModel.getInstance().persistDraft(mailInit, new WbMailHcAsyncTaskPostExe<WbMailModel.PersistDraftRet>(){
								@Override
								protected void ok2(WbMailModel.PersistDraftRet result) {
									String draftId = result.getDraftId();
									MailDetailVo mailSendVo = new MailDetailVo();
									mailSendVo.setMsgId(draftId);
									mailSendVo.setAttachmentVos(mailInit.getAttachmentVos());
									mailSendVo.setWbDataId(result.getWbDataId());
									
									WbMailModel.AddAttachmentParam ap = new WbMailModel.AddAttachmentParam();
									ap.mailSendVo = mailSendVo;
									ap.wbMailHcAsyncTaskPostExe = new WbMailHcAsyncTaskPostExe<WbMailModel.AddAttachmentRet>(){
										@Override
										protected void ok2(WbMailModel.AddAttachmentRet result) {
											mailInit.setMsgId(draftId);
											mailInit.setWbDataId(mailSendVo.getWbDataId());
											mailInit.setAttachmentVos(result.getAttachmentVos());
											
											// The writer receives the new mail as "mailSendVo",
											// the shown mail as "replyMailSendVo" and "isFwd"
											// true. A JSON error is only logged, and the writer
											// still opens with whatever keys were set.
											JSONObject messageBody = new JSONObject();
									        try {
												messageBody.put("mailSendVo", mailInit.toJSONObject());
												messageBody.put("replyMailSendVo", mailDetailVo.toJSONObject());
												messageBody.put("isFwd", true);
											}catch (Exception e) {
												Log.e(WbMailDetailFrag.this.getTag(), "", e);
											}
								        	getLocalActivity().gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, messageBody, null, null));
										}
									};
									WbMailModel.getInstance().addAttachment(ap);
								}
							});
						}else {
							JSONObject messageBody = new JSONObject();
					        try {
								messageBody.put("mailSendVo", mailInit.toJSONObject());
								messageBody.put("replyMailSendVo", mailDetailVo.toJSONObject());
								messageBody.put("isFwd", true);
							}catch (Exception e) {
								Log.e(WbMailDetailFrag.this.getTag(), "", e);
							}
				        	getLocalActivity().gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, messageBody, null, null));
						}
					}
				});
				dlg.addBtn(getResources().getString(R.string.wb_btns_re), new WbOnClickListener(
						getLocalActivity().gapiGetConcurrentInitHelper()){
					public void doClick(View v) {
						dlg.dismiss();
						
						//回复 只回复发件人
						final MailDetailVo mailInit = genReplyVo();
						
						JSONObject messageBody = new JSONObject();
				        try {
							messageBody.put("mailSendVo", mailInit.toJSONObject());
							messageBody.put("replyMailSendVo", mailDetailVo.toJSONObject());
						}catch (Exception e) {
							Log.e(WbMailDetailFrag.this.getTag(), "", e);
						}
			        	getLocalActivity().gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, messageBody, null, null));
					}
				});
				dlg.addBtn(getResources().getString(R.string.wb_btns_reAll), new WbOnClickListener(
						getLocalActivity().gapiGetConcurrentInitHelper()){
					public void doClick(View v) {
			        	dlg.dismiss();
			        	// Unlike the other two buttons, reply-all first checks gapiLockAndChkBtn
			        	// on the tapped button and does nothing when it returns false.
			        	if(!getLocalActivity().gapiLockAndChkBtn(v)) {
		        			return;
		        		}
						
			        	MailDetailVo mailInit = genReplyAllVo();
			        	
			        	JSONObject messageBody = new JSONObject();
				        try {
							messageBody.put("mailSendVo", mailInit.toJSONObject());
							messageBody.put("replyMailSendVo", mailDetailVo.toJSONObject());
						}catch (Exception e) {
							Log.e(WbMailDetailFrag.this.getTag(), "", e);
						}
			        	getLocalActivity().gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, messageBody, null, null));
					}
				});
				dlg.show();
			}};
			footerOpts.moreBtnCb = new AsyncTaskPostExe<Void>(){
				@Override
				protected void onPostExecute(Void t) {
					final OperateDlg dlg = OperateDlg.create(getLocalActivity());
					// Changing the group is offered only outside the spam and trash folders,
					// marking as spam only outside spam; one of the two star actions is always
					// offered, chosen by the record's current star state.
					if(!wbRecord.getTags().contains(WbConstants.WBDATA_FOLDER_SPAM) 
							 && !wbRecord.getTags().contains(WbConstants.WBDATA_FOLDER_TRASH)) {
						dlg.addBtn(getResources().getString(R.string.wb_btns_modifyGrp), new WbOnClickListener(
								getLocalActivity().gapiGetConcurrentInitHelper()){
							public void doClick(View v) {
								dlg.dismiss();
								((WbDetailActivity)getLocalActivity()).wbDetailGroupEditor();
							}
						});
					}
					
					if(!wbRecord.getTags().contains(WbConstants.WBDATA_FOLDER_SPAM)) {
						dlg.addBtn(getResources().getString(R.string.wb_btns_spam), new WbOnClickListener(
								getLocalActivity().gapiGetConcurrentInitHelper()){
							public void doClick(View v) {
								dlg.dismiss();
								((WbDetailActivity)getLocalActivity()).wbDetailSpam();
							}
						});
					}
					
					if(wbRecord.isStarred()) {
						dlg.addBtn(getResources().getString(R.string.wb_btns_cancelStar), new WbOnClickListener(
								getLocalActivity().gapiGetConcurrentInitHelper()){
							public void doClick(View v) {
								dlg.dismiss();
								commonSetStar(false);
							}
						});
					}else {
						dlg.addBtn(getResources().getString(R.string.wb_btns_addStar), new WbOnClickListener(
								getLocalActivity().gapiGetConcurrentInitHelper()){
							public void doClick(View v) {
								dlg.dismiss();
								commonSetStar(true);
							}
						});
					}
					dlg.show();
				};
		};
		// The footer object is not stored in a field; only its options tie it to this fragment.
		new WbDetailFooter(footerOpts);
    }
    
    /**
     * Builds one attachment row with the trimmed name and a readable size. It uses a server
     * thumbnail when the attachment has a thumbnailId and otherwise an icon picked by file
     * extension. The attachment is also kept as the row's tag.
     */
    private void genOneFj(final AttachmentVo attachment) {
    	final ViewGroup fjVg = (ViewGroup) LayoutInflater.from(getLocalActivity()).inflate(R.layout.l_wb_detail_fj, vh.filesPane, false);
    	final String thumbnailUrl = BaseApplication.httpDownloadHost() + "/wb/mail/thumbnailDownload.json";
    	ImageView vimg = (ImageView) fjVg.findViewById(R.id.wbMailDetailFjImg);
    	TextView vsize = (TextView) fjVg.findViewById(R.id.wbMailDetailFjSize);
    	TextView vname = (TextView) fjVg.findViewById(R.id.wbMailDetailFjName);
    	vname.setText(StringUtils.trimToEmpty(attachment.getFileName()));
    	vsize.setText(StringUtils.trimToEmpty(FileUtil.readablizeBytes(attachment.getSize().intValue())));
    	
    	if(StringUtils.isNotBlank(attachment.getThumbnailId())) {
    		// For example msgId m1 and thumbnailId t9 give
    		// ".../wb/mail/thumbnailDownload.json?msgId=m1&thumbnailId=t9" on the download host.
    		String url = thumbnailUrl + "?msgId=" + mailDetailVo.getMsgId() + "&thumbnailId=" + attachment.getThumbnailId();
    		ThumbnailUtil.getInstance().loadImageByUrl(url, vimg, false);
    	}else {
    		vimg.setImageDrawable(getResources().getDrawable(ImageUtil.getIcon(FileUtil.getExt(attachment.getFileName()))));
    	}
    	
    	fjVg.setTag(R.id.wbMailDetailTagFile, attachment);
    	fjVg.setOnClickListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()){
			public void doClick(View v) {
				// Files for which WbUtil.isGrip is true are first opened on the server to get a
				// fid and are then downloaded as a spreadsheet export. The extension is swapped
				// for ".xls", so "q3.abc" is saved as "q3.xls".
				if(WbUtil.isGrip(attachment.getFileName())) {
					WbMailModel.getInstance().attachmentOpen(attachment.getMailAttachmentId(), mailDetailVo.getMsgId(), mailDetailVo.getWbDataId(), 
							new WbMailHcAsyncTaskPostExe<WbMailModel.AttachmentOpenRet>(){
								@Override
								protected void ok2(WbMailModel.AttachmentOpenRet data) {
									final Long fid = data.getFid();
									String downloadUrl = BaseApplication.httpDownloadHost() + "/gsheet/downloadGridAsExcelAction.json?fid=" + fid;
									int lastIdx = attachment.getFileName().lastIndexOf('.');
									String fileName = attachment.getFileName().substring(0, lastIdx) + ".xls";
									goToDl(attachment.getMailAttachmentId(), mailDetailVo.getMsgId(), downloadUrl, fileName, attachment.getSize(), fid);
								}
					});
				}else {
					// Other files are downloaded directly, addressed by the mail's msgId and the
					// attachment's mailAttachmentId, with no fid.
					String downloadUrl = BaseApplication.httpDownloadHost() + "/wb/mail/attachmentDownload.json?msgId=" +
							mailDetailVo.getMsgId() + "&mailAttachmentId=" + attachment.getMailAttachmentId();
					goToDl(attachment.getMailAttachmentId(), mailDetailVo.getMsgId(), downloadUrl, attachment.getFileName(), attachment.getSize(), null);
				}
			}
		});
    	vh.filesPane.addView(fjVg);
    }
    
    /**
     * Hands the file to the shared download screen, with the size as a string and fid4Grid null
     * for ordinary files. When that screen asks to save the file to storage, the attachment is
     * copied there and the result is sent back through the "cb" function of the received object.
     */
    private void goToDl(final String mailAttachmentId, final String msgId, String url, final String fileName, long size, Long fid4Grid) {
        WbUtil.goToDownload(getLocalActivity(), fileName, String.valueOf(size), url, fid4Grid, new IGcontext.JsonFunc(){
            public void exe(JSONObject o) {
            	Log.i(WbMailDetailFrag.this.getLogTag(), "save2GcdCb invoke=========" + o.toString());
            	//添加到GCD
            	
            	WbMailModel.getInstance().attachment2Gcd(mailAttachmentId, null, msgId, fileName, null, "wb_lock", "一信", 
            			new WbMailHcAsyncTaskPostExe<WbMailModel.Attachment2GcdRet>(){
							// The success handler and both error handlers each answer the
							// callback, with {"ok": true} or {"ok": false}.
							protected void ok2(WbMailModel.Attachment2GcdRet data) {
								Log.i(getLogTag(), "in wbmaildetail save2GcdCb suc");
								JSONObject msg = new JSONObject();
			    				try {
									msg.put("ok", true);
								}catch (JSONException e) {}
			    				getLocalActivity().gapiExeJsonFunc(o, "cb", msg);
							};
							protected void ohterErr2(int httpCode, Exception e) {
								Log.i(getLogTag(), "in wbmaildetail save2GcdCb fail");
								JSONObject msg = new JSONObject();
			    				try {
									msg.put("ok", false);
								}catch (JSONException e1) {}
			    				getLocalActivity().gapiExeJsonFunc(o, "cb", msg);
							};
							protected void statusCodeErr2(WbMailModel.Attachment2GcdRet ret) {
								Log.i(getLogTag(), "in wbmaildetail save2GcdCb fail");
								JSONObject msg = new JSONObject();
			    				try {
									msg.put("ok", false);
								}catch (JSONException e) {}
			    				getLocalActivity().gapiExeJsonFunc(o, "cb", msg);
							};
            	});
            }
        });
    }

    private boolean isBCCMe() {
        // The Bcc flag is a nullable Boolean, and null counts as false.
        return mailDetailVo.getBcc() != null && mailDetailVo.getBcc();
    }

    /**
     * Restores the collapsed state: the label reads as the expand action and the recipient pane is
     * hidden.
     */
    private void titleUnFold() {
    	vh.unfold.setText(R.string.wb_detail);
		vh.detailPane.setVisibility(View.GONE);
    }

    /**
     * Plain holder for view references so init and the click handlers share them without repeated
     * lookups.
     */
    class ViewHolder{
        ViewGroup root;
        TextView date;
        ImageView headImg;
        TextView sender;
        //收件人折叠在里面
        TextView unfold;
        TextView bccMsg;
        ViewGroup ccPane;
        ViewGroup bccPane;
        ViewGroup filesPane;
        TextView subject;
        ImageView starIcon;

        //展开的详情面板
        ViewGroup detailPane;
        ViewGroup toPane;
        ViewGroup wvTop;
    }

	@Override
	public void notifyWbRecordChange(WbRecord wbRecord, boolean needRefresh) {
		this.wbRecord = wbRecord;
	}
}
