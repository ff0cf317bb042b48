/*
 * Draws a night ocean scene that mixes 2D sprite layers with a reflective 3D water surface.
 * createEnvironment builds the lighting and a MirroredRenderer whose backdrop callback draws the
 * background flipped. It must therefore run before prepare, which allocates that renderer's buffer
 * and loads the water model, the sprite layers and the particle effects. Each frame, renderScene
 * fills the mirror, draws the upright background, then the 3D components, then the middle strip on
 * top. Rendering and scrolling both wait until resumeComponents sets ready, and subclasses change
 * the look by overriding initLayers and drawBackground.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.ReflectiveModelLayer;
import com.elrolia.santa.scene.ResponsiveRegion;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.shader.CullState;
import com.elrolia.wallpaper.base.effects.Effect;
import com.elrolia.wallpaper.base.effects.EffectGroup;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;
import com.elrolia.wallpaper.base.effects.TouchEffect;
import com.elrolia.wallpaper.base.layers.CameraLayer;
import com.elrolia.wallpaper.base.layers.LayerStack;
import com.elrolia.wallpaper.base.offscreen.MirroredRenderer;
import com.elrolia.wallpaper.base.tiling.SpriteStrip;

/**
 * Description: Bg scene for package
 * com.elrolia.santa.scene2
 */

public class OceanBackground extends BaseScene implements Settings.SettingsListener {
    protected Texture texture;
    protected SpriteStrip farLayer;
    protected SpriteStrip midLayer;
    protected SpriteStrip nearLayer;
    protected ScrollingRegion moonSprite;
    protected ResponsiveRegion skySprite;
    /**
     * Created in createEnvironment. prepare, renderScene and addEffect all rely on that having run
     * first.
     */
    private MirroredRenderer renderPass;
    private TouchEffect touchEffect;
    protected AssetManager assets;

    /**
     * Set only by resumeComponents. Until then renderScene draws nothing and update skips all
     * scrolling.
     */
    private boolean ready = false;
    private ReflectiveModelLayer surface;

    /**
     * Identity matrix given to the sprite batch before each mirrored backdrop draw; nothing in
     * this class changes it.
     */
    private Matrix4 transform = new Matrix4();

