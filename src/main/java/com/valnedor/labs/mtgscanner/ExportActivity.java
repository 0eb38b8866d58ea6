/*
 * Exports the scanned card list, taken from the shared app core, in one of three ways: as shared
 * text; as a CSV, MWDeck or Dec file sent by email, shared or uploaded to Drive; or copied into
 * the local inventory, wishlist or a chosen deck. Checkbox options map view ids to preference
 * keys; they are restored in onCreate and saved before each export. File exports need a ready
 * billing helper with its inventory loaded. Library exports that would pass 500 cards need the
 * unlimited purchase. Drive uploads use a lazily built GoogleApiClient, and pendingExporter
 * carries the chosen file exporter until onConnected runs.
 */
package com.valnedor.labs.mtgscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;
import com.valnedor.currency.CurrencyManager;
import com.valnedor.font.FontManager;
import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.billing.BillingListener;
import com.valnedor.labs.billing.BillingResult;
import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.camerasearch.ScanConstants;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.model.CardSearcher;
import com.valnedor.labs.mtg.export.CsvExporter;
import com.valnedor.labs.mtg.export.DecExporter;
import com.valnedor.labs.mtg.export.DeckExporter;
import com.valnedor.labs.mtg.export.Exporter;
import com.valnedor.labs.mtg.export.InventoryExporter;
import com.valnedor.labs.mtg.export.LibraryExporter;
import com.valnedor.labs.mtg.export.MwDeckExporter;
import com.valnedor.labs.mtg.export.TextExporter;
import com.valnedor.labs.mtg.export.WishlistExporter;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtgscanner.deck.CreateDeckDialog;
import com.valnedor.labs.mtgscanner.deck.DeckViewActivity;
import com.valnedor.labs.mtgscanner.deck.SelectDeckDialog;
import com.valnedor.labs.mtgscanner.library.InventoryViewActivity;
import com.valnedor.labs.mtgscanner.library.WishlistViewActivity;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.ShareHelper;
import com.valnedor.progress.DialogBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the Drive connection callback, the billing listener and a Stateful whose isActive
 * reports whether the activity is between onResume and onPause.
 */
public class ExportActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, Stateful, BillingListener, ScanConstants {

    private final TextExporter textExporter = new TextExporter();
    /**
     * Built in initExporters rather than here because it needs the set lookup from the card index
     * held by the app core.
     */
    private CsvExporter csvExporter;

    /**
     * The three library exporters and the deck chooser share one DatabaseHelper, created in
     * initExporters.
     */
    private InventoryExporter inventoryExporter;
    private WishlistExporter wishlistExporter;
    private DeckExporter deckExporter;

    private final MwDeckExporter mwDeckExporter = new MwDeckExporter();
    private final DecExporter decExporter = new DecExporter();

    private SelectDeckDialog deckChooser;
    /**
     * Stays null until the first Drive export; createDriveClient never replaces an existing
     * client.
     */
    private GoogleApiClient driveClient;
    /**
     * Set in onPause only when a client exists; onResume then calls createDriveClient, which does
     * nothing while a client is already held.
     */
    private boolean driveClientPending = false;
    /**
     * Last file exporter picked in onClick. It stays set after the dialog closes, so any later
     * onConnected uploads with it.
     */
    private Exporter pendingExporter;

    private View csvLayout;
    private View progressView;

    /**
     * Maps each option checkbox view id to the boolean preference key that stores its state;
     * checkBoxIds is the live key set of this map.
     */
    private Map<Integer, String> checkBoxPreferenceKeys = new HashMap<Integer, String>();
    private Set<Integer> checkBoxIds;

    private Map<String, Double> priceMap = null;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Read from the launching intent, defaulting to true; false disables and unchecks the three
     * price options in initViews.
     */
    private boolean priceDataAvailable = true;
    private MTGAppCore appCore = MTGAppCore.getInstance();
    private boolean paused = false;
    private CurrencyManager settings = new CurrencyManager();

