/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. See BillingClient.java for how it answers.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play reports it: the signed JSON and its signature, read as the library reads them. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    private boolean acknowledgedHere;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }
    public boolean isAcknowledged() { return acknowledgedHere || json.optBoolean("acknowledged", true); }

    /** "purchaseState" 4 is pending; any other value counts as purchased, as in the library. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    String getProductType() {
        return json.optString("productType", BillingClient.ProductType.SUBS);
    }

    void markAcknowledged() {
        acknowledgedHere = true;
    }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
