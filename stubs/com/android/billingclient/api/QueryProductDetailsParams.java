/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, served by no registry
 * reachable here), with only the members the app calls. See BillingClient.java for how it answers.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the product list a details query asks for. The builder copies the given list, and build
 * rejects an empty one. Each Product needs both an id and a type before its build succeeds.
 */
public final class QueryProductDetailsParams {
    private List<Product> productList = new ArrayList<>();

    public List<Product> getProductList() { return productList; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> list) { params.productList = new ArrayList<>(list); return this; }

        public QueryProductDetailsParams build() {
            if (params.productList.isEmpty()) throw new IllegalArgumentException("Product list cannot be empty.");
            return params;
        }
    }

    public static final class Product {
        private String productId;
        private String productType;

        public String getProductId() { return productId; }
        public String getProductType() { return productType; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product product = new Product();

            public Builder setProductId(String id) { product.productId = id; return this; }
            public Builder setProductType(String type) { product.productType = type; return this; }

            public Product build() {
                if (product.productId == null) throw new IllegalArgumentException("Product id must be provided.");
                if (product.productType == null) throw new IllegalArgumentException("Product type must be provided.");
                return product;
            }
        }
    }
}
