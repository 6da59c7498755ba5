// Stand-in for the Cafe Bazaar purchase record: parses the purchase JSON for its sku.
package com.norsavan.book.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String itemType;
    final String originalJson;
    final String signature;
    final String sku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
