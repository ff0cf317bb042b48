/*
 * Registers the "terrainShadow" attribute type mask; subclass instances are constructed with type
 * 0.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;

public abstract class TerrainShadowAttribute extends Attribute {
    public final static long terrainShadowType = register("terrainShadow");

    protected TerrainShadowAttribute( ) {
        super(0);
    }
}
