/*
 * Checks the deck screens end to end and supplies the setup and dialog helpers that the card view
 * and library tests import. Cards and decks are written straight through DatabaseHelper DAOs and
 * DeckSaver. Activities that are already open are refreshed with onResume, and the UI is driven by
 * clicks on freshly inflated rows. The dialog helpers all act on the most recently shown dialog,
 * so they must be called in the order the dialogs open. Clicks that end a dialog go through press,
 * which idles the main looper, so database changes and any next dialog are in place before the
 * next step. Expected deck contents are checked as sorted strings built by contents.
 */
package com.valnedor.labs.mtgscanner.deck;

import static com.valnedor.labs.AppTestSupport.dismissDialogs;
import static com.valnedor.labs.AppTestSupport.idle;
import static com.valnedor.labs.AppTestSupport.next;
import static com.valnedor.labs.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.appl.library.CoverFlowCarousel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.billing.BillingListener;
import com.valnedor.labs.billing.BillingResult;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtgscanner.ExportActivity;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.widget.adapter.ExpandableGroup;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.cardview.CardViewActivity;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

/** Decks: the deck list and its dialogs, the deck view's list jobs, its charts and carousel. */
@RunWith(RobolectricTestRunner.class)
public class DeckJobsTest {

    /** The main menu of a fresh install, its start-up dialogs closed. */
    public static MainMenuActivity startWithEmptyLists() throws Exception {
        // Starts the app, then closes the dialogs shown at start-up, so that dialog() afterwards
        // only returns dialogs the test itself opens.
        MainMenuActivity menu = startApp();
        dismissDialogs();
        return menu;
    }

    static DeckListActivity openDecks() throws Exception {
        MainMenuActivity menu = startWithEmptyLists();
        menu.findViewById(R.id.DecksLabel).performClick();
        return next(menu, DeckListActivity.class);
    }

    public static Deck makeDeck(DatabaseHelper helper, String name, Card... main) throws Exception {
        Deck deck = new Deck();
        deck.name = name;
        helper.getDao(Deck.class).create(deck);
        new DeckSaver(helper, deck.id).addCardsToDeck(Arrays.asList(main), false);
        return deck;
    }

    /**
     * Looks a card up by multiverse id through ORMLite's queryForId, which returns null when no
     * row has that id.
     */
    public static CardImpl card(DatabaseHelper helper, int multiverseId) throws Exception {
        Dao<CardImpl, Integer> cards = helper.getDao(CardImpl.class);
        return cards.queryForId(multiverseId);
    }

    /**
     * Each call inflates a new row view for the position, with the adapter's listeners attached,
     * so clicks on it behave as clicks on the list.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns ShadowDialog's latest dialog: whichever was shown last, so it moves on as soon as an
     * error or follow-up dialog opens.
     */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view, so the latest dialog must be a message dialog or this fails
     * with a NullPointerException.
     */
    public static String message() {
        return ((TextView) dialog().findViewById(R.id.default_dialog_message)).getText().toString();
    }

    /**
     * The idle after the click runs the work the click posted to the main looper before the caller
     * checks the result.
     */
    public static void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Sets the count in the latest dialog's number picker, then confirms it through press.
     */
    public static void pick(int value) {
        ((NumberPicker) dialog().findViewById(R.id.countSelectorNumberPicker)).setValue(value);
        press(R.id.default_dialog_positive_btn);
    }

    /** Checks the choice at index in the latest dialog's list (ChoiceDialog, sort order, deck chooser). */
    public static void choose(int index) {
        // Only checks the radio button; the choice takes effect when the caller presses the
        // positive button, except for the sort dialog, whose choice the tests read back at once.
        ListView list = dialog().findViewById(R.id.default_dialog_listview);
        list.getAdapter().getView(index, null, list).findViewById(R.id.default_dialog_single_choice_radio_button).performClick();
    }

