/*
 * Converts mail data between the app's editor and the mail server: it turns recipient lists into
 * selector cards and back, counts folder and tag entries, and formats dates for mail screens. Its
 * main pair works on HTML bodies in both directions. filterToExternal rewrites inline cid: images
 * into download URLs tagged with mail* attributes for display. toMailHtmlContent turns those
 * tagged images, and any data: images, back into cid: references plus new hidden, related
 * attachment entries. filterUnsave cleans HTML with a jsoup whitelist that keeps the cid: and
 * data: image sources these methods produce, and the only shared state is the compiled image
 * pattern.
 */
package com.zentevio.mobile.wb2.util;

import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.cardselector.SelectorCard;
import com.zentevio.mobile.wb2.domain.AttachmentVo;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbMailRecipient;
import com.zentevio.mobile.wb2.domain.WbNormalCfg;
import com.zentevio.mobile.wb2.domain.WbTag;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class MailUtil {
	
	/**
	 * Matches a whole img tag whose src is a quoted cid: reference; group 1 spans the entire src
	 * attribute and group 2 captures the cid token, made of word characters and hyphens. The
	 * characters allowed inside the tag exclude '<' and '>', so a match cannot run across tags.
	 */
	private static Pattern imgPattern = Pattern.compile("<img\\s+[\\uFE30-\\uFFA0\\u4E00-\\u9FA5\\p{ASCII}&&[^<>]]*(src\\s*=\\s*['\\\"]{1}cid:([\\w\\-]+)['\\\"]{1})[\\uFE30-\\uFFA0\\u4E00-\\u9FA5\\p{ASCII}&&[^<>]]*>", Pattern.CASE_INSENSITIVE);
	
	private static String getLogTag(){
		return "zentevio:" + MailUtil.class.getSimpleName();
	}
	
	private static Resources getResources(){ 	
		return BaseApplication.getApp().getResources();
	}
	
	/**
	 * Returns the count for the selected folder or tag: the default folder uses the total unread
	 * count, the fixed folders use their own counters, and any other value is treated as a tag id
	 * looked up in the tag list. Long counts are narrowed to int; an unknown id or a null tag list
	 * yields 0. Only the default-folder check ignores case.
	 */
	public static int getTagCount(String tagSelect,WbFolderList folderListData){
		int count=0;
		if(StringUtils.equalsIgnoreCase(tagSelect, WbConstants.WBDATA_FOLDER_DEFAUT)){			
			count = (int)folderListData.getTotalUnread();
		}else if(StringUtils.equals(tagSelect, WbConstants.TAG_INBOX)){
			count = (int)folderListData.getInbox().getCount();
		}else if(StringUtils.equals(tagSelect, WbConstants.TAG_SENT)){
			count = (int)folderListData.getSent().getCount();
		}else if(StringUtils.equals(tagSelect, WbConstants.TAG_STARRED)){
			count = (int)folderListData.getStarred().getCount();
		}else if(StringUtils.equals(tagSelect, WbConstants.TAG_DRAFTS)){
			count = (int)folderListData.getDrafts().getCount();
		}else if(StringUtils.equals(tagSelect, WbConstants.WBDATA_FOLDER_TRASH)){
			count = (int)folderListData.getTrash().getCount();
		}else if(StringUtils.equals(tagSelect, WbConstants.WBDATA_FOLDER_SPAM)){
			count = (int)folderListData.getSpam().getCount();
		}else{
			List<WbTag> tags = folderListData.getTags();
			if(tags!=null){
				for(WbTag tag:tags){
					if(StringUtils.equals(tag.getId(), tagSelect)){
						count = (int)tag.getCount();
						break;
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Keeps only recipients whose type matches ignoring case, copying person to name and address
	 * to email; a null list gives an empty list, never null.
	 */
	public static List<CardSelector.SetCardInput> recipentsToCards(List<WbMailRecipient> recipents,String type){
		List<CardSelector.SetCardInput> cards = new ArrayList<CardSelector.SetCardInput>();
		if(recipents==null){
			return cards;
		}
		
		for(int i=0;i<recipents.size();i++){
			if(StringUtils.equalsIgnoreCase(recipents.get(i).getRecipientType(), type)){
				CardSelector.SetCardInput card = new CardSelector.SetCardInput();
				card.name = recipents.get(i).getPerson();
				card.email = recipents.get(i).getAddr();
				cards.add(card);
			}
		}
		return cards;
	}
	
	/**
	 * Rewrites each cid: image for display. Each cid is looked up among the attachments by content
	 * id, ignoring case; on a hit the src attribute is replaced by a download URL plus
	 * mailSrcFrom='wbFile' and file name, size, type, content id and file id attributes, which
	 * toMailHtmlContent later reads back. On a miss the src attribute is removed and the rest of
	 * the tag kept. Example: <img src="cid:a-1" width=9> with an attachment whose content id is
	 * A-1 becomes <img  src='…attachmentDownload.action?…' mailSrcFrom='wbFile' … width=9>.
	 */
	public static String filterToExternal(String htmlContent,List<AttachmentVo> externalAttachmentVos){
		if(htmlContent==null){
			return "";
		}
		
		Matcher m = imgPattern.matcher(htmlContent);
		StringBuffer ret = new StringBuffer();
		
		while(m.find()){
			String cid = m.group(2);
			
			int start0 = m.start(0);
			int end0 = m.end(0);
			int start1 = m.start(1);
			int end1 = m.end(1);
			
			AttachmentVo tattachment = null;
			if(externalAttachmentVos!=null){
				for(int i=0;i<externalAttachmentVos.size();i++){
					AttachmentVo attachment = externalAttachmentVos.get(i);
					if(StringUtils.equalsIgnoreCase(attachment.getContentId(), cid)){
						tattachment = attachment;
						break;
					}
				}
			}
			
			StringBuffer stringBuffer = new StringBuffer();
			if(tattachment!=null){ 
				String durl = getDownloadUrl(tattachment.getFileName(), null, tattachment.getMailAttachmentId());
				stringBuffer.append(" src=").append("'").append(escapeAttr(durl)).append("'").append(" ");
				stringBuffer.append(" mailSrcFrom=").append("'").append("wbFile").append("'").append(" ");
				stringBuffer.append(" mailFileName=").append("'").append(escapeAttr(StringUtils.trimToEmpty(tattachment.getFileName()))).append("'").append(" ");
				stringBuffer.append(" mailFileSize=").append("'").append(tattachment.getSize()).append("'").append(" ");
				stringBuffer.append(" mailFileType=").append("'").append(escapeAttr(StringUtils.trimToEmpty(tattachment.getType()))).append("'").append(" ");
				// Both mailContentId and mailFileId carry the server attachment id, so after a
				// round trip through toMailHtmlContent the image's content id is that id rather
				// than the cid it had here.
				stringBuffer.append(" mailContentId=").append("'").append(escapeAttr(StringUtils.trimToEmpty(tattachment.getMailAttachmentId()))).append("'").append(" ");
				stringBuffer.append(" mailFileId=").append("'").append(escapeAttr(StringUtils.trimToEmpty(tattachment.getMailAttachmentId()))).append("'").append(" ");
			}
			
			// Splices the tag back together from the text before the src attribute (group 0 start
			// to group 1 start), the new attributes, and the text after it, so only the src
			// attribute changes.
			String d = htmlContent.substring(start0, start1) + stringBuffer.toString() + htmlContent.substring(end1, end0);
			// the replacement is literal text, so '$' and '\' must not be treated as group references
			m.appendReplacement(ret, Matcher.quoteReplacement(d));
		}
		// Copies the text after the last match, or the whole input when nothing matched.
		m.appendTail(ret);
		
		return ret.toString();
	}
	
	/**
	 * Escapes the five HTML-special characters so a value can sit inside a single-quoted attribute
	 * without ending it; null becomes an empty string.
	 */
	private static String escapeAttr(String value){
		if(value==null){
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			switch(c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the attachment download URL on the download host. msgId and fileName are trimmed,
	 * with null becoming empty, and percent-encoded, so a null msgId still yields an empty msgId
	 * parameter; the attachment id is appended as given.
	 */
	public static String getDownloadUrl(String fileName,String msgId,String mailAttachmentId){
		String downloadUrl = BaseApplication.httpDownloadHost() + "/wb/mail/attachmentDownload.action?mailAttachmentId=" + mailAttachmentId;
		downloadUrl += "&msgId=" + Uri.encode(StringUtils.trimToEmpty(msgId));
		downloadUrl += "&fileName=" + Uri.encode(StringUtils.trimToEmpty(fileName));
		return downloadUrl;
	}
	
	/**
	 * Same type filter as recipentsToCards, but it returns the original recipient objects rather
	 * than new ones.
	 */
	public static List<WbMailRecipient> getRecipients(List<WbMailRecipient> recipients,String type){
		List<WbMailRecipient> ret = new ArrayList<WbMailRecipient>();
		
		if(recipients!=null){
			for(WbMailRecipient r:recipients){
				if(StringUtils.equalsIgnoreCase(r.getRecipientType(), type)){
					ret.add(r);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Turns selector cards into recipients of the given type. With isAll every card is kept;
	 * otherwise only cards that are email cards and not marked as non-members are kept. Card id,
	 * name and email are copied; a null list gives an empty list.
	 */
	public static List<WbMailRecipient> cardsToRecipents(List<SelectorCard> cards,String type,boolean isAll){
		List<WbMailRecipient> recipents = new ArrayList<WbMailRecipient>();
		
		if(cards==null){
			return recipents;
		}
		
		for(int i=0;i<cards.size();i++){
			boolean flag = false;
			
			if(isAll){
				flag = true;
			}else{
				if(!isAll){
					if(cards.get(i).isEmail()==true && cards.get(i).isNotZentevioMember()==false){
						flag = true;
					}
				}
			}
			
			if(flag){
				WbMailRecipient recipient = new WbMailRecipient();
				recipient.setCardId(cards.get(i).getCardId());
				recipient.setPerson(cards.get(i).getName());
				recipient.setAddr(cards.get(i).getEmail());
				recipient.setRecipientType(type);
				recipents.add(recipient);
			}
			
		}
		return recipents;
	}
	
	/**
	 * Converts plain text to one HTML paragraph. Angle brackets are escaped first, then line
	 * breaks (\n or \r\n) become <br/> before the whitespace pass, so they are not turned into
	 * &nbsp;; every remaining whitespace character becomes &nbsp;. Example: "a <b>\r\nc" becomes
	 * <p>a&nbsp;&lt;b&gt;<br/>c</p>, and null gives <p></p>.
	 */
	public static String toRichText(String txt){
		txt = StringUtils.trimToEmpty(txt);
		txt = txt.replaceAll("<", "&lt;");
		txt = txt.replaceAll(">", "&gt;");
		txt = txt.replaceAll("[\\r]?\\n","<br/>");
		txt = txt.replaceAll("\\s", "&nbsp;");
		
		return "<p>" + txt + "</p>";
	}
	
	/**
	 * Builds the signature block for a new mail body: always four empty paragraphs, followed by
	 * the configured signature in a signPan div only when notNeedSign is false, isSign is true and
	 * the content is not blank. cfg is read only when notNeedSign is false.
	 */
	public static String genSign(boolean notNeedSign,WbNormalCfg cfg){
		if(notNeedSign){			
			return "<p><br/></p><p><br/></p><p><br/></p>" +
					"<p><br/></p>";
		}else{
			if(cfg.getIsSign()!=null && cfg.getIsSign()){
				String signHtml = cfg.getSignContent();
				if(StringUtils.isNotBlank(signHtml)){
					return "<p><br/></p><p><br/></p><p><br/></p>" +
							"<p><br/></p>" +
							"<div class='signPan'>"+signHtml + "</div>" ;
				}else{					
					return "<p><br/></p><p><br/></p><p><br/></p>" +
							"<p><br/></p>";
				}
			}else{
			return "<p><br/></p><p><br/></p><p><br/></p>" +
					"<p><br/></p>";
			}
		}
	}
	
	/**
	 * Result of toMailHtmlContent: the rewritten body HTML and the attachment entries the caller
	 * must add for images that had none. Both fields stay null when the input is blank.
	 */
	public static class ToMailHtmlContentRet{
		public String htmlContent;
		public List<AttachmentVo> addAttachmentVos;
	}
	
	/**
	 * Prepares editor HTML for saving or sending by turning inline images into cid: references.
	 * The passes run in order: attachment-sourced images are mapped to existing content ids, then
	 * wbFileTmp and wbFile images gain new hidden, related attachment entries unless their content
	 * id is already in either list, then data: images become base64 attachments with fresh UUID
	 * content ids. Earlier passes set cid: sources, so the data: pass does not pick those images
	 * up again.
	 */
	public static ToMailHtmlContentRet toMailHtmlContent(String htmlContent,List<AttachmentVo> attachmentVos,boolean isSend){
		if(StringUtils.isBlank(htmlContent)){
			return new ToMailHtmlContentRet();
		}
		
        // Wrapping in body keeps the fragment inside the parsed body, whose inner HTML is returned
        // at the end.
        Document doc = Jsoup.parse("<body>" + htmlContent + "</body>");
        
        Elements mailSrcFromImgs = doc.getElementsByAttributeValue("mailSrcFrom", "attachment");
        for(int i=0;i<mailSrcFromImgs.size();i++){
        	Element img =  mailSrcFromImgs.get(i);
        	String src = img.attr("src");
        	// The src carries the server attachment id as a query parameter; the image is pointed
        	// at the matching attachment's cid and keeps its src when no attachment matches.
        	Map<String, String> qmap = paramsFromUrl(src);
        	if(StringUtils.isNotBlank(qmap.get("mailAttachmentId"))){
        		String cid = urlToCid(qmap, attachmentVos);
        		if(StringUtils.isNotBlank(cid)){
        			img.attr("src",cid);
        		}
        	}
        	img.removeAttr("data_ue_src");
        }
        
        List<AttachmentVo> addAttachmentVos = new ArrayList<AttachmentVo>();
        Elements wbFileTmpImgs = doc.getElementsByAttributeValue("mailSrcFrom", "wbFileTmp");
        for(int i=0;i<wbFileTmpImgs.size();i++){
        	Element img= wbFileTmpImgs.get(i);
        	String contentId = img.attr("mailContentId");
        	
        	// Checks both the entries made in this call and the existing attachments, so several
        	// images sharing one content id produce a single entry.
        	if(inAttachmentVos(contentId, addAttachmentVos,attachmentVos)){
        		img.attr("src","cid:" + contentId);
        		img.removeAttr("data_ue_src");
        	}else{
            	AttachmentVo attachmentVo =new AttachmentVo();
            	// Temporary uploads record the id as mailAttachmentId, whereas the wbFile pass
            	// below records it as copyMailAttachmentId.
            	attachmentVo.setMailAttachmentId(img.attr("mailFileId"));
            	attachmentVo.setFileName(img.attr("mailFileName"));
            	// A missing or non-numeric size is logged and left unset; the entry is still
            	// added.
            	try{
            		attachmentVo.setSize(Long.parseLong(img.attr("mailFileSize")));
            	}catch(Exception e){
            		Log.e(getLogTag(), "",e);
            	}
            	attachmentVo.setType(img.attr("mailFileType"));
            	attachmentVo.setContentId(img.attr("mailContentId"));
            	attachmentVo.setHidden(true);
                attachmentVo.setRelated(true);
        		
        		img.attr("src","cid:" + contentId);
        		img.removeAttr("data_ue_src");
        		
        		addAttachmentVos.add(attachmentVo);
        	}
        }
        
        Elements wbFileImgs = doc.getElementsByAttributeValue("mailSrcFrom", "wbFile");
        for(int i=0;i<wbFileImgs.size();i++){
        	Element img= wbFileImgs.get(i);
        	String contentId = img.attr("mailContentId");
        	
        	// Unlike the wbFileTmp pass, an image whose content id is already known keeps its
        	// current src.
        	if(inAttachmentVos(contentId, addAttachmentVos,attachmentVos)){
        		img.removeAttr("data_ue_src");
        	}else{
            	AttachmentVo attachmentVo =new AttachmentVo();
            	attachmentVo.setCopyMailAttachmentId(img.attr("mailFileId"));
            	attachmentVo.setFileName(img.attr("mailFileName"));
            	try{
            		attachmentVo.setSize(Long.parseLong(img.attr("mailFileSize")));
            	}catch(Exception e){
            		Log.e(getLogTag(), "",e);
            	}
            	attachmentVo.setType(img.attr("mailFileType"));
            	attachmentVo.setContentId(contentId);
            	attachmentVo.setHidden(true);
                attachmentVo.setRelated(true);
        		
        		img.attr("src","cid:" + contentId);
        		img.removeAttr("data_ue_src");
        		
        		addAttachmentVos.add(attachmentVo);
        	}
        }
        
        Elements allImgs =doc.getElementsByTag("img");
        for(int i=0;i<allImgs.size();i++){
        	Element img = allImgs.get(i);
        	String src = StringUtils.trimToEmpty(img.attr("src"));
        	// Parses data:<type>;base64,<payload>. Example: data:image/png;base64,AAA gives
        	// content type image/png and payload AAA. Without ';' the type ends at the comma, or
        	// at the end when there is no comma either; without a comma the payload is the whole
        	// src.
        	if(src.indexOf("data:")==0){
        		AttachmentVo attachmentVo =new AttachmentVo();
        		int maohao = src.indexOf(":");
        		int dot = src.indexOf(",");
        		int semicolon = src.indexOf(";");
        		if(semicolon < 0){
        			semicolon = dot < 0 ? src.length() : dot;
        		}
        		
        		attachmentVo.setBase64File(src.substring(dot + 1));
        		attachmentVo.setContentType(src.substring(maohao+1,semicolon));
        		attachmentVo.setContentId(UUID.randomUUID().toString());
        		
                img.attr("src","cid:" + attachmentVo.getContentId());
                attachmentVo.setHidden(true);
                attachmentVo.setRelated(true);
                
                img.removeAttr("data_ue_src");
                
                addAttachmentVos.add(attachmentVo);
        	}
        }

        // wbMailIgnore classes are stripped from every image only when isSend is true and kept
        // otherwise.
        if(isSend){
        	for(int i=0;i<allImgs.size();i++){
        		Element img = allImgs.get(i);
        		img.removeClass("wbMailIgnore");
        	}
        }
        
        ToMailHtmlContentRet ret = new ToMailHtmlContentRet();
        // Returns only the body's inner HTML, dropping the wrapper added before parsing.
        ret.htmlContent = doc.getElementsByTag("body").get(0).html();
        ret.addAttachmentVos = addAttachmentVos;
        
        return ret;
	}
	
	/**
	 * Case-insensitive content id lookup over both lists; a blank id never matches, so images with
	 * a blank content id always produce new entries.
	 */
	private static boolean inAttachmentVos(String contentId,List<AttachmentVo> addAttachmentVos,List<AttachmentVo> attachmentVos){
		boolean ret = false;
		List<AttachmentVo> arr = new ArrayList<AttachmentVo>();
		if(addAttachmentVos!=null){
			arr.addAll(addAttachmentVos);
		}
		if(attachmentVos!=null){
			arr.addAll(attachmentVos);
		}
		if(StringUtils.isNotBlank(contentId)){
			for(AttachmentVo el:arr){
				if(StringUtils.equalsIgnoreCase(el.getContentId(), contentId)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Splits the text after the first '?' on '&' into a map. A pair without '=' is stored under
	 * the empty name with the whole pair as value, a later duplicate name overwrites an earlier
	 * one, and values are not percent-decoded. Example: x?a=1&b gives {a=1, ""=b}; a blank url or
	 * one without '?' gives an empty map.
	 */
	public static Map<String,String> paramsFromUrl(String url){
		Map<String,String> paraObj= new HashMap<String,String>();
		if(!StringUtils.isBlank(url) && url.indexOf("?") >= 0){
			String qryStr = url.substring(url.indexOf("?")+1);
			if(!StringUtils.isBlank(qryStr)){
				String[] paraString = qryStr.split("&");
				for(int i=0;i<paraString.length;i++){
					String pair = paraString[i];
					int equalidx = pair.indexOf("=");
					String name = "";
					String value = "";
					if(equalidx >=0){
						name = pair.substring(0, equalidx);
					}
					if(pair.length() >= equalidx + 1){
						value = pair.substring(equalidx + 1, pair.length());
					}
					paraObj.put(name, value);
				}
			}
		}
		return paraObj;
	}
	
	/**
	 * Returns cid: plus the content id of the first attachment whose server id matches the
	 * mailAttachmentId parameter ignoring case, or an empty string when none does or the list is
	 * null.
	 */
	public static String urlToCid(Map<String,String> params,List<AttachmentVo> attachmentVos){
		String ret = "";
		if(attachmentVos!=null){
			for(AttachmentVo attachment:attachmentVos){
				if(StringUtils.equalsIgnoreCase(params.get("mailAttachmentId"), attachment.getMailAttachmentId())){
					ret = "cid:" + attachment.getContentId();
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Cleans HTML with jsoup's relaxed whitelist, widened with span, data: and cid: image sources,
	 * and style, class, border, hspace and vspace on every tag. Without the cid protocol jsoup
	 * would drop the cid: sources that toMailHtmlContent writes. Relative URLs are resolved
	 * against the common host, blank input gives an empty string, and the content before and after
	 * cleaning plus the time taken are logged.
	 */
	public static String filterUnsave(String content){
		Log.i(getLogTag(),"before filterUnsave: " + content);
		
		long start = System.currentTimeMillis();
		
		String safe = "";
		if(StringUtils.isBlank(content)){
			return safe;
		}
		
		Whitelist wl = Whitelist.relaxed();
		wl.addTags("span");
		wl.addProtocols("img", "src", "data")
		.addProtocols("img", "src", "cid");
		
		wl.addAttributes(":all","style","class","border","hspace","vspace");
		safe = Jsoup.clean(content, BaseApplication.httpCommonHost(), wl);

		long end = System.currentTimeMillis();
		Log.i(getLogTag(),"after filterUnsave: " + (end - start));
		Log.i(getLogTag(),"after filterUnsave: " + safe);
		
		return safe;
	}
	
	/**
	 * True as soon as one attachment is neither hidden nor a big file, so the hidden inline images
	 * added by toMailHtmlContent do not count; null or empty lists give false.
	 */
	public static boolean hasAttachment(List<AttachmentVo> attachmentVos){
		boolean ret = false;
		
		if(attachmentVos!=null){
			for(AttachmentVo attachmentVo:attachmentVos){
				if(	(attachmentVo.getHidden()!=null && attachmentVo.getHidden())
					|| attachmentVo.isBigFile()
				){
					continue;
				}else{
					return true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Plain text of an HTML fragment, with tags dropped and whitespace normalized by jsoup; null
	 * gives an empty string.
	 */
	public static String toText(String html){
		Document doc = Jsoup.parse("<body>" + StringUtils.trimToEmpty(html) + "</body>");
        return doc.text();		
	}
	
	/**
	 * Reduces each mail to a JSON object of its four identifiers. If a put fails, the error is
	 * logged and the partly filled object is still added, so the array keeps one entry per mail in
	 * the same order.
	 */
	public static JSONArray narrowMailDetailVos(List<MailDetailVo> mailDetailVos){
		JSONArray ret = new JSONArray();
		
		if(mailDetailVos!=null){
			for(int i=0;i<mailDetailVos.size();i++){
				JSONObject tmp = new JSONObject();
				
				try {
					tmp.put("msgId", mailDetailVos.get(i).getMsgId());
					tmp.put("mailSeId", mailDetailVos.get(i).getMailSeId());
					tmp.put("wbDataId", mailDetailVos.get(i).getWbDataId());
					tmp.put("messageID", mailDetailVos.get(i).getMessageID());
				} catch (Exception e) {
					Log.e(getLogTag(), "",e);
				}
				
				ret.put(tmp);
			}
		}
		return ret;
	}
	
	
	/**
	 * 根据时间获取周几
	 */
	public static String getZhouJi(Date date){
		
		// Calendar.getInstance uses the default time zone, so the weekday is the local one; a null
		// date gives an empty string.
		String zhouJi = "";
		if(date !=null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int dayofWeek = cal.get(Calendar.DAY_OF_WEEK);
			switch (dayofWeek) {
			case Calendar.SUNDAY:
				zhouJi = getResources().getString(R.string.wb_sun);
				break;
			case Calendar.MONDAY:
				zhouJi = getResources().getString(R.string.wb_mon);
				break;
			case Calendar.TUESDAY:
				zhouJi = getResources().getString(R.string.wb_tues);
				break;
			case Calendar.WEDNESDAY:
				zhouJi = getResources().getString(R.string.wb_wed);
				break;
			case Calendar.THURSDAY:
				zhouJi = getResources().getString(R.string.wb_thu);
				break;
			case Calendar.FRIDAY:
				zhouJi = getResources().getString(R.string.wb_fri);
				break;
			case Calendar.SATURDAY:
				zhouJi = getResources().getString(R.string.wb_sat);
				break;
			}
		}
			
		return zhouJi;
	}
	
	public static String getDraftLastSaveTime(Date date){
		String formatDate = "";
		if(date != null){
			// Produces yyyy/MM/dd, the localized weekday in parentheses, then a 24-hour HH:mm time
			// in the default time zone; a null date gives an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.CHINA);
			formatDate = sdf.format(date) + "(" + getZhouJi(date) + ") " + sdf2.format(date);
		}
		return formatDate;
	}
	
	public static String oaEditDate2Str(Date date){
		String ret = "";
		
		if(date!=null){
			// Uses the same yyyy-MM-dd HH:mm pattern as oaEditStr2Date, so its output parses back
			// to the same minute. Each call creates its own formatter, so no formatter state is
			// shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			ret = sdf.format(date);
		}
		
		return ret;
	}
	
	/**
	 * Returns null for blank input or text that does not fit the pattern; parse errors are logged,
	 * not thrown. SimpleDateFormat is lenient by default, so out-of-range fields such as a month
	 * of 13 roll over instead of failing.
	 */
	public static Date oaEditStr2Date(String str){
		Date date = null;
		if(StringUtils.isNotBlank(str)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			try {
				date = sdf.parse(str);
			} catch (ParseException e) {
				Log.e(getLogTag(), "",e);
			}
		}
		return date;
	}
	
}
