/*
 * Join row linking a Deck to a CardImpl with a count, a board type, a foil flag and a language,
 * plus in-memory selection state used to pick part of the count.
 */
package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.field.DatabaseField;

public class DeckCardLink implements CardLink {

    /**
     * Values for cardTypeInDeck; that field starts at 0, which matches neither of them.
     */
    public static final int TYPE_MAINBOARD = 1;
    public static final int TYPE_SIDEBOARD = 2;

    @DatabaseField
    private int nrItems = 0;
    @DatabaseField
    private int cardTypeInDeck = 0;

    private boolean selected = false;
    private int selectedCount = 0;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * foreignAutoRefresh makes OrmLite load the full Deck and CardImpl when this row is read, not
     * only their ids.
     */
    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    private Deck deck;

    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    private CardImpl card;

    @DatabaseField
    private boolean foil;

    @DatabaseField
    private String language;

    public DeckCardLink() {
    }

    /**
     * Copies every field including the database id and shares the same Deck and CardImpl objects,
     * so the copy maps to the same row as the original.
     */
    public DeckCardLink(DeckCardLink orig) {
        this.id = orig.id;
        this.deck = orig.deck;
        this.card = orig.card;
        this.nrItems = orig.nrItems;
        this.cardTypeInDeck = orig.cardTypeInDeck;
        this.foil = orig.foil;
        this.language = orig.language;
        this.selected = orig.selected;
        this.selectedCount = orig.selectedCount;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Card getCard() {
        return this.card;
    }

    @Override
    public void setCard(CardImpl card) {
        this.card = card;
    }

    @Override
    public int getNrItems() {
        return nrItems;
    }

    @Override
    public void setNrItems(int nrItems) {
        this.nrItems = nrItems;
    }

    public Deck getDeck() {
        return deck;
    }

    public void setDeck(Deck deck) {
        this.deck = deck;
    }

    /**
     * Returns 0 when unselected. When selected, a selectedCount of 0 means all items: with nrItems
     * 4 this returns 4, and with selectedCount 2 it returns 2.
     */
    @Override
    public int getNrSelectedItems() {
        return this.selected ? (this.selectedCount == 0 ? this.nrItems : this.selectedCount) : 0;
    }

    @Override
    public void setNrSelectedItems(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getCardTypeInDeck() {
        return this.cardTypeInDeck;
    }

    public void setCardTypeInDeck(int cardTypeInDeck) {
        this.cardTypeInDeck = cardTypeInDeck;
    }

    public void setFoil(boolean foil) {
        this.foil = foil;
    }

    @Override
    public boolean isFoil() {
        return this.foil;
    }

    @Override
    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
