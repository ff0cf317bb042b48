// Stand-in for the Play billing client's product details, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

public class j {
    private final String sku;
    private final String price;

    public j(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The product id. */
    public String c() {
        return sku;
    }

    /** The formatted price. */
    public String b() {
        return price;
    }
}
