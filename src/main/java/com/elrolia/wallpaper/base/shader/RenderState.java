/*
 * Chooses, per renderable, between the caller's config and one shared water config, and builds a
 * DefaultShader on the result. configFor makes that choice inside the super call, before any
 * instance field exists, so it has to be static. The constructor then registers u_waterColor only
 * for water materials, and its setter reads the colour from the combined BlendState attribute.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * The project's shader: libGDX's DefaultShader on the given config. Water materials (those holding
 * BlendState.waterType) are drawn with the project's water GLSL instead, which shows the
 * Reflection texture distorted by the diffuse (dudv) map and tinted by the water colour.
 */
public class RenderState extends DefaultShader {

    public static class ShaderConfig extends DefaultShader.Config {
        public ShaderConfig() {
            super();
        }

        public ShaderConfig(String vertexShader, String fragmentShader) {
            super(vertexShader, fragmentShader);
        }
    }

    /**
     * Built on the first water renderable and reused by every later water shader, so the two GLSL
     * files are read only once per class load.
     */
    private static ShaderConfig waterConfig;

    /**
     * The waterType mask limits this uniform to materials that hold that attribute.
     */
    public final static BaseShader.Uniform waterColorUniform = new BaseShader.Uniform("u_waterColor", BlendState.waterType);
    /**
     * A local setter runs for each renderable, so each water material gets its own colour.
     */
    public final static BaseShader.Setter waterColorSetter = new BaseShader.LocalSetter() {
        @Override
        public void set(BaseShader shader, int inputID, Renderable renderable, com.badlogic.gdx.graphics.g3d.Attributes combinedAttributes) {
            shader.set(inputID, ((BlendState) combinedAttributes.get(BlendState.waterType)).waterColor);
        }
    };

    public RenderState(Renderable renderable, ShaderConfig config) {
        super(renderable, configFor(renderable, config));
        // Only water shaders look up u_waterColor; other materials never register it.
        if (renderable.material.has(BlendState.waterType))
            register(waterColorUniform, waterColorSetter);
    }

    private static ShaderConfig configFor(Renderable renderable, ShaderConfig config) {
        if (!renderable.material.has(BlendState.waterType))
            return config;
        if (waterConfig == null) {
            waterConfig = new ShaderConfig(Gdx.files.internal("shaders/water.vertex.glsl").readString(),
                    Gdx.files.internal("shaders/water.fragment.glsl").readString());
            // Zero bones and zero lights, so DefaultShader sets up no skinning or light uniforms
            // for the water program.
            waterConfig.numBones = 0;
            waterConfig.numDirectionalLights = 0;
            waterConfig.numPointLights = 0;
            waterConfig.numSpotLights = 0;
        }
        return waterConfig;
    }
}
