/*
 * When a card is found, the activity records the card and its search hit. If the show-dialog
 * preference is on, it stops scanning and opens a dialog with two spinners: one lists the card's
 * names by language, and the other lists editions taken from the hit's comma-separated set codes,
 * sorted by date. Choosing a name writes that language back through setLanguage.
 * getSelectedSetCode turns the edition spinner's position back into a set code through the
 * editions array, which keeps the same order as the spinner labels. The subclass adds the buttons
 * through configureBuilder. Card and hit are saved across instance state only while a dialog
 * reference is held, and restoring them calls onCardFound again.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.valnedor.labs.mtg.model.SearchHit;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.resources.AppResources;
import com.valnedor.labs.util.LanguageCodes;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.widget.adapter.SelectableArrayAdapter;
import com.valnedor.progress.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity extension that displays a dialog for a found card,
 * and is used for choosing the edition of the card.
 * It also allows the user to set the scan language
 * for future searches.
 *
 */
public abstract class ConfirmCardDialog extends CameraSearchActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        OnItemSelectedListener {

    /**
     * Defaults to true and is overwritten from the preference in onCreate. When false, onCardFound
     * only records the card and hit.
     */
    protected boolean showDialog = true;
    /**
     * Set in onCardFound and cleared on cancel, dismiss or dismissDialog. onSaveInstanceState
     * checks it to decide whether to save the card and hit.
     */
    private Dialog dialog;
    protected Card card;
    protected SearchHit searchResult;
    protected boolean scannerEnabled = true;

