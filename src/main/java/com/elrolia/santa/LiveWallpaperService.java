/*
 * Runs the same SantaWallpaper as the desktop inside an Android live wallpaper service, logging
 * its errors and turning on the gyroscope for the tilt view. Preference changes arrive on the
 * thread that edits the preferences. They are passed on by key as runnables on the libGDX render
 * thread, so the wallpaper reads settings only between frames.
 */
package com.elrolia.santa;

import android.content.SharedPreferences;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The Android live wallpaper: runs SantaWallpaper and hands each changed setting to it on the GL
 * thread.
 */
public class LiveWallpaperService extends AndroidLiveWallpaperService {
    private SantaWallpaper wallpaper;
    // kept here: the preferences hold their listeners only weakly
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, final String key) {
                    // app is still null before initialize has run, and a null key comes when the
                    // preferences are cleared; both are dropped.
                    if (app == null || key == null)
                        return;
                    app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            wallpaper.onPreferenceChanged(key);
                        }
                    });
                }
            };

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        wallpaper = new SantaWallpaper();
        wallpaper.onRegistered(new ErrorListener() {
            @Override
            public void onError(Throwable error) {
                Log.e("SantaWallpaper", "wallpaper error", error);
            }
        });
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGyroscope = true;
        initialize(wallpaper, config);
        // Registered after initialize, so app is already set when the first change arrives.
        getSharedPreferences("preferences", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no further change is forwarded once teardown
        // begins.
        getSharedPreferences("preferences", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
