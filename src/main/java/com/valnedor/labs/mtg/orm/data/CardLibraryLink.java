/*
 * Link row between one card and one card library, holding an item count, language and foil flag.
 * Selection state is in memory only: selected and selectedCount carry no DatabaseField, so ORMLite
 * neither saves nor loads them.
 */
package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.field.DatabaseField;

public class CardLibraryLink implements CardLink{

    @DatabaseField(generatedId = true)
    private int id;
    private boolean selected = false;
    private int selectedCount = 0;
	
	/**
	 * Stored as the card's id; foreignAutoRefresh makes ORMLite load the full card whenever the
	 * link is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private CardImpl card;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private CardLibrary library;

	@DatabaseField
	private int nrItems = 0;
	@DatabaseField
	private String language;
	
	@DatabaseField
	private boolean foil;

	@Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

	@Override
	public Card getCard() {
		return card;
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

	public CardLibrary getCardLibrary() {
		return library;
	}

	public void setCardLibrary(CardLibrary library) {
		this.library = library;
	}

	@Override
	public int getNrSelectedItems() {
		if(selected){
			// A zero count means all items: nrItems 4 with selectedCount 0 gives 4, and
			// selectedCount 2 gives 2; unselected gives 0.
			return (selectedCount==0) ? nrItems : selectedCount;
		}
		return 0;
	}

	@Override
	public void setNrSelectedItems(int selectedCount) {
		this.selectedCount = selectedCount;
	}
	
	public void setFoil(boolean foil){
		this.foil = foil;
	}
	
	@Override
	public boolean isFoil() {
		return foil;
	}

	@Override
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
}
