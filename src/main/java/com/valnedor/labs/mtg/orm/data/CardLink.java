/*
 * Shared view of a card entry with its selection count, language and foil flag; CardLibraryLink
 * implements it.
 */
package com.valnedor.labs.mtg.orm.data;

import com.valnedor.labs.util.selection.SelectionCount;

import java.io.Serializable;

public interface CardLink extends SelectionCount, Serializable{

	public abstract Card getCard();

	public abstract void setCard(CardImpl card);

	public abstract String getLanguage();

	public abstract boolean isFoil();

}
