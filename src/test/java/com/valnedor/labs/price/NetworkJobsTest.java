/*
 * Drives the app's network features under Robolectric against a local server: prices of a scanned
 * card in several currencies, currency rates fetched at start, prices and carousel images in a
 * deck, the database update from the main menu, scan-language download from settings, and the
 * layered price cache. Each UI test starts the app with startApp, moves between activities with
 * next and works through the latest dialog. It then polls with await, which idles the main looper
 * until background work has posted its result. Tests share the preferences, the SQLite database
 * and the static price cache of CachedCardPriceProvider. priceFromMemoryThenDatabaseUntilExpired
 * stops the server partway to make the online layer fail.
 */
package com.valnedor.labs.price;

import static com.valnedor.labs.AppTestSupport.dismissDialogs;
import static com.valnedor.labs.AppTestSupport.idle;
import static com.valnedor.labs.AppTestSupport.next;
import static com.valnedor.labs.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appl.library.CoverFlowCarousel;
import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.mtg.camerasearch.LibsCore;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.model.SearchMode;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.search.lib.TessdataPaths;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtgscanner.DbUpdateChecker;
import com.valnedor.labs.mtgscanner.KeyValuePair;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.ScanCardActivity;
import com.valnedor.labs.mtgscanner.SettingsActivity;
import com.valnedor.labs.mtgscanner.cardview.CardViewActivity;
import com.valnedor.labs.mtgscanner.deck.DeckJobsTest;
import com.valnedor.labs.mtgscanner.deck.DeckListActivity;
import com.valnedor.labs.mtgscanner.deck.DeckViewActivity;
import com.valnedor.labs.mtgscanner.deck.ShuffledDeckViewActivity;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.ZipExtractor;
import com.valnedor.labs.util.download.BundleFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The jobs that talk to the outside servers, run against the local server (stubs/localserver). */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, while stopServer runs only once after the whole class.
        LocalServer.start();
        // Registers a back-facing camera with id 0 through ShadowCamera, so the scanner screen has
        // a camera to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /**
     * Searches a card by name in the scanner, reads its prices in the dialog in three currencies,
     * then checks the scanned-list total.
     */
    @Test
    public void scannedCardPriceInChosenCurrencyAndListTotal() {
        MainMenuActivity menu = startApp();
        dismissDialogs();
        menu.findViewById(R.id.ScannerLabel).performClick();
        ScanCardActivity scan = next(menu, ScanCardActivity.class);
        dismissDialogs();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lightning Bolt");
        // onNewIntent is protected in Activity, so reflection hands the search intent to the
        // scanner as a search widget would.
        ReflectionHelpers.callInstanceMethod(scan, "onNewIntent", ClassParameter.from(Intent.class, search));
        // The price dialog fills in asynchronously, so the test polls the latest dialog until its
        // price layout is visible.
        assertTrue(await(() -> visible(dialog(), R.id.cardPriceViewPricesLayout)));
        Dialog dialog = dialog();
        Spinner prices = dialog.findViewById(R.id.card_prices_spinner);
        // the newest printing, Magic 2011: high and average price in dollars
        assertEquals("3.49 1.75", row(prices, 0) + " " + row(prices, 1));
        // the currency spinner, set to USD while no rates are stored, fetched them
        assertTrue(await(() -> rates(scan) != null));
        ((Spinner) dialog.findViewById(R.id.card_currency_spinner)).setSelection(9);
        // The spinner's selection listener runs on the main looper, so the prices are only
        // converted after idle.
        idle();
        // Position 9 is the euro, at the USDEUR rate of 0.92: 3.49 * 0.92 = 3.2108 shows 3.21, and
        // 1.75 * 0.92 = 1.61.
        assertEquals("3.21 1.61", row(prices, 0) + " " + row(prices, 1));
        // pounds: 3.49 * 0.79 = 2.757 rounds to 2.76; leva have their rate too
        ((Spinner) dialog.findViewById(R.id.card_currency_spinner)).setSelection(10);
        idle();
        // 1.75 * 0.79 = 1.3825 shows 1.38.
        assertEquals("2.76 1.38", row(prices, 0) + " " + row(prices, 1));
        ((Spinner) dialog.findViewById(R.id.card_currency_spinner)).setSelection(1);
        idle();
        // Position 1 is the leva, the currency that the total below is shown in.
        assertEquals("6.28 3.15", row(prices, 0) + " " + row(prices, 1));
        dialog.findViewById(R.id.default_dialog_positive_btn).performClick();
        idle();
        // With one scanned card, the total is that card's first price row, 6.28, followed by the
        // currency code.
        assertEquals("6.28 BGN", text(scan, R.id.scannedCardsTotalPrice));
    }

    /**
     * Saves the euro as the chosen currency before start, so rates are fetched at launch and card
     * prices are shown in euros.
     */
    @Test
    public void ratesAtStartCardViewPricesAndCarouselImages() throws Exception {
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "SELECTED_CURRENCY", 9);
        MainMenuActivity menu = startApp();
        dismissDialogs();
        assertTrue(await(() -> rates(menu) != null));
        // The delta of 1e-9 only absorbs double rounding of the stored rate.
        assertEquals(0.92, rates(menu).get("USDEUR"), 1e-9);

        menu.findViewById(R.id.DecksLabel).performClick();
        DeckListActivity decks = next(menu, DeckListActivity.class);
        DatabaseHelper helper = decks.getHelper();
        // Multiverse id 900001 is a card the price service has no product for, stored here so that
        // the deck has one unknown card.
        CardImpl relic = new CardImpl();
        relic.setMultiverseID(900001);
        relic.setNameEN("Zero Relic");
        relic.setSetCode("M10");
        relic.setType("Artifact");
        relic.setCost("{0}");
        relic.setConvertedCost("0");
        relic.setRarityCode("C");
        relic.setAbility("{T}: Add {C}.");
        Dao<CardImpl, Integer> cards = helper.getDao(CardImpl.class);
        cards.create(relic);
        Deck deck = new Deck();
        deck.name = "Hand";
        helper.getDao(Deck.class).create(deck);
        // Card 191089 is read from the installed card database, so it must be there before this
        // line.
        new DeckSaver(helper, deck.id).addCardsToDeck(Arrays.<Card>asList(cards.queryForId(191089), relic), false);
        // onResume is called directly so the list reloads and shows the deck just created.
        decks.onResume();
        ListView list = decks.findViewById(R.id.deck_list);
        // Builds row 0 through the adapter, because the click on the deck name is handled by the
        // view that getView returns.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deck_list_row_name).performClick();
        DeckViewActivity view = next(decks, DeckViewActivity.class);

        CardViewActivity bolt = openCard(view, "Lightning Bolt");
        assertTrue(await(() -> !visible(bolt, R.id.card_view_price_loading)));
        // Card 191089's high price of 3.99 dollars, at 0.92, is 3.6708, shown as 3.67 EUR.
        assertEquals("High:3.67 EUR", text(bolt, R.id.card_view_price_high));
        CardViewActivity unknown = openCard(view, "Zero Relic");
        assertTrue(await(() -> !visible(unknown, R.id.card_view_price_loading)));
        // a card the price service has no product for: the spinner stops and says so
        assertEquals("Price not found", text(unknown, R.id.card_view_price_error_msg));

        view.findViewById(R.id.item_menu_shuffle).performClick();
        ShuffledDeckViewActivity hand = next(view, ShuffledDeckViewActivity.class);
        hand.onWindowFocusChanged(true);
        CoverFlowCarousel carousel = hand.findViewById(R.id.image_cards_coverflow);
        // The carousel shows only the selected card, so each of the two cards is selected in turn
        // before its view is read.
        for (int i = 0; i < 2; i++) {
            carousel.setSelection(i);
            assertTrue(await(() -> !visible(carousel, R.id.card_image_view_progress)));
            // the known card shows its image, the unknown one its name over the not-found picture
            boolean known = ((CardLink) carousel.getAdapter().getItem(i)).getCard().getMultiverseID() == 191089;
            // The card name label is visible only for the unknown card, over the not-found
            // picture.
            assertEquals(!known, visible(carousel, R.id.card_image_view_card_name));
            ImageView image = carousel.findViewById(R.id.card_image_view_image);
            if (known)
                assertEquals(63, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    /**
     * Runs the database update that the main menu offers, checks the installed version, the card
     * table and the search index, then checks that a second check asks for nothing.
     */
    @Test
    public void databaseUpdateFromMainMenu() throws Exception {
        MainMenuActivity menu = startApp();
        // closing the what's-new and old-sets notes leads to the daily update check
        press(R.id.default_dialog_positive_btn);
        press(R.id.default_dialog_positive_btn);
        assertTrue(await(() -> menu.getString(R.string.db_update_dialog_title).equals(text(dialog(), R.id.default_dialog_title))));
        press(R.id.default_dialog_positive_btn);
        // The done message appears only after download and install finish on a background thread,
        // hence the poll.
        assertTrue(await(() -> menu.getString(R.string.db_update_done_message).equals(text(dialog(), R.id.default_dialog_message))));
        assertEquals(LocalServer.DB_VERSION, LibsCore.getDbVersion(menu));
        Dao<CardImpl, Integer> cards = new DatabaseHelper(menu).getDao(CardImpl.class);
        // The card count is in the failure message, so a failed assert shows how many cards the
        // update installed.
        assertEquals("cards: " + cards.countOf(), "Giant Growth", cards.queryForId(191291).getNameEN());
        // A fuzzy search for one hit in English must return the new card, which proves the search
        // index was replaced along with the tables.
        assertEquals("191291", MTGAppCore.getInstance().getLibsCore().getCardIndex()
                .search("Giant Growth", "en", null, 1, SearchMode.FUZZY).get(0).hit.getMultiverseIds());

        // A check right after the update must find the installed version current and report that
        // no update is needed.
        DbUpdateChecker.startUpdateCheck(menu, menu, true);
        assertTrue(await(() -> menu.getString(R.string.db_update_not_needed).equals(text(dialog(), R.id.default_dialog_message))));

        // an answer that is no bundle list gives none; an archive needs no entries for its folders
        assertTrue(BundleFetcher.fetchBundles("https://rates.example/currency").isEmpty());
        // The archive holds only a file entry inside index/, so unzip must create the parent
        // folder itself.
        File zip = new File(menu.getCacheDir(), "plain.zip"), unpacked = new File(menu.getCacheDir(), "plain");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index/segments.gen"));
        }
        ZipExtractor.unzip(zip, unpacked);
        assertTrue(new File(unpacked, "index/segments.gen").isFile());
    }

    /**
     * Downloads the German scan language from settings, first with no free space, which fails,
     * then with room, which installs its trained data.
     */
    @Test
    public void scanLanguageDownloadFromSettings() {
        MainMenuActivity menu = startApp();
        dismissDialogs();
        menu.findViewById(R.id.GeneralSettingsLabel).performClick();
        SettingsActivity settings = next(menu, SettingsActivity.class);
        settings.findViewById(R.id.languagesLayout).performClick();
        ListView languages = dialog().findViewById(R.id.default_dialog_listview);
        // German, first with no free megabyte for its 1.5 MB, then with room
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        languages.getAdapter().getView(2, null, languages).performClick();
        assertEquals(settings.getString(R.string.language_download_ask_title), text(dialog(), R.id.default_dialog_title));
        press(R.id.default_dialog_positive_btn);
        assertTrue(await(() -> settings.getString(R.string.language_download_error_no_space)
                .equals(text(dialog(), R.id.default_dialog_message))));
        // 2^19 available blocks of ShadowStatFs's 4096-byte block size give 2 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        languages.getAdapter().getView(2, null, languages).performClick();
        languages.getAdapter().getView(2, null, languages).performClick();
        press(R.id.default_dialog_positive_btn);
        assertTrue(await(() -> settings.getString(R.string.language_download_done_message)
                .equals(text(dialog(), R.id.default_dialog_message))));
        // Success means the trained-data file for "deu" is present in the app's language folder.
        assertTrue(TessdataPaths.isTrainedDataPresent(LibsCore.getLanguageDataDir(settings), "deu"));
    }

    /** A price is kept in memory, then in SQLite while KEY_CARD_PRICE_EXPIRE_TIME lasts, then asked online. */
    @Test
    public void priceFromMemoryThenDatabaseUntilExpired() {
        // The same database provider is passed twice below, once as a lookup layer and once as the
        // store for fetched prices.
        DatabaseCardPriceProvider db = new DatabaseCardPriceProvider(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        NetworkCardPriceProvider network = new NetworkCardPriceProvider(new DefaultPriceUrlBuilder());
        List<String> answers = new ArrayList<>();
        PriceCallback callback = new PriceCallback() {
            public void onSuccess(CardPrice price) {
                // A missing price is recorded as null, so the list keeps one entry for every
                // answer.
                answers.add(price == null ? null : String.valueOf(price.getHiPrice()));
            }

            public void onFailure(String message) {
                answers.add(message);
            }
        };
        // Clears the static memory cache, which outlives single providers, so the first request
        // goes online.
        CachedCardPriceProvider.clearCache();
        // Server up: the price comes from the network, 3.99, and is kept in memory and written to
        // the database.
        new CachedCardPriceProvider(24, network, db, db).requestPrice(191089, "Lightning Bolt", "Magic 2010", callback);
        assertTrue(await(() -> answers.size() == 1));
        // From here on only the memory and database layers can answer.
        LocalServer.stop();
        // Answered from memory, 3.99, though the server is down.
        new CachedCardPriceProvider(24, network, db, db).requestPrice(191089, "Lightning Bolt", "Magic 2010", callback);
        CachedCardPriceProvider.clearCache();
        // Each poll asks the database layer directly and takes its answer back off the list;
        // polling ends once it returns a price.
        assertTrue(await(() -> {
            db.requestPrice(191089, null, null, callback);
            return answers.remove(answers.size() - 1) != null;
        }));
        // Memory is empty and the stored price is within the limit of 24, so the database answers
        // 3.99.
        new CachedCardPriceProvider(24, network, db, db).requestPrice(191089, "Lightning Bolt", "Magic 2010", callback);
        // With a limit of 0 the stored price no longer counts, so the request goes online and
        // fails with ConnectionError.
        new CachedCardPriceProvider(0, network, db, db).requestPrice(191089, "Lightning Bolt", "Magic 2010", callback);
        assertTrue(await(() -> answers.size() == 4));
        assertEquals(Arrays.asList("3.99", "3.99", "3.99", "ConnectionError"), answers);
        // an online layer that answers with no price ends the request as not found
        new CachedCardPriceProvider(24, (id, n, s, cb) -> cb.onSuccess(null), db, db).requestPrice(900002, "Zero Relic", "", callback);
        // Read without await, since here every layer answers on the calling thread.
        assertEquals("ResultNotFound", answers.get(answers.size() - 1));
    }

    /**
     * Taps the row with the card's name and returns the card screen it opens.
     */
    private static CardViewActivity openCard(DeckViewActivity view, String name) {
        DeckJobsTest.tapRow(view, name, R.id.cardLayoutRowCardName);
        return next(view, CardViewActivity.class);
    }

    /**
     * Null until rates have been fetched and stored, which is what the tests poll for.
     */
    private static Map<String, Double> rates(Context context) {
        return PreferenceStore.getMap(context, "CURRENCY_CACHED_MAP");
    }

    /**
     * Price rows are KeyValuePair items, and only the value text is compared.
     */
    private static String row(Spinner prices, int position) {
        return ((KeyValuePair) prices.getAdapter().getItem(position)).value;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so the work the button posts to the main looper runs before the next
     * dialog is read.
     */
    private static void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Accepts an activity, a dialog or a view as root; a null root or missing view counts as not
     * visible, so polls on dialog() wait while no dialog is open.
     */
    private static boolean visible(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : root == null ? null : ((View) root).findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static String text(Object root, int id) {
        // Any root that is not an activity is treated as a dialog; null gives null, so equals
        // checks against it fail until the dialog appears.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : root == null ? null : ((Dialog) root).findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Runs the main thread until the condition holds, at most 60 s. */
    private static boolean await(BooleanSupplier condition) {
        // Idling runs posted main-thread work, and the 20 ms sleep gives background threads time
        // to post theirs.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, and the loop goes on until
                // the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more, so a timeout returns false and the caller's assertTrue fails.
        return condition.getAsBoolean();
    }
}
