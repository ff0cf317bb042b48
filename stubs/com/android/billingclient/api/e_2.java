// Stand-in for the Play billing client's connection state listener, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

public interface e_2 {
    /** Setup finished. */
    void a(g_2 billingResult);

    /** Service disconnected. */
    void a();
}