    private void initParticles(AssetManager assets, ModelBatch batch, Camera camera){
        // Particle setup is best effort. A GdxRuntimeException is reported, and the scene runs
        // without the effects that were not yet added. If the exception comes before touchEffect
        // is assigned, the field stays null and onTouch does nothing.
        try{
            EffectGroup particleEffect = new EffectGroup(assets, batch, environment, camera);
            touchEffect = new TouchEffect(assets, batch, null, particleEffect, "particles/touch-particle.pfx");
            particleEffect.addEffect(touchEffect);
            addComponent(particleEffect);

            // This second group takes explicit Nearest and Linear filters and carries only the
            // snow effect.
            EffectGroup effectGroup = new EffectGroup(assets, batch, environment, camera,
                    Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
            effectGroup.addEffect(new TouchEffect(assets, batch, null, effectGroup, "particles/snowv2-particle.pfx"));
            addComponent(effectGroup);
        }
        catch (GdxRuntimeException error){
            SantaWallpaper.reportError(error);
        }
    }

    private void renderStatic(){
        drawBackground(false);
    }

    @Override
    public CameraLayer createLayer(Camera camera) {
        CameraLayer layer = super.createLayer(camera);
        layer.setOffset(.05f, -.05f);
        layer.setScale(.5f, 1);
        layer.origin.set(camera.position.x, camera.position.y, -60.f);
        return layer;
    }

    @Override
    public void onTouch(float X, float Y, int pointer, int button, Settings settings, Camera camera) {
        // Starting the touch effect needs both the user setting and a touchEffect that was created
        // successfully.
        if(settings.getBoolean("doubleTapEffect"))
            if(touchEffect != null)
                touchEffect.startAt(X, Y, pointer, button, camera);
    }

    @Override
    public void prepare(AssetManager assets, ModelBatch batch, Camera camera) {
        super.prepare(assets, batch, camera);
        this.assets = assets;
        // A near plane of 1 and a far plane of 66 bound the depth range the camera renders.
        camera.near = 1f;
        camera.far = 66f;
        camera.update();

        // renderPass exists only after createEnvironment, so that must run before prepare. Its 256
        // buffer holds the mirrored background that the water surface reflects.
        renderPass.createBuffer(256);
        disposables.add(renderPass);

        surface = new ReflectiveModelLayer(assets, batch, environment){
            @Override
            protected String modelPath() {
                return  "data/surface.g3db";
            }

            @Override
            public void start() {
                super.start();
                // Stretches the surface model 201.25 times along x and z while its height stays
                // the same. The diffuse texture then tiles 10 times per axis across it with linear
                // filtering, and the wave attribute is removed from the material.
                instance.transform.setToScaling(201.25f, 1, 201.25f);

                // The first material must carry a diffuse TextureAttribute, or this cast and the
                // field writes below fail.
                TextureAttribute attribute = (TextureAttribute) instance.materials.get(0).get(TextureAttribute.Diffuse);
                attribute.scaleU = attribute.scaleV = 10;
                attribute.textureDescription.minFilter = attribute.textureDescription.magFilter = Texture.TextureFilter.Linear;
                instance.materials.get(0).set(new
                        ColorAttribute(ColorAttribute.AmbientLight, 214/255f, 235/255f, 255/255f, 1f));
                instance.materials.get(0).remove(CullState.waveType);
            }
        };
        // The model is loaded before it is added as a component. Its reflection then comes from
        // renderPass, whose buffer was created above.
        surface.load();
        addComponent(surface);
        surface.setReflectionSource(renderPass);

        // initLayers can be overridden, so a subclass swaps in its own texture and strips here
        // while the water surface and particles stay the same.
        initLayers(camera);
        initParticles(assets, batch, camera);
    }

    @Override
    public void renderScene(ModelBatch modelBatch, Camera camera) {
        if(!ready) return;

        // Order matters. The mirror pass draws the flipped background into renderPass for the
        // water to reflect. renderStatic then paints the upright background on screen, the parent
        // draws the 3D components including the water, and midLayer goes last so it covers them.
        renderPass.renderScene(modelBatch, camera);
        renderStatic();

        super.renderScene(modelBatch, camera);

        batch.begin();
        {
            midLayer.drawStrip(batch);
        }
        batch.end();
    }

    @Override
    public void onRegistered(Settings settings) {
    }

    @Override
    public void onBooleanChanged(String key, Boolean newValue) {

    }

    @Override
    public void onStringChanged(String key, String newValue) {
        // Only the ambientLight key is handled. Its value is parsed as a hex color by
        // Color.valueOf and written into the existing attribute, which createEnvironment always
        // sets.
        if(key.equals("ambientLight")){
            final ColorAttribute attribute = (ColorAttribute) environment.get(ColorAttribute.AmbientLight);
            attribute.color.set(Color.valueOf(newValue));
            environment.set(attribute);
        }
    }

    /**
     * Draws sky, moon and strips from back to front. With flip true, each Y becomes screen height
     * minus Y and the -1 scale draws downward, which mirrors the image vertically.
     */
    protected void drawBackground(boolean flip){
        batch.begin();
        {
            //bg
            float skyY = flip ? Gdx.graphics.getHeight() - skySprite.getY() : skySprite.getY();
            batch.draw(skySprite.getRegion(), skySprite.getX(), skyY,
                    0, 0, skySprite.getWidth(), skySprite.getHeight(), 1, flip ? -1 : 1, 0);

            //moon
            float moonY = flip ? Gdx.graphics.getHeight() - moonSprite.getY() : moonSprite.getY();

            // The moon's x is half the screen width minus two thirds of the moon's width. A 300
            // wide moon on a 1080 wide screen starts at 340.
            batch.draw(moonSprite.getRegion(),
                    Gdx.graphics.getWidth() / 2f - moonSprite.getWidth() / 1.5f, moonY,
                    0, 0, moonSprite.getWidth(), moonSprite.getHeight(), 1, flip ? -1 : 1, 0);
            // The near strip appears only in the upright pass; the far strip appears in both
            // passes.
            if(!flip)
            nearLayer.drawStrip(batch);
            farLayer.drawStrip(batch);
        }
        batch.end();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(!ready) return;
        // scroll the water surface texture
        TextureAttribute diffuse = surface.distortionMap;
        // Moves the distortion map sideways by 0.06 per second times the scene's scale and wraps
        // the offset into 0 to 1. At scale 1, one full cycle takes about 16.7 seconds.
        diffuse.offsetU = (diffuse.offsetU + 0.06f * delta * scale) % 1f;
        farLayer.update(delta);
        nearLayer.update(delta);
        midLayer.update(delta);
    }

    protected void initLayers(Camera camera) {
        // Loaded with default parameters. finishLoading blocks so that assets.get below finds the
        // texture.
        assets.load("data/bg/bg-v4-oceannight.png", Texture.class);
        assets.finishLoading();

        // The orthographic projection maps one unit to one pixel with y pointing up. This matches
        // the Gdx.graphics sizes used to place every sprite.
        batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(), 0, 999);

        texture = assets.get("data/bg/bg-v4-oceannight.png", Texture.class);

        layers = new LayerStack();

            // The strip built from this band is stored as midLayer. renderScene draws it after the
            // 3D components, not in drawBackground.
            TextureRegion bottomRect = new TextureRegion(texture, 512, 768, 256, 128);
            ScrollingRegion bottomStrip = new ScrollingRegion(bottomRect,0, 1,30f);
            bottomStrip.shiftRegion(1);
            layers.add(bottomStrip);
            midLayer = new SpriteStrip(3, -relativeWidth(.4f),relativeHeight(-1.1f), bottomStrip);
            resizables.add(bottomStrip);
            resizables.add(midLayer);

            TextureRegion skyReg = new TextureRegion(texture, 0, 0,  1024, 1024);
            skySprite = new ResponsiveRegion(skyReg,0,0,0){
                @Override
                public void onResize(int newWidth, int newHeight) {
                    // Landscape screens use the larger of twice the height and the width, and
                    // portrait screens use twice the width. Height is 0.875 of that, with the top
                    // edge at the screen top. A 1920 by 1080 landscape screen gives width 2160,
                    // height 1890 and y -810, so the image runs past the bottom.
                    width = (Gdx.graphics.getWidth() >Gdx.graphics.getHeight())?Math.max(Gdx.graphics.getHeight()*2, Gdx.graphics.getWidth()):Gdx.graphics.getWidth() * 2;
                    height = width * .875f;
                    x = 0;
                    y =  Gdx.graphics.getHeight() - height;
                }
            };
            resizables.add(skySprite);

            TextureRegion moon = new TextureRegion(texture, 768,641,256,256);
            moonSprite = new ScrollingRegion(moon, .35f, .5f, 3f);
            layers.add(moonSprite);
            resizables.add(moonSprite);

            TextureRegion bottomRect1 = new TextureRegion(texture, 512, 896, 512, 128);
            ScrollingRegion BottomScroll = new ScrollingRegion(bottomRect1,.6f, .4f,0f);
            // This scroll region goes only into nearLayer and resizables, not into layers.
            nearLayer = new SpriteStrip(2, 0, relativeHeight(-.25f), BottomScroll);
            resizables.add(nearLayer);
            resizables.add(BottomScroll);

            TextureRegion topFarRect = new TextureRegion(texture, 512, 641, 256, 128);
            ScrollingRegion topFarScroll = new ScrollingRegion(topFarRect,.34f, .25f, 0f);
            layers.add(topFarScroll);
            // This strip is drawn in both the upright and the mirrored pass.
            farLayer = new SpriteStrip(5, 0, 0, topFarScroll);
            resizables.add(topFarScroll);
            resizables.add(farLayer);
    }

