/*
 * Binds each card entry of a list to one row of views showing its position, set code, localized
 * name, formatted price, a selection checkbox and its score. createTag looks up the row's views
 * once into a ViewHolder, and bindView receives that holder as its tag and fills it for the entry
 * at a given position. Every text view and the checkbox carry the entry as their tag, so a tap on
 * any of them reaches the same selectable item. Text taps flip its selection through
 * toggleClickListener, while the checkbox uses the listener built by SelectionListeners.
 */
package com.valnedor.labs.mtgscanner.cardlist;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnedor.currency.CurrencyFormatter;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.selection.Selectable;
import com.valnedor.labs.util.widget.adapter.SelectableListAdapter;
import com.valnedor.labs.util.widget.adapter.SelectionListeners;

import java.util.List;

public class CardListAdapter extends SelectableListAdapter {

    private CurrencyFormatter priceFormatter;
    private StringBuffer buffer = new StringBuffer();

    /**
     * Flips the selection of the entry stored in the tapped view's tag, then notifies the select
     * listener if one is set; the tag must be a Selectable, which bindView ensures for every view
     * it wires to this listener.
     */
    protected final View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Selectable item = (Selectable) v.getTag();
            item.setSelected(!item.isSelected());
            if (getSelectListener() != null)
                getSelectListener().onSelect(CardListAdapter.this, item);
        }
    };

    private View.OnClickListener checkBoxListener = SelectionListeners.createCheckListener(this);

    public CardListAdapter(Context context, int resource, List<CardEntry> objects, CurrencyFormatter priceFormatter) {
        super(context, resource, objects);
        this.priceFormatter = priceFormatter;
    }

    @Override
    protected void bindView(int position, Object tag, Selectable item) {

        // cast needed data items
        ViewHolder holder = (ViewHolder) tag;
        // Items are expected to be the CardEntry objects passed to the constructor; price and
        // score come from the entry, while set code and name come from its card, the name in the
        // entry's language.
        CardEntry cardOfSeveral = (CardEntry) item;
        Card card = cardOfSeveral.getCard();
        // Rows are numbered from one, so position 0 shows "1".
        holder.numberView.setText(String.valueOf(position + 1));
        holder.numberView.setTag(item);
        holder.numberView.setOnClickListener(toggleClickListener);
        FontManager.applyFont(holder.numberView);

        holder.setCodeView.setText(card.getSetCode());
        holder.setCodeView.setTag(item);
        holder.setCodeView.setOnClickListener(toggleClickListener);
        FontManager.applyFont(holder.setCodeView);

        holder.nameView.setText(card.getName(cardOfSeveral.getLanguage()));
        holder.nameView.setTag(item);
        holder.nameView.setOnClickListener(toggleClickListener);
        FontManager.applyFont(holder.nameView);

        String priceFormatted = priceFormatter.format(cardOfSeveral.getPrice());
        holder.priceView.setText(priceFormatted);
        holder.priceView.setTag(item);
        holder.priceView.setOnClickListener(toggleClickListener);
        FontManager.applyFont(holder.priceView);

        holder.checkBox.setClickable(true);
        holder.checkBox.setTag(item);
        holder.checkBox.setOnClickListener(checkBoxListener);
        // The checked state is set from the item on every bind, so a row bound to a new entry
        // never shows the previous entry's check mark.
        holder.checkBox.setChecked(item.isSelected());

        holder.countView.setText(String.valueOf(cardOfSeveral.getScore()));
        holder.countView.setTag(item);
        holder.countView.setOnClickListener(toggleClickListener);
        FontManager.applyFont(holder.countView);
    }

    @Override
    protected Object createTag(View root) {
        ViewHolder holder = new ViewHolder();

        holder.nameView = root.findViewById(R.id.cardWithPriceLayoutRowCardName);
        holder.setCodeView = root.findViewById(R.id.cardWithPriceLayoutRowCardSetCode);
        holder.priceView = root.findViewById(R.id.cardWithPriceLayoutRowCardPrice);
        holder.checkBox = root.findViewById(R.id.cardWithPriceLayoutRowCheckBox);
        holder.numberView = root.findViewById(R.id.cardWithPriceLayoutRowCardNr);
        holder.countView = root.findViewById(R.id.cardWithPriceLayoutRowCardCount);
        return holder;

    }

    /**
     * This class has the view items for each element in list.
     */
    class ViewHolder {

        public TextView nameView;
        public TextView setCodeView;
        public TextView priceView;
        public CheckBox checkBox;
        public TextView numberView;
        public TextView countView;
    }

}
