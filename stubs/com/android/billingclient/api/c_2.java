// Stand-in for the Play billing client's billing client, which no registry here serves; written under the
// names that BillingHelper calls; a plain stand-in of the store, which always answers unpaid (see c_2).
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and answers from a local store that is empty: only a test's own call adds
 * product details or purchases to it. A purchase flow is always answered unpaid (cancelled by the
 * user), so nothing is ever bought through it. Acknowledged purchase tokens are recorded.
 */
public class c_2 {
    public static final List<j> storeDetails = new ArrayList<j>();
    public static final List<h_2> storePurchases = new ArrayList<h_2>();
    public static final List<String> acknowledgedTokens = new ArrayList<String>();

    private final i purchasesListener;
    private boolean ready;

    private c_2(i purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    /** Starts the connection. */
    public void a(e_2 stateListener) {
        // This calls back at once on the caller's thread, unlike the real client, which binds to
        // the Play service and reports later.
        ready = true;
        stateListener.a(new g_2(0));
    }

    /** Whether the connection is up. */
    public boolean b() {
        return ready;
    }

    /** Ends the connection. */
    public void a() {
        ready = false;
    }

    /** Launches a purchase flow: answered unpaid. */
    public g_2 a(Activity activity, f_2 params) {
        if (purchasesListener != null)
            purchasesListener.a(new g_2(1), null);
        return new g_2(1);
    }

    /** Queries product details of the given ids. */
    public void a(k params, l listener) {
        List<j> found = new ArrayList<j>();
        for (j details : storeDetails)
            if (params.skus.contains(details.c()))
                found.add(details);
        listener.a(new g_2(0), found);
    }

    /** Queries owned and pending purchases. */
    public h_2.a_2 a(String type) {
        return new h_2.a_2(0, new ArrayList<h_2>(storePurchases));
    }

    /** Acknowledges a purchase. */
    public void a(com.android.billingclient.api.a_2 params, b_2 listener) {
        acknowledgedTokens.add(params.token);
        for (h_2 purchase : storePurchases)
            if (purchase.c().equals(params.token))
                purchase.acknowledged = true;
        listener.a(new g_2(0));
    }

    public static class a_2 {
        private i listener;

        /** Enables pending purchases. */
        public a_2 b() {
            return this;
        }

        public a_2 a(i listener) {
            this.listener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
