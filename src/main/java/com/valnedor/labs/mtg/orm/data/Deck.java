/*
 * Persisted deck with a generated id, a name, a colour string and a foreign collection of
 * DeckCardLink rows, plus an in-memory selection flag for Selectable.
 */
package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.valnedor.labs.util.selection.Selectable;

import java.io.Serializable;

public class Deck implements Selectable, Serializable {

    private static final long serialVersionUID = 992671338234232212L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String colors;

    @ForeignCollectionField
    public ForeignCollection<DeckCardLink> cards;

    private boolean selected = false;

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

    /**
     * Requires equal ids and equal non-null names, so a deck whose name is null equals nothing,
     * not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Deck) {
            Deck deck = (Deck) o;
            return deck.id == id && deck.name != null && name != null && name.equals(deck.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) + id + 42;
    }

    /**
     * Sums nrItems over every linked card, so links of 4 and 2 give 6; it throws if cards is null.
     */
    public int getTotalNrOfCards() {
        int result = 0;
        for (CardLink cardLink : cards) {
            result = result + cardLink.getNrItems();
        }
        return result;
    }

}
