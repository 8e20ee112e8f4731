/*
 * Holds one product's details, parsed from a single JSON entry of the getSkuDetails response. Only
 * malformed JSON throws; missing keys give empty strings or 0.
 */
package com.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息：billing 服务 getSkuDetails 返回的一条 JSON。
 */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mTitle;
    String mDescription;
    String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // productId is the key Inventory stores these details under.
        mSku = o.optString("productId");
        mType = o.optString("type");
        // The price is a display string as the service sent it, unlike the numeric micros.
        mPrice = o.optString("price");
        // Price in millionths of the currency unit; for example 1990000 means 1.99 in
        // price_currency_code.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