    /**
     * Flattens the expandable list into one string, each group name followed by a colon and then
     * its children's English names, for example "Instants (2): Lightning Bolt". The number in a
     * group name counts copies, so three Forests read "Lands (3): Forest".
     */
    static String groups(DeckViewActivity view) {
        ExpandableListAdapter adapter = ((ExpandableListView) view.findViewById(R.id.deck_view_card_list)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            names.add(((ExpandableGroup<?>) adapter.getGroup(g)).getName() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                names.add(((CardLink) adapter.getChild(g, c)).getCard().getNameEN());
        }
        return String.join(" ", names);
    }

    /** Taps the check box on the card's row. */
    static void select(DeckViewActivity view, String name) {
        // On a card with several copies the tap opens a count picker, which is why the tests
        // follow select with pick for the Bolts and Forests but not for single copies.
        tapRow(view, name, R.id.cardLayoutRowCheckBox);
        idle();
    }

    /** Taps the view with this id on each row of the card. */
    public static void tapRow(DeckViewActivity view, String name, int id) {
        // Walks every group and child, so a card listed in more than one group gets each of its
        // rows clicked; each child view is newly inflated from the adapter.
        ExpandableListView list = view.findViewById(R.id.deck_view_card_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (((CardLink) adapter.getChild(g, c)).getCard().getNameEN().equals(name))
                    adapter.getChildView(g, c, false, null, list).findViewById(id).performClick();
    }

    /** The links of a deck or card library as "name:count" (deck links "name:count:main/side type"). */
    public static String contents(List<CardLink> links) {
        // Builds one entry per link; for a deck link the third field is its type in the deck, 1
        // for the main deck and 2 for the sideboard as the assertions show, for example "Llanowar
        // Elves:1:2" after a move to the sideboard.
        List<String> rows = new ArrayList<>();
        for (CardLink link : links)
            rows.add(link.getCard().getNameEN() + ":" + link.getNrItems()
                    + (link instanceof DeckCardLink ? ":" + ((DeckCardLink) link).getCardTypeInDeck() : ""));
        // Sorting makes the string independent of the store's row order, so two links of the same
        // card sort next to each other ("Lightning Bolt:1 Lightning Bolt:1").
        Collections.sort(rows);
        return String.join(" ", rows);
    }

    public static String deckContents(DatabaseHelper helper, Deck deck) throws Exception {
        return contents(new DeckSaver(helper, deck.id).getCardLinks());
    }

    static int deckCount(DatabaseHelper helper) throws Exception {
        // countOf returns a long, narrowed here for comparison with int literals.
        return (int) helper.getDao(Deck.class).countOf();
    }

    @Test
    public void deckListCreatesDeletesAndOpensDecks() throws Exception {
        // The Gruul deck is stored straight through the helper while the list is open; the
        // creation through the dialog that follows makes the list reload.
        DeckListActivity decks = openDecks();
        DatabaseHelper helper = decks.getHelper();
        makeDeck(helper, "Gruul", card(helper, 191089), card(helper, 191408));
        decks.findViewById(R.id.item_menu_add).performClick();
        // The create dialog is kept in a variable because the error dialogs opened below replace
        // it as dialog().
        Dialog create = dialog();
        // With an empty name, the create button opens an error message instead of a deck.
        create.findViewById(R.id.add_deck_create_btn).performClick();
        assertEquals(decks.getString(R.string.add_deck_name_error_msg), message());
        press(R.id.default_dialog_positive_btn);
        ((EditText) create.findViewById(R.id.add_deck_name_input)).setText("Gruul");
        create.findViewById(R.id.add_deck_create_btn).performClick();
        assertEquals(decks.getString(R.string.create_new_deck_error_exists), message());
        press(R.id.default_dialog_positive_btn);
        ((EditText) create.findViewById(R.id.add_deck_name_input)).setText("Jace's Blue");
        create.findViewById(R.id.add_deck_create_btn).performClick();
        idle();
        ListView list = decks.findViewById(R.id.deck_list);
        // Gruul and "Jace's Blue": two rows.
        assertEquals(2, list.getAdapter().getCount());
        // the colour symbols of the deck's cards: red and green
        assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.deck_list_row_colors)).getChildCount());

        // a sixth deck needs the purchase: the unpaid stand-in answers "not bought" and no deck is made
        for (String name : new String[] {"C", "D", "E"})
            makeDeck(helper, name);
        // Collects the message of every purchase result the billing engine reports while the add
        // button is pressed.
        final List<String> purchases = new ArrayList<>();
        BillingHelper billing = MTGAppCore.getInstance().getLibsCore().getEngine();
        BillingListener listener = new BillingListener() {
            public void onSetupFinished(BillingHelper h, BillingResult r) { }
            public void onPurchaseFinished(BillingHelper h, String sku, BillingResult r) { purchases.add(r.getMessage()); }
            public void onError(Exception e) { }
            public void onInventoryQueried(BillingHelper h, BillingResult r) { }
        };
        // The listener is added only around the click and removed right after, so it gathers
        // exactly the one result of this attempt and does not outlive the test.
        billing.addListener(listener);
        Dialog before = dialog();
        decks.findViewById(R.id.item_menu_add).performClick();
        idle();
        billing.removeListener(listener);
        assertEquals(1, purchases.size());
        assertTrue(before == dialog());
        // Five decks (Gruul, Jace's Blue, C, D, E) still, so the refused purchase made none.
        assertEquals(5, deckCount(helper));

