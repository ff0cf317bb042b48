/*
 * Runs the live wallpaper: builds the settings, camera, model batch and asset manager, picks a
 * background scene from the selectedScene setting and attaches a SantaScene of deer to it, then
 * each frame clamps the time step, applies tilt, and updates and draws that scene. Gestures and,
 * on desktop, number keys go through one input multiplexer to the deer scene, the background and
 * the sound player. A selectedScene change is queued by onPreferenceChanged and carried out by
 * applyChangedSettings, which detaches the old scene before createScene wires up the new one.
 */
package com.elrolia.santa;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.elrolia.santa.scene.SantaScene;
import com.elrolia.santa.scene2.BaseScene;
import com.elrolia.santa.scene2.DesertBackground;
import com.elrolia.santa.scene2.DesertScene;
import com.elrolia.santa.scene2.HomeScene;
import com.elrolia.santa.scene2.NightScene;
import com.elrolia.santa.scene2.OceanBackground;
import com.elrolia.santa.scene2.SleighBackground;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.WallpaperApp;
import com.elrolia.wallpaper.base.layers.CameraLayer;
import com.elrolia.wallpaper.base.shader.MaterialShaderProvider;

import java.util.ArrayList;

public class SantaWallpaper extends WallpaperApp {

    public ModelBatch modelBatch;
    public PerspectiveCamera camera;
    public CameraLayer sceneActor;
    /**
     * Keys queued by onPreferenceChanged for applyChangedSettings; only selectedScene is ever
     * added, and never twice.
     */
    private final ArrayList<String> changedSettings = new ArrayList<String>();
    private SantaScene deerScene;
    private Viewport cameraController;
    protected InputMultiplexer inputProcessor = new InputMultiplexer();
    private Sound santaSound;

    /**
     * tap passes its tap count in the button slot and pinchStop passes 2, so button == 2 means a
     * quick second tap or a two-finger tap; only those play a sound.
     */
    private void handleTap(float x, float y, int button, int pointer) {
        if (settings.getBoolean("doubleTap"))
            this.deerScene.onAnimationEvent(x, y, button, pointer);
        ((BaseScene) screen).onTouch(x, y, button, pointer, this.settings, this.camera);
        if (button == 2)
            playSantaSound(Integer.parseInt(settings.getString("santaSoundSetting")));
    }

    /**
     * Static, so one listener is shared by every instance and the last onRegistered call wins.
     */
    private static ErrorListener errorListener;

    /**
     * Shrinks the region by dx on left and right and by dy on top and bottom: x 10, width 100, dx
     * 2 becomes x 12, width 96.
     */
    public static void insetRegion(TextureRegion region, int dx, int dy) {
        region.setRegion(region.getRegionX() + dx, region.getRegionY() + dy,
                region.getRegionWidth() - dx * 2, region.getRegionHeight() - dy * 2);
    }

    /**
     * Switches on standard alpha blending and strips the colour and shininess attributes, leaving
     * any others on the material.
     */
    public static void applyBlendingMaterial(Material mat) {
        mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        mat.remove(ColorAttribute.Diffuse);
        mat.remove(ColorAttribute.Ambient);
        mat.remove(ColorAttribute.Specular);
        mat.remove(FloatAttribute.Shininess);
        mat.remove(ColorAttribute.Emissive);
    }

    public static void reportError(Throwable t) {
        if (errorListener != null) {
            errorListener.onError(t);
        }
    }

    /**
     * Strips the same attributes as applyBlendingMaterial and also the blending attribute it adds.
     */
    public static void clearMaterial(Material mat) {
        mat.remove(BlendingAttribute.Type);
        mat.remove(ColorAttribute.Diffuse);
        mat.remove(ColorAttribute.Ambient);
        mat.remove(ColorAttribute.Specular);
        mat.remove(FloatAttribute.Shininess);
        mat.remove(ColorAttribute.Emissive);


    }

