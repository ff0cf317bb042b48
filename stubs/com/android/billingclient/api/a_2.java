// Stand-in for the Play billing client's acknowledge parameters, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

public class a_2 {
    final String token;

    private a_2(String token) {
        this.token = token;
    }

    public static a_3 b() {
        return new a_3();
    }

    public static class a_3 {
        private String token;

        public a_3 a(String token) {
            this.token = token;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }
}
