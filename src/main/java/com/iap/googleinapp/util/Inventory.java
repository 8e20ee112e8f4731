/*
 * Per-SKU lookups filled by IabHelper.queryInventory: owned purchases and product details, each
 * keyed by SKU. The constructor and adders are package-private, so only this package fills it and
 * callers outside it only read.
 */
package com.iap.googleinapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * queryInventoryAsync 的结果：已拥有（未消耗）的订单和查询到的商品信息。
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    List<String> getAllOwnedSkus() {
        // Returns a copy, so queryInventory can append extra SKUs to it without changing the map.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
        mPurchaseMap.put(p.getSku(), p);
    }
}
