/*
 * Drives the card scanner screen end to end under Robolectric: each test starts the app, opens the
 * scanner from the main menu and works it the way a user would. It feeds camera frames made with
 * OpenCV, sends search intents and clicks buttons, then checks the dialogs, toasts, list rows and
 * saved preferences that follow. Shared helpers find the activity's camera and its preview
 * callback by reflection. Before each test a fake back camera is registered. Some polling helpers
 * wait on the background work until a new dialog appears or a time limit passes.
 */
package com.valnedor.labs.mtgscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.mtg.camerasearch.CameraPreviewController;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.PreferenceStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The scan screen as the main menu starts it, with a back camera whose frames are made here. */
@RunWith(RobolectricTestRunner.class)
public class ScanCardActivityTest {

    /**
     * Calls lifecycle methods and delivers new intents straight to an activity, as the system
     * would, without starting anything new.
     */
    private final Instrumentation system = new Instrumentation();

    @Before
    public void backCamera() {
        // Registers camera 0 as a back camera mounted at 90 degrees, so frames come in landscape
        // while the screen is portrait.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        // Flash and focus lists the scanner can read from the parameters; the flash test expects
        // exactly "off" and "torch".
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "macro", "continuous-picture");
        // Released so the activity can open camera 0 itself.
        camera.release();
    }

    private static ScanCardActivity openScanner(MainMenuActivity menu) {
        // Closes the startup dialogs still on the menu; otherwise they would stay the latest
        // dialog and confuse the dialog checks.
        AppTestSupport.dismissDialogs();
        menu.findViewById(R.id.ScannerLabel).performClick();
        ScanCardActivity scan = AppTestSupport.next(menu, ScanCardActivity.class);
        // Robolectric sends no window focus by itself, so focus is given here as a shown window
        // would get it.
        scan.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return scan;
    }

    private static Camera camera(ScanCardActivity scan) {
        // Reads the private cameraController field of the activity, then the Camera it holds.
        return ReflectionHelpers.<CameraPreviewController>getField(scan, "cameraController").camera;
    }

    private static boolean framesArmed(ScanCardActivity scan) {
        // The shadow keeps the armed preview callback in a private field; non-null means delivered
        // frames reach the scanner.
        return ReflectionHelpers.getField(shadowOf(camera(scan)), "previewCallback") != null;
    }

    /** A grey 640x480 NV21 frame with the name printed where the screen shows the scan window. */
    private static byte[] frame(ScanCardActivity scan, String name) {
        // The scan window's screen position and height map to columns of the sensor frame, because
        // the camera is mounted at 90 degrees.
        View window = scan.findViewById(R.id.scan_window);
        int[] at = new int[2];
        window.getLocationInWindow(at);
        int screen = scan.getResources().getDisplayMetrics().heightPixels;
        // With a screen height of 800 and a window at y 200 that is 100 high, the text strip spans
        // frame columns 160 to 240.
        int left = 640 * at[1] / screen, width = 640 * window.getLayoutParams().height / screen;
        // NV21 stores 480 luma rows of 640 bytes and then 240 rows of interleaved chroma, 720 rows
        // in all; every byte starts at grey 170.
        Mat frame = new Mat(480 * 3 / 2, 640, CvType.CV_8UC1, new Scalar(170));
        Mat strip = new Mat(width, 480, CvType.CV_8UC1, new Scalar(170));
        // The baseline sits 12 pixels below the strip's middle so that the dark, roughly
        // 24-pixel-high glyphs at scale 1.0 are about centred.
        Imgproc.putText(strip, name, new Point(30, width / 2 + 12), Imgproc.FONT_HERSHEY_SIMPLEX, 1.0,
                new Scalar(40), 2, Imgproc.LINE_AA);
        // After the quarter turn the strip is 480 rows by width columns, so the text runs down the
        // sensor's columns and fits the window's slot in the luma plane.
        Core.rotate(strip, strip, Core.ROTATE_90_COUNTERCLOCKWISE);
        strip.copyTo(frame.submat(0, 480, left, left + width));
        byte[] data = new byte[640 * 480 * 3 / 2];
        // Copies the whole single-channel Mat row by row into the NV21 byte layout the preview
        // callback expects.
        frame.get(0, 0, data);
        return data;
    }

    /** The camera delivers the frame every 50 ms while a callback is armed, until a new dialog shows. */
    private static Dialog scan(ScanCardActivity scan, String name, long millis) throws InterruptedException {
        // Dialogs are compared by identity, so the caller can tell "no new dialog" by getting this
        // same one back.
        Dialog before = ShadowDialog.getLatestDialog();
        byte[] frame = frame(scan, name);
        for (long end = System.currentTimeMillis() + millis; ShadowDialog.getLatestDialog() == before
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Delivers the same frame again each round, then lets the background recognition and
            // main looper run before the next check.
            shadowOf(camera(scan)).invokePreviewCallback(frame);
            AppTestSupport.idle();
        }
        // Returns the dialog that was latest before the call when time runs out.
        return ShadowDialog.getLatestDialog();
    }

    /** What the system does when the user submits the action bar's search. */
    private Dialog search(ScanCardActivity scan, String text) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        // An ACTION_SEARCH intent carrying the QUERY extra reaches onNewIntent, the way a
        // submitted search widget delivers it.
        system.callActivityOnNewIntent(scan, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, text));
        // Polls every 20 ms for up to 3 s, because the search runs off the main thread.
        for (long end = System.currentTimeMillis() + 3000; ShadowDialog.getLatestDialog() == before
                && System.currentTimeMillis() < end; Thread.sleep(20))
            AppTestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        // The dialog's view lookup finds buttons by their resource id.
        click(dialog.findViewById(button));
    }

    private static void click(View view) {
        view.performClick();
        // Idles so that work the click posts is done before the caller asserts.
        AppTestSupport.idle();
    }

    private static void choose(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.default_dialog_listview);
        // Builds a fresh row view with no view to recycle and clicks it, so the click goes to the
        // listener the adapter put on that row.
        click(list.getAdapter().getView(row, null, list));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title() {
        // The title is read from whichever dialog was shown last.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.default_dialog_title);
    }

    /** The active list as shown (count x name per row), then the total. */
    private static String rows(ScanCardActivity scan) {
        ListView list = scan.findViewById(R.id.scannedCardsListView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(text(row, R.id.cardWithPriceLayoutRowCardCount)).append('x')
                    .append(text(row, R.id.cardWithPriceLayoutRowCardName)).append(';');
        }
        // An empty list gives only the part after the bar, such as "|0.00 USD".
        return b + "|" + text(scan.getWindow().getDecorView(), R.id.scannedCardsTotalPrice);
    }

    private static String items(Spinner spinner) {
        String items = "";
        for (int i = 0; i < spinner.getCount(); i++)
            items += spinner.getItemAtPosition(i) + ";";
        return items;
    }

    /** A fresh price for Serra Angel in the app's price table: low 1, hi 3. */
    private static MainMenuActivity startWithSerraPrice() throws Exception {
        MainMenuActivity menu = AppTestSupport.startApp();
        // Priced with multiverse id 191060, which Serra Angel takes here; the four numbers fill
        // the price slots in order and the timestamp is now.
        new DatabaseHelper(menu).getDao(CardPriceImpl.class).createOrUpdate(
                new CardPriceImpl("local", 191060, 1f, 2f, 3f, 4f, "https://shop/1", System.currentTimeMillis()));
        return menu;
    }

    @Test
    public void scansConfirmsAddsAgainAndCloses() throws Exception {
        ScanCardActivity scan = openScanner(AppTestSupport.startApp());
        // Toasts are checked before the dialogs are dismissed, since the toast shows while the
        // screen opens.
        assertTrue(ShadowToast.showedToast(scan.getString(R.string.tapScreenToScan))); // macro focus: the user taps to focus
        AppTestSupport.dismissDialogs();
        click(scan.findViewById(R.id.scannerToggleButton)); // Robolectric's SurfaceView has no Surface to auto-start
        Dialog none = scan(scan, "Black Lotus", 3000); // not in the base: no dialog, scanning goes on
        // 60 s is an upper bound; the loop stops on the first new dialog.
        Dialog dialog = scan(scan, "Lightning Bolt", 60000);
        assertNotSame(none, dialog);
        // A recognized frame leaves a drawable on the OCR mask view.
        assertTrue(((ImageView) scan.findViewById(R.id.OCRMask)).getDrawable() != null);
        Spinner names = dialog.findViewById(R.id.confirm_dialog_card_name_spinner);
        assertEquals("Lightning Bolt", names.getSelectedItem());
        // The name spinner also holds the card's French and German names; the full list is the
        // failure message.
        assertTrue(items(names), items(names).contains("Foudre;") && items(names).contains("Blitzschlag;"));
        // Editions are offered with the newer one first.
        assertEquals("Magic 2011;Magic 2010;", items((Spinner) dialog.findViewById(R.id.select_card_edition_spinner)));
        // Confirming adds the card, and the total follows the bar, so only the start of the string
        // is checked.
        click(dialog, R.id.default_dialog_positive_btn);
        assertTrue(rows(scan).startsWith("1xLightning Bolt;|"));
        // Scanning is armed again once the dialog closes.
        assertTrue(framesArmed(scan));
        click(search(scan, "Serra Angel"), R.id.default_dialog_positive_btn);
        // The negative button adds nothing, so Lightning Bolt stays at one copy beneath the newer
        // Serra Angel.
        click(scan(scan, "Lightning Bolt", 60000), R.id.default_dialog_negative_btn);
        assertTrue(rows(scan).startsWith("1xSerra Angel;1xLightning Bolt;|"));
        assertTrue(framesArmed(scan));
        click(scan(scan, "Lightning Bolt", 60000), R.id.default_dialog_positive_btn);
        // Confirming the same card again raises its count to 2 and moves its row to the top.
        assertTrue(rows(scan).startsWith("2xLightning Bolt;1xSerra Angel;|"));
    }

    @Test
    public void settingsRowsThenAutoAdd() throws Exception {
        ScanCardActivity scan = openScanner(startWithSerraPrice());
        AppTestSupport.dismissDialogs();
        scan.findViewById(R.id.settingsButton).performClick();
        SettingsActivity settings = AppTestSupport.next(scan, SettingsActivity.class);
        // Each settings row opens a list dialog; picks[i] is the row chosen in rows[i], and the
        // shown values are checked at once further down.
        int[] rows = {R.id.scanWindowSizeLayout, R.id.defaultSelectedPriceLayout, R.id.autoAddLayout,
                R.id.cameraRotationLayout, R.id.focusLayout};
        int[] picks = {1, 2, 0, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            choose(ShadowDialog.getLatestDialog(), picks[i]);
        }
        AppTestSupport.dismissDialogs(); // the auto-add info
        settings.findViewById(R.id.fuzzySearchAccuracyLayout).performClick();
        Dialog fuzzy = ShadowDialog.getLatestDialog();
        ((SeekBar) fuzzy.findViewById(R.id.fuzzy_search_accuracy_seekbar)).setProgress(70);
        fuzzy.cancel();
        settings.findViewById(R.id.languagesLayout).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        choose(languages, 1); // French, whose tessdata is missing
        // Choosing a language without its OCR data opens a second dialog over the list.
        assertEquals("Download language", title());
        choose(languages, 0); // English off
        languages.cancel();
        // One click turns the confirmation sound to Yes.
        click(settings.findViewById(R.id.useConfirmationSoundLayout));
        View v = settings.getWindow().getDecorView();
        String shown = "";
        for (int id : new int[] {R.id.scanWindowSize, R.id.defaultSelectedPrices, R.id.autoAddValue, R.id.cameraRotation,
                R.id.focusMode, R.id.fuzzySearchAccuracyValue, R.id.languages, R.id.useConfirmationSoundValue})
            shown += text(v, id) + "|";
        // The picks show as scan window 60, Low price, auto-add on, 180 degree rotation and macro
        // focus.
        assertEquals("60|Low|Yes|180°|macro|100%|en |Yes|", shown);
        AppTestSupport.dismissDialogs();
        settings.onBackPressed();
        // Back from settings returns to the scanner, which the test takes as the new started
        // activity.
        scan = AppTestSupport.next(settings, ScanCardActivity.class);
        AppTestSupport.dismissDialogs();
        Dialog before = ShadowDialog.getLatestDialog();
        assertSame(before, search(scan, "Serra Angel")); // the exact name at 100 %, added without a dialog
        assertEquals("Added Serra Angel", ShadowToast.getTextOfLatestToast());
        search(scan, "Forest"); // a basic land has no price: it must not take Serra Angel's
        // Only Serra Angel carries a price, its low of 1, because Low was picked in settings.
        assertEquals("1xForest;1xSerra Angel;|1.00 USD", rows(scan));
        assertSame(before, search(scan, "Black Lotus"));
        // An unknown name shows no dialog, only the card-not-found toast, and leaves the list as
        // it was.
        assertEquals(R.id.card_not_found_toast_view_root, ShadowToast.getLatestToast().getView().getId());
        assertEquals("1xForest;1xSerra Angel;|1.00 USD", rows(scan));
    }

    @Test
    public void togglesButtonsAndRatePrompt() throws Exception {
        MainMenuActivity menu = AppTestSupport.startApp();
        // A saved app counter of 14 makes the scanner show the rate prompt as it opens.
        PreferenceStore.putLong(menu, "KEY_APP_COUNTER", 14);
        ScanCardActivity scan = openScanner(menu);
        click(ShadowDialog.getLatestDialog(), R.id.default_dialog_positive_btn); // "rate"
        // Rating opens the store page and records that the app was rated.
        assertEquals("market://details?id=com.valnedor.labs.mtgscanner", shadowOf(scan).getNextStartedActivity().getDataString());
        assertTrue(PreferenceStore.getBoolean(scan, "KEY_RATED_APP"));
        AppTestSupport.dismissDialogs();
        Camera camera = camera(scan);
        String seen = "";
        // Flash is clicked three times and invert twice. Each round records the flash mode,
        // whether a new dialog appeared, and the search lib's thresholdMode.
        for (int id : new int[] {R.id.flashToggleButton, R.id.flashToggleButton, R.id.flashToggleButton,
                R.id.scannerInvertToggleButton, R.id.scannerInvertToggleButton}) {
            Dialog before = ShadowDialog.getLatestDialog();
            click(scan.findViewById(id));
            seen += camera.getParameters().getFlashMode() + (ShadowDialog.getLatestDialog() != before ? "+info " : " ")
                    + ReflectionHelpers.getField(MTGAppCore.getInstance().getLibsCore().getSearchLib(), "thresholdMode") + ";";
        }
        // Only the first switch-on of each button shows an info dialog; flash goes torch and back,
        // and invert sets thresholdMode 1 and then 0.
        assertEquals("off 0;torch+info 0;off 0;off+info 1;off 0;", seen);
        ToggleButton scanner = scan.findViewById(R.id.scannerToggleButton);
        click(scanner);
        // The scanner toggle arms and disarms the preview callback.
        assertTrue(framesArmed(scan));
        click(scanner);
        assertFalse(framesArmed(scan));
        click(scan.findViewById(R.id.camera_preview)); // tap to focus
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        click(scan.findViewById(R.id.helpButton));
        // Help shows the scanning guide as a dialog.
        assertEquals("How to scan", title());
        String intents = "";
        // Share starts a chooser with no data; follow and buy start VIEW intents, one with an fb
        // scheme and one with http.
        for (int id : new int[] {R.id.shareButton, R.id.followFBButton, R.id.scannedCardsBuyButton}) {
            click(scan.findViewById(id));
            Intent started = shadowOf(scan).getNextStartedActivity();
            intents += started.getAction() + " " + (started.getData() == null ? "" : started.getData().getScheme()) + ";";
        }
        assertEquals("android.intent.action.CHOOSER ;android.intent.action.VIEW fb;android.intent.action.VIEW http;", intents);
        click(scan.findViewById(R.id.scannerInvertToggleButton)); // inverted, then Back, and the scanner again
        scan.onBackPressed();
        scan = openScanner(menu);
        // The invert state is not kept after leaving the screen; both the button and thresholdMode
        // are back at 0 on reopening.
        assertFalse(((ToggleButton) scan.findViewById(R.id.scannerInvertToggleButton)).isChecked());
        assertEquals(0L, (long) ReflectionHelpers.getField(MTGAppCore.getInstance().getLibsCore().getSearchLib(), "thresholdMode"));
    }

    @Test
    public void setFilterSavedAndUsedAfterReturn() throws Exception {
        ScanCardActivity scan = openScanner(AppTestSupport.startApp());
        AppTestSupport.dismissDialogs();
        scan.findViewById(R.id.setFilterButton).performClick();
        // Pauses the scanner by hand, as the system would when the set selector covers it.
        system.callActivityOnPause(scan);
        SetSelectorActivity sets = AppTestSupport.next(scan, SetSelectorActivity.class);
        ListView list = sets.findViewById(R.id.set_selector_list_view);
        // Filtering on "zen" leaves 1 of the 4 sets, a name that matches none leaves 0, and an
        // empty query shows all 4 again.
        sets.onQueryTextChange("zen");
        AppTestSupport.idle();
        assertEquals(1, list.getCount());
        sets.onQueryTextChange("no such set");
        AppTestSupport.idle();
        assertEquals(0, list.getCount());
        sets.onQueryTextChange("");
        AppTestSupport.idle();
        assertEquals(4, list.getCount());
        // Select all and then clear leave no set ticked, so only Zendikar is ticked after the
        // loop.
        sets.findViewById(R.id.set_selector_all_btn).performClick();
        sets.findViewById(R.id.set_selector_clear_btn).performClick();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.select_set_name).equals("Zendikar"))
                row.findViewById(R.id.select_set_checkbox).performClick();
        }
        // Pausing the selector saves its ticked sets as a JSON array of set codes.
        system.callActivityOnPause(sets);
        sets.finish();
        assertEquals("[\"ZEN\"]", PreferenceStore.getString(sets, "KEY_SELECTED_SETS", null));
        // Back on the scanner, which must read the new filter on resume.
        system.callActivityOnResume(scan);
        ToggleButton scanner = scan.findViewById(R.id.scannerToggleButton);
        assertEquals(scanner.isChecked(), framesArmed(scan)); // "on" only with frames coming
        if (!scanner.isChecked())
            click(scanner);
        assertTrue(framesArmed(scan));
        Dialog before = ShadowDialog.getLatestDialog();
        assertSame(before, search(scan, "Lightning Bolt")); // M10 and M11 only
        assertEquals(R.id.card_not_found_toast_view_root, ShadowToast.getLatestToast().getView().getId());
        // A Zendikar card passes the filter and gets a confirmation dialog.
        assertNotSame(before, search(scan, "Goblin Guide"));
    }

    @Test
    public void listsTabsTotalsClearAndExport() throws Exception {
        ScanCardActivity scan = openScanner(startWithSerraPrice());
        AppTestSupport.dismissDialogs();
        Dialog serra = search(scan, "Serra Angel");
        // The price spinner offers the four stored price values.
        assertEquals(4, ((Spinner) serra.findViewById(R.id.card_prices_spinner)).getCount());
        click(serra, R.id.default_dialog_positive_btn);
        click(search(scan, "Forest"), R.id.default_dialog_positive_btn);
        // Forest adds no price, so the total is Serra Angel's 3.00.
        assertEquals("1xForest;1xSerra Angel;|3.00 USD", rows(scan));
        ActionBar bar = scan.getActionBar();
        // The second tab is its own list, empty here; Goblin Guide added there does not show on
        // the first tab.
        bar.selectTab(bar.getTabAt(1));
        assertEquals("|0.00 USD", rows(scan));
        click(search(scan, "Goblin Guide"), R.id.default_dialog_positive_btn);
        bar.selectTab(bar.getTabAt(0));
        assertEquals("1xForest;1xSerra Angel;|3.00 USD", rows(scan));
        click(scan.findViewById(R.id.scannedCardsExportButton));
        assertEquals(ExportActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // Export hands the active list's 2 cards to the app core under a key and starts the export
        // screen.
        assertEquals(2, ((List<?>) MTGAppCore.getInstance().getObject("KEY_CARD_WITH_PRICE_LIST")).size());
        ListView list = scan.findViewById(R.id.scannedCardsListView);
        // Ticks the Forest row so that clear removes only it after the confirmation.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.cardWithPriceLayoutRowCheckBox));
        click(scan.findViewById(R.id.scannedCardsClearButton));
        click(ShadowDialog.getLatestDialog(), R.id.default_dialog_positive_btn);
        assertEquals("1xSerra Angel;|3.00 USD", rows(scan));
        click(scan.findViewById(R.id.selectAllCheckbox));
        click(scan.findViewById(R.id.scannedCardsClearButton));
        click(ShadowDialog.getLatestDialog(), R.id.default_dialog_positive_btn);
        assertEquals("|0.00 USD", rows(scan));
        // Clearing everything also saves the first tab's list as an empty JSON array.
        assertEquals("[]", PreferenceStore.getString(scan, "leftScannedCardsList", null));
    }
}
