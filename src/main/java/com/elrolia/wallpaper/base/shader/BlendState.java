/*
 * Carries a water tint and a wave amplitude for a material under the registered "water" type,
 * packed into one Color. Ordering and hashing use only the type, so the color values never affect
 * them.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attribute;

public class BlendState extends Attribute {
    public final static long waterType = register("water");

    public Color waterColor = new Color();

    public BlendState(final long type) {
        this(type, 0.05f, 0.002f, 0.02f, 2f);
    }

    public BlendState(final long type, float waterRed,float waterGreen, float waterBlue, float waveAmplitude) {
        super(type);
        waterColor.r = waterRed;
        waterColor.g = waterGreen;
        waterColor.b = waterBlue;
        // Alpha is reused to hold the wave amplitude, so it is not limited to 0..1; the default
        // constructor sets it to 2.
        waterColor.a = waveAmplitude;
    }

    @Override
    public int compareTo(Attribute o) {
        if (type != o.type) return (int)(type - o.type);

        return 0;
    }

    @Override
    public BlendState copy() {
        // The copy keeps this instance's color and amplitude.
        return new BlendState(waterType, waterColor.r, waterColor.g, waterColor.b, waterColor.a);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 1235 * result;

        return result;
    }
}
