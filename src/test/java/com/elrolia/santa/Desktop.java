/*
 * The window's listener is a dispatcher Desktop built with no prefs or steps, and each call to run
 * queues a separate Desktop that holds the real prefs and steps. On each frame the dispatcher
 * takes the next queued run, begins it, steps it until it reports done, and then ends it. Runs
 * therefore go strictly one after another, and the caller blocks on its run's latch until that run
 * ends.
 */
package com.elrolia.santa;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs SantaWallpaper on libGDX's LWJGL3 backend, in one window kept open for all the tests of a
 * JVM: each run writes the given desktop preferences, creates a new wallpaper, runs the steps one a
 * frame once its scene has loaded, and disposes it; a step's failure fails the caller.
 */
class Desktop extends ApplicationAdapter {
    interface Step {
        void run(SantaWallpaper wallpaper) throws Exception;
    }

    /**
     * Filled by the wallpaper through onRegistered and cleared when each run starts; the tests
     * read it as that run's reported errors.
     */
    static final List<Throwable> reported = new ArrayList<Throwable>();
    private static final BlockingQueue<Desktop> runs = new LinkedBlockingQueue<Desktop>();
    private static Thread window;

    private final Map<String, ?> prefs;
    private final Step[] steps;
    private final CountDownLatch done = new CountDownLatch(1);
    private SantaWallpaper wallpaper;
    private int frame, next;
    private Throwable failure;
    /**
     * Used only on the dispatcher instance the window owns; queued runs leave it null.
     */
    private Desktop current;

    private Desktop(Map<String, ?> prefs, Step[] steps) {
        this.prefs = prefs;
        this.steps = steps;
    }

    static void run(Map<String, ?> prefs, Step... steps) throws Throwable {
        synchronized (Desktop.class) {
            // The lock lets only one of several concurrent first callers start the window.
            // Lwjgl3Application's constructor runs the loop and returns only when the window
            // closes, so it needs its own thread.
            if (window == null) {
                window = new Thread(() -> {
                    Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                    // 270 by 480 pixels, so the tests' tap point 135,240 is the middle of the
                    // window.
                    config.setWindowedMode(270, 480);
                    config.setPreferencesConfig("target/prefs/", Files.FileType.Local);
                    new Lwjgl3Application(new Desktop(null, null), config);
                });
                // Daemon, so the open window does not keep the JVM alive after the tests.
                window.setDaemon(true);
                window.start();
            }
        }
        Desktop run = new Desktop(prefs, steps);
        runs.put(run);
        // Counting down the latch also makes failure, which is written on the window thread,
        // visible to this thread.
        if (!run.done.await(120, TimeUnit.SECONDS))
            throw new AssertionError("the run did not end");
        if (run.failure != null)
            throw run.failure;
    }

    @Override
    public void render() {
        if (current == null) {
            // poll does not wait, so an empty queue just leaves this frame idle.
            current = runs.poll();
            if (current != null)
                current.begin();
        } else if (current.step()) {
            current.end();
            current = null;
        }
    }

    private void begin() {
        Preferences preferences = Gdx.app.getPreferences("preferences");
        preferences.clear();
        preferences.put(prefs);
        preferences.flush();
        reported.clear();
        wallpaper = new SantaWallpaper();
        wallpaper.onRegistered(reported::add);
        try {
            wallpaper.create();
        } catch (Throwable t) {
            failure = t;
        }
    }

    /** One frame of this run; true once it is over. */
    private boolean step() {
        // A failed create or step ends the run on the next frame, with no further render.
        if (failure != null)
            return true;
        try {
            wallpaper.render();
            // The count includes the frames that run steps, so loading and all steps together must
            // fit in 600 frames.
            if (++frame > 600)
                throw new AssertionError("the scene did not load");
            // Steps start no earlier than the third frame, and only once the scene has stopped
            // loading.
            if (wallpaper.pendingLoad || frame < 3)
                return false;
            // render has already run this frame, so the last step gets one more rendered frame
            // before the run ends.
            if (next == steps.length)
                return true;
            steps[next++].run(wallpaper);
        } catch (Throwable t) {
            failure = t;
        }
        return false;
    }

    private void end() {
        try {
            wallpaper.dispose();
        } catch (Throwable t) {
            // A failure from a step is kept in preference to one from dispose.
            if (failure == null)
                failure = t;
        }
        done.countDown();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so the most-derived
        // declaration of the name wins. The cast is unchecked, so a wrong type fails only where
        // the caller uses the value.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name) throws Exception {
        // Searches only the runtime class itself and only for a method with no parameters;
        // inherited methods are not found.
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
