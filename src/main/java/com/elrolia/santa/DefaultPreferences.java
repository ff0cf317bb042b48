/*
 * Seeds default gesture, sound, trigger, scene and deer-count settings, which
 * SantaWallpaper.create then overwrites with stored preferences.
 */
package com.elrolia.santa;

import com.elrolia.wallpaper.base.Settings;

class DefaultPreferences extends Settings {
    public DefaultPreferences()
    {
        this.setBoolean("doubleTap",true);
        this.setBoolean("swipeLeft",true);
        this.setBoolean("swipeDown",true);
        this.setBoolean("doubleTapEffect",true);

        this.setBoolean("santaSound",false);
        // "0" makes playSantaSound pick a random sound from 1 to 6.
        this.setString("santaSoundSetting","0");
        this.setString("actionTrigger", "doubleTap");
        this.setString("selectedScene","forestScene");
        this.setString("deerCount", "1");
    }
}
