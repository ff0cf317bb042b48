/*
 * Builds a night backdrop from one atlas texture cut into parallax strips, and adds a tree scene
 * and a group of particle effects. prepare sets the camera planes, loads the texture
 * synchronously, builds the strips, adds the tree and particle components, and then gives every
 * SantaScene component an ambient-only night environment. createEnvironment must run first,
 * because it creates both the lit, fogged environment and that night environment. onTouch starts
 * the touch particle effect when the "doubleTapEffect" setting allows it. dispose unloads the
 * texture and detaches the night environment from child scenes before the superclass cleans up.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.elrolia.santa.OffsetPerspectiveCamera;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.SantaScene;
import com.elrolia.santa.scene.TreeScene;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.effects.EffectGroup;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import com.elrolia.wallpaper.base.effects.TouchEffect;
import com.elrolia.wallpaper.base.layers.LayerStack;
import com.elrolia.wallpaper.base.tiling.SpriteStrip;
import com.elrolia.santa.scene.ResponsiveRegion;

public class NightScene extends BaseScene {

    private SpriteStrip farLayer;
    private SpriteStrip midLayer;
    private SpriteStrip nearLayer;
    private SpriteStrip frontLayer;
    private SpriteStrip topLayer;
    private SpriteStrip hillLayer;

    private ResponsiveRegion ground;

    private ScrollingRegion sleigh;

    private com.badlogic.gdx.assets.AssetManager assets;

    /**
     * update uses this to pass the scroll speed on to its tree object.
     */
    private TreeScene snow;
    /**
     * Kept so onTouch can start it; it stays null if creating the particles failed before it was
     * assigned.
     */
    private TouchEffect touchEffect;

    private boolean toggle = false;

    private void createParticles(com.badlogic.gdx.assets.AssetManager assets, ModelBatch batch, Camera camera) {
        // If loading either effect throws a GdxRuntimeException, the error is reported and the
        // group is never added, so the scene runs without particles.
        try {
            EffectGroup g = new EffectGroup(assets, batch, null, camera);

            touchEffect = new TouchEffect(assets, batch, null, g, "particles/touch-particle.pfx");
            g.addEffect(touchEffect);

            // The sleigh effect is held only by the group, with no field of its own.
            g.addEffect(new TouchEffect(assets, batch, null, g, "particles/sleigh-particle.pfx"));

            addComponent(g);
        } catch (com.badlogic.gdx.utils.GdxRuntimeException ex) {
            SantaWallpaper.reportError(ex);
        }
    }

    private void buildLayers(Camera camera) {
        batch = new SpriteBatch();
        layers = new LayerStack();

        /*
         * Build up the layers and sprite strips...
         */

        Texture t = assets.get("data/bg/bg.png", Texture.class);

        TextureRegion layer = new TextureRegion(t, 0, 0, 1024, 128);
        ScrollingRegion r = new ScrollingRegion(layer, 0.46f, 0.16f, 5);

        farLayer = new SpriteStrip(3, 0, relativeHeight(-0.05f), r);
        layers.add(r);
        resizables.add(r);
        resizables.add(farLayer);

        layer = new TextureRegion(t, 0, 128, 1024, 256);
        r = new ScrollingRegion(layer, 0.32f, 0.33f, 6);
        // Unlike the desert scene, the mid strip here uses 3 tiles and a vertical factor of 0.33.
        midLayer = new SpriteStrip(3, 0, relativeHeight(-0.15f), r);
        layers.add(r);
        resizables.add(r);
        resizables.add(midLayer);

        // No inset is applied here; the near and front strips share this one region object.
        layer = new TextureRegion(t, 0, 128 * 7, 512, 128);
        r = new ScrollingRegion(layer, 0.2f, 0.25f, 14);

        nearLayer = new SpriteStrip(4, 0, relativeHeight(-0.5f), r);
        layers.add(r);
        resizables.add(r);
        resizables.add(nearLayer);

        r = new ScrollingRegion(layer, 0.19f, 0.25f, 17);
        layers.add(r);
        frontLayer = new SpriteStrip(4, 0, relativeHeight(-1.0f), r);
        resizables.add(r);
        resizables.add(frontLayer);

        layer = new TextureRegion(t, 512, 128 * 6, 256, 128);
        r = new ScrollingRegion(layer, 0.0f, 1.0f, 30);
        r.setMode(1);
        layers.add(r);
        topLayer = new SpriteStrip(3, -relativeWidth(0.4f), relativeHeight(-1.1f), r);
        resizables.add(r);
        resizables.add(topLayer);

        layer = new TextureRegion(t, 512, 128 * 7, 512, 128);
        r = new ScrollingRegion(layer, 0.60f, 0.40f, 0);
        // The hill region goes only into resizables, not into layers.
        hillLayer = new SpriteStrip(2, 0, relativeHeight(-0.25f), r);
        resizables.add(hillLayer);
        resizables.add(r);

        layer = new TextureRegion(t, 0, 128 * 3, 1024, 512);

        ground = new ResponsiveRegion(layer, 0, 0, 0);
        resizables.add(ground);

        layer = new TextureRegion(t, 768, 641, 128 * 2, 128 * 2);
        sleigh = new ScrollingRegion(layer, 0.45f, 0.5f, 3.0f);
        layers.add(sleigh);
        resizables.add(sleigh);
    }

    @Override
    public void renderScene(ModelBatch batch, Camera camera) {
        this.batch.begin();

        this.batch.draw(ground.getRegion(), ground.getX(), ground.getY(), ground.getWidth(), ground.getHeight());

        // In this scene strips are drawn back to front: far, mid, near, then front.
        farLayer.drawStrip(this.batch);
        midLayer.drawStrip(this.batch);
        nearLayer.drawStrip(this.batch);
        frontLayer.drawStrip(this.batch);

        // Centred and then shifted left by two thirds of the sleigh's width, as in the desert
        // scene; screen width 1080 and sleigh width 300 give x = 340.
        this.batch.draw(sleigh.getRegion(), com.badlogic.gdx.Gdx.graphics.getWidth() / 2 - sleigh.getWidth() / 1.5f, sleigh.getY(), sleigh.getWidth(), sleigh.getHeight());

        hillLayer.drawStrip(this.batch);

        this.batch.end();

        // The sprite batch is closed around the superclass render, so the top strip lands above
        // its output.
        super.renderScene(batch, camera);

        this.batch.begin();

        topLayer.drawStrip(this.batch);

        this.batch.end();
    }

    /**
     * Holds only ambient light, with no directional light or fog. It is created in
     * createEnvironment and handed to SantaScene children in prepare.
     */
    private Environment nightEnvironment;

    @Override
    public void prepare(com.badlogic.gdx.assets.AssetManager assets, ModelBatch batch, Camera camera) {
        super.prepare(assets, batch, camera);

        this.assets = assets;

        camera.near = 1.0f;
        camera.far = 25.0f;

        // Only an OffsetPerspectiveCamera gets the far offset of 41; other cameras keep just the
        // far plane of 25.
        if (camera instanceof OffsetPerspectiveCamera) {
            ((OffsetPerspectiveCamera)camera).setFarOffset(41.0f);
        }

        camera.update();

        // Queued for loading, then finishLoading blocks until it is ready, because
        // buildLayers fetches it immediately.
        this.assets.load("data/bg/bg.png", Texture.class);
        this.assets.finishLoading();

        buildLayers(camera);

        // The tree scene is built with the lit environment, and the loop below may then replace
        // that if it is a SantaScene.
        snow = new TreeScene(assets, batch, environment);
        addComponent(snow);

        createParticles(assets, batch, camera);

        // Child scenes get the ambient-only night environment instead of the lit, fogged scene
        // environment; this requires createEnvironment to have set nightEnvironment first.
        for (com.badlogic.gdx.utils.Disposable v : disposables) {
            if (v instanceof SantaScene)
                ((SantaScene)v).setEnvironment(nightEnvironment);
        }
    }

    @Override
    public void createEnvironment() {
        environment = new Environment();
        // The ambient light is 15/255, about 0.059 per channel. The directional light is 0.9
        // white, with the same unit direction (2, -4, 5) divided by the square root of 45 that the
        // desert uses.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 15f/255f, 15f/255f, 15f/255f, 1f));
        environment.add(new DirectionalLight().set(0.9f, 0.9f, 0.9f, 0.2981424f, -0.5962848f, 0.74535596f));

        // The fog colour is a dark blue-grey made from 41, 51 and 68 out of 255.
        environment.set(new ColorAttribute(ColorAttribute.Fog, 41f/255f, 51f/255f, 68f/255f, 1f));

        nightEnvironment = new Environment();
        nightEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 15f/255f, 15f/255f, 15f/255f, 1f));
    }

    @Override
    public void onTouch(float x, float y, int p, int b, Settings s, Camera camera) {
        // Both checks are needed, because touchEffect is null when particle creation failed.
        if (s.getBoolean("doubleTapEffect") && touchEffect != null) {
            touchEffect.startAt(x, y, p, b, camera);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The tree object can be null, so the speed is passed on only when it exists.
        if (snow.getTreeObject() != null) {
            snow.getTreeObject().setSpeed(scale);
        }

        float d = delta * scale;
        nearLayer.update(d);
        frontLayer.update(d);

        // the far layers only move every second frame, at double step
        toggle = !toggle;
        // The far strips step only on alternate frames, at twice the step, so they cover the same
        // total distance.
        if (toggle) {
            d *= 2;

            farLayer.update(d);
            midLayer.update(d);
            hillLayer.update(d);
            topLayer.update(d);
        }
    }

    @Override
    public void dispose() {
        if (assets != null)
            assets.unload("data/bg/bg.png");

        // Child scenes drop the night environment before the superclass disposes them, so none of
        // them keeps a reference to it.
        for (com.badlogic.gdx.utils.Disposable v : disposables) {
            if (v instanceof SantaScene)
                ((SantaScene)v).setEnvironment(null);
        }

        super.dispose();
    }
}
