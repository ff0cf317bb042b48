/*
 * Builds a desert backdrop from one atlas texture, cut into regions that scroll as parallax
 * strips, plus a still ground image and a sleigh, with a 3D actor scene drawn between two sprite
 * passes. prepare sets the camera's clipping planes, loads the texture synchronously, builds the
 * strips, then adds the actor component. prepare has to run before update or renderScene, because
 * both use the strips and actors it creates. update advances the near strips every frame and the
 * far ones every second frame. A settings callback lets the "ambientLight" key recolour the
 * ambient light.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.ResponsiveRegion;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import com.elrolia.wallpaper.base.layers.CameraLayer;
import com.elrolia.wallpaper.base.layers.LayerStack;
import com.elrolia.wallpaper.base.tiling.SpriteStrip;

public class DesertScene extends BaseScene implements Settings.SettingsListener {

    private SpriteStrip farLayer;
    private SpriteStrip midLayer;
    private SpriteStrip nearLayer;
    private SpriteStrip frontLayer;
    private SpriteStrip topLayer;
    private SpriteStrip hillLayer;

    private ResponsiveRegion ground;

    private ScrollingRegion sleigh;

    /**
     * Kept so buildLayers can fetch the texture and dispose can unload it.
     */
    private com.badlogic.gdx.assets.AssetManager assets;

    /**
     * Flips on each update call; the far strips move only on the calls where it becomes true.
     */
    private boolean toggle = false;

    @Override
    public CameraLayer createLayer(Camera camera) {
        CameraLayer l = super.createLayer(camera);
        l.setOffset(0.08f, -0.2f);
        l.setRange(3, 10);

        return l;
    }

    @Override
    public void prepare(com.badlogic.gdx.assets.AssetManager assets, ModelBatch batch, Camera camera) {
        super.prepare(assets, batch, camera);

        this.assets = assets;

        // A near plane of 1 and a far plane of 66 bound what the 3D pass draws; camera.update is
        // needed before the projection uses them.
        camera.near = 1f;
        camera.far = 66f;

        camera.update();

        TextureLoader.TextureParameter t = new TextureLoader.TextureParameter();
        // A linear magnification filter smooths the atlas regions when they are drawn larger than
        // their pixel size.
        t.magFilter = Texture.TextureFilter.Linear;

        assets.load("data/bg/bg-v3-desert.png", Texture.class, t);

        // finishLoading blocks until the texture is ready, because buildLayers calls assets.get on
        // it straight away.
        assets.finishLoading();

        buildLayers(camera);

        // The actor scene from the scene package shares this scene's assets, model batch and
        // environment; it is kept in a field so update can set its speed each frame.
        actors = new com.elrolia.santa.scene.DesertScene(assets, batch, environment);
        addComponent(actors);
    }

    private void buildLayers(Camera camera) {
        // This is the 2D SpriteBatch used by renderScene, separate from the ModelBatch passed to
        // prepare.
        batch = new SpriteBatch();
        layers = new LayerStack();

        /*
         * Build up the layers and sprite strips...
         */

        Texture t = assets.get("data/bg/bg-v3-desert.png", Texture.class);

        // Regions are cut on a 128-pixel grid: the far strip takes rows 0 to 127 and the mid strip
        // rows 128 to 383, both the full 1024 pixels wide.
        TextureRegion layer = new TextureRegion(t, 0, 0, 1024, 128);
        ScrollingRegion r = new ScrollingRegion(layer, 0.46f, 0.160f, 5.0f);
        farLayer = new SpriteStrip(3, 0, relativeHeight(-0.05f), r);
        layers.add(r);
        resizables.add(r);
        resizables.add(farLayer);

        layer = new TextureRegion(t, 0, 128, 1024, 256);
        r = new ScrollingRegion(layer, 0.32f, 0.2f, 6);
        midLayer = new SpriteStrip(4, 0, relativeHeight(-0.15f), r);
        layers.add(r);
        resizables.add(r);
        resizables.add(midLayer);

        layer = new TextureRegion(t, 0, 128 * 7, 512, 128);
        // The inset region is shared by the near and front strips, which differ only in their
        // ScrollingRegion parameters and vertical position.
        SantaWallpaper.insetRegion(layer, 1, 1);
        r = new ScrollingRegion(layer, 0.50f, 0.20f, 5);
        layers.add(r);

        nearLayer = new SpriteStrip(4, 0, relativeHeight(-0.05f), r);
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
        // The top strip starts 40% of the width to the left and sits at a relative height of -1.1.
        topLayer = new SpriteStrip(3, -relativeWidth(0.4f), relativeHeight(-1.1f), r);
        resizables.add(r);
        resizables.add(topLayer);

        layer = new TextureRegion(t, 512, 128 * 7, 512, 128);
        SantaWallpaper.insetRegion(layer, 1, 0);
        r = new ScrollingRegion(layer, 0.70f, 0.30f, 0);
        // Unlike the other strips, the hill region is registered only in resizables, not in
        // layers.
        hillLayer = new SpriteStrip(2, 0, relativeHeight(-0.05f), r);
        resizables.add(hillLayer);
        resizables.add(r);

        layer = new TextureRegion(t, 0, 128 * 3, 1024, 512);

        // The ground does not scroll; it is drawn once per frame beneath everything else.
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

        // Near is drawn before far and mid here, so the far strips overlap it in this scene; the
        // front strip goes over all three.
        nearLayer.drawStrip(this.batch);
        farLayer.drawStrip(this.batch);
        midLayer.drawStrip(this.batch);
        frontLayer.drawStrip(this.batch);

        // The sleigh is centred and then shifted left. For a screen 1080 wide and a sleigh 300
        // wide, x = 540 - 200 = 340. Its y comes from the region.
        this.batch.draw(sleigh.getRegion(), com.badlogic.gdx.Gdx.graphics.getWidth() / 2 - sleigh.getWidth() / 1.5f, sleigh.getY(), sleigh.getWidth(), sleigh.getHeight());

        hillLayer.drawStrip(this.batch);

        // The sprite batch is ended before super.renderScene and then begun again, so the top
        // strip is drawn over whatever the superclass renders.
        this.batch.end();

        super.renderScene(batch, camera);

        this.batch.begin();

        topLayer.drawStrip(this.batch);

        this.batch.end();
    }

    @Override
    public void createEnvironment() {
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 105f/255f, 75f/255f, 53f/255f, 1f));
        // The light is warm orange, and its direction is (2, -4, 5) divided by the square root of
        // 45, which is a unit vector.
        environment.add(new DirectionalLight().set(248f/255f, 166f/255f, 97f/255f, 0.2981424f, -0.5962848f, 0.74535596f));

        environment.remove(ColorAttribute.Fog);
    }

    @Override
    public void onStringChanged(String key, String value) {
        // Color.valueOf parses a hex string such as "ff8800" into RGBA.
        if (key.equals("ambientLight")) {
            ColorAttribute attr = (ColorAttribute) environment.get(ColorAttribute.AmbientLight);
            // Mutates the attribute in place; createEnvironment must have run so an ambient
            // attribute is present, or the cast target is null.
            attr.color.set(Color.valueOf(value));
            environment.set(attr);
        }
    }

    @Override
    public void onBooleanChanged(String key, Boolean newValue) {
    }

    @Override
    public void onRegistered(Settings settings) {
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // With delta 0.016 and scale 1.5, d is 0.024.
        float d = delta * scale;
        actors.setSpeed(scale);
        nearLayer.update(d);
        frontLayer.update(d);

        // the far layers only move every second frame, at double step
        toggle = !toggle;
        if (toggle) {
            // Over two frames the far strips get one step of 0.048, the same total as two steps of
            // 0.024.
            d *= 2;

            farLayer.update(d);
            midLayer.update(d);
            hillLayer.update(d);
            topLayer.update(d);
        }
    }

    @Override
    public void dispose() {
        // The null check covers a dispose call that comes without a prior prepare.
        if (assets != null)
            assets.unload("data/bg/bg-v3-desert.png");

        super.dispose();
    }

    /**
     * Set in prepare; update calls setSpeed on it every frame, so it must exist before the first
     * update.
     */
    private com.elrolia.santa.scene.DesertScene actors;
}
