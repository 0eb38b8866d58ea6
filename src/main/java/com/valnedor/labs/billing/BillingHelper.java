/*
 * Wraps a BillingClient for in-app purchases and fans its results out to registered
 * BillingListeners. The client sits in a static field shared by every BillingHelper, so startSetup
 * creates it once and all later calls go through it; isDisposed only reports whether it exists.
 * The code expects startSetup first, then queryInventory to fill the cached Inventory, then
 * launchPurchaseFlow, with handleActivityResult passing the activity result back to the client.
 * Failures are logged, shown in a dialog and reported to listeners, as a BillingResult or, for an
 * IllegalStateException from the client, through onError.
 */
package com.valnedor.labs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valnedor.labs.util.AppLog;
import com.valnedor.progress.DialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingHelper
{
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback while the
     * loops below iterate.
     */
    private List<BillingListener> listeners;
    private BillingClient.QueryInventoryFinishedListener inventoryListener;
    BillingClient.PurchaseFinishedListener purchaseListener;
    BillingClient.ConsumeFinishedListener consumeListener;
    /**
     * Created by the first startSetup call and shared by every instance, while listeners and
     * inventory belong to each instance.
     */
    private static BillingClient activeHelper;
    /**
     * Read by showAlert to build its dialog and main-thread handler.
     */
    private Context context;
    /**
     * Null until a successful inventory query; hasPurchase, getOwnedSkus and isInventoryLoaded all
     * depend on it.
     */
    private Inventory inventory;
    
    public BillingHelper() {
        this.listeners = new CopyOnWriteArrayList<BillingListener>();
        this.inventoryListener = new BillingClient.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final BillingResult result, final Inventory inv) {
                AppLog.logDebug("Query inventory finished.");
                // Callbacks that arrive while no client exists are ignored entirely, and no
                // listener is told.
                if (BillingHelper.activeHelper != null) {
                    if (result.isFailure()) {
                        final String error = "Failed to query inventory: " + result;
                        AppLog.logError(error);
                        showAlert(error);
                    }
                    AppLog.logDebug("Query inventory was successful.");
                    // A failed query keeps any earlier inventory, but listeners still receive the
                    // failing result.
                    if (result.isSuccess()) {
                        BillingHelper.this.inventory = inv;
                    }
                    if (BillingHelper.this.listeners != null) {
                        for (final BillingListener listener : BillingHelper.this.listeners) {
                            listener.onInventoryQueried(BillingHelper.this, result);
                        }
                    }
                }
            }
        };
        this.purchaseListener = new BillingClient.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
                AppLog.logDebug("Purchase finished: " + result + ", purchase: " + purchase);
                if (BillingHelper.activeHelper != null) {
                    // With a null purchase the inventory is left alone, yet listeners are still
                    // called, with a placeholder SKU.
                    if (purchase != null) {
                        if (result.isFailure()) {
                            final String error = "Error purchasing: " + result;
                            AppLog.logError(error);
                            showAlert(error);
                        }
                        if (!verifyPurchase(purchase)) {
                            final String error = "Error purchasing. Authenticity verification failed.";
                            AppLog.logError(error);
                            showAlert(error);
                        }
                        AppLog.logDebug("Purchase successful.");
                        // Added only when an inventory is already loaded; before the first
                        // successful query a new purchase isn't cached, so hasPurchase stays false
                        // for it.
                        if (BillingHelper.this.inventory != null && result.isSuccess()) {
                            BillingHelper.this.inventory.addPurchase(purchase);
                        }
                    }
                    if (BillingHelper.this.listeners != null) {
                        for (final BillingListener listener : BillingHelper.this.listeners) {
                            final String sku = (purchase != null) ? purchase.getSku() : "";
                            listener.onPurchaseFinished(BillingHelper.this, sku, result);
                        }
                    }
                }
            }
        };
        this.consumeListener = new BillingClient.ConsumeFinishedListener() {};
    }
    
    public void addListener(final BillingListener listener) {
        // Checked by equality, so a listener added twice is notified only once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }
    
    public void removeListener(final BillingListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }
    
    /**
     * Returns a fresh list, empty before the inventory loads, so callers may modify it freely.
     */
    public List<String> getOwnedSkus() {
        final List<String> skus = new ArrayList<String>();
        if (this.inventory != null) {
            skus.addAll(this.inventory.getAllOwnedSkus());
        }
        return skus;
    }
    
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns false when setup has never run, so the caller can handle the activity result
        // itself.
        return BillingHelper.activeHelper != null && BillingHelper.activeHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void startSetup(final Context context, final String key) {
        // The billing client is shared; setup only runs once
        if (BillingHelper.activeHelper == null) {
            // Stored only on the call that creates the client; helpers that find a client already
            // present reuse it but keep their own context unset.
            this.context = context;
            BillingHelper.activeHelper = new BillingClient(context, key);
            // Client debug output follows the app's logging flag.
            BillingHelper.activeHelper.enableDebugLogging(AppLog.enabled);
            try {
                BillingHelper.activeHelper.startSetup(new BillingClient.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(final BillingResult result) {
                        // Listeners are called on success and failure alike and must check the
                        // result themselves.
                        if (!result.isSuccess()) {
                            final String error = "Problem setting up In-app Billing: " + result;
                            AppLog.logError(error);
                            showAlert(error);
                        }
                        if (BillingHelper.this.listeners != null) {
                            for (final BillingListener listener : BillingHelper.this.listeners) {
                                listener.onSetupFinished(BillingHelper.this, result);
                            }
                        }
                    }
                });
            }
            catch (IllegalStateException e) {
                // An IllegalStateException thrown by the client reaches listeners through onError,
                // not onSetupFinished.
                AppLog.logException("iab.startSetup - IllegalStateException", e);
                this.notifyError(e);
            }
        }
    }
    
    public void queryInventory() {
        AppLog.logDebug("Querying inventory.");
        try {
            // Without a client nothing is queried and no listener is called.
            if (BillingHelper.activeHelper != null) {
                BillingHelper.activeHelper.queryInventoryAsync(this.inventoryListener);
            }
        }
        catch (IllegalStateException e) {
            AppLog.logException("queryInventory - IllegalStateException", e);
            this.notifyError(e);
        }
    }
    
    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode) {
        // Without a client the purchase flow isn't started and no listener is called.
        if (BillingHelper.activeHelper != null) {
            try {
                BillingHelper.activeHelper.launchPurchaseFlow(activity, sku, requestCode, this.purchaseListener);
            }
            catch (IllegalStateException e) {
                AppLog.logException("purchase - IllegalStateException", e);
                this.notifyError(e);
            }
        }
    }
    
    public boolean isDisposed() {
        return BillingHelper.activeHelper == null;
    }
    
    public boolean hasPurchase(final String productId) {
        // Before the first successful query, every product reads as not owned.
        return this.inventory != null && this.inventory.getPurchase(productId) != null;
    }
    
    public boolean isInventoryLoaded() {
        return this.inventory != null;
    }
    
    // The signature is read but not checked; every purchase is accepted
    boolean verifyPurchase(final Purchase purchase) {
        purchase.getSignature();
        return true;
    }
    
    /** Shows the message in a dialog on the main thread. */
    void showAlert(final String message) {
        final Runnable alertCommand = new Runnable() {
            @Override
            public void run() {
                final DialogBuilder builder = new DialogBuilder(BillingHelper.this.context);
                builder.setMessage(message);
                builder.setNeutralButton("OK", null);
                AppLog.logError("Showing alert dialog: " + message);
                builder.create().show();
            }
        };
        // A new Handler per call on the stored context's main looper, so this depends on
        // startSetup having set the context.
        final Handler mainHandler = new Handler(this.context.getMainLooper());
        mainHandler.post(alertCommand);
    }
    
    /**
     * Only exceptions thrown by client calls come here; failed results go through the specific
     * callbacks instead.
     */
    void notifyError(final Exception e) {
        if (this.listeners != null) {
            for (final BillingListener listener : this.listeners) {
                listener.onError(e);
            }
        }
    }
}
