// Stand-in for the Cafe Bazaar in-app billing helper (IabHelper): no billing service here, so nothing is ever purchased.
package com.norsavan.book.billing;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";

    /** The one way to make a purchase succeed: a test's own call. Null means nothing is bought. */
    static String testPurchasedSku;

    public String itemType = ITEM_TYPE_INAPP;
    public String purchasingItemType = ITEM_TYPE_INAPP;
    public String purchaseItemType = ITEM_TYPE_INAPP;

    boolean setupDone;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase of this sku succeeds. */
    public static void setTestPurchasedSku(String sku) {
        testPurchasedSku = sku;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        setupDone = testPurchasedSku != null;
        BillingResult result = setupDone
                ? new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device.");
        if (listener != null) listener.onSetupFinished(result);
    }

    public void flagEndAsync() {
    }

    public void endAsync() {
        flagEndAsync();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        BillingResult result;
        Purchase purchase = null;
        if (setupDone && sku != null && sku.equals(testPurchasedSku)) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("developerPayload", extraData);
                purchase = new Purchase(itemType, json.toString(), "");
                result = new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data");
            }
        } else {
            result = new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Not purchased: no billing service.");
        }
        if (listener != null) listener.onPurchaseFinished(result, purchase);
    }
}
