// Stand-in for the Play billing client's purchase and its query result, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

import java.util.List;

public class h_2 {
    private final String sku;
    private final int state;
    private final String token;
    /**
     * Settable here, unlike the real purchase, which reads it from its JSON.
     */
    boolean acknowledged;

    /** state: 1 purchased, 2 pending. */
    public h_2(String sku, int state, String token) {
        this.sku = sku;
        this.state = state;
        this.token = token;
    }

    public String e() {
        return sku;
    }

    public int b() {
        return state;
    }

    public String c() {
        return token;
    }

    public boolean f() {
        return acknowledged;
    }

    public static class a_2 {
        private final int responseCode;
        private final List<h_2> purchases;

        a_2(int responseCode, List<h_2> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int c() {
            return responseCode;
        }

        public List<h_2> b() {
            return purchases;
        }
    }
}
