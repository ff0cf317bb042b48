/*
 * Picks one of three shader configurations for each renderable from the attributes in its
 * material, and builds a RenderState from it. The atmosphere and per-pixel configurations are read
 * from GLSL files under shaders/ in the constructor and limited to one directional light, no point
 * or spot lights and no bones. BaseShaderProvider calls createShader only when none of its cached
 * shaders can render the renderable.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;

public class MaterialShaderProvider extends BaseShaderProvider {
    /** Used when the material has neither a surface nor a per-pixel lighting attribute. */
    public final RenderState.ShaderConfig defaultConfig;
    public final RenderState.ShaderConfig atmosphereConfig;
    public final RenderState.ShaderConfig perPixelConfig;

    public MaterialShaderProvider () {
        this(null);
    }

    public MaterialShaderProvider (RenderState.ShaderConfig config) {
        defaultConfig = config == null ? new RenderState.ShaderConfig() : config;
        // readString throws if an asset is missing, so construction fails before any shader is
        // built.
        atmosphereConfig = new RenderState.ShaderConfig(Gdx.files.internal("shaders/atmosphere.vertex.glsl").readString(), Gdx.files.internal("shaders/atmosphere.fragment.glsl").readString());
        atmosphereConfig.numBones = 0;
        atmosphereConfig.numDirectionalLights = 1;
        atmosphereConfig.numPointLights = 0;
        atmosphereConfig.numSpotLights = 0;
        perPixelConfig = new RenderState.ShaderConfig(Gdx.files.internal("shaders/perpixellighting.vertex.glsl").readString(), Gdx.files.internal("shaders/perpixellighting.fragment.glsl").readString());
        perPixelConfig.numBones = 0;
        perPixelConfig.numDirectionalLights = 1;
        perPixelConfig.numPointLights = 0;
        perPixelConfig.numSpotLights = 0;
    }

    @Override
    protected Shader createShader (final Renderable renderable) {
        // The surface check runs first, so a material carrying both a surface and a per-pixel
        // attribute gets the atmosphere shader. The surface attribute supplies three uniform names
        // with their setters, which are registered on the new shader before it is returned.
        if (renderable.material.has(SurfaceAttribute.TYPE)) {
            SurfaceAttribute surfaceAttribute = (SurfaceAttribute) renderable.material.get(SurfaceAttribute.TYPE);
            final RenderState shader = new RenderState(renderable, atmosphereConfig);
            shader.register(surfaceAttribute.firstUniform, surfaceAttribute.firstSetter);
            shader.register(surfaceAttribute.secondUniform, surfaceAttribute.secondSetter);
            shader.register(surfaceAttribute.thirdUniform, surfaceAttribute.thirdSetter);
            return shader;
        } else if (renderable.material.has(PerPixelLightingAttribute.perPixelLightingType)) {
            return new RenderState(renderable, perPixelConfig);
        }
        return new RenderState(renderable, defaultConfig);
    }
}
