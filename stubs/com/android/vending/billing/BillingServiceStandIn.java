/*
 * Stand-in for the Play Store's billing service behind IInAppBillingService. It answers as a store
 * where nothing has been paid: getBuyIntent refuses with USER_CANCELED (no payment is taken) unless
 * a caller armed the next purchase with payNextPurchase; getPurchases lists what was bought that way
 * or put in with addPurchase, and getSkuDetails lists only the products a caller put in with
 * addProduct. Like the Play Store it signs the purchases it makes (SHA1withRSA) with a key of its
 * own, whose public half (publicKey) is what a developer would configure in the app. The buy
 * screen is the intent behind BUY_INTENT: it carries the result that screen returns once paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    private final Context context;
    private final KeyPair keys;
    private String nextPaidToken;
    private int orders;

    public BillingServiceStandIn(Context context) {
        this.context = context;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public half of the store's signing key, base64 (X.509), as the Play console shows it. */
    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** The user will pay for the next purchase; returns the purchase token it will carry. */
    public String payNextPurchase() {
        nextPaidToken = UUID.randomUUID().toString();
        return nextPaidToken;
    }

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
        String token = nextPaidToken;
        nextPaidToken = null;
        if (token == null || !products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.0000-" + (++orders));
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", token);
            String data = purchase.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(data.getBytes());
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            // A second paid purchase of the same sku replaces the first here. The Play service
            // answers ITEM_ALREADY_OWNED while an unconsumed one is held.
            purchases.put(sku, new String[]{data, signature});
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, buyScreen,
                    PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type and continuationToken are ignored, and every purchase comes in one page. The Play
        // service may split the list and return INAPP_CONTINUATION_TOKEN.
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
