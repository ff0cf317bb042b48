// Stand-in for the Play billing client's product details query parameters, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;
    final String type;

    private k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<String>();
        private String type;

        public a_2 a(List<String> skus) {
            this.skus = new ArrayList<String>(skus);
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public k a() {
            return new k(skus, type);
        }
    }
}
