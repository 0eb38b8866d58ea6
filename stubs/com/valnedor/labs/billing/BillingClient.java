// Stand-in for the in-app billing helper (IabHelper-style) that BillingHelper drives. It always answers unpaid:
// setup succeeds, the inventory query succeeds with nothing owned, a purchase flow ends as not bought.
// No key is checked or made. Results come on the main thread.
package com.valnedor.labs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BillingClient
{
    public interface SetupFinishedListener
    {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener
    {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener
    {
    }

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = -1005;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debugLog;

    public BillingClient(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable) { debugLog = enable; }

    public void startSetup(final SetupFinishedListener listener)
    {
        if (setupDone)
            throw new IllegalStateException("Billing client is already set up.");
        setupDone = true;
        deliver(new Runnable()
        {
            @Override
            public void run() { listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful.")); }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        checkSetupDone("queryInventory");
        deliver(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseFinishedListener listener)
    {
        checkSetupDone("launchPurchaseFlow");
        deliver(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "Not bought: " + sku), null);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result belongs to this client. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    private void checkSetupDone(String operation)
    {
        if (!setupDone)
            throw new IllegalStateException("Billing client is not set up. Can't perform operation: " + operation);
    }

    private void deliver(Runnable callback)
    {
        if (debugLog)
            Log.d("BillingClient", "Answering unpaid");
        handler.post(callback);
    }
}