        // select one deck, then two: the confirmation names the deck, then the count
        decks.onResume();
        list = decks.findViewById(R.id.deck_list);
        row(list, 1).findViewById(R.id.deck_list_row_select_checkbox).performClick();
        // Checking a row shows the selection menu with the delete action.
        assertEquals(View.VISIBLE, decks.findViewById(R.id.deck_selected_item_menu_layout).getVisibility());
        decks.findViewById(R.id.selected_item_menu_delete).performClick();
        // With one deck selected the question names it; row 1 is Jace's Blue.
        assertEquals("Delete the deck Jace's Blue?", message());
        press(R.id.default_dialog_positive_btn);
        assertEquals(4, deckCount(helper));
        list = decks.findViewById(R.id.deck_list);
        row(list, 1).findViewById(R.id.deck_list_row_select_checkbox).performClick();
        row(list, 2).findViewById(R.id.deck_list_row_select_checkbox).performClick();
        decks.findViewById(R.id.selected_item_menu_delete).performClick();
        // With two selected the question gives the count instead of names.
        assertEquals("Delete 2 decks?", message());
        press(R.id.default_dialog_positive_btn);
        // Two of the four decks deleted leaves two.
        assertEquals(2, deckCount(helper));

        // a reused row shows its own deck's check state
        list = decks.findViewById(R.id.deck_list);
        // Checks row 0, then hands its view to getView as convertView for position 1; the adapter
        // must set the check box from deck 1's own state, so a checked row must not carry over.
        View first = row(list, 0);
        ((CheckBox) first.findViewById(R.id.deck_list_row_select_checkbox)).performClick();
        View reused = list.getAdapter().getView(1, first, list);
        assertTrue(!((CheckBox) reused.findViewById(R.id.deck_list_row_select_checkbox)).isChecked());

