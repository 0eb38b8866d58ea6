/*
 * Callbacks from BillingHelper for setup, inventory queries and purchases, each with the helper
 * and its BillingResult, plus onError for exceptions thrown by the client.
 */
package com.valnedor.labs.billing;

public interface BillingListener
{
    void onSetupFinished(final BillingHelper helper, final BillingResult result);
    
    void onPurchaseFinished(final BillingHelper helper, final String sku, final BillingResult result);
    
    void onError(final Exception e);
    
    void onInventoryQueried(final BillingHelper helper, final BillingResult result);
}
