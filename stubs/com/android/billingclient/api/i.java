// Stand-in for the Play billing client's purchases-updated listener, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

import java.util.List;

public interface i {
    void a(g_2 billingResult, List<h_2> purchases);
}
