/*
 * Draws a snowy sleigh-ride night scene. Its layered scrolling strips, backdrop and moon all come
 * from one texture, with aurora, winter weather and particle components rendered in 3D between the
 * sprite passes. prepare loads the texture synchronously, builds the strips in initLayers, and
 * then adds the aurora, the weather and the particle group. Each frame, renderScene draws the
 * backdrop strips and moon, then the 3D components, then the top strip. update moves the near and
 * front strips every frame and the other four every second frame with double the time.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.AuroraScene;
import com.elrolia.santa.scene.ResponsiveRegion;
import com.elrolia.santa.scene.WinterScene;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.effects.EffectGroup;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import com.elrolia.wallpaper.base.effects.TouchEffect;
import com.elrolia.wallpaper.base.layers.LayerStack;
import com.elrolia.wallpaper.base.tiling.SpriteStrip;

/**
 * Description: Bg scene for package
 * com.elrolia.santa.scene2
 */

public class SleighBackground extends BaseScene{
    private SpriteStrip farLayer;
    private SpriteStrip midLayer;
    private SpriteStrip nearLayer;
    private SpriteStrip frontLayer;
    private SpriteStrip topLayer;
    private SpriteStrip bottomLayer;
    private ScrollingRegion centerSprite;
    private ResponsiveRegion backdrop;
    /**
     * Kept so that update can pass the scene's time scale to the weather on every frame.
     */
    private WinterScene weatherEffect;
    private Texture texture;
    private AssetManager assets;
    private TouchEffect touchEffect;
    /**
     * Flips on every update call, so the slower group of strips advances only on alternate frames.
     */
    private boolean toggle = false;

    private void initLayers(Camera camera) {
        batch = new SpriteBatch();
        layers = new LayerStack();

        // prepare must already have loaded bg2.png and called finishLoading, because assets.get
        // throws for a texture that is not loaded.
        texture = assets.get("data/bg/bg2.png", Texture.class);
        TextureRegion farRect = new TextureRegion(texture, 0, 0,
                1024, 128);
        final ScrollingRegion farScroll = new ScrollingRegion(farRect, .46f, .16f, 5f);
        farLayer = new SpriteStrip(3, 0, relativeHeight(-.05f), farScroll);
        layers.add(farScroll);
        resizables.add(farScroll);
        resizables.add(farLayer);

        TextureRegion midRect = new TextureRegion(texture, 0, 128,1024, 256);
        final ScrollingRegion midScroll = new ScrollingRegion(midRect, .32f, .2f,6f);
        midLayer = new SpriteStrip(4, 0, relativeHeight(-.15f), midScroll);
        layers.add(midScroll);
        resizables.add(midScroll);
        resizables.add(midLayer);

        TextureRegion nearRect = new TextureRegion(texture, 0, 896, 512, 128);
        // insetRegion changes nearRect before use. The same region then feeds both nearScroll and
        // frontScroll with different parameters, so the near and front strips show the same image.
        SantaWallpaper.insetRegion(nearRect, 1, 1);
        ScrollingRegion nearScroll = new ScrollingRegion(nearRect,.33f, .15f,12f);
        layers.add(nearScroll);
        nearLayer = new SpriteStrip(4, 0, relativeHeight(-.35f), nearScroll);
        resizables.add(nearScroll);
        resizables.add(nearLayer);

        ScrollingRegion frontScroll = new ScrollingRegion(nearRect,.19f, .25f,17f);
        layers.add(frontScroll);
        frontLayer = new SpriteStrip(4, 0, relativeHeight(-1f), frontScroll);
        resizables.add(frontScroll);
        resizables.add(frontLayer);

        TextureRegion bottomRect = new TextureRegion(texture, 512, 768, 256, 128);
        ScrollingRegion bottomStrip = new ScrollingRegion(bottomRect,0, 1,30f);

        bottomStrip.shiftRegion(1);
        layers.add(bottomStrip);
        // Stored as topLayer, which renderScene draws alone after the 3D components.
        topLayer = new SpriteStrip(3, -relativeWidth(.4f), relativeHeight(-1.1f), bottomStrip);
        resizables.add(bottomStrip);
        resizables.add(topLayer);

        TextureRegion bottomRect1 = new TextureRegion(texture, 512, 896, 512, 128);
        SantaWallpaper.insetRegion(bottomRect1, 1,0);
        ScrollingRegion bottomLayer1 = new ScrollingRegion(bottomRect1,.6f, .4f,0f);
        bottomLayer = new SpriteStrip(2, 0, relativeHeight(-.25f), bottomLayer1);
        resizables.add(bottomLayer);
        resizables.add(bottomLayer1);

        TextureRegion backdropReg = new TextureRegion(texture, 0, 384,  1024, 512);
        // No onResize override is given here, unlike the ocean scenes' sky region.
        backdrop = new ResponsiveRegion(backdropReg,0,0,0);
        resizables.add(backdrop);

        TextureRegion moon = new TextureRegion(texture, 768,641,256,256);
        centerSprite = new ScrollingRegion(moon, .45f, .5f, 3f);
        layers.add(centerSprite);
        resizables.add(centerSprite);
    }