    /**
     * Resource ids are compile-time constants, so the map can be filled before any context exists,
     * ready for restoreCheckBoxes in onCreate.
     */
    public ExportActivity() {
        initCheckBoxMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initExporters();
        this.initSettings();

        // The layout must be set before restoreCheckBoxes, which finds views by id. initViews then
        // runs after the restore, so unavailable price options end unchecked whatever was stored.
        initLayout();

        restoreCheckBoxes();

        initViews();
    }

    private void initLayout() {
        // Inflated with no parent so the typeface can be applied to the whole tree before it is
        // attached.
        View view = getLayoutInflater().inflate(R.layout.export_layout, null);
        FontManager.applyTypeface(view, FontManager.getCurrentTypeface());
        setContentView(view);

    }

    /**
     * Registers this activity as a billing listener and reveals the CSV options only when a live
     * helper exists; otherwise the progress view stays shown. Runs on every resume and whenever an
     * export finds billing not ready.
     */
    private void setupBilling() {
        AppLog.logDebug("setupBilling");

        BillingHelper helper = appCore.getLibsCore().getEngine();

        if (helper != null && !helper.isDisposed()) {
            AppLog.logDebug("billingUtil not released");
            helper.addListener(this);
            showCsvLayout();
            AppLog.logDebug("inventory  loaded + showCSVLayout");
        }

    }

    private void initExporters() {
        // Defaults to true when the launching intent omits the extra.
        priceDataAvailable = getIntent().getBooleanExtra("KEY_PRICE_DATA_AVAILABLE", true);

        CardSearcher searcher = appCore.getLibsCore().getCardIndex();

        csvExporter = new CsvExporter(searcher.getSetLookup());

        DatabaseHelper helper = new DatabaseHelper(this);
        inventoryExporter = new InventoryExporter(this, helper);
        wishlistExporter = new WishlistExporter(this, helper);
        deckExporter = new DeckExporter(this, helper);
        deckChooser = new SelectDeckDialog(this, helper);

    }

    private void initSettings()
    {
        settings.loadSettings(this);
    }

