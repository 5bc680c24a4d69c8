/*
 * Keeps an ordered list of SelectorCard entries keyed by email, compared without regard to case.
 * add replaces a card that has the same email and appends the new one at the end, while putAll
 * appends without that check. Lookups scan the list one by one and treat a blank email as no
 * match. getAll returns the backing list itself, so changes made through it reach this object.
 */
package com.zentevio.mobile.wb2.coms.cardselector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CardList {
	private List<SelectorCard> cards = new ArrayList<SelectorCard>();
	public SelectorCard get(int idx){
		return this.cards.get(idx);
	}
	
	public boolean add(SelectorCard card) {
		SelectorCard exist = null;
		if(card != null){
			exist = this.remove(card.getEmail());
			if (StringUtils.isBlank(card.getName())) {
				card.setName("");
			}
			cards.add(card);
		}
		return exist == null ? false : true; 
	}
	
	public int size(){
		return cards.size();
	}
	
	public void clear(){
		// Swaps in a new list instead of emptying the old one, so a list taken earlier from getAll
		// keeps its old contents.
		this.cards = new ArrayList<SelectorCard>();
	}
	
	public boolean contains(String email){
		if(!StringUtils.isBlank(email)){
			email = email.toLowerCase();
		}else{
			return false;
		}
		for (int i = 0; i < cards.size(); i++) {
			String cardEmail = cards.get(i).getEmail();
			if(StringUtils.equalsIgnoreCase(email, cardEmail)) return true;
		}
		return false;
	}
	
	public SelectorCard get(String email){
		if(!StringUtils.isBlank(email)){
			email = email.toLowerCase();
		}else{
			return null;
		}
		for (int i = 0; i < cards.size(); i++) {
			String cardEmail = cards.get(i).getEmail();
			if(StringUtils.equalsIgnoreCase(email, cardEmail)) return cards.get(i);
		}
		return null;
	}
	
	public List<SelectorCard> getAll() {
		return cards;
	}

	public void putAll(List<SelectorCard> _cards) {
		this.cards.addAll(_cards);
	}
	
	/**
	 * Matches by email, not by identity; a card with a blank email always gives -1.
	 */
	public int indexOf(SelectorCard card) {
		for (int i = 0; i < cards.size(); i++) {
			String cardEmail = cards.get(i).getEmail();
			String email = card.getEmail();
			if(StringUtils.isNotBlank(email)){
				if(StringUtils.equalsIgnoreCase(email, cardEmail)) return i;
			}
		}
		return -1;
	}
	public SelectorCard remove(String email){
		if(!StringUtils.isBlank(email)){
			email = email.toLowerCase();
		}else{
			return null;
		}
		SelectorCard card = null;
		for (Iterator<SelectorCard> iterator = cards.iterator(); iterator.hasNext();) {
			SelectorCard tmp = iterator.next();
			String cardEmail = tmp.getEmail();
			if(StringUtils.equalsIgnoreCase(email, cardEmail)){
				card = tmp;
				iterator.remove();
				break;
			}
		}
		return card;
	}

	public SelectorCard removeLast() {
		SelectorCard ret = null;
		if(cards.isEmpty()){
			ret = null;
		}else{
			ret = cards.get(cards.size() - 1);
			cards.remove(cards.size() - 1);
		}
		return ret;
	}

	/**
	 * 清空所有的选择状态
	 */
	public void clearAllOper() {
		for (SelectorCard card : cards) {
			card.setCrrentOper(false);
		}
	}

}
