// Stand-in for the in-app billing helper's Purchase: an owned SKU and its signature.
package com.valnedor.labs.billing;

public class Purchase
{
    private final String mSku;
    private final String mSignature;

    private Purchase(String sku, String signature)
    {
        mSku = sku;
        mSignature = signature;
    }

    public String getSku() { return mSku; }

    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "Purchase(sku:" + mSku + ")"; }
}
