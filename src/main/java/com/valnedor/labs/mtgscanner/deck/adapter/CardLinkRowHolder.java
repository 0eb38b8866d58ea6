package com.valnedor.labs.mtgscanner.deck.adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * View Holder for the card link row view
 * 
 */
public class CardLinkRowHolder {
	/**
	 * Holds a card link row's child views, so a recycled row can be rebound without looking them
	 * up again.
	 */
	public TextView cardName, cardEdition, cardType, power, cardCount;
	public CheckBox checkBox;
	
	public ViewGroup costContainer;	

}
