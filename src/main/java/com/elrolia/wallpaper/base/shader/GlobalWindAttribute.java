/*
 * Registers the "globalWind" attribute type mask; subclass instances are constructed with type 0.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;

public abstract class GlobalWindAttribute extends Attribute {
    public final static long globalWindType = register("globalWind");

    protected GlobalWindAttribute( ) {
        super(0);
    }
}
