/*
 * Carries a 3x3 transform matrix for a material under the registered "texturetransform" type;
 * ordering uses only the type.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Matrix3;

public class ColorAttribute2 extends Attribute {
    public final static long textureTransformType = register("texturetransform");

    /**
     * Starts as the identity matrix and, being public and mutable, can be edited in place.
     */
    public Matrix3 transform = new Matrix3();

    public ColorAttribute2(long type) {
        super(type);
    }

    @Override
    public int compareTo(Attribute arg0) {
        if (type != arg0.type)
            return (int) (type - arg0.type);
        //Special: ignore other values
        return 0;
    }

    @Override
    public ColorAttribute2 copy() {
        // The copy gets textureTransformType and a copy of this instance's transform.
        ColorAttribute2 copy = new ColorAttribute2(textureTransformType);
        // set copies the values, so the copy's matrix is independent of the original.
        copy.transform.set(transform);
        return copy;
    }
}
