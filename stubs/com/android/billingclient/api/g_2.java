// Stand-in for the Play billing client's billing result, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

public class g_2 {
    private final int responseCode;

    public g_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code: 0 is OK, 1 is cancelled by the user. */
    public int a() {
        return responseCode;
    }
}
