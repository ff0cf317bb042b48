/*
 * Stores a two-component offset for a material under the registered "flowMap" type. Sorting and
 * hashing use only the type, so attributes differing only in offset compare as equal; copy()
 * always produces the flowMap type with the same x and y.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Vector2;

/**
 * Attribute carrying an x and y offset, stored in offset.x and offset.y.
 */
public class FlowMapAttribute extends Attribute {
    public static final long flowMapType = register("flowMap");
    /**
     * The reference is final, but x and y stay mutable.
     */
    public final Vector2 offset = new Vector2();

    public FlowMapAttribute(final long type, float x, float y) {
        super(type);
        offset.x = x;
        offset.y = y;
    }

    @Override
    public int compareTo(Attribute o) {
        if (type != o.type) return (int)(type - o.type);

        return 0;
    }

    @Override
    public FlowMapAttribute copy() {
        return new FlowMapAttribute(flowMapType, offset.x, offset.y);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 1240 * result;

        return result;
    }
}
