/*
 * Keeps a process-wide table of named typefaces and a current selection, and applies that
 * selection to view trees. The static block seeds four system typefaces under "Default",
 * "Monospace", "Sans-serif" and "Serif", and registerFont adds asset fonts and records their
 * paths. The current typeface starts null, so applyFont calls change nothing until setCurrentFont
 * names a font in the table, because the TextView overload of applyTypeface skips a null typeface.
 * All state is static and shared by every caller.
 */
package com.valnedor.font;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FontManager
{
    /**
     * Maps a name to its typeface; built-in and registered fonts both live here, and getFontNames
     * reads its keys.
     */
    private static final Map<String, Typeface> typefaces;
    /**
     * Only fonts added through registerFont get a path, so getFontPath returns null for the four
     * built-in names.
     */
    private static final Map<String, String> fontPaths;
    private static String currentFontName;
    private static Typeface currentTypeface;
    
    static {
        typefaces = new HashMap<String, Typeface>();
        fontPaths = new HashMap<String, String>();
        FontManager.currentFontName = "Default";
        registerDefaultFonts();
    }
    
    /**
     * The name is stored even when it is unknown, while the typeface keeps its previous value;
     * e.g. setCurrentFont("Foo") before Foo is registered makes getCurrentFont return "Foo" but
     * leaves the old typeface in use.
     */
    public static void setCurrentFont(final String name) {
        FontManager.currentFontName = name;
        final Typeface typeFace = FontManager.typefaces.get(name);
        if (typeFace != null) {
            FontManager.currentTypeface = typeFace;
        }
    }
    
    public static String getCurrentFont() {
        return FontManager.currentFontName;
    }
    
    public static Typeface getCurrentTypeface() {
        return FontManager.currentTypeface;
    }
    
    public static void applyFont(final Activity activity, final int layoutRes) {
        // Inflated without a parent so the whole tree is styled before it becomes the content
        // view.
        final View v = activity.getLayoutInflater().inflate(layoutRes, null);
        applyFont(v);
        activity.setContentView(v);
    }
    
    public static void applyFont(final View v, final int viewId) {
        if (v != null) {
            final View field = v.findViewById(viewId);
            if (field != null && field instanceof TextView) {
                // The cast selects the TextView overload, so only this one view is styled and its
                // children are not walked.
                applyTypeface((TextView)field, getCurrentTypeface());
            }
        }
    }
    
    public static void applyFont(final View v) {
        applyTypeface(v, getCurrentTypeface());
    }
    
    /** Applies the typeface to the view and, recursively, to all of its children. */
    public static void applyTypeface(final View v, final Typeface tf) {
        if (v != null) {
            // Children are styled before the view itself, and a view that is both a ViewGroup and
            // a TextView gets both passes.
            if (v instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup)v;
                for (int i = 0; i < group.getChildCount(); ++i) {
                    final View child = group.getChildAt(i);
                    applyTypeface(child, tf);
                }
            }
            if (v instanceof TextView) {
                applyTypeface((TextView)v, tf);
            }
        }
    }
    
    public static void applyTypeface(final TextView v, final Typeface tf) {
        if (v != null && tf != null) {
            v.setTypeface(tf);
        }
    }
    
    public static void applyFont(final TextView v) {
        applyTypeface(v, getCurrentTypeface());
    }
    
    public static void registerFont(final String name, final String path, final AssetManager assets) {
        // The asset is loaded before either map changes, so if loading throws, neither map is
        // touched; registering an existing name replaces its typeface and path.
        final Typeface typeface = Typeface.createFromAsset(assets, path);
        FontManager.fontPaths.put(name, path);
        FontManager.typefaces.put(name, typeface);
    }
    
    public static String getFontPath(final String name) {
        return FontManager.fontPaths.get(name);
    }
    
    public static Set<String> getFontNames() {
        // Returns a copy, so callers can't change the registry through the returned set.
        return new HashSet<String>(FontManager.typefaces.keySet());
    }
    
    private static void registerDefaultFonts() {
        FontManager.typefaces.put("Default", Typeface.DEFAULT);
        FontManager.typefaces.put("Monospace", Typeface.MONOSPACE);
        FontManager.typefaces.put("Sans-serif", Typeface.SANS_SERIF);
        FontManager.typefaces.put("Serif", Typeface.SERIF);
    }
}
