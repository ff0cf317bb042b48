/*
 * Drives a real SantaWallpaper through Desktop.run, one run per case. Each step acts through the
 * wallpaper's input processor, through preference changes, or through direct render and draw
 * calls. Private state is read by reflection with field and call. Gdx.input or Gdx.app is swapped
 * for a proxy wherever a test needs fixed event times, keys, a gyroscope rate or an Android
 * application type. Several steps in one run execute on successive frames, so a later step sees
 * the frame that followed the earlier one.
 */
package com.elrolia.santa;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.santa.scene.SantaScene;
import com.elrolia.santa.scene2.BaseScene;
import com.elrolia.santa.scene2.DesertBackground;
import com.elrolia.santa.scene2.DesertScene;
import com.elrolia.santa.scene2.HomeScene;
import com.elrolia.santa.scene2.NightScene;
import com.elrolia.santa.scene2.OceanBackground;
import com.elrolia.santa.scene2.SleighBackground;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.elrolia.santa.Desktop.call;
import static com.elrolia.santa.Desktop.field;
import static org.junit.Assert.*;

/** The wallpaper's jobs on libGDX's desktop backend (under xvfb-run). */
public class SantaWallpaperTest {
    /**
     * Returned as the current event time; fling advances it by 10,000,000 at a time, and it is
     * never reset between tests.
     */
    private static long eventTime;

