/*
 * Wraps an in-app billing client for a fixed list of products. It keeps each Product's details,
 * owned flag and pending flag in step with the client, and mirrors ownership into
 * SharedPreferences. The constructor connects, and if that connection succeeds it fetches details
 * and existing purchases. Later calls go through runWhenReady, which reconnects first when the
 * link has dropped. Purchase lists from both the restore query and the update callback funnel into
 * applyPurchases, and the PurchaseListener hears each result only after the products have been
 * updated.
 */
package com.elrolia.wallpaper.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements i
{
    /**
     * Mutable record for one product. purchased starts from the constructor argument, while
     * skuDetails and pending stay null until the details query and applyPurchases fill them.
     */
    public static class Product
    {
        public String name;
        public String title;
        public String sku;
        public String prefKey;
        public Boolean purchased;
        public j skuDetails;
        public Boolean pending;

        public Product(String name, String title, String sku, String prefKey, Boolean purchased)
        {
            super();
            this.name = name;
            this.title = title;
            this.sku = sku;
            this.prefKey = prefKey;
            this.purchased = purchased;
        }

        public void setSkuDetails(j details)
        {
            skuDetails = details;
        }
    }

    /**
     * onSkuDetails never receives null, but onPurchaseUpdated may receive a null purchase list.
     */
    public interface PurchaseListener
    {
        void onPurchaseUpdated(int responseCode, List<h_2> purchases);

        void onSkuDetails(List<j> appProducts); // For fetching via SkuDetailsParams

        void onPurchasesRestored(int responseCode, List<h_2> records);

        void onQueryStart();
    }

    private c_2 billingClient;
    private final PurchaseListener listener;
    /**
     * Set true only by a setup result of code 0 and cleared on disconnect; runWhenReady reads it
     * to decide whether to reconnect first.
     */
    private boolean connected;

    protected final SharedPreferences prefs;

    /**
     * Becomes true on the first successful setup and is never cleared, even after a disconnect or
     * endConnection.
     */
    public boolean setupFinished = false;
    private Array<Product> products;
    private int responseCode;

    public BillingHelper(Activity activity, PurchaseListener listener, Array<Product> products,
                         SharedPreferences prefs)
    {
        this.listener = listener;
        c_2.a_2 builder = c_2.a(activity);
        builder.b();
        // Passing this hands the client the i implementation whose a(g_2, List) method closes the
        // class.
        builder.a(this);
        billingClient = builder.a();

        this.prefs = prefs;
        this.products = products;
        // SKUs are gathered once here, skipping null slots and keeping duplicates.
        final List<String> skus = new ArrayList<String>();
        for (int i = 0; i < this.products.size; i++)
        {
            Product product = this.products.get(i);
            if (product != null)
                skus.add(product.sku);
        }

        startConnection(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the queries if endConnection has already nulled the client.
                if (billingClient == null)
                    return;
                listener.onQueryStart();
                // Details and owned purchases are fetched only from this first connection; if it
                // fails, nothing here retries them.
                querySkuDetails(skus);
                queryPurchases();
            }
        });
    }

    /**
     * When disconnected, the runnable runs only if the new setup reports code 0; otherwise it is
     * dropped without notice.
     */
    private void runWhenReady(Runnable runnable)
    {
        if (connected)
        {
            runnable.run();
        } else
        {
            startConnection(runnable);
        }
    }

    // Alternative SKU a purchase may carry for this product; subclasses override it
    public String getProductStatus(Product product)
    {
        // applyPurchases accepts a purchase whose e() equals this value as belonging to the
        // product, alongside product.sku.
        return "unavailable";
    }

    /**
     * Writes into the caller's editor without committing; applyPurchases commits once at its end.
     */
    protected void storePurchaseState(Product product, boolean purchased,
                                      SharedPreferences.Editor editor)
    {
        editor.putBoolean(product.prefKey, purchased);
    }

    public void startConnection(final Runnable onReady)
    {
        billingClient.a(new e_2()
        {
            @Override
            public void a(g_2 billingResult)
            {
                // Code 0 is the value launchPurchaseFlow treats as OK; only then are the flags set
                // and onReady run.
                if (billingResult.a() == 0)
                {
                    connected = true;
                    setupFinished = true;
                    if (onReady != null)
                    {
                        onReady.run();
                    }
                }
                // Stored after onReady has run, for failures as well as successes.
                responseCode = billingResult.a();
            }

            @Override
            public void a()
            {
                connected = false;
            }
        });
    }

    public void endConnection()
    {
        // The client is closed and dropped only when b() is true; otherwise the reference is kept.
        if (billingClient != null && billingClient.b())
        {
            billingClient.a();
            billingClient = null;
        }
    }

    public void launchPurchaseFlow(final Activity activity, final j skuDetails)
    {
        runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                f_2.a_2 builder = f_2.i();
                builder.a(skuDetails);
                f_2 flowParams = builder.a();
                g_2 responseCode = billingClient.a(activity, flowParams);
                // A non-zero launch result is only logged; the listener hears nothing about it
                // here.
                if (responseCode.a() != 0)
                {
                    Log.i("BillingHelper", "PurchaseItem response code is not OK, ResponseCode: " + responseCode.a());
                }
            }
        });
    }

    private void querySkuDetails(List<String> skuList)
    {
        k.a_2 sparams = k.c();
        sparams.a(skuList);
        sparams.a("inapp");
        billingClient.a(sparams.a(), new l()
        {
            @Override
            public void a(g_2 billingResult, List<j> skuDetailsList)
            {
                // Each entry is matched on c() against every product, so products sharing a SKU
                // all get the same details, and unmatched entries still reach the listener.
                if (skuDetailsList != null)
                {
                    for (j d: skuDetailsList)
                    {
                        for (int i = 0; i < products.size; i++)
                        {
                            Product product = products.get(i);
                            if (product == null)
                                continue;
                            if (product.sku.equals(d.c()))
                                product.setSkuDetails(d);
                        }
                    }
                    listener.onSkuDetails(skuDetailsList);
                } else
                {
                    listener.onSkuDetails(new ArrayList<j>());
                }
            }
        });
    }

    // Hook for subclasses to link a product to other purchases in the update
    public boolean matchesPurchases(Product p, List<h_2> purchases)
    {
        return false;
    }

    private void queryPurchases()
    {
        h_2.a_2 purchasesResult = billingClient.a("inapp");

        // On a non-zero code no product is touched, yet the listener still gets the code and
        // whatever b() returned.
        if (purchasesResult.c() == 0)
        {
            for (int i = 0; i < products.size; i++)
            {
                Product product = products.get(i);
                if (product != null)
                    applyPurchases(product, purchasesResult.b());
            }
        }

        listener.onPurchasesRestored(purchasesResult.c(), purchasesResult.b());
    }

    /**
     * Recomputes one product from the whole list. For sku A, purchases [A state 2, A state 1] give
     * pending true, purchased true and lastPurchase the second entry, while an empty or
     * non-matching list sets both flags false.
     */
    private void applyPurchases(Product product, List<h_2> purchases)
    {
        boolean ownedItem = false;
        boolean pendingItem = false;
        SharedPreferences.Editor editor = prefs.edit();

        h_2 lastPurchase = null;

        for (h_2 purchase: purchases)
        {
            if (!product.sku.equals(purchase.e()) &&
                    !purchase.e().equals(getProductStatus(product)))
                continue;
            // purchase state 2: pending
            if (!pendingItem)
            {
                // Once true it stays true, so any matching pending purchase marks the product
                // pending.
                pendingItem = (purchase.b() == 2);
            }
            // purchase state 1: counted as owned
            if (purchase.b() == 1)
            {
                ownedItem = true;
                // With several owned matches, the last one in list order is kept and is the only
                // one sent on below.
                lastPurchase = purchase;
            }

            if (prefs.getBoolean(product.prefKey, false) && !ownedItem)
            {
                storePurchaseState(product, false, editor);
            }
        }

        product.purchased = ownedItem;
        product.pending = pendingItem;

        // With the default storePurchaseState, this later put replaces any false queued in the
        // loop, so prefKey ends up equal to ownedItem.
        storePurchaseState(product, ownedItem, editor);

        if (ownedItem)
        {
            // Acknowledge the owned purchase if it is not acknowledged yet
            if (!lastPurchase.f())
            {
                a_2.a_3 ackParams = a_2.b();
                ackParams.a(lastPurchase.c());
                a_2 acknowledgeParams = ackParams.a();
                // The result is ignored, so a failed request changes no state here.
                billingClient.a(acknowledgeParams, new b_2()
                {
                    @Override
                    public void a(g_2 billingResult)
                    {

                    }
                });
            }
        }

        editor.commit();

    }

    /**
     * A product matched by two purchases is recomputed twice, each time from the whole list;
     * products with no matching purchase keep their earlier state.
     */
    @Override
    public void a(g_2 billingResult, List<h_2> purchases)
    {
        if (billingResult.a() == 0 && purchases != null)
        {
            for (h_2 purchase: purchases)
            {
                for (int i = 0; i < products.size; i++)
                {
                    Product product = products.get(i);
                    if (product != null)
                    {
                        if ((product.sku.equals(purchase.e())) || matchesPurchases(product, purchases))
                        {
                            applyPurchases(product, purchases);
                        }
                    }
                }
            }
        }
        // Called for failures and null lists too, after any product updates.
        listener.onPurchaseUpdated(billingResult.a(), purchases);
    }
}
