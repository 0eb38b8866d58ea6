/*
 * Checks the inventory and wishlist screens: listing, filtering, count changes, and moves between
 * the two lists and a deck. It reuses the setup and dialog helpers from DeckJobsTest, so the same
 * rules apply: dialogs are driven in the order they open, and confirmations go through press so
 * the main looper runs their work. Cards are put in the "inventory" store directly and the screen
 * is refreshed with onResume. After the UI steps, the test reads the stores and the deck back
 * through CardLibraryStore and DeckSaver and compares them as sorted strings.
 */
package com.valnedor.labs.mtgscanner.library;

import static com.valnedor.labs.AppTestSupport.idle;
import static com.valnedor.labs.AppTestSupport.next;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.card;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.startWithEmptyLists;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.choose;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.contents;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.deckContents;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.dialog;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.makeDeck;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.pick;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.ExportActivity;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inventory and wishlist: the card-list jobs on CardLibraryStore, and moves between the lists and decks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /** The names the list shows, in its order. */
    static String names(ListView list) {
        // Inflates every row to read its name label, so the result follows the adapter's current
        // order and filter; an empty list gives "".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cardLayoutRowCardName)).getText().toString());
        return String.join(", ", names);
    }

    /**
     * Clicks the check box on every row whose shown name matches, then idles so any count picker
     * or selection menu the click opens is ready.
     */
    static void select(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cardLayoutRowCardName)).getText().toString().equals(name))
                row.findViewById(R.id.cardLayoutRowCheckBox).performClick();
        }
        idle();
    }

    @Test
    public void inventoryAndWishlistListAndMoveCards() throws Exception {
        MainMenuActivity menu = startWithEmptyLists();
        menu.findViewById(R.id.InventoryLabel).performClick();
        InventoryViewActivity inventory = next(menu, InventoryViewActivity.class);
        DatabaseHelper helper = inventory.getHelper();
        // two French foil Bolts and one English one stay apart, each shown in its language
        new CardLibraryStore(helper, "inventory").addCards(Arrays.asList(new CardEntry(0, card(helper, 191089), 0f, 2, true, "fr"),
                new CardEntry(1, card(helper, 191089), 0f, 1, false, "en"), card(helper, 191392), card(helper, 191408)));
        // An empty deck that is the target of the moves below.
        Deck deck = makeDeck(helper, "Elves");
        inventory.onResume();
        ListView list = inventory.findViewById(R.id.library_view_card_list);
        // The list order matches the shown names sorted alphabetically; the French Bolt is listed
        // under its French name, separate from the English one.
        assertEquals("Forest, Foudre, Lightning Bolt, Llanowar Elves", names(list));

        SearchView search = inventory.findViewById(R.id.library_search_view);
        search.setQuery("llan", false);
        // The filter runs asynchronously: the loop waits, up to 100 rounds of 20 ms, for the list
        // to shrink to one row, and the second loop waits for it to grow back.
        for (int i = 0; i < 100 && list.getAdapter().getCount() > 1; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("Llanowar Elves", names(list));
        search.setQuery("", false);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 1; i++) {
            idle();
            Thread.sleep(20);
        }

        // Elves to the wishlist; three Forests added, one deleted; a Foudre to the deck's sideboard
        select(list, "Llanowar Elves");
        inventory.findViewById(R.id.selected_item_menu_send).performClick();
        press(R.id.default_dialog_positive_btn);
        // The single Forest opens no picker; add then takes a count of three, making four.
        select(list, "Forest");
        inventory.findViewById(R.id.item_menu_add).performClick();
        pick(3);
        // With four Forests now, selecting opens the picker; one is selected and deleted, leaving
        // 1 + 3 - 1 = 3.
        select(list, "Forest");
        pick(1);
        inventory.findViewById(R.id.selected_item_menu_delete).performClick();
        press(R.id.default_dialog_positive_btn);
        select(list, "Foudre");
        // One of the two French Bolts is selected.
        pick(1);
        inventory.findViewById(R.id.selected_item_menu_send).performClick();
        // Option 1 sends to a deck. After the first confirm comes the deck chooser, where the
        // sideboard box is ticked before confirming.
        choose(1);
        press(R.id.default_dialog_positive_btn);
        dialog().findViewById(R.id.select_deck_add_to_sideboard_check).performClick();
        press(R.id.default_dialog_positive_btn);
        // The two Bolt links stay separate rows, each with one copy left.
        assertEquals("Forest:3 Lightning Bolt:1 Lightning Bolt:1", contents(new CardLibraryStore(helper, "inventory").getCards()));
        assertEquals("Llanowar Elves:1", contents(new CardLibraryStore(helper, "wishlist").getCards()));
        // Type 2 marks the sideboard copy.
        assertEquals("Lightning Bolt:1:2", deckContents(helper, deck));

        // sorted by set, kept for the inventory; everything shared
        inventory.findViewById(R.id.item_menu_config).performClick();
        choose(1);
        // Option 1 is stored under the inventory's own key, apart from the deck key.
        assertEquals(1, PreferenceStore.getInt(inventory, "KEY_CURRENT_CARD_OPTION_KEYINVENTORY", 0));
        inventory.findViewById(R.id.item_menu_share).performClick();
        assertEquals(ExportActivity.class.getName(), shadowOf(inventory).getNextStartedActivity().getComponent().getClassName());
        // Three entries are shared, one for each remaining link.
        assertEquals(3, ((List<?>) MTGAppCore.getInstance().getObject("KEY_CARD_WITH_PRICE_LIST")).size());

        // the wishlist sends the Elves back to the inventory, then to the deck
        menu.findViewById(R.id.WhishlistLabel).performClick();
        WishlistViewActivity wishlist = next(menu, WishlistViewActivity.class);
        list = wishlist.findViewById(R.id.library_view_card_list);
        assertEquals("Llanowar Elves", names(list));
        select(list, "Llanowar Elves");
        wishlist.findViewById(R.id.selected_item_menu_send).performClick();
        // From the wishlist the default send target is the inventory, so the list empties.
        press(R.id.default_dialog_positive_btn);
        assertEquals("", names(list));
        // The inventory was filled while in the background, so it reloads before the Elves are
        // found.
        inventory.onResume();
        list = inventory.findViewById(R.id.library_view_card_list);
        select(list, "Llanowar Elves");
        inventory.findViewById(R.id.selected_item_menu_send).performClick();
        choose(1);
        press(R.id.default_dialog_positive_btn);
        // The second press accepts the deck chooser with the sideboard box left unticked, so the
        // Elves land in the main deck as type 1.
        press(R.id.default_dialog_positive_btn);
        assertEquals("Lightning Bolt:1:2 Llanowar Elves:1:1", deckContents(helper, deck));
        assertEquals("", contents(new CardLibraryStore(helper, "wishlist").getCards()));
    }
}
