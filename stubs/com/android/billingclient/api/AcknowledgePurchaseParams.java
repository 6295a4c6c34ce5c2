/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. See BillingClient.java for how it answers.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }

        public AcknowledgePurchaseParams build() {
            if (params.purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");
            return params;
        }
    }
}
