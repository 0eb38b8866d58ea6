package com.valnedor.labs.mtgscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.billing.BillingListener;
import com.valnedor.labs.billing.BillingResult;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.export.CardLibraryStore;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtg.store.library.DeckSaver;
import com.valnedor.labs.mtgscanner.deck.DeckViewActivity;
import com.valnedor.labs.mtgscanner.library.InventoryViewActivity;
import com.valnedor.labs.mtgscanner.library.WishlistViewActivity;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.ZipWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The export screen, reached from the inventory's share button, on 4 foil Lightning Bolts and a Serra Angel. */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    private static final int OK = com.valnedor.labs.mtg.orm.R.id.default_dialog_positive_btn;
    private static final int OTHER = com.valnedor.labs.mtg.orm.R.id.default_dialog_negative_btn;

    private DatabaseHelper helper;
    private CardLibraryStore inventory;

    private ExportActivity openExport(int boltCopies) throws Exception {
        MainMenuActivity menu = AppTestSupport.startApp();
        AppTestSupport.dismissDialogs();
        helper = new DatabaseHelper(menu);
        Dao<CardImpl, Integer> cards = helper.getDao(CardImpl.class);
        inventory = new CardLibraryStore(helper, "inventory");
        inventory.addCards(Arrays.asList(new CardEntry(0, cards.queryForId(191089), 0f, boltCopies, true, "en"),
                new CardEntry(1, cards.queryForId(191060), 0f, 1, false, "en")));
        menu.findViewById(R.id.InventoryLabel).performClick();
        InventoryViewActivity list = AppTestSupport.next(menu, InventoryViewActivity.class);
        list.findViewById(R.id.item_menu_share).performClick();
        return AppTestSupport.next(list, ExportActivity.class);
    }

    private static Intent sent(Activity from) {
        return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // Left open: closing a provider's stream needs java.io opened to Robolectric on this JDK.
    private static InputStream open(Activity from, Uri uri) throws Exception {
        return from.getContentResolver().openInputStream(uri);
    }

    private static void click(int id, Activity export) {
        export.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.idle();
    }

    // The deck button, "create new", a name, "create", then the result dialog's button.
    private static void addToNewDeck(Activity export) {
        click(R.id.exportToDeckButton, export);
        clickDialog(OTHER);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_deck_name_input)).setText("Burn");
        clickDialog(R.id.add_deck_create_btn);
        clickDialog(OK);
    }

    // "count:name:foil[:main 1/side 2]" per link of the list
    private static List<String> rows(List<CardLink> links) {
        List<String> rows = new ArrayList<String>();
        for (CardLink link : links)
            rows.add(link.getNrItems() + ":" + link.getCard().getName("en") + ":" + link.isFoil()
                    + (link instanceof DeckCardLink ? ":" + ((DeckCardLink) link).getCardTypeInDeck() : ""));
        return rows;
    }

    @Test
    public void sharesTextWithTheChosenFields() throws Exception {
        ExportActivity export = openExport(4);
        click(R.id.exportTextPriceFieldCheck, export);
        click(R.id.exportAsTextButton, export);
        assertEquals("4 Lightning Bolt (foiled)\nSerra Angel\nTotal: 0.00 USD",
                sent(export).getStringExtra(Intent.EXTRA_TEXT).split("\n\n\n")[0]);
    }

    @Test
    public void mailsCsvWithTheChosenColumns() throws Exception {
        ExportActivity export = openExport(4);
        click(R.id.exportCSVLanguageColumnCheck, export);
        click(R.id.exportCSVPriceColumnCheck, export);
        click(R.id.exportAsCSVButton, export);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri attachment = sent(export).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Count,Name,Edition,Set,Foil,Number\n4,Lightning Bolt,Magic 2010,M10,foil,146\n"
                + "1,Serra Angel,Magic 2010,M10,,32\n",
                IOUtils.toString(open(export, attachment), StandardCharsets.UTF_8));
    }

    @Test
    public void savesMwDeckToDrive() throws Exception {
        ExportActivity export = openExport(4);
        click(R.id.exportAsMWDeckButton, export);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.idle();
        assertEquals(222, shadowOf(export).getLastIntentSenderRequest().requestCode);
        export.onActivityResult(222, Activity.RESULT_OK, null);
        assertEquals("//Made with MTG Scanner\n4 [M10] Lightning Bolt\n1 [M10] Serra Angel\n", FileUtils.readFileToString(
                new File(export.getFilesDir(), "drive/cards.mwDeck"), StandardCharsets.UTF_8));
    }

    @Test
    public void sharesDecAsText() throws Exception {
        ExportActivity export = openExport(4);
        click(R.id.exportAsDecButton, export);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("//NAME: cards.dec\n4 Lightning Bolt\n1 Serra Angel\n", sent(export).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savesIntoWishlistAndOpensIt() throws Exception {
        ExportActivity export = openExport(4);
        click(R.id.exportToWishlistButton, export);
        assertEquals(Arrays.asList("4:Lightning Bolt:true", "1:Serra Angel:false"),
                rows(new CardLibraryStore(helper, "wishlist").getCards()));
        clickDialog(OK);
        AppTestSupport.next(export, WishlistViewActivity.class);
    }

    @Test
    public void addsToNewDeckThenToSideboardAndOpensIt() throws Exception {
        ExportActivity export = openExport(4);
        addToNewDeck(export);
        DeckViewActivity deckView = AppTestSupport.next(export, DeckViewActivity.class);
        int deckId = deckView.getIntent().getBundleExtra("KEY_BUNDLE_TO_SEND_BACK").getInt("DECK_ID");
        click(R.id.exportToDeckButton, export);
        clickDialog(R.id.select_deck_add_to_sideboard_check);
        clickDialog(OK);
        assertEquals(Arrays.asList("4:Lightning Bolt:true:1", "1:Serra Angel:false:1", "4:Lightning Bolt:true:2",
                "1:Serra Angel:false:2"), rows(new DeckSaver(helper, deckId).getCardLinks()));
    }

    @Test
    public void unpaidLimitsStartThePurchaseAndSaveNothing() throws Exception {
        ExportActivity export = openExport(497);
        final List<String> purchases = new ArrayList<String>();
        MTGAppCore.getInstance().getLibsCore().getEngine().addListener(new BillingListener() {
            public void onSetupFinished(BillingHelper helper, BillingResult result) { }
            public void onInventoryQueried(BillingHelper helper, BillingResult result) { }
            public void onPurchaseFinished(BillingHelper helper, String sku, BillingResult result) {
                purchases.add(result.getMessage());
            }
            public void onError(Exception error) { }
        });
        click(R.id.exportToInventoryButton, export);
        inventory.reload();
        assertEquals(Arrays.asList("497:Lightning Bolt:true", "1:Serra Angel:false"), rows(inventory.getCards()));
        Dao<Deck, Integer> decks = helper.getDao(Deck.class);
        for (int i = 0; i < 5; i++) {
            Deck deck = new Deck();
            deck.name = "Deck " + i;
            decks.create(deck);
        }
        click(R.id.exportToDeckButton, export);
        clickDialog(OTHER);
        assertEquals(5, decks.countOf());
        // The wishlist this screen creates counts too: 498 pass, 498 more do not.
        click(R.id.exportToWishlistButton, export);
        click(R.id.exportToWishlistButton, export);
        assertEquals(Arrays.asList("497:Lightning Bolt:true", "1:Serra Angel:false"),
                rows(new CardLibraryStore(helper, "wishlist").getCards()));
        assertEquals(3, purchases.size());
        assertTrue(purchases.get(1).contains("unlimited_cards_decks_id"));
    }

    @Test
    public void errorDialogMailsTheLogZip() throws Exception {
        ExportActivity export = openExport(4);
        TableUtils.dropTable(helper.getDao(DeckCardLink.class), false);
        addToNewDeck(export);
        Intent mail = sent(export);
        assertEquals("Bug report!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ZipInputStream zip = new ZipInputStream(open(export, (Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("logs.txt", zip.getNextEntry().getName());
        assertTrue(IOUtils.toString(zip, StandardCharsets.UTF_8).contains("Build info"));
        assertNull(zip.getNextEntry());
        // a zip that cannot be written whole (two entries named logs.txt) is reported to the caller
        assertThrows(ZipException.class, () -> ZipWriter.writeZip(export,
                new InputStream[] {new ByteArrayInputStream(new byte[1]), new ByteArrayInputStream(new byte[1])},
                new String[] {"a/logs.txt", "b/logs.txt"}, new File(export.getCacheDir(), "twice.zip")));
    }
}