    private void initParticles(AssetManager assets, ModelBatch batch, Camera camera){
        try{
            // This group gets a null environment and default filters, and holds the touch and
            // sleigh effects. A failure is reported, and touchEffect stays null if the exception
            // comes before it is set, which onTouch checks.
            EffectGroup particleEffect = new EffectGroup(assets, batch, null, camera);
            touchEffect = new TouchEffect(assets, batch, null, particleEffect, "particles/touch-particle.pfx");
            particleEffect.addEffect(touchEffect);
            particleEffect.addEffect(new TouchEffect(assets, batch, null, particleEffect, "particles/sleigh-particle.pfx"));
            addComponent(particleEffect);
        }
        catch (GdxRuntimeException error){
            SantaWallpaper.reportError(error);
        }
    }

    @Override
    public void onTouch(float X, float Y, int pointer, int button, Settings settings, Camera camera) {
        if(settings.getBoolean("doubleTapEffect"))
            if(touchEffect != null)
                touchEffect.startAt(X, Y, pointer, button, camera);
    }

    @Override
    public void prepare(AssetManager assets, ModelBatch batch, Camera camera) {
        super.prepare(assets, batch, camera);
        this.assets = assets;
        camera.near = 1f;
        camera.far = 100f;
        camera.update();
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        // Loaded before initLayers, which fetches it with assets.get. Linear magnification smooths
        // strips that are scaled up.
        assets.load("data/bg/bg2.png", Texture.class, param);
        assets.finishLoading();
        initLayers(camera);
        // Components are added in this order: aurora, then weather, then the particle group from
        // initParticles.
        addComponent(new AuroraScene(assets, batch, environment));
        addComponent(weatherEffect = new WinterScene(assets, batch, environment));

        initParticles(assets, batch, camera);
    }

    @Override
    public void renderScene(ModelBatch modelBatch, Camera camera) {
        // The backdrop and the far, middle, near and front strips are drawn before the moon, and
        // the bottom strip after it, so later draws cover earlier ones.
        batch.begin();
        {
            batch.draw(backdrop.getRegion(),
                    backdrop.getX(), backdrop.getY(),
                    backdrop.getWidth(), backdrop.getHeight());
            farLayer.drawStrip(batch);
            midLayer.drawStrip(batch);
            nearLayer.drawStrip(batch);
            frontLayer.drawStrip(batch);
            // Integer division halves the screen width, so a 1081 wide screen centers on 540. The
            // moon then shifts left by two thirds of its width.
            batch.draw(centerSprite.getRegion(),
                    Gdx.graphics.getWidth() / 2 - centerSprite.getWidth() / 1.5f, centerSprite.getY(),
                    centerSprite.getWidth(), centerSprite.getHeight());
            bottomLayer.drawStrip(batch);
        }
        batch.end();

        // The parent draws the 3D components between the two sprite passes. They cover the
        // backdrop strips and are covered by topLayer.
        super.renderScene(modelBatch, camera);
        batch.begin();
        {
            topLayer.drawStrip(batch);
        }
        batch.end();
    }

    @Override
    public void update(float v) {
        // The parent receives the unscaled delta. The scale is applied only to the strips and is
        // passed to the weather.
        super.update(v);
        weatherEffect.setTimeScale(scale);
        v *= scale;
        nearLayer.update(v);
        frontLayer.update(v);
        // At 60 frames per second and scale 1, the near and front strips advance 0.0167 each
        // frame. The other four advance 0.033 on every second frame: the same average rate,
        // stepped half as often.
        toggle = !toggle;
        if(toggle){
            v *= 2;
            farLayer.update(v);
            midLayer.update(v);
            bottomLayer.update(v);
            topLayer.update(v);
        }
    }

    @Override
    public void dispose() {
        // assets is set only in prepare, so a scene that was never prepared skips the unload.
        if(assets != null)
            assets.unload("data/bg/bg2.png");
        super.dispose();
    }

    @Override
    public void createEnvironment() {
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 77f/255f, 93f/255f, 120f/255f, 1f));
        // The direction (0.298, -0.596, 0.745) has length 1 and a negative y, so the near-white
        // light shines downward. The fog color is set after it.
        environment.add(new DirectionalLight().set(249f/255f, 249f/255f, 250f/255f, 0.29814239699997197f, -0.5962847939999439f, 0.7453559924999298f));
        environment.set(new ColorAttribute(ColorAttribute.Fog, 41f/255f, 51f/255f, 68f/255f, 1f));
    }
}
