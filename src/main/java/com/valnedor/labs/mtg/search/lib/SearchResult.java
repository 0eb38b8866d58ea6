/*
 * Per-frame outcome: a preview bitmap and whether a text region was found.
 */
package com.valnedor.labs.mtg.search.lib;

import android.graphics.Bitmap;

public class SearchResult {
    public Bitmap bitmap = null;
    public boolean found = false;
}
