/*
 * Callback that SantaWallpaper.reportError passes throwables to once one is registered.
 */
package com.elrolia.santa;

public interface ErrorListener {
    public void onError(Throwable error);
}