    private Double getPriceRate() {
        return settings.getSelectedRate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebug("onActivityResult");

        // 222 and 333 are the request codes used by saveToDrive and onConnectionFailed; every
        // other code, including the purchase flow's 102, goes to the billing helper.
        switch (requestCode) {
            // Drive file creator closed
            case 222:
                AppLog.logDebug("Return from creator activity, resultCode: " + resultCode + " isSuccessful: " + (resultCode == RESULT_OK));
                break;
            // Drive connection problem resolved, retry connecting
            case 333:
                if (resultCode == RESULT_OK && driveClient != null) {
                    driveClient.connect();
                }
                // Returns without passing the result on, since it only concerns the Drive client.
                return;
            default:
                AppLog.logDebug("Pass on the activity result to the helper for handling");
                BillingHelper billingUtil = appCore.getLibsCore().getEngine();

                // When the helper is missing or disposed, neither it nor super sees the result.
                if(billingUtil != null && !billingUtil.isDisposed())
                {
                    if (!billingUtil.handleActivityResult(requestCode, resultCode, data)) {
                        AppLog.logDebug("not handled, so handle it ourselves");
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }


        }

    }

    /**
     * The button checks are separate ifs, but each view has one id, so at most one export runs per
     * click. The assignment inside each exportWith call records the exporter for the Drive path.
     */
    public void onClick(View view) {
        int clickedId = view.getId();

        if (clickedId == R.id.exportAsTextButton)
            exportAsText();

        if (clickedId == R.id.exportAsCSVButton)
            exportWith(pendingExporter = csvExporter);

        if (clickedId == R.id.exportAsMWDeckButton)
            exportWith(pendingExporter = mwDeckExporter);

        if (clickedId == R.id.exportAsDecButton)
            exportWith(pendingExporter = decExporter);

        if (clickedId == R.id.exportToInventoryButton)
            exportToInventory();

        if (clickedId == R.id.exportToWishlistButton)
            exportToWishlist();

        if (clickedId == R.id.exportToDeckButton)
            exportToDeck();


        // CheckedTextView does not toggle on its own, so the state is flipped here and written to
        // preferences at once.
        if (view instanceof CheckedTextView) {
            CheckedTextView checkBox = (CheckedTextView) view;
            checkBox.setChecked(!checkBox.isChecked());
            saveCheckBoxState(clickedId, checkBox.isChecked());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        setupBilling();
        if (driveClientPending)
            createDriveClient();

    }

    @Override
    protected void onPause() {
        paused = true;
        // Disconnecting only when a client exists means driveClientPending stays false if Drive
        // was never used.
        if (driveClient != null) {
            driveClientPending = true;
            driveClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public boolean isActive() {
        return !this.paused;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that setupBilling added on each resume.
        appCore.getLibsCore().getEngine().removeListener(this);
    }

    /**
     * Text export needs no billing check. The signature gets three leading newlines here, unlike
     * the file exports in exportToString.
     */
    private void exportAsText() {
        saveCheckBoxes();
        String signatureText = "\n\n\n" + getResources().getString(R.string.MTGScannerSignature);
        List<CardEntry> cards = this.getCardList();
        // Rate and currency code come from the CurrencyManager settings loaded in onCreate.
        double rate = this.getPriceRate();
        String code = settings.getSelectedCode();

        String exportText = textExporter.export(cards, this, rate, code, signatureText);

        ShareHelper.shareText(this, getResources().getString(R.string.exportCardsTitle), exportText);
    }


    /**
     * When billing is not ready, this only starts setupBilling; the user must tap the button again
     * to see the export dialog.
     */
    private void exportWith(final Exporter exporter) {
        saveCheckBoxes();

        BillingHelper billingHelper = appCore.getLibsCore().getEngine();

        if (billingHelper != null && !billingHelper.isDisposed() && billingHelper.isInventoryLoaded()) {
            showExportDialog(exporter);
        } else {
            this.setupBilling();
        }
    }

    @SuppressWarnings("unchecked")
    private List<CardEntry> getCardList() {
        List<CardEntry> cards = new ArrayList<CardEntry>();

        Object obj = MTGAppCore.getInstance().getObject("KEY_CARD_WITH_PRICE_LIST");

        return obj instanceof ArrayList ? new ArrayList<CardEntry>((ArrayList<CardEntry>)obj) : cards;
    }

    private void initCheckBoxMap() {
        checkBoxPreferenceKeys.put(R.id.exportTextFoiledMarkerCheck, "EXPORT_TEXT_FOIL_MARKER_FIELD");
        checkBoxPreferenceKeys.put(R.id.exportTextPriceFieldCheck, "EXPORT_TEXT_PRICE_FIELD");
        checkBoxPreferenceKeys.put(R.id.exportTextAppendTotalCheck, "EXPORT_APPENT_TOTAL");
        checkBoxPreferenceKeys.put(R.id.exportCSVCountColumnCheck, "KEY_EXPORT_COUNT_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVNameColumnCheck, "KEY_EXPORT_NAME_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVEditionNameColumnCheck, "KEY_EXPORT_EDITION_NAME_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVEditionSetColumnCheck, "KEY_EXPORT_EDITION_SET_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVLanguageColumnCheck, "KEY_EXPORT_LANGUAGE_SET_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVFoilColumnCheck, "KEY_EXPORT_FOIL_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVPriceColumnCheck, "KEY_EXPORT_PRICE_COLUMN");
        checkBoxPreferenceKeys.put(R.id.exportCSVSetNrColumnCheck, "KEY_EXPORT_SET_NR_COLUMN");

        checkBoxIds = checkBoxPreferenceKeys.keySet();
    }

    private void restoreCheckBoxes() {
        for (int id : checkBoxIds) {
            loadCheckBoxState(id, checkBoxPreferenceKeys.get(id));
        }
    }

    private void loadCheckBoxState(int checkBoxId, String prefKey) {
        // An option with no stored value starts checked.
        boolean value = PreferenceStore.getBoolean(this, prefKey, true);

        View checkBoxView = this.findViewById(checkBoxId);
        if (checkBoxView != null && checkBoxView instanceof CheckedTextView) {
            ((CheckedTextView) checkBoxView).setChecked(value);
        }

    }

    /**
     * Saves every mapped checkbox, CSV options included, even for a text export; views that are
     * missing or not CheckedTextView are skipped.
     */
    private void saveCheckBoxes() {
        for (int id : checkBoxIds) {
            View checkBoxView = this.findViewById(id);
            if (checkBoxView != null && checkBoxView instanceof CheckedTextView) {
                this.saveCheckBoxState(id, ((CheckedTextView) checkBoxView).isChecked());
            }
        }
    }

    private void saveCheckBoxState(int checkBoxId, boolean value) {
        PreferenceStore.putBoolean(this, checkBoxPreferenceKeys.get(checkBoxId), value);
    }

    private void showExportDialog(final Exporter exporter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.export_file_selection_title);
        // Item 0 emails the export as an attachment, 1 uploads to Drive, 2 shares it as plain
        // text.
        builder.setItems(R.array.file_export_as_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichItem) {

                // Without a client, one is created and the upload happens in onConnected through
                // pendingExporter, which onClick set to this same exporter. With a client,
                // saveToDrive runs directly only when isConnected() is true.
                if (whichItem == 1)
                    if (driveClient == null)
                        ExportActivity.this.createDriveClient();
                    else {
                        if (!driveClient.isConnected()) {
                            driveClient.connect();
                        } else
                            ExportActivity.this.saveToDrive(exporter);
                    }
                else {
                    // The export string is built only for the non-Drive choices; saveToDrive
                    // builds its own inside the contents callback.
                    String text = ExportActivity.this.exportToString(exporter);
                    if (whichItem == 0) {
                        // Empty recipients, subject and body leave those to the mail app; the
                        // attachment name comes from the exporter.
                        String[] recipients = new String[]{};
                        ShareHelper.sendEmailWithAttachment(ExportActivity.this, recipients, "", "", exporter.getFileName(), text);
                    }

                    if (whichItem == 2)
                        ShareHelper.shareText(ExportActivity.this, getResources().getString(R.string.exportCardsTitle), text, "text/plain");
                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onInventoryQueried(BillingHelper util, BillingResult result) {
        AppLog.logDebug("onInvetoryReceived result:" + result.getMessage());
        showCsvLayout();
    }

    @Override
    public void onPurchaseFinished(BillingHelper util, String sku, BillingResult result) {
        this.showCsvLayout();
        AppLog.logDebug("onPurchaseFinished");
    }

    private void initViews() {
        progressView = findViewById(R.id.exportAsCSVProgress);
        csvLayout = findViewById(R.id.exportAsCSVLayout);

        // Defaults to true; false hides the whole export-to-inventory, wishlist and deck section.
        boolean canExportInternally = getIntent().getBooleanExtra("KEY_CAN_EXPORT_INTERNALLY", true);

        View internalLayout = findViewById(R.id.exportToInternalLayout);

        if (canExportInternally)
            internalLayout.setVisibility(View.VISIBLE);
        else
            internalLayout.setVisibility(View.GONE);

        setOptionEnabled(findViewById(R.id.exportTextPriceFieldCheck), priceDataAvailable);
        setOptionEnabled(findViewById(R.id.exportTextAppendTotalCheck), priceDataAvailable);
        setOptionEnabled(findViewById(R.id.exportCSVPriceColumnCheck), priceDataAvailable);
    }

    /**
     * Disabling also unchecks the option, so the next saveCheckBoxes stores false for it.
     */
    private void setOptionEnabled(View optionView, boolean enabled) {
        if (optionView instanceof CheckedTextView) {
            CheckedTextView checkedOptionView = (CheckedTextView) optionView;
            if (enabled)
                checkedOptionView.setEnabled(true);
            else {
                checkedOptionView.setChecked(false);
                checkedOptionView.setEnabled(false);
            }
        }

    }

    private void showCsvLayout() {
        AppLog.logDebug("showCSVLayout");
        csvLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onSetupFinished(BillingHelper helper, BillingResult result) {
        AppLog.logDebug("onSetupFinished");
    }

    @Override
    public void onError(Exception error) {
        AppLog.logException("onExecutionError", error);
    }

    /**
     * Requests only the file scope. Connection outcomes arrive in onConnected or
     * onConnectionFailed, both on this activity.
     */
    private void createDriveClient() {
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            driveClient.connect();
        }
    }

    /**
     * When hasResolution() is false, a Play services error dialog with request code 0 is shown and no
     * resolution is tried. Otherwise the resolution result comes back as 333 in onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLog.logError("GoogleApiClient connection failed: " + result.toString());
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        try {
            result.startResolutionForResult(this, 333);
        } catch (IntentSender.SendIntentException e) {
            AppLog.logException("Resolve connect failed. ", e);
        }
    }

    @Override
    public void onConnected(Bundle savedBundle) {
        AppLog.logDebug("Connected to google drive!");
        if (pendingExporter != null)
            saveToDrive(pendingExporter);
    }

    /**
     * Asks Drive for new contents, writes the export text into them, then opens Drive's
     * create-file screen prefilled with the exporter's MIME type and file name; that screen
     * reports back under request code 222.
     */
    private void saveToDrive(final Exporter exporter) {
        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(DriveApi.DriveContentsResult result) {
                if (!result.getStatus().isSuccess()) {
                    AppLog.logError("Failed to create new contents.");
                    return;
                }
                AppLog.logDebug("New contents created.");
                OutputStream outputStream = result.getDriveContents().getOutputStream();
                String payloadString = ExportActivity.this.exportToString(exporter);
                try {
                    // getBytes uses the platform default charset. If the write fails it is only
                    // logged, and the create-file screen still opens.
                    outputStream.write(payloadString.getBytes());
                } catch (IOException e) {
                    AppLog.logException("Unable to write file contents.", e);
                }

                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setMimeType(exporter.getMimeType())
                        .setTitle(exporter.getFileName())
                        .build();

                IntentSender intentSender = Drive.DriveApi.newCreateFileActivityBuilder()
                        .setInitialMetadata(changeSet)
                        .setInitialDriveContents(result.getDriveContents())
                        .build(driveClient);
                try {
                    ExportActivity.this.startIntentSenderForResult(intentSender, 222, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    AppLog.logError("Failed to launch file chooser.");
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLog.logDebug("Connected to google drive suspended!");
    }


    /**
     * Same inputs as the text export, but the signature has no leading newlines.
     */
    private String exportToString(Exporter exp) {
        return exp.export(getCardList(), this,getPriceRate(), settings.getSelectedCode(),
                getResources().getString(R.string.MTGScannerSignature));
    }

    private void exportToInventory() {
        // The card limit is checked against the inventory's current count before anything is
        // saved.
        List<CardEntry> cards = getCardList();

        if (!checkCardLimit(inventoryExporter, cards))
            return;

        boolean success = inventoryExporter.saveCards(cards);

        // On failure msg stays 0 and intent stays null; the null intent is what makes
        // showResultDialog show the error version.
        int msg = 0;
        Intent intent = null;

        if (success) {
            msg = R.string.export_finished_inventory_msg;
            intent = new Intent(this, InventoryViewActivity.class);
        }

        showResultDialog(intent, msg);
    }

    private void exportToWishlist() {
        List<CardEntry> cards = getCardList();

        if (!checkCardLimit(wishlistExporter, cards))
            return;

        boolean success = wishlistExporter.saveCards(cards);

        int msg = 0;
        Intent intent = null;

        if (success) {
            msg = R.string.export_finished_wishlist_msg;
            intent = new Intent(this, WishlistViewActivity.class);
        }

        showResultDialog(intent, msg);

    }

    /**
     * Returns true when the export may go ahead. Example: a library holding 480 cards and a list
     * with entries scoring 15 and 10 gives 505, which is over 500, so without the purchase this
     * returns false. A total of exactly 500 passes.
     */
    private boolean checkCardLimit(final LibraryExporter exporter, final List<CardEntry> cards) {
        saveCheckBoxes();

        // More than 500 cards in total needs the unlimited purchase
        if (exporter.getCardCount() + countCards(cards) > 500) {
            BillingHelper billingHelper = appCore.getLibsCore().getEngine();
            if (billingHelper != null && !billingHelper.isDisposed() && billingHelper.isInventoryLoaded()) {
                if (billingHelper.hasPurchase("unlimited_cards_decks_id"))
                    return true;

                if (billingHelper.isInventoryLoaded())
                    billingHelper.launchPurchaseFlow(this, "unlimited_cards_decks_id", 102);
                else
                    billingHelper.queryInventory();

            } else
                this.setupBilling();

            return false;
        }

        return true;
    }

    /**
     * A non-null intent gives a success dialog whose button opens it; a null intent gives an error
     * dialog with a bug-report button, and msg is then ignored.
     */
    private void showResultDialog(final Intent intent, int msg) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);

        dialogBuilder.setTitle(R.string.export_finished_popup_title);

        if (intent != null) {
            dialogBuilder.setMessage(msg);
            dialogBuilder.setPositiveButton(R.string.export_finished_popup_open, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(intent);
                }
            });
        } else {
            dialogBuilder.setMessage(R.string.export_finished_error);
            dialogBuilder.setPositiveButton(R.string.sendBugReport, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareHelper.sendEmail(ExportActivity.this, reportArgs, "Bug report!", "Please describe the bug, also the steps to reproduce the bug, it will help a lot! Thank you! ", AppLog.buildReport());

                }
            });
        }
        dialogBuilder.setNegativeButton(R.string.export_finished_popup_close, null);
        dialogBuilder.create().show();
    }

    private void exportToDeck() {
        // The gate is built from the current deck count. Deck export skips the card-limit check
        // used for the inventory and wishlist.
        CreateDeckDialog.DeckLimitGate deckLimitGate = CreateDeckDialog.createDeckLimitGate(this, deckExporter.getDeckCount());
        deckChooser.showSelectDeckDialog(deckSelectionProxy, deckLimitGate);
    }

    /**
     * Sums getScore over the entries as the card count; an empty list gives 0.
     */
    private int countCards(List<CardEntry> cards) {
        int cardCount = 0;

        for (CardEntry entry : cards) {
            cardCount += entry.getScore();
        }

        return cardCount;
    }

    /**
     * Receives the deck picked in the chooser. An id of -1 does nothing, and the deck id reaches
     * DeckViewActivity inside the send-back bundle.
     */
    SelectDeckDialog.OnDeckSelectedListener deckSelectionProxy = new SelectDeckDialog.OnDeckSelectedListener() {

        @Override
        public void onDeckSelected(int id, boolean addToSideboard) {
            if (id != -1) {
                List<CardEntry> cards = getCardList();

                boolean success = deckExporter.exportToDeck(cards, id, addToSideboard);

                int msg = 0;
                Intent intent = null;

                if (success) {
                    msg = R.string.export_finished_to_deck_msg;
                    intent = new Intent(ExportActivity.this, DeckViewActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("DECK_ID", id);
                    intent.putExtra("KEY_BUNDLE_TO_SEND_BACK", b);
                }
                showResultDialog(intent, msg);
            }
        }
    };
}
