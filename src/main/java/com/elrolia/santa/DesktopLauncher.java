package com.elrolia.santa;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: the wallpaper in a portrait window. The scene and the other settings come from
 * the desktop preferences file "preferences" (under ~/.prefs/).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Santa wallpaper");
        // Width 540 and height 960 give a 9:16 portrait window, the shape of a phone screen.
        config.setWindowedMode(540, 960);
        SantaWallpaper wallpaper = new SantaWallpaper();
        // The listener is registered before the application is built, so errors during startup are
        // printed too.
        wallpaper.onRegistered(new ErrorListener() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
        new Lwjgl3Application(wallpaper, config);
    }
}
