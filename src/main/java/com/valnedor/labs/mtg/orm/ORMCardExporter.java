/*
 * Turns a list of cards into one JSON array string using a per-instance Gson.
 */
package com.valnedor.labs.mtg.orm;

import com.google.gson.Gson;
import com.valnedor.labs.mtg.orm.data.Card;

import java.util.List;

public class ORMCardExporter {


	Gson gson = new Gson();
	
	public String exportCards(List<Card> cards) {
		return gson.toJson(cards);
	}
	
}
