/*
 * Adds the three buttons to the card confirmation dialog. configureBuilder takes each label from a
 * subclass getter and attaches a listener for it. When a button is clicked, the listener passes
 * the current card and the selected set code to the matching subclass action: onPositive,
 * onNegative or onNeutral. Subclasses supply the labels and the actions.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.progress.DialogBuilder;

/**
 * Adds dialog listener behavior to the base dialog
 * for the options the user selects.
 *
 */
public abstract class CardActionDialog extends ConfirmCardDialog {

    /**
     * ConfirmCardDialog.onCardFound calls this after buildDialog has set the custom view and
     * before create(), so the buttons are in place when the dialog is built. Each call makes new
     * listener objects.
     */
    @Override
    protected void configureBuilder(DialogBuilder builder) {
        builder.setPositiveButton(getPositiveText(), positiveListener());
        builder.setNegativeButton(getNegativeText(), negativeListener());
        builder.setNeutralButton(getNeutralText(), neutralListener());
    }

    public OnClickListener positiveListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getSelectedSetCode() is evaluated on click, so the edition selected at that moment is
                // used.
                onPositive(dialog, which, getCard(), getSelectedSetCode(getSearchResult()));
            }
        };
    }

    public abstract String getPositiveText();

    /**
     * Like the positive listener, it reads the card and edition only when clicked. When there is
     * at most one edition, getSelectedSetCode falls back to the first code in the hit's set list.
     */
    public OnClickListener negativeListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegative(dialog, which, getCard(), getSelectedSetCode(getSearchResult()));
            }
        };
    }

    public abstract String getNegativeText();

    public OnClickListener neutralListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNeutral(dialog, which, getCard(), getSelectedSetCode(getSearchResult()));
            }
        };
    }

    public abstract String getNeutralText();

    /**
     * setCode is the one returned by getSelectedSetCode().
     */
    public abstract void onPositive(DialogInterface dialog, int which, Card card, String setCode);

    /**
     * Gets the same card and set code as onPositive; only the button differs.
     */
    public abstract void onNegative(DialogInterface dialog, int which, Card card, String setCode);

    public abstract void onNeutral(DialogInterface dialog, int which, Card card, String setCode);


}
