/*
 * Opens the card view the way a user does, by tapping a card's name in the inventory list, and
 * checks the fields it fills for two stored cards. The test starts the app with empty lists,
 * writes flavour and ruling text straight into the database, and adds both cards to the
 * "inventory" store. It then calls onResume so the open list reloads, and taps row names. For the
 * first card it builds the activity from the recorded intent, so it can check the loading
 * indicator between create and start. It then polls until the price request gives up with a
 * connection error.
 */
package com.valnedor.labs.mtgscanner.cardview;

import static com.valnedor.labs.AppTestSupport.idle;
import static com.valnedor.labs.AppTestSupport.next;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.card;
import static com.valnedor.labs.mtgscanner.deck.DeckJobsTest.startWithEmptyLists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.library.InventoryViewActivity;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The card view opened by tapping a card's name in the inventory (prices without the price server). */
@RunWith(RobolectricTestRunner.class)
public class CardViewActivityTest {

    /**
     * Casts the found view to TextView, so an id that names any other kind of view fails with
     * ClassCastException.
     */
    static String text(CardViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int shown(CardViewActivity view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheTappedCardAndItsPriceState() throws Exception {
        MainMenuActivity menu = startWithEmptyLists();
        menu.findViewById(R.id.InventoryLabel).performClick();
        InventoryViewActivity inventory = next(menu, InventoryViewActivity.class);
        DatabaseHelper helper = inventory.getHelper();
        // The card is read from the database, changed and written back with update, so the card
        // view finds the flavour and ruling when it loads the same row.
        CardImpl elves = card(helper, 191408);
        elves.setFlavor("One bit of bark.");
        elves.setRuling("Taps for green.");
        Dao<CardImpl, Integer> cards = helper.getDao(CardImpl.class);
        cards.update(elves);
        // Both cards go into the "inventory" store after the activity has already resumed, so the
        // onResume call on the next line is needed for the list to show them.
        new CardLibraryStore(helper, "inventory").addCards(Arrays.asList(elves, card(helper, 191069)));
        inventory.onResume();
        ListView list = inventory.findViewById(R.id.library_view_card_list);

        // A null convertView makes the adapter inflate a fresh row with its click listeners bound;
        // position 1 is the row the later assertions show to be Llanowar Elves.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cardLayoutRowCardName).performClick();
        // Robolectric records the intent instead of launching it; building the activity by hand
        // from that intent lets the test stop after create.
        Intent intent = shadowOf(inventory).getNextStartedActivity();
        ActivityController<CardViewActivity> controller = Robolectric.buildActivity(CardViewActivity.class, intent).create();
        CardViewActivity view = controller.get();
        // Right after create, before start and resume, the price loading indicator is already
        // visible.
        assertEquals(View.VISIBLE, shown(view, R.id.card_view_price_loading));
        controller.start().resume().visible();
        assertEquals("Llanowar Elves", text(view, R.id.cardViewCardName));
        assertEquals("Magic 2010", text(view, R.id.cardViewCardSetName));
        // The cost layout holds one child view per mana symbol, here one.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.cardViewCardCost)).getChildCount());
        assertEquals("Creature - Elf Druid", text(view, R.id.cardViewCardType));
        assertEquals("Common", text(view, R.id.cardViewCardRarity));
        assertEquals("189", text(view, R.id.cardViewSetNumber));
        assertEquals("1/1", text(view, R.id.cardViewCardPower));
        assertEquals("Anthony S. Waters", text(view, R.id.cardViewCardArtist));
        assertEquals("One bit of bark.", text(view, R.id.cardViewCardFlavorText));
        assertEquals("Taps for green.", text(view, R.id.cardViewCardRulings));
        // The ability text is handed to the WebView with loadDataWithBaseURL, and the shadow keeps
        // the last data string so its HTML can be inspected.
        String ability = shadowOf((WebView) view.findViewById(R.id.cardViewCardAbility)).getLastLoadDataWithBaseURL().data;
        // The ability HTML has its mana symbols turned into image paths: the {G} token must be
        // gone and the green dot image present.
        assertTrue(ability, ability.contains("dots/dot_g.png") && ability.contains(": Add ") && !ability.contains("{G}"));
        // Waits up to 500 rounds of 20 ms, about ten seconds, running queued main-looper tasks
        // each round, until the loading indicator stops being VISIBLE after the price request
        // ends.
        for (int i = 0; i < 500 && shown(view, R.id.card_view_price_loading) == View.VISIBLE; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(view.findViewById(R.id.card_view_price_error_msg).isShown());
        assertEquals("Connection error", text(view, R.id.card_view_price_error_msg));

        // a planeswalker shows its loyalty; no flavour or rulings: hidden
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardLayoutRowCardName).performClick();
        // The second tap is on row 0; next returns the CardViewActivity started from the
        // inventory.
        CardViewActivity garruk = next(inventory, CardViewActivity.class);
        assertEquals("Garruk Wildspeaker", text(garruk, R.id.cardViewCardName));
        // For this planeswalker the power field holds its loyalty.
        assertEquals("3", text(garruk, R.id.cardViewCardPower));
        assertEquals(View.GONE, shown(garruk, R.id.cardViewFlavorLayout));
        assertEquals(View.GONE, shown(garruk, R.id.cardViewRulingsLayout));
    }
}
