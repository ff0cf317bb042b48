package com.elrolia.santa.scene;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elrolia.wallpaper.base.ResizeListener;

/**
 * A texture region that fills the screen, placed at x and y; subclasses size it otherwise in
 * their onResize.
 */
public class ResponsiveRegion implements ResizeListener {
    private final TextureRegion region;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * The position given at construction. Every resize puts x and y back to it, undoing any move a
     * subclass made in between.
     */
    private final float offsetX;
    private final float offsetY;

    /** z is the draw depth that the 3D regions have; a screen region has none, so it is unused. */
    public ResponsiveRegion(TextureRegion region, float x, float y, float z) {
        this.region = region;
        this.offsetX = x;
        this.offsetY = y;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onResize(int newWidth, int newHeight) {
        x = offsetX;
        y = offsetY;
        width = newWidth;
        height = newHeight;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
