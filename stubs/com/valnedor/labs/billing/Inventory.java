// Stand-in for the in-app billing helper's Inventory: the purchases owned, by SKU.
package com.valnedor.labs.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory()
    {
    }

    public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchases.keySet()); }

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }

    void addPurchase(Purchase purchase) { mPurchases.put(purchase.getSku(), purchase); }
}
