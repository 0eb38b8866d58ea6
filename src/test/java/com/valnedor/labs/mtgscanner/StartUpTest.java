/*
 * Checks the app's first start and later starts under Robolectric. A fresh install must import the
 * card database, open the search index and show its startup dialogs in order. A second start must
 * leave the existing data in place. A broken setup must end in the installation error dialog,
 * whose bug report sends the logs. Small helpers find the showing dialog by its text, press its
 * buttons, open the card table through ORMLite and draw the screen to a PNG.
 */
package com.valnedor.labs.mtgscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.mtg.camerasearch.LibsCore;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.model.ScoredHit;
import com.valnedor.labs.mtg.model.SearchMode;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a fresh install runs to the main menu with the card base imported and the index open.
 * The first test is also the README's start runner: it prints the screen showing and saves its picture
 * to target/screen.png (drawn with -Drobolectric.graphicsMode=NATIVE; blank in the default legacy mode).
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Id of the positive button in the shared dialog layout of the orm module.
     */
    private static final int OK = com.valnedor.labs.mtg.orm.R.id.default_dialog_positive_btn;
    /**
     * The installation error dialog puts the bug report action on that same positive button.
     */
    private static final int BUG_REPORT = OK;

    @Test
    public void freshInstallOpensMainMenu() throws Exception {
        MainMenuActivity menu = AppTestSupport.startApp();
        System.out.println("Showing: " + menu.getClass().getSimpleName());
        // Saves the picture before the dialogs are pressed, so it shows the first startup dialog
        // over the menu.
        saveScreen(menu, new File("target/screen.png"));

        // Only one startup dialog shows at a time; the others come as each one is pressed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(PreferenceStore.getBoolean(menu, "DB_INSTALLED"));
        // Database version 46 and 13 cards come from the imported base.
        assertEquals(46, LibsCore.getDbVersion(menu));
        assertEquals(13, cards(menu).countOf());
        List<ScoredHit> hits = MTGAppCore.getInstance().getLibsCore().getCardIndex()
                .search("Lightning Bolt", "en", null, 5, SearchMode.FUZZY);
        // A fuzzy search of up to 5 English hits must rank the card with multiverse id 191089
        // first.
        assertTrue(hits.get(0).hit.getMultiverseIds().contains("191089"));

        // What's new, then the old-sets info, then the daily database update check.
        press(menu.getString(R.string.whatsNewInfoTitle), OK);
        press(menu.getString(R.string.oldSetsInfoTitle), OK);
        // The update check records its date once both dialogs are dismissed.
        assertNotNull(PreferenceStore.getDate(menu, "KEY_DB_UPDATE_LAST_CHECK_DATE "));
    }

    @Test
    public void secondStartDoesNotImportAgain() throws Exception {
        MainMenuActivity menu = AppTestSupport.startApp();
        // Deleting one card and starting again shows whether the import runs a second time.
        cards(menu).deleteById(170987);
        menu.finish();
        AppTestSupport.dismissDialogs();

        menu = AppTestSupport.startApp();
        // 12 cards means the deleted one was not restored.
        assertEquals(12, cards(menu).countOf());
    }

    @Test
    public void failedSetupShowsInstallationError() throws Exception {
        Context context = MTGAppCore.getInstance();
        // A plain file takes the tessdata path, and the test expects setup to fail because of it.
        assertTrue(new File(context.getFilesDir(), "tessdata").createNewFile());

        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured so the error lines the failed setup logs can be checked.
        System.setOut(new PrintStream(log, true));
        Activity loading = AppTestSupport.launch();
        showing(context.getString(R.string.exitButton));
        press(context.getString(R.string.installationError), BUG_REPORT);
        // Restored before the asserts so that any failure message prints normally.
        System.setOut(stdout);
        // each logged error starts a line of its own
        assertFalse(log.toString(), log.toString().matches("(?s).*[^\n]ERROR:.*"));
        assertTrue(loading.isFinishing());
        assertFalse(PreferenceStore.getBoolean(context, "DB_INSTALLED"));
        // The bug report mail is wrapped in a chooser as its EXTRA_INTENT, and its attachment must
        // open through the content resolver.
        Intent mail = shadowOf(loading).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bug report!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(context.getContentResolver().openInputStream(logs));
    }

    // The dialog showing holds the text; its button is pressed.
    private static void press(String text, int button) {
        // Idles so that anything the press posts, such as the next dialog, runs before the caller
        // checks.
        showing(text).findViewById(button).performClick();
        AppTestSupport.idle();
    }

    private static Dialog showing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Passes if any view in the latest dialog contains the text, and fails with the text as
        // the message otherwise.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return dialog;
    }

    private static Dao<CardImpl, Integer> cards(Context context) throws Exception {
        return new DatabaseHelper(context).getDao(CardImpl.class);
    }

    private static void saveScreen(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the decor view at its laid-out size into an ARGB bitmap and writes it as PNG.
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
