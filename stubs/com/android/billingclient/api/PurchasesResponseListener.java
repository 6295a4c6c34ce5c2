/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. See BillingClient.java for how it answers.
 */
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
