/*
 * Static helpers that read address text typed into the card selector and turn Card4Email records
 * into SelectorCard entries. getName and getEmail pull the two halves out of a "Name <address>"
 * string, and textFilter strips separators. isEmail checks emailPattern, and SelectorCard also
 * calls it when it sets its isEmail flag.
 */
package com.zentevio.mobile.wb2.coms.cardselector;

import android.util.Log;

import com.zentevio.mobile.contact.domain.Card4Email;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CardSelectorUtil {
	private static String getLogTag() {
		return "zentevio:" + CardSelectorUtil.class.getName();
	}

	static Pattern emailPattern = Pattern.compile("(?:\\w(?:[-._\\w]*\\w)?@\\w[-._\\w]*\\w\\.\\w{2,}$)");
	
	/**
	 * 名称:获得严密域名
	 */
	public static String getDomain(String email) {
		String ret = StringUtils.trimToEmpty(email);
		int index = ret.indexOf('@');
		if(index != -1){
			ret = ret.substring(index + 1);
		}
		return ret;
	}

	/**
	 * 名称:文本过滤
	 * 描述：过滤账号中的逗号,分号和空格
	 */
	public static String textFilter(String email) {
		return StringUtils.trimToEmpty(email).replaceAll("[;,\\s]","");
	}

	/**
	 * 名称:email名称
	 */
	public static String getName(String value){
		String name = "";
		int index = value.indexOf("<");
		if(index < 0)
			name = "";
		else{
			int start = value.indexOf("\"");
    		int end = value.lastIndexOf("\"");
    		if(start < 0 && end < 0){
    			name = value.substring(0, index);
    		} else if( start < 0 || start >= end)
    			name = "";
    		else{
    			name = value.substring(start + 1, end);
    		}
		}
		return name;
	}
	/**
	 * 名称:email地址
	 */
	public static String getEmail(String value){
		String email = StringUtils.trimToEmpty(value).toLowerCase();
		int index = email.indexOf("<");
		if(index < 0)
			return email;
		int end = email.indexOf(">");
		if(index > end)
			email = "";
		else
			email = email.substring(index + 1, end);
		return email;
	}
	/**
	 * 名称:autoComplete json域的转换
	 */
	public static List<SelectorCard> convertCardFormatForAutoComplete(List<Card4Email> cards, boolean isUser){
		List<SelectorCard> ret = new ArrayList<SelectorCard>();
		if(cards == null) return ret;
		for(Card4Email card : cards){
			Log.i(getLogTag(), "card ..." + card.getCardId());
			if(isUser){//user
				if(card.getUserId() != null && card.getUserId() >= 0){
					ret.add(new SelectorCard(card));
				}
			}else{//card
				// When the emails list is null, copies the single email of a Card4EmailEx into it,
				// which changes the input card.
				if(card.getEmails() == null && card instanceof Card4EmailEx && StringUtils.isNotBlank(((Card4EmailEx)card).getEmail())) {
			    	card.setEmails(new ArrayList<String>());
			    	card.getEmails().add(((Card4EmailEx)card).getEmail());  		    	
			    }
				String pinyin = "";
				if(StringUtils.isNotBlank(card.getPinyin())){
					// 取拼音各段的首字母
					String _pinyins[] = card.getPinyin().split("\\.");
					if(_pinyins != null){
						for (int i = 0; i < _pinyins.length; i++) {
							if(_pinyins[i].length() > 0){
								pinyin += _pinyins[i].charAt(0);
							}
						}
					}
				}
				if(card.getEmails() != null){
					for(String email : card.getEmails()){
						if(!StringUtils.isBlank(email)){
							// Each non-blank address that passes isEmail becomes its own entry,
							// sharing the card's ids, name and initials.
							if(isEmail(email)){
								ret.add(new SelectorCard(card, email, pinyin));
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	public static boolean isEmail(String value) {
		if(StringUtils.isBlank(value))return false;
		return emailPattern.matcher(value).find();
    }
}
