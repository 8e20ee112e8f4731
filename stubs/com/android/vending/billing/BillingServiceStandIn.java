/*
 * Stand-in for the Play Store's billing service behind IInAppBillingService. It answers as a store
 * where nothing has been paid: getBuyIntent refuses with USER_CANCELED (no payment is taken),
 * getPurchases lists only what a caller put in with addPurchase, and getSkuDetails lists only the
 * products a caller put in with addProduct. Nothing here signs purchases.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String[]> purchases = new LinkedHashMap<>();

    /** Lists a product in the store catalogue (what getSkuDetails reports). */
    public void addProduct(String sku, String title, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", "inapp");
            json.put("title", title);
            json.put("description", title);
            json.put("price_amount_micros", priceAmountMicros);
            json.put("price_currency_code", currencyCode);
            json.put("price", (priceAmountMicros / 1000000.0) + " " + currencyCode);
            products.put(sku, json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Records an owned, unconsumed purchase exactly as given (data and signature). */
    public void addPurchase(String purchaseData, String signature) {
        try {
            String sku = new JSONObject(purchaseData).getString("productId");
            purchases.put(sku, new String[]{purchaseData, signature});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked != null) {
            for (String sku : asked) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : purchases.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : purchases.entrySet()) {
            try {
                JSONObject json = new JSONObject(entry.getValue()[0]);
                if (purchaseToken != null && purchaseToken.equals(json.optString("purchaseToken"))) {
                    purchases.remove(entry.getKey());
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a parsable purchase: not the one asked for
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