        row(list, 0).findViewById(R.id.deck_list_row_name).performClick();
        DeckViewActivity deck = next(decks, DeckViewActivity.class);
        // The title is the deck name followed by its card count in brackets.
        assertEquals("Gruul(2)", deck.getActionBar().getTitle());
    }

    @Test
    public void deckViewFiltersSelectsAddsDeletesMovesSortsAndExports() throws Exception {
        DeckListActivity decks = openDecks();
        DatabaseHelper helper = decks.getHelper();
        // Seven main-deck copies: two Bolts, one Llanowar Elves, one Serra Angel and three
        // Forests, judging by the group counts below.
        Deck mix = makeDeck(helper, "Mix", card(helper, 191089), card(helper, 191089), card(helper, 191408),
                card(helper, 191060), card(helper, 191392), card(helper, 191392), card(helper, 191392));
        // One card to the sideboard, so the deck holds 7 + 1 = 8 copies, matching "Mix(8)".
        new DeckSaver(helper, mix.id).addCardsToDeck(Arrays.<Card>asList(card(helper, 191069)), true);
        // An empty second deck that serves as a move target later.
        Deck other = makeDeck(helper, "Other");
        decks.onResume();
        ListView list = decks.findViewById(R.id.deck_list);
        row(list, 0).findViewById(R.id.deck_list_row_name).performClick();
        DeckViewActivity view = next(decks, DeckViewActivity.class);
        assertEquals("Mix(8)", view.getActionBar().getTitle());
        assertEquals("Creatures (2): Llanowar Elves Serra Angel Lands (3): Forest Instants (2): Lightning Bolt"
                + " Sideboard (1): Garruk Wildspeaker", groups(view));
        ExpandableListView cards = view.findViewById(R.id.deck_view_card_list);
        // Group 0, child 0 is the first creature, Llanowar Elves, before the sort change.
        cards.getExpandableListAdapter().getChildView(0, 0, false, null, cards).findViewById(R.id.cardLayoutRowCardName).performClick();
        assertEquals("Llanowar Elves", ((TextView) next(view, CardViewActivity.class).findViewById(R.id.cardViewCardName)).getText().toString());
        // sorted by converted cost (highest first), kept for decks
        view.findViewById(R.id.item_menu_config).performClick();
        // Sort option 3 is stored under the deck key as soon as it is checked, and the list is
        // re-sorted without a confirm press.
        choose(3);
        assertEquals(3, PreferenceStore.getInt(view, "KEY_CURRENT_CARD_OPTION_KEYDECK", 0));
        assertTrue(groups(view).startsWith("Creatures (2): Serra Angel Llanowar Elves"));

        SearchView search = view.findViewById(R.id.deck_view_search_view);
        // The query is set without submitting it; the filter runs asynchronously, so the loop
        // waits, up to 100 rounds of 20 ms, until Forest leaves the list.
        search.setQuery("bolt", false);
        for (int i = 0; i < 100 && groups(view).contains("Forest"); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("Instants (2): Lightning Bolt", groups(view));
        // Clears the filter and waits until Forest is back, so the row lookups that follow see
        // every group.
        search.setQuery("", false);
        for (int i = 0; i < 100 && !groups(view).contains("Forest"); i++) {
            idle();
            Thread.sleep(20);
        }

        // one of two Bolts selected, then two copies added to it
        select(view, "Lightning Bolt");
        // One of the two Bolts is selected.
        pick(1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.selected_item_menu_layout).getVisibility());
        view.findViewById(R.id.item_menu_add).performClick();
        pick(2);
        // two of three Forests deleted
        select(view, "Forest");
        // Two of the three Forests are selected, then deleted after the confirmation, which leaves
        // one.
        pick(2);
        view.findViewById(R.id.selected_item_menu_delete).performClick();
        press(R.id.default_dialog_positive_btn);
        // Llanowar Elves to the sideboard, Garruk to the main deck
        select(view, "Llanowar Elves");
        view.findViewById(R.id.selected_item_menu_send).performClick();
        choose(4);
        press(R.id.default_dialog_positive_btn);
        select(view, "Garruk Wildspeaker");
        view.findViewById(R.id.selected_item_menu_send).performClick();
        choose(3);
        press(R.id.default_dialog_positive_btn);
        assertEquals("Forest:1:1 Garruk Wildspeaker:1:1 Lightning Bolt:4:1 Llanowar Elves:1:2 Serra Angel:1:1",
                deckContents(helper, mix));
        // The count holds at 8: two Bolts added and two Forests deleted (1 + 1 + 4 + 1 + 1).
        assertEquals("Mix(8)", view.getActionBar().getTitle());

        // Serra Angel to the inventory, the Forest to the wishlist, three Bolts to the other deck
        select(view, "Serra Angel");
        view.findViewById(R.id.selected_item_menu_send).performClick();
        press(R.id.default_dialog_positive_btn);
        select(view, "Forest");
        view.findViewById(R.id.selected_item_menu_send).performClick();
        // Option 1 sends to the wishlist.
        choose(1);
        press(R.id.default_dialog_positive_btn);
        select(view, "Lightning Bolt");
        // Three of the four Bolts are selected.
        pick(3);
        view.findViewById(R.id.selected_item_menu_send).performClick();
        // Option 2 sends to a deck: the first press confirms it, and the second accepts the deck
        // chooser's default, which is this same deck, so an error message follows.
        choose(2);
        press(R.id.default_dialog_positive_btn);
        press(R.id.default_dialog_positive_btn);
        assertEquals(view.getString(R.string.library_move_same_deck_error), message());
        press(R.id.default_dialog_positive_btn);
        view.findViewById(R.id.selected_item_menu_send).performClick();
        // On the retry, choose(1) in the deck chooser picks the other deck.
        choose(2);
        press(R.id.default_dialog_positive_btn);
        choose(1);
        press(R.id.default_dialog_positive_btn);
        // 4 - 3 = 1 Bolt remains; Serra Angel and the last Forest have left, and the title falls
        // to Mix(3).
        assertEquals("Garruk Wildspeaker:1:1 Lightning Bolt:1:1 Llanowar Elves:1:2", deckContents(helper, mix));
        assertEquals("Lightning Bolt:3:1", deckContents(helper, other));
        assertEquals("Serra Angel:1", contents(new CardLibraryStore(helper, "inventory").getCards()));
        assertEquals("Forest:1", contents(new CardLibraryStore(helper, "wishlist").getCards()));
        assertEquals("Mix(3)", view.getActionBar().getTitle());

        // share all, then the selected card
        view.findViewById(R.id.item_menu_share).performClick();
        // Sharing starts ExportActivity and leaves the card list in MTGAppCore under
        // KEY_CARD_WITH_PRICE_LIST; with nothing selected it holds one entry for each of the three
        // links.
        assertEquals(ExportActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ((List<?>) MTGAppCore.getInstance().getObject("KEY_CARD_WITH_PRICE_LIST")).size());
        select(view, "Llanowar Elves");
        // With a card selected, sharing replaces the list with that card alone.
        view.findViewById(R.id.selected_item_menu_share).performClick();
        List<CardEntry> sent = (List<CardEntry>) MTGAppCore.getInstance().getObject("KEY_CARD_WITH_PRICE_LIST");
        assertEquals("Llanowar Elves", sent.get(0).getCard().getNameEN());
        assertEquals(1, sent.size());
    }

    /**
     * Writes a made-up card with set code M10. createOrUpdate replaces a row that already has this
     * id instead of failing on the duplicate.
     */
    static CardImpl newCard(DatabaseHelper helper, int id, String name, String cost, String convertedCost, String type)
            throws Exception {
        CardImpl card = new CardImpl();
        card.setMultiverseID(id);
        card.setNameEN(name);
        card.setCost(cost);
        card.setConvertedCost(convertedCost);
        card.setType(type);
        card.setSetCode("M10");
        Dao<CardImpl, Integer> cards = helper.getDao(CardImpl.class);
        cards.createOrUpdate(card);
        return card;
    }

    /**
     * Formats each entry of the chart's first data set as "label=value", where the label is the x
     * value at the entry's index and is left out when empty. Each value is rounded to two
     * decimals, so 3 prints as "3.0" and 0.6 as "0.6".
     */
    static String values(ChartData<?> data) {
        List<String> values = new ArrayList<>();
        for (Entry entry : data.getDataSetByIndex(0).getYVals())
            values.add((data.getXVals().get(entry.getXIndex()).isEmpty() ? "" : data.getXVals().get(entry.getXIndex()) + "=")
                    + Math.round(entry.getVal() * 100) / 100f);
        return String.join(" ", values);
    }

    @Test
    public void deckChartsCarouselAndAddDeckScreen() throws Exception {
        DeckListActivity decks = openDecks();
        DatabaseHelper helper = decks.getHelper();
        // Ten main-deck copies, including the two made-up cards with converted costs 0 and 10; one
        // more card goes to the sideboard on the next line.
        Deck charts = makeDeck(helper, "Charts", card(helper, 191089), card(helper, 191089), card(helper, 191408),
                card(helper, 191060), card(helper, 191069), card(helper, 191392), card(helper, 191392),
                card(helper, 208313), newCard(helper, 900001, "Zero Relic", "{0}", "0", "Artifact"),
                newCard(helper, 900002, "Ten Titan", "{10}", "10", "Creature - Giant"));
        new DeckSaver(helper, charts.id).addCardsToDeck(Arrays.<Card>asList(card(helper, 208217)), true);
        decks.onResume();
        ListView list = decks.findViewById(R.id.deck_list);
        row(list, 0).findViewById(R.id.deck_list_row_name).performClick();
        DeckViewActivity view = next(decks, DeckViewActivity.class);
        view.findViewById(R.id.item_menu_config).performClick();
        choose(3);
        // Sorted by converted cost, Ten Titan (10) now leads the creatures.
        assertTrue(groups(view), groups(view).contains("Creatures (3): Ten Titan Serra Angel Llanowar Elves"));

        view.findViewById(R.id.item_menu_charts).performClick();
        // The chart button opens a menu dialog; each of its buttons starts a chart activity.
        dialog().findViewById(R.id.deck_chart_menu_card_type_button).performClick();
        DeckCardTypePieChart types = next(view, DeckCardTypePieChart.class);
        PieChart pie = types.findViewById(R.id.deck_card_type_piechart);
        // The type counts sum to 3 + 3 + 2 + 1 + 1 = 10, the number of main-deck copies.
        assertEquals("Land=3.0 Creature=3.0 Instant=2.0 Artifact=1.0 Planeswalker=1.0", values(pie.getData()));

        view.findViewById(R.id.item_menu_charts).performClick();
        dialog().findViewById(R.id.deck_chart_menu_mana_cost_button).performClick();
        DeckManaCostsPieCharts costs = next(view, DeckManaCostsPieCharts.class);
        // The focus change is called by hand before the two pie charts' data is read.
        costs.onWindowFocusChanged(true);
        PieData outer = ((PieChart) costs.findViewById(R.id.deck_mana_cost_pie_chart)).getData();
        PieData inner = ((PieChart) costs.findViewById(R.id.deck_land_mana_pie_chart)).getData();
        assertEquals("2.0 2.0 3.0", values(outer));
        // Each slice of the outer chart is coloured for its colour: white, red, green.
        assertEquals(Arrays.asList(Color.WHITE, Color.RED, Color.GREEN), outer.getDataSetByIndex(0).getColors());
        assertEquals("1.0 2.0", values(inner));
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), inner.getDataSetByIndex(0).getColors());

        view.findViewById(R.id.item_menu_charts).performClick();
        dialog().findViewById(R.id.deck_chart_menu_mana_curve_button).performClick();
        DeckManaCurveChartActivity curve = next(view, DeckManaCurveChartActivity.class);
        BarData bars = ((BarChart) curve.findViewById(R.id.deck_mana_curve_barchart)).getData();
        // one card a bar height, split by colour (green, red, black, blue, white, colourless)
        assertEquals("0=1.0 1=3.0 2=0.0 3=0.0 4=1.0 5=1.0 6=0.0 7=0.0 8=0.0 9=0.0 10=1.0", values(bars));
        // At cost 1 the three cards split into 1 green and 2 red, in the colour order above.
        assertTrue(Arrays.equals(new float[] {1, 2, 0, 0, 0, 0}, ((BarEntry) bars.getDataSetByIndex(0).getYVals().get(1)).getVals()));
        // The single card at cost 5 is split by share: 0.4 white and 0.6 colourless, which sum to
        // its bar height of 1.0.
        assertTrue(Arrays.equals(new float[] {0, 0, 0, 0, 0.4f, 0.6f}, ((BarEntry) bars.getDataSetByIndex(0).getYVals().get(5)).getVals()));

        // the sample hand: each copy, by name while its image cannot load
        view.findViewById(R.id.item_menu_shuffle).performClick();
        ShuffledDeckViewActivity hand = next(view, ShuffledDeckViewActivity.class);
        hand.onWindowFocusChanged(true);
        CoverFlowCarousel carousel = hand.findViewById(R.id.image_cards_coverflow);
        // Eleven items: the ten main-deck copies plus the sideboard card.
        assertEquals(11, carousel.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 11; i++)
            names.add(((CardLink) carousel.getAdapter().getItem(i)).getCard().getNameEN());
        TextView name = carousel.findViewById(R.id.card_image_view_card_name);
        // Waits up to about ten seconds for the name label to show, while the image load fails.
        for (int i = 0; i < 500 && name.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(names.get(0), name.getText().toString());
        // the window losing focus (a dialog, the notification shade) keeps the adapter and the card shown
        Object bound = carousel.getAdapter();
        carousel.setSelection(3);
        hand.onWindowFocusChanged(false);
        assertSame(bound, carousel.getAdapter());
        assertEquals(names.get(3), ((TextView) carousel.findViewById(R.id.card_image_view_card_name)).getText().toString());
        ((ViewGroup) carousel.getParent()).getChildAt(1).performClick();
        List<String> reshuffled = new ArrayList<>();
        for (int i = 0; i < 11; i++)
            reshuffled.add(((CardLink) carousel.getAdapter().getItem(i)).getCard().getNameEN());
        // Both lists are sorted before comparing, so the check holds for any new order as long as
        // the same copies are dealt.
        Collections.sort(names);
        Collections.sort(reshuffled);
        assertEquals(names, reshuffled);

        // AddDeckActivity, started by an explicit intent, makes the deck named in its field
        AddDeckActivity add = Robolectric.buildActivity(AddDeckActivity.class, new Intent(decks, AddDeckActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.add_deck_name_input)).setText("Added");
        // addDeck is called directly with a null view.
        add.addDeck(null);
        assertTrue(add.isFinishing());
        Dao<Deck, Integer> deckDao = helper.getDao(Deck.class);
        // The deck is looked up by its name column: exactly one deck named "Added" exists.
        assertEquals(1, deckDao.queryForEq("name", "Added").size());
    }
}
