/*
 * Binds a card-link row: name, set name, type, rendered mana cost, loyalty or power/toughness, and
 * a selected/total count. Every tappable view is tagged with the row's item so shared listeners
 * find it via getTag. The checkbox listener updates the item's selection. For items with several
 * copies, it asks through a number picker how many to select, then refreshes the adapter. The mana
 * parser and renderer are static and shared by every row.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.selection.SelectionCount;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.widget.adapter.SelectionAdapter;
import com.valnedor.progress.DialogHelper;

public class CardLinkRowHelper {

    /**
     * Shared by all rows. bindRow points the renderer at a row's container before each parse, so
     * the two calls must stay in that order on one thread.
     */
    private static ManaCostParser costParser = new ManaCostParser();
    private static ManaSymbolRenderer symbolRenderer = new ManaSymbolRenderer();

    /**
     * holder must come from createViewHolder and item must be a CardLink, or the casts throw.
     */
    public static final void bindRow(int position, Object holder, Selectable item, OnClickListener clickListener, OnClickListener checkBoxClickListener, SetLookup setLookup) {

        CardLink cl = (CardLink)item;
        CardLinkRowHolder rvh = (CardLinkRowHolder)holder;

        Card c = cl.getCard();

        rvh.cardName.setText(c.getName(cl.getLanguage()));
        rvh.cardName.setTag(item);
        rvh.cardName.setOnClickListener(clickListener);

        FontManager.applyFont(rvh.cardName);
        FontManager.applyFont(rvh.cardEdition);
        FontManager.applyFont(rvh.cardCount);
        FontManager.applyFont(rvh.cardType);
        FontManager.applyFont(rvh.power);

        // Without a SetLookup the edition text is set to empty.
        String symbol = "";
        if (setLookup != null) {
            symbol = setLookup.getSetName(c.getSetCode());
        }

        rvh.cardEdition.setText(symbol);
        rvh.cardEdition.setTag(item);
        rvh.cardEdition.setOnClickListener(clickListener);

        rvh.checkBox.setChecked(cl.isSelected());
        rvh.checkBox.setTag(item);
        rvh.checkBox.setOnClickListener(checkBoxClickListener);

        // Cleared first because a recycled row still holds the previous card's cost views.
        rvh.costContainer.removeAllViews();
        symbolRenderer.setContainer(rvh.costContainer);
        costParser.parse(symbolRenderer, c.getCost());

        rvh.cardType.setText(c.getType());
        rvh.cardType.setTag(item);
        rvh.cardType.setOnClickListener(clickListener);

        // if it is a planeswalker set the loyality number
        if (c.getLoyality() != null && c.getLoyality().length() > 0) {

            // Loyalty takes precedence. Power and toughness show only when no loyalty is set.
            rvh.power.setText(c.getLoyality());
            rvh.power.setTag(item);
            rvh.power.setOnClickListener(clickListener);
            rvh.power.setVisibility(View.VISIBLE);

        } else if (c.getPower() != null && c.getPower().length() > 0 && c.getToughness() != null && c.getToughness().length() > 0) {

            // set power and toughness
            String powerStr = c.getPower() + "/" + c.getToughness();

            // Needs both values non-empty; power 2 and toughness 3 display as "2/3".
            rvh.power.setText(powerStr);
            rvh.power.setTag(item);
            rvh.power.setOnClickListener(clickListener);
            rvh.power.setVisibility(View.VISIBLE);
        } else {

            // hide power and toughness
            rvh.power.setVisibility(View.GONE);
        }

        // With 2 of 4 copies selected this reads "2/4"; with none selected it reads "4".
        if (cl.getNrSelectedItems() > 0) {
            rvh.cardCount.setText(String.valueOf(cl.getNrSelectedItems()) + "/" + String.valueOf(cl.getNrItems()));
        } else {
            rvh.cardCount.setText(String.valueOf(cl.getNrItems()));
        }
        rvh.cardCount.setTag(item);
    }

    public static final Object createViewHolder(View v) {

        CardLinkRowHolder rvh = new CardLinkRowHolder();
        rvh.cardName = v.findViewById(R.id.cardLayoutRowCardName);
        rvh.checkBox = v.findViewById(R.id.cardLayoutRowCheckBox);
        rvh.cardCount = v.findViewById(R.id.cardLayoutRowCardCount);
        rvh.cardEdition = v.findViewById(R.id.cardLayoutRowCardEdition);
        rvh.costContainer = v.findViewById(R.id.cardLayoutRowCost);
        rvh.cardType = v.findViewById(R.id.cardLayoutRowCardType);
        rvh.power = v.findViewById(R.id.cardLayoutRowPower);

        return rvh;
    }

    /**
     * Finds the item in the tapped checkbox's tag, so it relies on bindRow's tagging.
     */
    public static final OnClickListener createCheckClickListener(final Context context, final SelectionAdapter selectionAdapter) {

        return new OnClickListener() {

            @Override
            public void onClick(View v) {

                final Selectable selectable = (Selectable) v.getTag();
                final boolean isChecked = ((CheckBox)v).isChecked();
                selectable.setSelected(isChecked);

                if (selectable instanceof SelectionCount) {

                    final SelectionCount selectionCount = (SelectionCount)selectable;
                    // Checking an item with more than one copy opens a picker from 1 to its count.
                    // With exactly one copy, the selected number is left unchanged.
                    if (isChecked) {

                        // only show number picker if there are multiple values
                        if (selectionCount.getNrItems() > 1) {
                            DialogHelper.NumberPickerListener listener = new DialogHelper.NumberPickerListener() {

                                @Override
                                public void onNumberPicked(int newValue) {

                                    selectionCount.setNrSelectedItems(newValue);
                                    selectionAdapter.notifyDataSetChanged();
                                }
                            };

                            DialogHelper.showNumberPicker(context, R.string.selectPickerTitle, 1, selectionCount.getNrItems(), listener).show();
                        }
                    } else {

                        // Unchecking sets the selected number to 0 and refreshes, which returns
                        // the count to its plain form.
                        selectionCount.setNrSelectedItems(0);
                        selectionAdapter.notifyDataSetChanged();
                    }
                }

                // Runs right after the tap, before any picker choice, so the listener sees the
                // item before its selected number is updated.
                if (selectionAdapter.getSelectListener() != null) {
                    selectionAdapter.getSelectListener().onSelect(selectionAdapter, selectable);
                }

            }
        };
    }
}
