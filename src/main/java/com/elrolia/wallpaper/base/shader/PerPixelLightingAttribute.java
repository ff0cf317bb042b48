package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;

/**
 * Attribute which specifies the shader should be per pixel lighting enabled.
 */
public abstract class PerPixelLightingAttribute extends Attribute {
    /**
     * Materials carrying this type get perPixelConfig from MaterialShaderProvider.
     */
    public final static long perPixelLightingType = register("ppxlightingshader");

    protected PerPixelLightingAttribute () {
        super(0);
    }
}
