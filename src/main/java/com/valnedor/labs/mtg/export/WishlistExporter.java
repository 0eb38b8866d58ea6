/*
 * Stores exported cards in the library named wishlist, reusing all saving and counting from
 * LibraryExporter.
 */
package com.valnedor.labs.mtg.export;

import android.content.Context;

import com.valnedor.labs.mtg.orm.DatabaseHelper;

public class WishlistExporter extends LibraryExporter {

    public WishlistExporter(Context context, DatabaseHelper helper) {
        super(context, helper);
    }

    @Override
    protected String getLibraryName() {
        return "wishlist";
    }

}
