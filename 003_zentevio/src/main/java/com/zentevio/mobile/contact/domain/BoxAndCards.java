package com.zentevio.mobile.contact.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One box with the cards in it, as getBoxesAndCardsByFriendsAction returns them.
 */
public class BoxAndCards implements Serializable {
	private static final long serialVersionUID = 1L;
	private Box box;
	private List<Card> cards;

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
	}

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

}