    public void addEffect(Effect effect){
        // Effects added here become children of the mirror renderer, so they take part in the
        // reflection pass. createEnvironment must already have created renderPass.
        renderPass.addChild(effect);
    }

    @Override
    public void dispose() {
        // The isLoaded check lets a subclass that never loads this texture, such as
        // DesertBackground, dispose without unloading it.
        if(assets != null && assets.isLoaded("data/bg/bg-v4-oceannight.png"))
            assets.unload("data/bg/bg-v4-oceannight.png");
        super.dispose();
    }

    @Override
    public void resumeComponents() {
        super.resumeComponents();
        // The scene becomes drawable only after its components resume, so frames before that draw
        // nothing.
        ready = true;
    }

    @Override
    public void createEnvironment() {

        environment = new Environment();
        // Dark blue ambient light. DesertBackground replaces it after calling this method.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 25f/255f, 30f/255f, 37f/255f, 1f));
        environment.remove(ColorAttribute.Fog);

        // drawBackdrop sets the sprite batch transform to identity and calls the overridable
        // drawBackground with flip true, so a subclass's version supplies the reflected image.
        renderPass = new MirroredRenderer(0.f) {
            @Override
            public void drawBackdrop(Camera camera) {
                OceanBackground.this.batch.setTransformMatrix(OceanBackground.this.transform);
                OceanBackground.this.drawBackground(true);
            }
        };
    }
}
