/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. See BillingClient.java for how it answers.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = new ArrayList<>(list);
            return this;
        }

        public BillingFlowParams build() {
            if (params.productDetailsParamsList.isEmpty()) throw new IllegalArgumentException("Details of the products must be provided.");
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }
            public Builder setOfferToken(String token) { params.offerToken = token; return this; }

            /**
             * This stub only checks that product details are set. The library also throws when the
             * product is a subscription and no offer token was given.
             */
            public ProductDetailsParams build() {
                if (params.productDetails == null) throw new NullPointerException("ProductDetails is required");
                return params;
            }
        }
    }
}
