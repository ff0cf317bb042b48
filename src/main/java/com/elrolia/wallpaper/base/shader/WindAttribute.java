/*
 * Registers the "wind" attribute type mask; subclass instances use type 0.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;

public abstract class WindAttribute extends Attribute {
    public final static long windType = register("wind");

    protected WindAttribute( ) {
        super(0);
    }
}
