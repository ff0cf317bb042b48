package com.elrolia.wallpaper.base.effects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elrolia.wallpaper.base.ResizeListener;

/**
 * A texture region placed on the screen at a fraction of its width and height and sized with the
 * screen. The parallax depth says how far it shifts when the layers tilt and how fast a strip of
 * it scrolls.
 */
public class ScrollingRegion implements ResizeListener
{
	/** Size of the screen side that one texture pixel spans at scale 1. */
	private static final float REFERENCE_SIZE = 1024f;

	private final TextureRegion region;
	private final float relX;
	private final float relY;
	private final float parallax;
	private int mode = 0;
	private float x, y, width, height, scale = 1f;
	private float shiftX, shiftY;

	public ScrollingRegion(TextureRegion region, float relX, float relY, float parallax)
	{
		this.region = region;
		this.relX = relX;
		this.relY = relY;
		this.parallax = parallax;
		width = region.getRegionWidth();
		height = region.getRegionHeight();
	}

	@Override
	public void onResize(int screenWidth, int screenHeight)
	{
		// The size comes from the longer screen side. On 1080x1920 the scale is 1920 / 1024 =
		// 1.875, so a region 512 pixels wide becomes 960.
		scale = Math.max(screenWidth, screenHeight) / REFERENCE_SIZE;
		width = region.getRegionWidth() * scale;
		height = region.getRegionHeight() * scale;
		// relX and relY are fractions of the screen: 0.5 on a 1080-pixel-wide screen puts x at
		// 540.
		x = relX * screenWidth;
		y = relY * screenHeight;
	}

	/** Trims the given number of pixels off the region's left edge, away from its atlas neighbour. */
	public void shiftRegion(int pixels)
	{
		// The region object itself is changed, so the trim also holds after later resizes. Only
		// the width follows; the height is unchanged.
		region.setRegionX(region.getRegionX() + pixels);
		width = region.getRegionWidth() * scale;
	}

	/** Mode 0 shifts with both tilt axes; mode 1 only sideways, for strips that hug an edge. */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** Moves the region by its parallax depth times the layer tilt. */
	public void shift(float tiltX, float tiltY)
	{
		// The shift is in pixels: tilt 2 with parallax 3 at scale 1.875 moves the region 2 × 3 ×
		// 1.875 = 11.25 pixels.
		shiftX = tiltX * parallax * scale;
		shiftY = mode == 1 ? 0 : tiltY * parallax * scale;
	}

	public TextureRegion getRegion()
	{
		return region;
	}

	public float getX()
	{
		return x + shiftX;
	}

	public float getY()
	{
		return y + shiftY;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	/** Scroll speed in pixels a second. */
	public float getSpeed()
	{
		// For example, parallax 3 at scale 1.875 scrolls 3 × 1.875 × 10 = 56.25 pixels a second.
		return parallax * scale * 10f;
	}
}
