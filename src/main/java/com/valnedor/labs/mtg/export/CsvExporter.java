/*
 * Builds comma-separated text from card entries: a header row, then one row per entry. columnKeys
 * fixes the column order, and a column is written only when its preference flag is on, which it is
 * by default. appendHeader and appendEntry must check the same columns in the same order, or
 * values land under the wrong headers. Header labels come from preferences and fall back to the
 * built-in English labels. appendField quotes any value that contains a comma.
 */
package com.valnedor.labs.mtg.export;

import android.app.Activity;

import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvExporter implements Exporter {

    private Map<String, String> headerNameKeys = new HashMap<String, String>();
    private Map<String, String> headerLabels = new HashMap<String, String>();
    /**
     * Every key here needs an entry in both headerNameKeys and headerLabels; a missing name key
     * makes appendHeader fail when it compares the name.
     */
    private String[] columnKeys = {"KEY_EXPORT_COUNT_COLUMN", "KEY_EXPORT_NAME_COLUMN",
            "KEY_EXPORT_EDITION_NAME_COLUMN", "KEY_EXPORT_EDITION_SET_COLUMN", "KEY_EXPORT_LANGUAGE_SET_COLUMN",
            "KEY_EXPORT_FOIL_COLUMN", "KEY_EXPORT_PRICE_COLUMN", "KEY_EXPORT_SET_NR_COLUMN"};

    private SetLookup setLookup;

    public CsvExporter(SetLookup setLookup) {
        this.setLookup = setLookup;
        initColumnMaps();
    }

    @Override
    public String getMimeType() {
        return "text/csv";
    }

    @Override
    public String getFileName() {
        return "cards.csv";
    }

    /**
     * A null list gives an empty string with no header, and an empty list gives only the header
     * line. The footer is not used.
     */
    @Override
    public String export(List<CardEntry> cards, Activity activity, double factor, String currency, String footer) {
        StringBuffer buf = new StringBuffer();
        if (cards != null) {
            buf = appendHeader(buf, activity, currency);
            buf = appendEntries(buf, activity, cards, factor);
        }
        return buf.toString();
    }

    private void initColumnMaps() {
        headerNameKeys.put("KEY_EXPORT_COUNT_COLUMN", "KEY_EXPORT_COUNT_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_NAME_COLUMN", "KEY_EXPORT_NAME_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_EDITION_NAME_COLUMN", "KEY_EXPORT_EDITION_NAME_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_EDITION_SET_COLUMN", "KEY_EXPORT_EDITION_SET_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_LANGUAGE_SET_COLUMN", "KEY_EXPORT_LANGUAGE_SET_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_FOIL_COLUMN", "KEY_EXPORT_FOIL_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_PRICE_COLUMN", "KEY_EXPORT_PRICE_COLUMN_NAME");
        headerNameKeys.put("KEY_EXPORT_SET_NR_COLUMN", "KEY_EXPORT_SET_NR_COLUMN_NAME");

        headerLabels.put("KEY_EXPORT_COUNT_COLUMN", "Count");
        headerLabels.put("KEY_EXPORT_NAME_COLUMN", "Name");
        headerLabels.put("KEY_EXPORT_EDITION_NAME_COLUMN", "Edition");
        headerLabels.put("KEY_EXPORT_EDITION_SET_COLUMN", "Set");
        headerLabels.put("KEY_EXPORT_LANGUAGE_SET_COLUMN", "Language");
        headerLabels.put("KEY_EXPORT_FOIL_COLUMN", "Foil");
        headerLabels.put("KEY_EXPORT_PRICE_COLUMN", "Price");
        headerLabels.put("KEY_EXPORT_SET_NR_COLUMN", "Number");
    }

    private StringBuffer appendHeader(StringBuffer buf, Activity activity, String currency) {
        boolean first = true;
        for (int i = 0, len = columnKeys.length; i < len; ++i) {
            String key = columnKeys[i];
            if (!isColumnEnabled(key, activity)) {
                continue;
            }

            String defaultValue = headerLabels.get(key);
            String nameKey = headerNameKeys.get(key);
            String labelValue = PreferenceStore.getString(activity, nameKey, defaultValue);

            // Only the price header gets the currency added, e.g. the label Price with currency
            // EUR gives Price (EUR).
            if (nameKey.equals("KEY_EXPORT_PRICE_COLUMN_NAME")) {
                labelValue += " (" + currency + ")";
            }
            // A separator goes before every enabled column except the first, so a row has no
            // leading or trailing comma.
            buf = appendSeparator(buf, first);
            first = false;
            buf.append(labelValue);
        }
        buf.append("\n");
        return buf;
    }

    private StringBuffer appendEntries(StringBuffer buf, Activity activity, List<CardEntry> cards, double factor) {
        for (CardEntry e : cards) {
            buf = appendEntry(buf, activity, e, factor);
        }
        return buf;
    }

    private StringBuffer appendEntry(StringBuffer buf, Activity activity, CardEntry entry, double factor) {
        boolean first = true;
        Card c = entry.getCard();
        if (isColumnEnabled("KEY_EXPORT_COUNT_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            buf.append(entry.getScore());
        }
        if (isColumnEnabled("KEY_EXPORT_NAME_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            buf = appendField(buf, c.getName(entry.getLanguage()));
        }
        if (isColumnEnabled("KEY_EXPORT_EDITION_NAME_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            // The edition name is looked up from the set code and passed through
            // SetNames.fixCommanderName. A null result is logged but still written.
            String edition = setLookup.getSetName(c.getSetCode());
            edition = SetNames.fixCommanderName(edition);
            if (edition == null) {
                AppLog.logError("Edition is null for card " + c.getName(entry.getLanguage()));
            }
            buf = appendField(buf, edition);
        }
        if (isColumnEnabled("KEY_EXPORT_EDITION_SET_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            buf = appendField(buf, c.getSetCode());
        }
        if (isColumnEnabled("KEY_EXPORT_LANGUAGE_SET_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            buf = appendField(buf, entry.getLanguage());
        }
        if (isColumnEnabled("KEY_EXPORT_FOIL_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;
            // A non-foil entry leaves this field empty, but its separator is still written so the
            // later columns keep their place.
            if (entry.isExact()) {
                buf.append("foil");
            }
        }
        if (isColumnEnabled("KEY_EXPORT_PRICE_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            first = false;

            // The price is multiplied by factor, cast to float and written with two decimals and a
            // trailing space, e.g. 1.5 times 2 gives "3.00 ". String.format uses the default
            // locale, so where that locale writes a decimal comma, appendField quotes the value.
            buf = appendField(buf, String.format("%.2f ", (float) (entry.getPrice() * factor)));
        }
        // This is the last column, so first does not need to be cleared.
        if (isColumnEnabled("KEY_EXPORT_SET_NR_COLUMN", activity)) {
            buf = appendSeparator(buf, first);
            buf = appendField(buf, entry.getCard().getNumber());
        }

        buf.append("\n");
        return buf;
    }

    private StringBuffer appendField(StringBuffer buf, String value) {
        // Values with a comma are wrapped in quotes, their own quotes doubled, so they stay one
        // field. Null and other values are written as they are.
        if (value != null && value.contains(",")) {
            buf.append("\"");
            buf.append(value.replace("\"", "\"\""));
            buf.append("\"");
        } else {
            buf.append(value);
        }
        return buf;
    }

    private StringBuffer appendSeparator(StringBuffer buf, boolean first) {
        if (!first) {
            buf.append(",");
        }
        return buf;
    }

    /**
     * A column with no stored preference counts as enabled.
     */
    private boolean isColumnEnabled(String key, Activity a) {
        return PreferenceStore.getBoolean(a, key, true);
    }
}
