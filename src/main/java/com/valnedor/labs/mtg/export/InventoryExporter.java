/*
 * Stores exported cards in the library named inventory, reusing all saving and counting from
 * LibraryExporter.
 */
package com.valnedor.labs.mtg.export;

import android.content.Context;

import com.valnedor.labs.mtg.orm.DatabaseHelper;

public class InventoryExporter extends LibraryExporter {

    public InventoryExporter(Context context, DatabaseHelper helper) {
        super(context, helper);
    }

    @Override
    protected String getLibraryName() {
        return "inventory";
    }

}
