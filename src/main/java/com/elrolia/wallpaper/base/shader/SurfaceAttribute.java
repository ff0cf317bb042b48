/*
 * Attaches three uniform and setter pairs to a material under one attribute type, which is
 * registered once as "surface". copy gives the new attribute the same uniform and setter objects.
 * compareTo looks only at the type, so any two surface attributes rank equal.
 */
package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;

/**
 * Marks a material for the atmosphere shader and carries the three uniforms that shader needs,
 * each with the setter that feeds it.
 */
public class SurfaceAttribute extends Attribute {
    /**
     * Registered once when the class loads, so every instance shares this type bit.
     */
    public final static long TYPE = register("surface");

    public final BaseShader.Uniform firstUniform;
    public final BaseShader.Setter firstSetter;
    public final BaseShader.Uniform secondUniform;
    public final BaseShader.Setter secondSetter;
    public final BaseShader.Uniform thirdUniform;
    public final BaseShader.Setter thirdSetter;

    public SurfaceAttribute(BaseShader.Uniform firstUniform, BaseShader.Setter firstSetter,
                            BaseShader.Uniform secondUniform, BaseShader.Setter secondSetter,
                            BaseShader.Uniform thirdUniform, BaseShader.Setter thirdSetter) {
        super(TYPE);
        this.firstUniform = firstUniform;
        this.firstSetter = firstSetter;
        this.secondUniform = secondUniform;
        this.secondSetter = secondSetter;
        this.thirdUniform = thirdUniform;
        this.thirdSetter = thirdSetter;
    }

    @Override
    public Attribute copy() {
        return new SurfaceAttribute(firstUniform, firstSetter, secondUniform, secondSetter, thirdUniform, thirdSetter);
    }

    @Override
    public int compareTo(Attribute o) {
        // Only the type decides the order; the uniforms and setters are never compared.
        if (type != o.type) return type < o.type ? -1 : 1;
        return 0;
    }
}
