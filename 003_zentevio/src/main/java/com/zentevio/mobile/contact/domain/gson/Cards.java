/*
 * Keeps a serializable list of Card objects and builds two lookups from it on demand, one by card
 * id and one by user id. Each lookup is built once under the object's lock and held in a transient
 * field, so serialization skips it and a deserialized copy rebuilds it on first use. While the
 * card list is null, both getters return null.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.library.base.NotObscure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cards implements NotObscure, Serializable {
	private static final long serialVersionUID = 861045428547522578L;

	ArrayList<Card> cards;

	public List<Card> getCards() {
		return this.cards;
	}

	public void setCards(ArrayList<Card> cards) {
		this.cards = cards;
	}

	private transient Map<Long, Card> cardsIdMap;

	public synchronized Map<Long, Card> getCardsIdMap() {
		if (this.cards == null) {
			return null;
		}

		if (this.cardsIdMap == null) {
			this.cardsIdMap = new ConcurrentHashMap<Long, Card>();
			// When two cards share an id, the later one in list order replaces the earlier.
			for (Card c : cards) {
				this.cardsIdMap.put(c.getId(), c);
			}
		}
		return this.cardsIdMap;
	}

	private transient Map<Long, Card> cardsUidMap;

	public synchronized Map<Long, Card> getCardsUidMap() {
		if (this.cards == null) {
			return null;
		}

		if (this.cardsUidMap == null) {
			this.cardsUidMap = new ConcurrentHashMap<Long, Card>();
			for (Card c : cards) {
				// ConcurrentHashMap rejects null keys, so cards without a user id are left out.
				if (c.getUserId() != null) {
					this.cardsUidMap.put(c.getUserId(), c);
				}
			}
		}
		return this.cardsUidMap;
	}

}
