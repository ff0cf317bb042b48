package com.elrolia.wallpaper.base.shader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.NumberUtils;

/**
 * Detail texture attribute that carries its own UV offset, UV scale and UV set index alongside the
 * texture.
 */
public class ScrollingTextureAttribute extends Attribute {
    /** the detail texture type **/
    public final static long detailTextureType = register("detailTexture");

    /** the bitwise mask of the types this attribute accepts **/
    protected static long typeMask = detailTextureType;

    /**
     * True when the mask shares any bit with typeMask, which here holds only detailTextureType.
     */
    public static final boolean is (final long mask) {
        return (mask & typeMask) != 0;
    }

    /** the TextureDescriptor which defines the texture and it's parameters. */
    public final TextureDescriptor<Texture> textureDescriptor;
    /** the horizontal texture offset of tiled textures, for repeat wrapping mode. */
    public float offsetU = 0;
    /** the vertical texture offset of tiled textures, for repeat wrapping mode. */
    public float offsetV = 0;
    /** the horizontal scale factor for tiled textures, for repeat wrapping mode. */
    public float scaleU = 1;
    /** the vertical scale factor for tiled textures, for repeat wrapping mode. */
    public float scaleV = 1;
    /** The index of the UV coordinates to use for each texture, for texture mapping to a mesh. */
    public int uvIndex = 0;

    /**
     * Create a ScrollingTextureAttribute.
     *
     * @param type data type for this texture, has to be a valid detail texture type
     */
    public ScrollingTextureAttribute (final long type) {
        super(type);
        // Any type outside typeMask is rejected, so every instance has the detail texture type.
        if (!is(type)) throw new GdxRuntimeException("Invalid type specified");
        textureDescriptor = new TextureDescriptor<Texture>();
    }

    public ScrollingTextureAttribute (final long type, final Texture texture) {
        this(type);
        // Only the texture is set; the other descriptor fields keep the values of a new
        // TextureDescriptor.
        this.textureDescriptor.texture = texture;
    }

    public <T extends Texture> ScrollingTextureAttribute (final long type, final TextureDescriptor<T> textureDescription) {
        this(type);
        // set copies the fields of the given descriptor into this instance's own descriptor; the
        // argument itself is not stored.
        this.textureDescriptor.set(textureDescription);
    }

    public <T extends Texture> ScrollingTextureAttribute (final long type, final TextureDescriptor<T> textureDescription,
                                                          final float offsetU, final float offsetV, final float scaleU, final float scaleV, final int uvIndex) {
        this(type, textureDescription);
        this.offsetU = offsetU;
        this.offsetV = offsetV;
        this.scaleU = scaleU;
        this.scaleV = scaleV;
        this.uvIndex = uvIndex;
    }

    public ScrollingTextureAttribute (final ScrollingTextureAttribute copyFrom) {
        // The copy gets its own descriptor holding the same texture reference, plus every offset,
        // scale and index.
        this(copyFrom.type, copyFrom.textureDescriptor, copyFrom.offsetU, copyFrom.offsetV, copyFrom.scaleU, copyFrom.scaleV, copyFrom.uvIndex);
    }

    @Override
    public Attribute copy () {
        return new ScrollingTextureAttribute(this);
    }

    @Override
    public int hashCode () {
        int result = super.hashCode();
        // Each field is folded in with multiplier 991, and floats contribute their raw bit
        // pattern.
        result = 991 * result + textureDescriptor.hashCode();
        result = 991 * result + NumberUtils.floatToRawIntBits(offsetU);
        result = 991 * result + NumberUtils.floatToRawIntBits(offsetV);
        result = 991 * result + NumberUtils.floatToRawIntBits(scaleU);
        result = 991 * result + NumberUtils.floatToRawIntBits(scaleV);
        result = 991 * result + uvIndex;
        return result;
    }

    @Override
    public int compareTo (Attribute o) {
        // Unequal types are ordered by type number; the cast below relies on the types being
        // equal.
        if (type != o.type) return type < o.type ? -1 : 1;
        final ScrollingTextureAttribute other = (ScrollingTextureAttribute)o;

        // Tie-breakers run in this order: descriptor, uvIndex, scaleU, scaleV, offsetU, offsetV.
        int diff = textureDescriptor.compareTo(other.textureDescriptor);
        if (diff != 0) return diff;

        diff = uvIndex - other.uvIndex;
        if (diff != 0) return diff;

        // Floats within the MathUtils.isEqual tolerance count as equal, so tiny drift does not
        // change the ordering.
        if (!MathUtils.isEqual(scaleU, other.scaleU)) return scaleU > other.scaleU ? 1 : -1;
        if (!MathUtils.isEqual(scaleV, other.scaleV)) return scaleV > other.scaleV ? 1 : -1;
        if (!MathUtils.isEqual(offsetU, other.offsetU)) return offsetU > other.offsetU ? 1 : -1;
        if (!MathUtils.isEqual(offsetV, other.offsetV)) return offsetV > other.offsetV ? 1 : -1;

        return 0;
    }

    /** Creates a detail texture attribute */
    public static ScrollingTextureAttribute ofTexture (Texture texture) {
        return new ScrollingTextureAttribute(detailTextureType, texture);
    }
}
