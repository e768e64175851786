// Stand-in for Google Play Billing's SkuDetailsParams: the skus of one type to list.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String skuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build() throws when the sku type or the
         * sku list was never set.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
