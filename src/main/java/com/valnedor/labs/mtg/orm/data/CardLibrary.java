package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

/**
 * A named card list, "inventory" or "wishlist" (LibraryConstants), holding its cards as links.
 */
public class CardLibrary implements Serializable {

    private static final long serialVersionUID = 5170384416207371043L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public ForeignCollection<CardLibraryLink> cards;

}
