/*
 * Adds an animated aurora as one flat rectangle built in code at start, with no assets to load.
 * Its material pairs the SurfaceAttribute's three uniform setters with additive blending. update
 * advances a clock that the shader reads at each draw. isActive turns true once start has built
 * the instance, and render and renderTo draw nothing before that.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.shader.SurfaceAttribute;
import com.elrolia.wallpaper.base.update.Updatable;

/**
 * The aurora over the north pole: a curtain in the sky drawn by the atmosphere shader, which the
 * SurfaceAttribute selects and feeds with the time and the curtain's two colours.
 */
public class AuroraScene extends AbstractEffect implements Updatable {

    /**
     * The setters read these colours when they draw and do not copy them into the material, so a
     * change shows on the next frame.
     */
    private final Color lowColor = new Color(0.2f, 0.95f, 0.55f, 1f);
    private final Color highColor = new Color(0.45f, 0.3f, 0.9f, 1f);
    /**
     * Seconds summed over update calls; it is never wrapped, so it keeps growing for as long as
     * the wallpaper runs.
     */
    private float time = 0;
    private Model model;
    private ModelInstance instance;

    public AuroraScene(AssetManager context, ModelBatch batch, Environment environment) {
        super(context, batch, environment);
    }

    @Override
    public void load() {
        // the curtain is built in code; there is nothing to queue
    }

    @Override
    public void start() {
        SurfaceAttribute surface = new SurfaceAttribute(
                new BaseShader.Uniform("u_time"), new BaseShader.LocalSetter() {
                    @Override
                    public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                        // Read when the shader binds this renderable, so each draw gets the
                        // current time.
                        shader.set(inputID, time);
                    }
                },
                new BaseShader.Uniform("u_lowColor"), new BaseShader.LocalSetter() {
                    @Override
                    public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                        shader.set(inputID, lowColor);
                    }
                },
                new BaseShader.Uniform("u_highColor"), new BaseShader.LocalSetter() {
                    @Override
                    public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                        shader.set(inputID, highColor);
                    }
                });
        // GL_SRC_ALPHA with GL_ONE adds the curtain's colour, scaled by its alpha, to what is
        // already drawn, so dark parts leave the sky unchanged.
        Material material = new Material(surface, new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE));
        // Corners go counter-clockwise from the bottom left at z -45, making an 80 by 22 unit
        // sheet from x -40 to 40 and y 4 to 26, with its normal along +z.
        model = new ModelBuilder().createRect(
                -40f, 4f, -45f,
                40f, 4f, -45f,
                40f, 26f, -45f,
                -40f, 26f, -45f,
                0f, 0f, 1f,
                material, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates);
        instance = new ModelInstance(model);
    }

    @Override
    public boolean isActive() {
        return instance != null;
    }

    @Override
    public void update(float deltaTime) {
        time += deltaTime;
    }

    @Override
    public void render() {
        renderTo(batch);
    }

    @Override
    public void renderTo(ModelBatch target) {
        if (instance != null)
            target.render(instance, environment);
    }

    @Override
    public void dispose() {
        // model is null until start has run.
        if (model != null)
            model.dispose();
    }
}