    /**
     * Subclass hook for the buttons. It runs after the custom view is set and before create().
     */
    protected abstract void configureBuilder(DialogBuilder builder);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog = PreferenceStore.getBoolean(this, "KEY_SHOW_DIALOG", true);
    }

    /**
     * Card and hit are stored even when no dialog is shown, so getCard() and getSelectedSetCode() still
     * answer. Scanning stops before the dialog opens, and a touch outside cannot cancel it. Cancel
     * and dismiss both drop the dialog reference.
     */
    @Override
    public void onCardFound(Card card, SearchHit result) {
        this.card = card;
        this.searchResult = result;
        if (showDialog) {
            stopScanning(true);
            DialogBuilder builder = buildDialog(card, result);
            configureBuilder(builder);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    protected DialogBuilder buildDialog(Card match, SearchHit result) {
        DialogBuilder builder = new DialogBuilder(this);
        // Cancelable, so a back press cancels the dialog and onCancel clears the reference.
        builder.setCancelable(true);
        View view = createCardView(match, result);
        // There is no custom view when the card is null or inflation returns nothing; the dialog
        // then shows only the buttons.
        if (view != null) {
            builder.setCustomView(view);
        }
        return builder;
    }

    /**
     * Both spinners are stored in fields, so later calls use the spinners of the latest dialog.
     * When the card is non-null, hit must be non-null as well, because populateEditionSpinner
     * reads its set codes.
     */
    protected View createCardView(Card card, SearchHit hit) {
        View view = null;
        if (card != null) {
            LayoutInflater inflater = getLayoutInflater();
            if (inflater != null) {
                view = inflater.inflate(AppResources.Layouts.confirm_card_dialog_layout, null);
                if (view != null) {
                    cardNameSpinner = view.findViewById(AppResources.Ids.confirm_dialog_card_name_spinner);
                    setupCardNameSpinner(cardNameSpinner, card);
                    editionSpinner = view.findViewById(AppResources.Ids.select_card_edition_spinner);
                    populateEditionSpinner(hit);
                }
            }
        }
        return view;
    }

    /**
     * Set codes in date order, index for index with the edition spinner's labels, so a spinner
     * position indexes straight into this array.
     */
    private String[] editions;
    private Spinner editionSpinner;

    private void populateEditionSpinner(SearchHit hit) {
        String setCodeList = hit.getSetCodes();
        if (setCodeList != null && editionSpinner != null) {
            // Codes are not trimmed here, only their labels are. For example, "A, B" becomes "A"
            // and " B".
            editions = setCodeList.split(",");
            SetLookup lookup = fuzzySearcher.getSetLookup();
            // Sorting happens before the names are mapped, so labels and codes share the same
            // order.
            editions = SetNames.sortSetsByDate(editions, lookup);
            String[] editionLabels = mapEditionNames(editions, lookup);
            // With no labels the spinner is hidden, and getSelectedEditionPosition then returns
            // -1.
            if (editionLabels != null && editionLabels.length > 0) {
                List<String> list = toTrimmedList(editionLabels);

                SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<String>(
                        this, AppResources.Layouts.spinner_layout, list);
                adapter.setDropDownViewResource(AppResources.Layouts.spinner_layout);

                editionSpinner.setAdapter(adapter);
                // Selection changes go to onItemSelected and onNothingSelected below, which call
                // the subclass hooks.
                editionSpinner.setOnItemSelectedListener(this);
            } else {
                editionSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the string array to a list, which is auto-trimmed for spaces.
     * Null entries are skipped.
     */
    private List<String> toTrimmedList(String[] labels) {
        List<String> list = new ArrayList<String>();
        for (String s : labels) {
            if (s != null) {
                s = s.trim();
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Entry i of the result is the name looked up for setCodes[i].
     */
    private String[] mapEditionNames(String[] setCodes, SetLookup lookup) {
        String[] results = new String[setCodes.length];
        for (int i = 0; i < setCodes.length; i++) {
            results[i] = lookup.getSetName(setCodes[i]);
        }
        return results;
    }

    private Spinner cardNameSpinner;

    /**
     * Only languages with a non-empty name are offered. Their order follows HashMap key order, not
     * the order of LanguageCodes. If the current language has no name for this card, position 0 is
     * preselected.
     */
    private void setupCardNameSpinner(Spinner cardNameSpinner, Card card) {
        Map<String, String> nameMap = new HashMap<String, String>();
        for (String code : LanguageCodes.languageCodes) {
            String name = card.getName(code);
            if (name != null && name.length() > 0) {
                nameMap.put(code, name);
            }
        }
        String[] keys = new String[nameMap.keySet().size()];
        // Fixes the order once: names[i] belongs to cardLanguageKeys[i], and the listener maps a
        // position back to a code through this final array.
        final String[] cardLanguageKeys = nameMap.keySet().toArray(keys);
        String[] names = new String[cardLanguageKeys.length];
        int selected = 0;
        // This must not be null, because equals is called on it.
        String selectedLanguage = getLanguage();
        for (int i = 0; i < cardLanguageKeys.length; i++) {
            String code = cardLanguageKeys[i];
            names[i] = nameMap.get(code);
            if (selectedLanguage.equals(code)) {
                selected = i;
            }
        }
        SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<String>(this,
                AppResources.Layouts.cardname_spinner_layout, names);
        cardNameSpinner.setAdapter(adapter);
        cardNameSpinner.setSelection(selected);
        cardNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Stores the language code of the chosen name through setLanguage.
                if (ConfirmCardDialog.this.card != null) {
                    String selected = cardLanguageKeys[position];
                    setLanguage(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * For example, with editions ["A","B","C"] and the spinner at 2 this returns "C"; with the
     * spinner hidden, the position is -1 and it returns "A". With one edition or none, it reads
     * the first code of result directly, so result and its set codes must be non-null.
     */
    @Override
    public String getSelectedSetCode(SearchHit result) {
        String setCode;
        if (editions != null && editions.length > 1) {
            int pos = getSelectedEditionPosition();
            if (pos < 0 || pos >= editions.length) {
                pos = 0;
            }
            setCode = editions[pos];
        } else {
            setCode = result.getSetCodes().split(",")[0];
        }
        return setCode;
    }

    /**
     * -1 when the spinner is missing or hidden; getSelectedSetCode() treats that as the first edition.
     */
    private int getSelectedEditionPosition() {
        if (editionSpinner != null && editionSpinner.getVisibility() == View.VISIBLE) {
            return editionSpinner.getSelectedItemPosition();
        } else {
            return -1;
        }
    }

    /**
     * Null until the first onCardFound. The CardActionDialog listeners read it at click time.
     */
    public Card getCard() {
        return card;
    }

    public SearchHit getSearchResult() {
        return searchResult;
    }

    /**
     * Fires only for the edition spinner; the card name spinner has its own listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long rowId) {
        this.onEditionSelected();
    }

    protected abstract void onEditionSelected();

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.onEditionCleared();
    }

    protected abstract void onEditionCleared();

    /**
     * The no-argument onDismiss() runs whether or not a dialog was open, for example from onPause.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            clearDialog();
        }
        this.onDismiss();
    }

    /**
     * Can run more than once for one dialog, since dismiss() also fires
     * onDismiss(DialogInterface).
     */
    protected void clearDialog() {
        if (dialog != null) {
            dialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while a dialog is held; otherwise a found card is not restored. Both objects
        // go in as Serializable values.
        if (this.dialog != null) {
            outState.putSerializable("KEY_SELECTED_CARD_DIALOG", card);
            outState.putSerializable("KEY_SELECTED_LUCENE_CARD_DIALOG", this.searchResult);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Object cardObject = savedInstanceState.get("KEY_SELECTED_CARD_DIALOG");
            Object resultObject = savedInstanceState.get("KEY_SELECTED_LUCENE_CARD_DIALOG");
            // The instanceof checks also reject missing keys. onCardFound reopens the dialog only
            // when showDialog is set, and it stops scanning again.
            if (cardObject instanceof Card && resultObject instanceof SearchHit) {
                this.onCardFound((Card) cardObject, (SearchHit) resultObject);
            }
        }
    }

    @Override
    public void takePicture(View view) {
        // dismiss the confirm card dialog if you tap take a picture
        dismissDialog();
        super.takePicture(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clearDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        clearDialog();
    }

    @Override
    protected void toggleScanner(boolean restart) {
        // toggleScanner(false) leaves scannerEnabled unchanged.
        if (restart) {
            this.scannerEnabled = true;
        }
        super.toggleScanner(restart);
    }
}