    /**
     * Detaches the old scene's and sleigh's settings listeners and layer before createScene
     * attaches the new ones. pendingLoad is set again once the queued assets are loaded: the next
     * frame starts them.
     */
    private void switchScene(Scene screen) {
        if (this.screen instanceof Settings.SettingsListener)
            settings.removeListener((Settings.SettingsListener) this.screen);
        settings.removeListener(deerScene);
        this.sceneActor.reset();
        this.resizeListeners.removeValue(this.sceneActor, true);
        this.setScreen(screen);
        createScene();
        // Blocks until every asset the new scene queued in prepare is loaded, so the switch stalls
        // the calling frame.
        assets.finishLoading();
        pendingLoad = true;
    }

    private void registerInput() {
        // Tap area half-size 50 pixels, 0.5 s allowed between taps of one count, 2 s long press,
        // 0.15 s maximum fling delay.
        inputProcessor.addProcessor(new GestureDetector(50, 0.5f, 2f, 0.15f, new GestureDetector.GestureListener() {
            private Vector2 pinchFirst = new Vector2();
            private Vector2 pinchSecond = new Vector2();
            // Time in milliseconds of the last accepted two-finger tap; 0 lets the first one
            // through.
            private long lastTwoFingerTap = 0;

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                // Returning false leaves the event for later processors in the multiplexer.
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                // tap fires for each tap, with count 1 and then 2 for a quick second tap, so
                // handleTap runs on both.
                if (settings.getString("actionTrigger").equals("doubleTap"))
                    handleTap(x, y, count, button);

                return false;
            }

            @Override
            public boolean longPress(float x, float y) {
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {

                // Velocities are pixels per second with Y growing downward, so on a
                // 1920-pixel-tall screen a downward fling faster than 1920 px/s counts.
                if (settings.getBoolean("swipeDown") && velocityY > Gdx.graphics.getHeight()) {
                    deerScene.randomFallOrSpin();
                }
                if (settings.getBoolean("swipeLeft")) {
                    // A rightward fling resets the background scale; a leftward one sets scale 3
                    // and starts a side or gallop move.
                    if (velocityX > Gdx.graphics.getWidth())
                        ((BaseScene) screen).setScale(1f);
                    if (velocityX < -Gdx.graphics.getWidth()) {
                        ((BaseScene) screen).setScale(3f);
                        deerScene.randomSideOrGallop();
                    }
                }
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                return false;
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                // Keeps the latest finger positions, since pinchStop receives none of its own.
                pinchFirst.set(pointer1);
                pinchSecond.set(pointer2);
                return false;

            }

            @Override
            public void pinchStop() {
                if (settings.getString("actionTrigger").equals("twoFingerTap")) {
                    // at most one two-finger tap per second
                    if (lastTwoFingerTap < TimeUtils.millis() - 1000) {
                        // midpoint aliases pinchFirst and overwrites it until the next pinch sets
                        // it again: (100,200) and (300,400) give (200,300).
                        Vector2 midpoint = pinchFirst;
                        midpoint.add(pinchSecond);
                        midpoint.scl(0.5f);
                        handleTap(midpoint.x, midpoint.y, 2, 0);
                        lastTwoFingerTap = TimeUtils.millis();
                    }
                }
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {
                return false;
            }
        }));
        // Desktop only: number keys pick deer animations.
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop)
            inputProcessor.addProcessor(new InputAdapter() {

                @Override
                public boolean keyUp(int keycode) {
                    // libGDX codes 7 to 16 are the digit keys 0 to 9, and 16 - keycode reverses
                    // them: key 7 (code 14) gives index 2, key 0 gives 9.
                    if (keycode >= 7 && keycode <= 16) {
                        // With left Alt held the index goes to playAction, otherwise to
                        // setAnimationIndex.
                        if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ALT_LEFT)) {


                            Gdx.app.log("pressed", "" + (16 - keycode));
                            deerScene.playAction(16 - keycode);
                        } else {
                            Gdx.app.log("pressed without alt", "" + (16 - keycode));
                            deerScene.setAnimationIndex(16 - keycode);
                        }
                    }
                    return super.keyUp(keycode);
                }
            });
    }

    /**
     * The environment is created first because SantaScene is handed screen.environment; the deer
     * scene is registered with the background before prepare queues assets. The new layer joins
     * resizeListeners so switchScene can remove it again.
     */
    private void createScene() {
        this.pendingLoad = true;
        screen.createEnvironment();
        deerScene = new SantaScene(assets, modelBatch, screen.environment);
        settings.addListener(deerScene);
        // Only the ocean background takes the deer scene as an extra effect.
        if (screen instanceof OceanBackground) {
            ((OceanBackground) screen).addEffect(deerScene);
        }
        screen.onRegistered(deerScene);
        screen.prepare(assets, modelBatch, camera);
        if (screen instanceof Settings.SettingsListener)
            settings.addListener((Settings.SettingsListener) screen);
        sceneActor = ((BaseScene) screen).createLayer(camera);
        this.resizeListeners.add(sceneActor);

    }

    private void stopSound() {
        if (santaSound != null) {
            santaSound.stop();
            santaSound = null;
        }
    }

    @Override
    protected void showScreen() {
        // Input is wired only after the base class has shown the screen.
        super.showScreen();
        registerInput();
        Gdx.input.setInputProcessor(inputProcessor);
    }

    @Override
    protected void update(float deltaT) {
        // Caps a frame at one second so a long gap between frames moves the animation by at most
        // one second.
        if (deltaT > 1f) deltaT = 1f;
        if (settings.getBoolean("gyro")) {
            this.sceneActor.tilt(Gdx.input.getGyroscopeX(), Gdx.input.getGyroscopeY());
            // fall back to the second sensor pair, scaled down, when the first reads zero
            if (Gdx.input.getGyroscopeX() == 0 && Gdx.input.getGyroscopeY() == 0) {
                // The 0.1 factor scales an accelerometer reading of 9.8 down to 0.98.
                this.sceneActor.tilt(Gdx.input.getAccelerometerX() * 0.1f, Gdx.input.getAccelerometerY() * 0.1f);
            }
        }

        this.screen.update(deltaT);
    }

    @Override
    public void onResize(int width, int height) {
        // The viewport sets the camera's viewport size before the base class notifies the resize
        // listeners.
        cameraController.update(width, height);
        super.onResize(width, height);
    }

    public void onRegistered(ErrorListener listener) {
        errorListener = listener;
    }

    public void onPreferenceChanged(String key) {

        // A call before create has set up settings is ignored; otherwise only the changed key is
        // reloaded from the store.
        if (settings == null) {
            return;
        }
        settings.loadKey(Gdx.app.getPreferences("preferences"), key);
        if (key.equals("gyro")) {
            this.sceneActor.reset();
        }
        if (key.equals("selectedScene")) {
            // Queued without duplicates; on desktop it is applied at once, elsewhere it waits for
            // applyChangedSettings.
            if (!changedSettings.contains(key))
                changedSettings.add(key);
        }
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop)
            this.applyChangedSettings();
    }

    /**
     * Returns whether the santaSound setting is on, true even when the chosen file is not loaded.
     * Sound 0 draws 1 to 6 inclusive; 1 and any value outside 2 to 6 play the default file.
     */
    protected boolean playSantaSound(int sound) {
        if (settings.getBoolean("santaSound")) {
            // Only one sound at a time: the previous one is stopped first.
            this.stopSound();
            if (sound == 0)
                sound = MathUtils.random(1, 6);
            String name;
            switch (sound) {
                case 2:
                    name = "data/sounds/Sleigh Bells Ringing-SoundBible.com-1890102065.mp3";
                    break;
                case 3:
                    name = "data/sounds/41656624_christmas-sleigh-bells-short-shake-02.mp3";
                    break;
                case 4:
                    name = "data/sounds/Deck_the_Halls_Instrumental.mp3";
                    break;
                case 5:
                    name = "data/sounds/zapsplat_musical_sleigh_bells_shake_rhythmic_15348_cut.mp3";
                    break;
                case 6:
                    name = "data/sounds/zapsplat_human_male_laugh_ho_ho_ho_santa_clause_001_13116.mp3";
                    break;
                default:
                    name = "data/sounds/zapsplat_human_male_laugh_ho_ho_ho_santa_clause_002_13117.mp3";
            }
            // create loads sounds only off desktop, so on desktop this branch logs instead.
            if (this.assets.isLoaded(name)) {
                santaSound = this.assets.get(name, Sound.class);
                santaSound.play(1.0f);
            } else {
                Gdx.app.log("SantaWallpaper", "Sound file not loaded");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0.135f, 0.206f, 0.235f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        screen.renderScene(this.modelBatch, this.camera);

    }

    /**
     * Unknown names fall back to NightScene, the same as forestScene.
     */
    protected Scene chooseScene() {
        String selectedScene = settings.getString("selectedScene");
        if (selectedScene.equals("forestScene")) {
            return new NightScene();
        } else if (selectedScene.equals("northPoleScene")) {
            return new SleighBackground();
        } else if (selectedScene.equals("desertScene")) {
            return new DesertScene();
        } else if (selectedScene.equals("oceanScene")) {
            return new OceanBackground();
        } else if (selectedScene.equals("oceanDayScene")) {
            return new DesertBackground();
        } else if (selectedScene.equals("villageScene")) {
            return new HomeScene();
        }
        return new NightScene();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The current sound is stopped and disposed, where stopSound only stops it and drops the
        // reference.
        if (santaSound != null) {
            santaSound.stop();
            santaSound.dispose();
        }
    }

    @Override
    public void applyChangedSettings() {
        // Resets the scene layer on every call, then drains the queue oldest first; since a key is
        // never queued twice, one call switches scene at most once.
        this.sceneActor.reset();
        while (changedSettings.size() > 0) {
            String key = changedSettings.get(0);
            changedSettings.remove(0);
            if (key.equals("selectedScene")) {
                switchScene(chooseScene());
            }

        }
    }

    @Override
    public void create() {
        // Defaults first, then every stored preference overwrites the keys it holds.
        this.settings = new DefaultPreferences();
        Preferences preferences = Gdx.app.getPreferences("preferences");
        this.settings.loadAll(preferences);
        modelBatch = new ModelBatch(null, new MaterialShaderProvider(), new RenderableSorter() {
            @Override
            public void sort(Camera camera, Array<Renderable> renderables) {
                // renderables keep the order they were submitted in
            }
        });
        transitions.setModelBatch(this.modelBatch);

        // 67 degree vertical field of view; near 1 and far 25, with farOffset added to far in
        // update.
        camera = new OffsetPerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(-0.7173696f, 3.5080976f, 5.762648f);
        camera.direction.set(-0.017448714f, 0.07464082f, -0.99031115f);
        camera.near = 1f;
        camera.far = 25f;
        // Applies the position, direction and planes set above.
        camera.update();

        cameraController = new ScreenViewport(camera);

        assets = new AssetManager();
        screen = chooseScene();
        // The transitions and resizeListeners get the first scene here; createScene then builds
        // its deer scene and layer.
        transitions.setScene(this.screen);
        this.resizeListeners.add(this.screen);

        createScene();

        // sounds are preloaded everywhere except on desktop
        if (Gdx.app != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            // These paths match the names playSantaSound checks with isLoaded.
            this.assets.load("data/sounds/41656624_christmas-sleigh-bells-short-shake-02.mp3", Sound.class);
            this.assets.load("data/sounds/Sleigh Bells Ringing-SoundBible.com-1890102065.mp3", Sound.class);
            this.assets.load("data/sounds/zapsplat_human_male_laugh_ho_ho_ho_santa_clause_002_13117.mp3", Sound.class);
            this.assets.load("data/sounds/Deck_the_Halls_Instrumental.mp3", Sound.class);
            this.assets.load("data/sounds/zapsplat_human_male_laugh_ho_ho_ho_santa_clause_001_13116.mp3", Sound.class);
            this.assets.load("data/sounds/zapsplat_musical_sleigh_bells_shake_rhythmic_15348_cut.mp3", Sound.class);
        }
        // Base setup runs last, after the scene exists and its assets are queued.
        super.create();
    }
}
