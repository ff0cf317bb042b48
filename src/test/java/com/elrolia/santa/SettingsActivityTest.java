/*
 * Builds SettingsActivity under Robolectric against store lists that each test fills before
 * opening it. It checks the scene rows' buy, use and preview buttons, and what ends up in the
 * "preferences" store. The lists are static and cleared before every test, so one test's purchases
 * never reach the next. Each check rebuilds the row through getView, so it sees the row as it is
 * currently bound.
 */
package com.elrolia.santa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j;
import com.elrolia.wallpaper.base.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static com.elrolia.santa.Desktop.field;
import static org.junit.Assert.*;

/** The settings screen and its purchases, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Keys of the paid scenes; forestScene, which is not in this list, is checked as the free one.
     */
    private static final String[] PAID = {"northPoleScene", "desertScene", "oceanScene", "oceanDayScene", "villageScene"};

    @Before
    public void emptyStore() {
        c_2.storeDetails.clear();
        c_2.storePurchases.clear();
        c_2.acknowledgedTokens.clear();
    }

    private static SettingsActivity open() {
        // setup drives the activity through create, start and resume, so the store lists must be
        // filled before this call.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static View row(SettingsActivity activity, String key) {
        // getView with a null convertView builds a new row view on every call.
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    private static boolean locked(View row) {
        // Locked means the buy button shows and the use button is gone; any other combination
        // counts as unlocked.
        return row.findViewById(R.id.scenePreferenceBuyBtn).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.scenePreferenceUseBtn).getVisibility() == View.GONE;
    }

    private static SharedPreferences prefs(SettingsActivity activity) {
        // The store named "preferences", the same name Desktop uses for the wallpaper's settings.
        return activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void unpaidStoreLocksEveryPaidSceneAndTheFreeOneIsActive() {
        SettingsActivity activity = open();
        for (String key : PAID)
            assertTrue(key, locked(row(activity, key)));
        View forest = row(activity, "forestScene");
        assertFalse(locked(forest));
        // The free scene starts out as the active one.
        assertEquals("Active", ((Button) forest.findViewById(R.id.scenePreferenceUseBtn)).getText().toString());
    }

    @Test
    public void ownedPurchaseUnlocksIsAcknowledgedAndUseSelectsTheScene() {
        // Product ids in the store are the lower-case forms of the preference keys, as every case
        // here uses them.
        c_2.storePurchases.add(new h_2("northpolescene", 1, "token-1"));
        SettingsActivity activity = open();
        // Opening the activity must acknowledge the owned purchase's token exactly once.
        assertEquals(Collections.singletonList("token-1"), c_2.acknowledgedTokens);
        View northPole = row(activity, "northPoleScene");
        assertFalse(locked(northPole));
        assertEquals("Use", ((Button) northPole.findViewById(R.id.scenePreferenceUseBtn)).getText().toString());
        northPole.findViewById(R.id.scenePreferenceUseBtn).performClick();
        assertEquals("northPoleScene", prefs(activity).getString("selectedScene", null));
        // A freshly built row must show the new selection as Active.
        assertEquals("Active", ((Button) row(activity, "northPoleScene").findViewById(R.id.scenePreferenceUseBtn)).getText().toString());
    }

    @Test
    public void lockedRowIgnoresUseAndPendingPurchaseStaysLocked() {
        // Built with 2 instead of 1, the pending case: the row must stay locked and the token
        // unacknowledged.
        c_2.storePurchases.add(new h_2("desertscene", 2, "token-2"));
        SettingsActivity activity = open();
        View desert = row(activity, "desertScene");
        assertTrue(locked(desert));
        assertTrue(c_2.acknowledgedTokens.isEmpty());
        desert.findViewById(R.id.scenePreferenceUseBtn).performClick();
        // Use on a locked row must write no selection.
        assertNull(prefs(activity).getString("selectedScene", null));
    }

    @Test
    public void detailsSetThePriceAndAnUnpaidPurchaseFlowLeavesTheRowLocked() {
        // The details carry the price that the buy button shows.
        c_2.storeDetails.add(new j("oceanscene", "1,99 €"));
        SettingsActivity activity = open();
        View ocean = row(activity, "oceanScene");
        assertEquals("1,99 €", ((Button) ocean.findViewById(R.id.scenePreferenceBuyBtn)).getText().toString());
        // No purchase is added during the click, so the row must stay locked.
        ocean.findViewById(R.id.scenePreferenceBuyBtn).performClick();
        assertTrue(locked(row(activity, "oceanScene")));
        // A scene with no details keeps ".." on its buy button.
        assertEquals("..", ((Button) row(activity, "villageScene").findViewById(R.id.scenePreferenceBuyBtn)).getText().toString());
    }

    @Test
    public void updatedPurchaseUnlocksItsRow() throws Exception {
        SettingsActivity activity = open();
        h_2 bought = new h_2("villagescene", 1, "token-3");
        // The activity's private billing helper, read by reflection.
        BillingHelper billing = field(activity, "billing");
        // Called with g_2(0) and the new purchase; the checks below then expect an unlocked row,
        // an acknowledged token and villageScenePurchased set to true.
        billing.a(new g_2(0), Collections.singletonList(bought));
        assertFalse(locked(row(activity, "villageScene")));
        assertEquals(Collections.singletonList("token-3"), c_2.acknowledgedTokens);
        assertTrue(prefs(activity).getBoolean("villageScenePurchased", false));
    }

    @Test
    public void previewIconAndLockedRowShowTheScenePicture() {
        SettingsActivity activity = open();
        row(activity, "oceanDayScene").findViewById(R.id.scenePreferencePreviewBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Clicking a locked row must open a new dialog, not the preview dialog that was dismissed.
        row(activity, "villageScene").performClick();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void otherSettingsAreWrittenWhereTheWallpaperReadsThem() {
        SettingsActivity activity = open();
        ((SwitchPreference) activity.findPreference("gyro")).setChecked(true);
        ((ListPreference) activity.findPreference("deerCount")).setValue("3");
        ((ListPreference) activity.findPreference("ambientLight")).setValue("5a3b4aff");
        // Values set through the preference objects must be persisted in the "preferences" store.
        assertTrue(prefs(activity).getBoolean("gyro", false));
        assertEquals("3", prefs(activity).getString("deerCount", null));
        assertEquals("5a3b4aff", prefs(activity).getString("ambientLight", null));
    }
}
