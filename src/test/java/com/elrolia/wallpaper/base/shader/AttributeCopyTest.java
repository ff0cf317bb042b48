/*
 * Checks that copying a libGDX Material, which copies each attribute, keeps a BlendState's water
 * colour and a ColorAttribute2's transform.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import org.junit.Test;

import static org.junit.Assert.*;

/** Copying a material (as a copied model instance does) keeps the project's attribute values. */
public class AttributeCopyTest {
    @Test
    public void materialCopiesKeepTheWaterColourAndTextureTransform() {
        ColorAttribute2 texture = new ColorAttribute2(ColorAttribute2.textureTransformType);
        // Rotating by 30 makes the transform differ from identity, so a copy that reset it would
        // fail.
        texture.transform.rotate(30);
        Material copy = new Material(new Material(new BlendState(BlendState.waterType, .1f, .2f, .3f, 4f), texture));
        Color water = ((BlendState) copy.get(BlendState.waterType)).waterColor;
        // An alpha of 4 lies outside 0..1, so this also checks that copying returns the stored
        // value unchanged.
        assertEquals("0.1 0.2 0.3 4.0", water.r + " " + water.g + " " + water.b + " " + water.a);
        assertArrayEquals(texture.transform.val, ((ColorAttribute2) copy.get(ColorAttribute2.textureTransformType)).transform.val, 0f);
    }
}
