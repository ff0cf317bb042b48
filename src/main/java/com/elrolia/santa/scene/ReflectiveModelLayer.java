/*
 * Loads a model named by the subclass plus the texture at data/dudv.png, then builds one instance
 * whose first material loses its blending, color and shininess attributes. In their place it gets
 * custom cull and blend states, the texture as a repeat-wrapped diffuse attribute, and optionally
 * a reflection texture taken from an offscreen renderer. The calls run in order: load queues the
 * assets, start runs once they are loaded, and render or renderTo draw afterwards. The ready flag,
 * set only at the end of start, gates drawing and isActive.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.offscreen.OffscreenRenderer;
import com.elrolia.wallpaper.base.shader.BlendState;
import com.elrolia.wallpaper.base.shader.CullState;

public abstract class ReflectiveModelLayer extends AbstractEffect {

    private boolean ready;
    private Model model;
    public ModelInstance instance;
    private OffscreenRenderer reflectionSource;
    public TextureAttribute distortionMap;

    public ReflectiveModelLayer(com.badlogic.gdx.assets.AssetManager context, ModelBatch batch, Environment environment) {
        super(context, batch, environment);
    }

    @Override
    public void renderTo(ModelBatch target) {
        if (!ready) return;
        // Unlike render, this passes no environment to the target batch.
        target.render(instance);
    }

    /**
     * Only read inside start, so a source set after start does not change the material already
     * built.
     */
    public void setReflectionSource(OffscreenRenderer reflectionSource) {
        this.reflectionSource = reflectionSource;
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    @Override
    public void load() {
        // This only queues the assets; start reads them with context.get, which requires the
        // manager to have finished loading them.
        context.load(modelPath(), Model.class);
        context.load("data/dudv.png", Texture.class);
    }

    protected abstract String modelPath();

    @Override
    public void dispose() {
        // Assets are unloaded once load() has queued them, whether or not start() has run.
        if (!context.contains(modelPath())) return;

        context.unload(modelPath());
        context.unload("data/dudv.png");
    }

    @Override
    public void start() {
        model = context.get(modelPath(), Model.class);

        instance = new ModelInstance(model);

        // Stripping these model attributes leaves the cull state, blend state, distortion and
        // reflection set below to define how the surface draws.
        instance.materials.get(0).remove(BlendingAttribute.Type);
        instance.materials.get(0).remove(ColorAttribute.Diffuse);
        instance.materials.get(0).remove(ColorAttribute.Ambient);
        instance.materials.get(0).remove(ColorAttribute.Specular);
        instance.materials.get(0).remove(FloatAttribute.Shininess);
        instance.materials.get(0).remove(ColorAttribute.Emissive);
        instance.materials.get(0).set(new CullState(CullState.waveType));
        instance.materials.get(0).set(new BlendState(BlendState.waterType));

        Texture distortionA = context.get("data/dudv.png", Texture.class);

        // Repeat wrapping makes texture coordinates outside 0..1 tile the texture instead of
        // clamping at its edges.
        distortionA.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        distortionMap = new TextureAttribute(TextureAttribute.Diffuse, distortionA);
        instance.materials.get(0).set(distortionMap);

        // Without a source the material carries only the distortion texture and no Reflection
        // attribute.
        if (reflectionSource!=null) {
            // we have a reflection source, let's use it
            TextureAttribute reflection = new TextureAttribute(TextureAttribute.Reflection, reflectionSource.getTexture());
            instance.materials.get(0).set(reflection);
        }

        ready = true;
    }

    @Override
    public void render() {
        if (!ready) return;
        batch.render(instance, environment);
    }
}
