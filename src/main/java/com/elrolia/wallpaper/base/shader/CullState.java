/*
 * Holds primary and secondary 4x4 wave-parameter matrices for a material under the registered
 * "wave" type, each starting from fixed defaults. The two-matrix constructor and copy() copy
 * matrix values with set(), so instances never share matrix objects with callers. Sorting and
 * hashing combine the type with both matrices' hash codes.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.math.Matrix4;

public class CullState extends Attribute {
    public final static long waveType = register("wave");

    public Matrix4 primaryWave = new Matrix4(new float[] {
            0.0f, 0.0f, 0.0f, 0.0f,
            -50f, 0.0f, 0.0f, 0.004f,
            0.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 4.0f, 1.0f, 0.0f
    });

    public Matrix4 secondaryWave = new Matrix4(new float[] {
            0.0f, 0.0f, 0.0f, 0.0f,
            5f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 0.0f
    });

    public CullState(final long type) {
        super(type);
    }

    public CullState(final long type, final Matrix4 primaryWave, Matrix4 secondaryWave) {
        super(type);
        this.primaryWave.set(primaryWave);
        this.secondaryWave.set(secondaryWave);
    }

    @Override
    public int compareTo(Attribute o) {
        if (type != o.type) return (int)(type - o.type);

        // Types match at this point, so o is treated as a CullState. Returning the other hash
        // minus this one sorts larger hashes first; the secondary matrix is checked only when the
        // primary hashes are equal.
        CullState oState = (CullState)o;
        if (oState.primaryWave.hashCode() != primaryWave.hashCode()) {
            return oState.primaryWave.hashCode() - primaryWave.hashCode();
        }

        if (oState.secondaryWave.hashCode() != secondaryWave.hashCode()) {
            return oState.secondaryWave.hashCode() - secondaryWave.hashCode();
        }

        return 0;
    }

    @Override
    public CullState copy() {
        return new CullState(waveType, primaryWave, secondaryWave);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 1234 * result + primaryWave.hashCode() + secondaryWave.hashCode();

        return result;
    }
}
