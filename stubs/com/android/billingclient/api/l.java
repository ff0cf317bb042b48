// Stand-in for the Play billing client's product details response listener, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(g_2 billingResult, List<j> skuDetailsList);
}
