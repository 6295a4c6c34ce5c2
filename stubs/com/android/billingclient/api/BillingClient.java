/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. There is no Play Store behind it, so it
 * answers unpaid: setting up reports BILLING_UNAVAILABLE (the client never becomes ready), no
 * product can be bought, and a purchases query answers OK with no purchase, so there is no active
 * subscription. Only test code may change this, through setTestPurchases: with a list set, the
 * client connects, offers the product asked for, and the purchase flow and the purchases query
 * return that list (whose signatures the app still checks).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private static final String UNAVAILABLE_MESSAGE = "Google Play Billing is not available in this build";

    /** Null (the default) means unpaid. Only tests set it. */
    private static volatile List<Purchase> testPurchases;

    /** For tests only: the purchases the store reports; null restores the unpaid default. */
    @VisibleForTesting
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? null : new ArrayList<>(purchases);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (testPurchases != null) {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        } else {
            ready = false;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE));
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<Purchase> purchases = testPurchases;
        if (!ready || purchases == null) {
            responseListener.onProductDetailsResponse(
                    result(BillingResponseCode.BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE), new ArrayList<>());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = testPurchases;
        if (!ready || purchases == null) {
            return result(BillingResponseCode.BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE);
        }
        BillingResult ok = result(BillingResponseCode.OK, "");
        if (listener != null) {
            listener.onPurchasesUpdated(ok, new ArrayList<>(purchases));
        }
        return ok;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = testPurchases;
        List<Purchase> answer = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (params.getProductType().equals(purchase.getProductType())) answer.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), answer);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        List<Purchase> purchases = testPurchases;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.markAcknowledged();
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                    return;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase"));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