    private static Map<String, Object> prefs(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Takes keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // it reads the value for the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Gdx.input with event times the test sets, the Alt key held or not, and a gyroscope rate. */
    private static void fakeInput(final boolean alt, final float gyroX) {
        // Wraps whatever Gdx.input is at that moment, possibly an earlier proxy, so the newest
        // call's three answers take precedence and every other method passes down the chain.
        final Input real = Gdx.input;
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentEventTime": return eventTime;
                        // With Alt held, only ALT_LEFT reads as pressed; every other key always
                        // reads as up.
                        case "isKeyPressed": return alt && (Integer) args[0] == Input.Keys.ALT_LEFT;
                        case "getGyroscopeX": return gyroX;
                        default: return method.invoke(real, args);
                    }
                });
    }

    private static void doubleTap(SantaWallpaper w) {
        // Resets to no Alt and no rotation; both taps carry the same event time.
        fakeInput(false, 0);
        for (int i = 0; i < 2; i++) {
            w.inputProcessor.touchDown(135, 240, 0, 0);
            w.inputProcessor.touchUp(135, 240, 0, 0);
        }
    }

    private static void fling(SantaWallpaper w, int dx, int dy) {
        fakeInput(false, 0);
        w.inputProcessor.touchDown(135, 240, 0, 0);
        // Worked: fling(w, -200, 0) drags x to 35 and then to -65, 10 ms apart, and lifts 30 ms
        // after the press.
        eventTime += 10_000_000L;
        w.inputProcessor.touchDragged(135 + dx / 2, 240 + dy / 2, 0);
        eventTime += 10_000_000L;
        w.inputProcessor.touchDragged(135 + dx, 240 + dy, 0);
        eventTime += 10_000_000L;
        w.inputProcessor.touchUp(135 + dx, 240 + dy, 0, 0);
    }

    private static SantaScene sleigh(SantaWallpaper w) throws Exception {
        return field(w, "deerScene");
    }

    /**
     * call finds isIdle only if the sleigh scene's runtime class declares it itself.
     */
    private static boolean idle(SantaWallpaper w) throws Exception {
        return (Boolean) call(sleigh(w), "isIdle");
    }

    private static String stunt(SantaWallpaper w) throws Exception {
        AnimationController oneShot = field(sleigh(w), "oneShotController");
        // Null while no one-shot animation is playing; otherwise the id of the animation that is
        // playing.
        return oneShot.current == null ? null : oneShot.current.animation.id;
    }

    private static void change(SantaWallpaper w, String key, Object value) {
        Map<String, Object> one = Collections.singletonMap(key, value);
        // The value is flushed before the notification so that the wallpaper reads the new value
        // when it is told.
        Gdx.app.getPreferences("preferences").put(one).flush();
        w.onPreferenceChanged(key);
    }

    @Test
    public void showsTheChosenSceneAndTheForestForAnUnknownName() throws Throwable {
        // An unknown name, the last case, must fall back to the forest's NightScene.
        Object[][] cases = {{"forestScene", NightScene.class}, {"northPoleScene", SleighBackground.class},
                {"desertScene", DesertScene.class}, {"oceanScene", OceanBackground.class},
                {"oceanDayScene", DesertBackground.class}, {"villageScene", HomeScene.class}, {"noSuchScene", NightScene.class}};
        // Each case is a separate run with freshly written preferences.
        for (final Object[] c : cases)
            Desktop.run(prefs("selectedScene", c[0]), w -> {
                assertEquals(c[0].toString(), c[1], w.screen.getClass());
                assertTrue("the sleigh started", sleigh(w).isActive());
                assertTrue("no errors", Desktop.reported.isEmpty());
            });
    }

    @Test
    public void doubleTapStartsAStuntOnlyWhenTheSleighIsIdle() throws Throwable {
        Desktop.run(prefs(), w -> {
            // The sleigh starts idle, and the first double tap must take it out of idle.
            assertTrue(idle(w));
            doubleTap(w);
            assertFalse(idle(w));
            String first = stunt(w);
            // A second double tap while the stunt is playing must leave the same animation id.
            doubleTap(w);
            assertEquals("a stunt is not cut off", first, stunt(w));
        });
    }

    @Test
    public void swipesStartTheirStuntsAndSetTheSpeed() throws Throwable {
        Desktop.run(prefs(), w -> {
            // A left swipe must set the screen's scale to 3 and set the sleigh moving.
            fling(w, -200, 0);
            assertEquals(3f, field(w.screen, "scale"), 0f);
            AnimationController run = field(sleigh(w), "santaController");
            assertTrue("side to side or gallop", !idle(w) || run.inAction);
        }, w -> {
            // Runs on the next frame; a right swipe brings the scale back to 1.
            fling(w, 200, 0);
            assertEquals(1f, field(w.screen, "scale"), 0f);
        });
        Desktop.run(prefs(), w -> {
            // A fresh run, so the downward swipe starts from idle; either of two stunts may
            // follow.
            fling(w, 0, 300);
            assertTrue(stunt(w).endsWith("FallDownAction") || stunt(w).endsWith("UpDownAction"));
        });
    }

    @Test
    public void twoFingerTriggerReplacesTheDoubleTap() throws Throwable {
        Desktop.run(prefs("actionTrigger", "twoFingerTap"), w -> {
            // With the two-finger trigger set, an ordinary double tap must leave the sleigh idle.
            doubleTap(w);
            assertTrue(idle(w));
            // Pointers 0 and 1 go down together, then pointer 0 moves and lifts.
            w.inputProcessor.touchDown(100, 200, 0, 0);
            w.inputProcessor.touchDown(170, 260, 1, 0);
            w.inputProcessor.touchDragged(90, 190, 0);
            w.inputProcessor.touchUp(90, 190, 0, 0);
            assertFalse(idle(w));
        });
    }

    @Test
    public void desktopKeysSetOrPlayAStunt() throws Throwable {
        Desktop.run(prefs(), w -> {
            fakeInput(false, 0);
            // Without Alt, key 9 plays stunt 0, as the assertion message states.
            w.inputProcessor.keyUp(Input.Keys.NUM_9);
            assertEquals("stunt 0 looks round", "DeerArmature|DeerLookAction", stunt(w));
            // With Alt held, key 6 plays stunt 3, the spin.
            fakeInput(true, 0);
            w.inputProcessor.keyUp(Input.Keys.NUM_6);
            assertEquals("Alt and stunt 3 spin", "SantaArmature|SpinAroundAction", stunt(w));
        });
    }

    @Test
    public void deerCountThreeAddsTwoDeerAndOneRemovesThem() throws Throwable {
        Desktop.run(prefs(), w -> {
            // deerCount "3" must give two entries in deerInstances, and "1" must give none.
            change(w, "deerCount", "3");
            assertEquals(2, ((com.badlogic.gdx.utils.Array<?>) field(sleigh(w), "deerInstances")).size);
            change(w, "deerCount", "1");
            assertEquals(0, ((com.badlogic.gdx.utils.Array<?>) field(sleigh(w), "deerInstances")).size);
        });
    }

    @Test
    public void tapsLeaveParticlesAtTheTappedPointOnlyWhenTheEffectIsOn() throws Throwable {
        // Runs once with the effect on and once with it off, each run with its own preferences.
        for (final boolean on : new boolean[]{true, false})
            Desktop.run(prefs("doubleTapEffect", on), w -> {
                ParticleEffect effect = field(field(w.screen, "touchEffect"), "effect");
                doubleTap(w);
                // The expected point lies 6 units along the pick ray through the tap point at the
                // screen's centre.
                Vector3 expected = w.camera.getPickRay(135, 240).getEndPoint(new Vector3(), 6f);
                Vector3 at = effect.getControllers().first().transform.getTranslation(new Vector3());
                assertEquals(on, at.epsilonEquals(expected, 0.01f));
            }, w -> {
                // On the next frame, particles must exist only when the effect is on.
                ParticleEffect effect = field(field(w.screen, "touchEffect"), "effect");
                assertEquals(on, effect.getControllers().first().particles.size > 0);
            });
    }

    @Test
    public void doubleTapPlaysTheChosenSoundOnlyWhenSoundIsOn() throws Throwable {
        final String third = "data/sounds/41656624_christmas-sleigh-bells-short-shake-02.mp3";
        // With sound on, setting "3" must play the third file and setting "0" any sound; with
        // sound off, no sound may play.
        Object[][] cases = {{true, "3", third}, {true, "0", "any"}, {false, "3", null}};
        for (final Object[] c : cases)
            Desktop.run(prefs("santaSound", c[0], "santaSoundSetting", c[1]), w -> {
                // Loads every sound synchronously first, so that assets.get below finds the file
                // already loaded.
                preloadSounds(w);
                doubleTap(w);
                Sound playing = field(w, "santaSound");
                if (c[2] == null)
                    assertNull(playing);
                else if (c[2].equals("any"))
                    assertNotNull(playing);
                else
                    assertSame(w.assets.get(third, Sound.class), playing);
            });
    }

    @Test
    public void sceneChangesAtOnceOnDesktopAndOnResumeOnAndroid() throws Throwable {
        Desktop.run(prefs(), w -> {
            // On desktop, the scene must switch within the change call itself.
            change(w, "selectedScene", "villageScene");
            assertEquals(HomeScene.class, w.screen.getClass());
        }, w -> {
            assertTrue("the new scene runs", sleigh(w).isActive());
            final Application real = Gdx.app;
            // Gdx.app becomes a proxy that reports Android for getType and delegates every other
            // method.
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                    (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : method.invoke(real, args));
            try {
                change(w, "selectedScene", "desertScene");
                // On Android the new scene is held back until resume applies it.
                assertEquals("queued until resume", HomeScene.class, w.screen.getClass());
                w.resume();
                assertEquals(DesertScene.class, w.screen.getClass());
            } finally {
                // Restored so that later steps and runs see the desktop application again.
                Gdx.app = real;
            }
        });
    }

    @Test
    public void aSceneSwitchDetachesTheOldSceneAndSleighAndKeepsTheSounds() throws Throwable {
        Desktop.run(prefs("selectedScene", "oceanScene"), w -> {
            preloadSounds(w);
            Scene old = w.screen;
            SantaScene oldSleigh = sleigh(w);
            // After the switch away, later preference changes must not reach the old scene or the
            // old sleigh.
            change(w, "selectedScene", "forestScene");
            change(w, "ambientLight", "ff0000ff");
            change(w, "deerCount", "3");
            // "ff0000ff" is expected to read as Color.RED, as the ambient-light test checks, so
            // the old scene's light must differ from it.
            assertNotEquals(Color.RED, ((ColorAttribute) old.environment.get(ColorAttribute.AmbientLight)).color);
            assertEquals(0, ((com.badlogic.gdx.utils.Array<?>) field(oldSleigh, "deerInstances")).size);
            // The switch must keep already loaded sounds in the asset manager.
            assertTrue(w.assets.isLoaded("data/sounds/Deck_the_Halls_Instrumental.mp3"));
        });
    }

    @Test
    public void theStripScenesDrawTheirFrontStripsFromInsetRegions() throws Throwable {
        for (final String scene : new String[]{"forestScene", "northPoleScene", "desertScene"})
            Desktop.run(prefs("selectedScene", scene), w -> {
                // The near layer's TextureRegion; the counting batch matches it by identity.
                final TextureRegion near = ((ScrollingRegion) field(field(w.screen, "nearLayer"), "region")).getRegion();
                final int[] draws = {0};
                SpriteBatch counting = new SpriteBatch() {
                    @Override
                    public void draw(TextureRegion region, float x, float y, float originX, float originY,
                                     float width, float height, float scaleX, float scaleY, float rotation) {
                        if (region == near)
                            draws[0]++;
                        super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
                    }
                };
                Field batch = BaseScene.class.getDeclaredField("batch");
                batch.setAccessible(true);
                ((SpriteBatch) batch.get(w.screen)).dispose();
                batch.set(w.screen, counting);
                // One draw pass, outside the frame loop, is the one counted.
                w.draw();
                // Two strips that use the near region, four copies each, give 8 draws.
                assertEquals("near and front strips, four copies each", 8, draws[0]);
                // Worked: the other scenes expect x and y one higher and width and height two
                // lower than the forest's 0 896 512x128, which is a region one pixel in on every
                // side.
                assertEquals(scene.equals("forestScene") ? "0 896 512x128" : "1 897 510x126",
                        near.getRegionX() + " " + near.getRegionY() + " " + near.getRegionWidth() + "x" + near.getRegionHeight());
            });
    }

    @Test
    public void gyroTiltsTheCameraOnlyWhenOn() throws Throwable {
        for (final boolean on : new boolean[]{true, false})
            Desktop.run(prefs("gyro", on), w -> {
                Vector3 before = w.camera.position.cpy();
                // A fake gyroscope X rate of 3 for one render; the camera must move only when gyro
                // is on.
                fakeInput(false, 3f);
                w.render();
                assertEquals(on, !w.camera.position.epsilonEquals(before, 1e-5f));
            });
    }

    @Test
    public void ambientLightRecoloursTheOceanAndDesertScenes() throws Throwable {
        for (String scene : new String[]{"oceanScene", "desertScene"})
            Desktop.run(prefs("selectedScene", scene), w -> {
                change(w, "ambientLight", "ff0000ff");
                assertEquals(Color.RED, ((ColorAttribute) w.screen.environment.get(ColorAttribute.AmbientLight)).color);
            });
    }

    @Test
    public void gestureSwitchesGateTheirGestures() throws Throwable {
        // With all three gesture switches off, none of the gestures may start a stunt, a run or a
        // scale change.
        Desktop.run(prefs("doubleTap", false, "swipeDown", false, "swipeLeft", false), w -> {
            doubleTap(w);
            fling(w, 0, 300);
            fling(w, -200, 0);
            assertTrue(idle(w));
            assertFalse(((AnimationController) field(sleigh(w), "santaController")).inAction);
            assertEquals(1f, field(w.screen, "scale"), 0f);
        });
    }

    @Test
    public void aParticleFileThatFailsToLoadIsReportedAndTheSceneRuns() throws Throwable {
        // A relative path under the working directory, written with content that is not a particle
        // effect.
        java.io.File broken = new java.io.File("particles/touch-particle.pfx");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not a particle effect".getBytes());
        try {
            Desktop.run(prefs(), w -> {
                // Exactly one error, a GdxRuntimeException, must be reported, and the scene must
                // still respond to input.
                assertEquals(1, Desktop.reported.size());
                assertTrue(Desktop.reported.get(0) instanceof com.badlogic.gdx.utils.GdxRuntimeException);
                doubleTap(w);
                assertFalse("the sleigh still plays", idle(w));
            }, w -> assertTrue(sleigh(w).isActive()));
        } finally {
            // File.delete removes a directory only once it is empty, so the file is deleted first.
            broken.delete();
            broken.getParentFile().delete();
        }
    }

    private static void preloadSounds(SantaWallpaper w) {
        // Base names under data/sounds, each loaded as an mp3 Sound.
        String[] names = {"41656624_christmas-sleigh-bells-short-shake-02", "Sleigh Bells Ringing-SoundBible.com-1890102065",
                "zapsplat_human_male_laugh_ho_ho_ho_santa_clause_002_13117", "Deck_the_Halls_Instrumental",
                "zapsplat_human_male_laugh_ho_ho_ho_santa_clause_001_13116", "zapsplat_musical_sleigh_bells_shake_rhythmic_15348_cut"};
        for (String name : names)
            w.assets.load("data/sounds/" + name + ".mp3", Sound.class);
        // Blocks until every queued asset has loaded.
        w.assets.finishLoading();
    }
}
