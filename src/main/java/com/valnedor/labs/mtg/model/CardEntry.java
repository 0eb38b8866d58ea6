package com.valnedor.labs.mtg.model;

import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.util.selection.Selectable;

import java.io.Serializable;

/**
 * Counted, priced card line of a deck list. getScore reports the count and isExact the foil flag.
 */
public class CardEntry implements CardResult, Selectable, Serializable {
	/** Selected card in list */
	private boolean selected = false;
	/** Id of the entry */
	private int cardId;
	/** The card */
	private CardImpl card;
	/** Price of card */
	private float price;
	/** Number of cards */
	private int count;
	/** Foiled - normal */
	private boolean foil;
	/** localized language */
	private String language;
	
	/**
	 * Create a card entry for the deck list
	 */
	public CardEntry(int id, CardImpl card, float price, int count, boolean foiled, String language) {
		super();
		this.cardId = id;
		this.card = card;
		this.price = price;
		this.count = count;
		this.foil = foiled;
		this.language = language;
	}
	
	/**
	 * Does this card entry match that other card
	 * @param other card to check for equality
	 * @return true if both card entries have the same card, price, foil state and language
	 */
	public boolean matches(CardEntry other) {
		// Id, count and selection are ignored, so entries differing only in quantity match. Price
		// is compared with exact float equality.
		return 
				this.card != null 
				&& other != null 
				&& other.card != null
				&& this.card.equals(other.getCard()) 
				&& this.price == other.price
				&& this.foil == other.isExact()
				&& this.language.equals(other.getLanguage());
	}
	
	@Override
	public Card getCard() {
		return card;
	}

	public float getPrice() {
		return price;
	}
	
	@Override
	public int getId() {
		return cardId;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The number of instances in this deck.
	 */
	@Override
	public int getScore() {
		return count;
	}

	/**
	 * Store the count of cards of this kind
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public boolean isExact() {
		return foil;
	}
	
	public String getDisplayName() {
		// The name is localized by the entry's language, with " (foiled)" appended for foil cards.
		return foil ? getCard().getName(getLanguage()) + " (foiled)" : getCard().getName(getLanguage());
	}
	
	public String getLanguage() {
		return language;
	}
}
