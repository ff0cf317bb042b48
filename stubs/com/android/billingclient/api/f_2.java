// Stand-in for the Play billing client's purchase flow parameters, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

public class f_2 {
    final j skuDetails;

    private f_2(j skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a_2 i() {
        return new a_2();
    }

    public static class a_2 {
        private j skuDetails;

        public a_2 a(j skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public f_2 a() {
            return new f_2(skuDetails);
        }
    }
}
