/*
 * Builds the settings screen from R.xml.preferences over the "preferences" file and wires the same
 * use, buy and preview listeners into each of the six scene rows. Scenes after the first become
 * BillingHelper products whose purchased flag starts from a stored "<key>Purchased" boolean. A
 * locked scene can be previewed or bought but not selected. Each purchase callback redraws the
 * rows from the products' flags and the stored selection.
 */
package com.elrolia.santa;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ImageView;

import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.BillingHelper;

import java.util.List;

/**
 * The wallpaper's settings, kept in the shared preferences "preferences". The forest scene is
 * free; every other scene is a product and its row stays locked until the store reports it
 * purchased.
 */
public class SettingsActivity extends PreferenceActivity implements BillingHelper.PurchaseListener {
    /**
     * SCENES and PREVIEWS are parallel arrays, so index i of one must match index i of the other.
     * Index 0 is the free scene and gets no product.
     */
    static final String[] SCENES = {"forestScene", "northPoleScene", "desertScene", "oceanScene", "oceanDayScene", "villageScene"};
    private static final int[] PREVIEWS = {R.drawable.preview_forest, R.drawable.preview_north_pole, R.drawable.preview_desert,
            R.drawable.preview_ocean, R.drawable.preview_ocean_day, R.drawable.preview_village};

    private SharedPreferences prefs;
    private final Array<BillingHelper.Product> products = new Array<BillingHelper.Product>();
    private BillingHelper billing;

    private final ScenePreference.ActionListener useListener = new ScenePreference.ActionListener() {
        @Override
        public void onAction(String key, String intent) {
            if (isLocked(key))
                return;
            // commit writes synchronously, so the refresh below reads the new selection.
            prefs.edit().putString("selectedScene", key).commit();
            refreshRows();
        }
    };

    private final ScenePreference.ActionListener buyListener = new ScenePreference.ActionListener() {
        @Override
        public void onAction(String key, String intent) {
            BillingHelper.Product product = product(key);
            // Until the store has returned details for this product, a tap on buy does nothing.
            if (product != null && product.skuDetails != null)
                billing.launchPurchaseFlow(SettingsActivity.this, product.skuDetails);
        }
    };

    private final ScenePreference.ActionListener previewListener = new ScenePreference.ActionListener() {
        @Override
        public void onAction(String key, String intent) {
            ImageView picture = new ImageView(SettingsActivity.this);
            // An unknown key falls back to index 0, the forest preview.
            picture.setImageResource(PREVIEWS[sceneIndex(key)]);
            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(findPreference(key).getTitle())
                    .setView(picture)
                    .setPositiveButton(R.string.close_button, null)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);
        prefs = getPreferenceManager().getSharedPreferences();
        for (int i = 0; i < SCENES.length; i++) {
            String key = SCENES[i];
            ScenePreference row = (ScenePreference) findPreference(key);
            row.setUseListener(useListener);
            row.setBuyListener(buyListener);
            row.setPreviewListener(previewListener);
            // Only indexes 1 to 5 become products. For "northPoleScene" the stored flag is
            // "northPoleScenePurchased" and the third argument is "northpolescene".
            if (i > 0) {
                String prefKey = key + "Purchased";
                products.add(new BillingHelper.Product(key, row.getTitle().toString(), key.toLowerCase(),
                        prefKey, prefs.getBoolean(prefKey, false)));
            }
        }
        // Rows are drawn from the stored flags before the billing connection exists, so owned
        // scenes show unlocked without waiting for the store.
        refreshRows();
        billing = new BillingHelper(this, this, products, prefs);
    }

    @Override
    protected void onDestroy() {
        if (billing != null)
            billing.endConnection();
        super.onDestroy();
    }

    private static int sceneIndex(String key) {
        for (int i = 0; i < SCENES.length; i++)
            if (SCENES[i].equals(key))
                return i;
        return 0;
    }

    private BillingHelper.Product product(String key) {
        for (BillingHelper.Product product : products)
            if (product.name.equals(key))
                return product;
        return null;
    }

    private boolean isLocked(String key) {
        BillingHelper.Product product = product(key);
        // A scene with no product, the forest scene, is never locked. A product is unlocked only
        // when purchased is exactly TRUE, so null counts as locked.
        return product != null && !Boolean.TRUE.equals(product.purchased);
    }

    private void refreshRows() {
        // With nothing stored, the forest scene is shown as active.
        String selected = prefs.getString("selectedScene", "forestScene");
        for (String key : SCENES) {
            ScenePreference row = (ScenePreference) findPreference(key);
            row.setLocked(isLocked(key));
            row.setActive(key.equals(selected));
        }
    }

    @Override
    public void onPurchaseUpdated(int responseCode, List<h_2> purchases) {
        refreshRows();
    }

    @Override
    public void onSkuDetails(List<j> appProducts) {
        // Only products whose details have arrived get text on their row; the other rows stay
        // unchanged.
        for (BillingHelper.Product product : products)
            if (product.skuDetails != null)
                ((ScenePreference) findPreference(product.name)).setPriceText(product.skuDetails.b());
    }

    @Override
    public void onPurchasesRestored(int responseCode, List<h_2> records) {
        refreshRows();
    }

    @Override
    public void onQueryStart() {
    }
}
