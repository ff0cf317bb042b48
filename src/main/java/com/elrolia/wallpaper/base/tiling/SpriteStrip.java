package com.elrolia.wallpaper.base.tiling;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elrolia.wallpaper.base.ResizeListener;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;

/**
 * count copies of a region side by side, offset from the region's place by xOff and yOff pixels
 * and starting one copy to its left, scrolling left at the region's speed and wrapping by one
 * copy's width.
 */
public class SpriteStrip implements ResizeListener
{
	private final int count;
	private final ScrollingRegion region;
	private float xOff;
	private float yOff;
	private float screenWidth;
	private float screenHeight;
	private float scroll = 0;

	/**
	 * The screen size is read here, so xOff and yOff are pixels of the screen at construction.
	 */
	public SpriteStrip(int count, float xOff, float yOff, ScrollingRegion region)
	{
		this.count = count;
		this.xOff = xOff;
		this.yOff = yOff;
		this.region = region;
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
	}

	/** Keeps the offsets at the same share of the screen. */
	@Override
	public void onResize(int width, int height)
	{
		// For example, xOff 100 on a 1080-wide screen becomes 50 at 540. A zero earlier size
		// leaves the offset as it was.
		if (screenWidth > 0)
			xOff *= width / screenWidth;
		if (screenHeight > 0)
			yOff *= height / screenHeight;
		screenWidth = width;
		screenHeight = height;
	}

	public void update(float deltaTime)
	{
		scroll -= region.getSpeed() * deltaTime;
		float width = region.getWidth();
		// Keeps scroll within one width. Java's remainder keeps the sign, so with a positive speed
		// scroll stays at or below zero, and the copy at i = 0, one width left, fills the gap.
		if (width > 0)
			scroll %= width;
	}

	public void drawStrip(SpriteBatch batch)
	{
		drawScaled(batch, 1, 1, 0, 0);
	}

	/**
	 * Draws the strip scaled by sx and sy and moved by dx and dy; a negative sy mirrors it about the
	 * screen's middle, as the reflections need.
	 */
	public void drawScaled(SpriteBatch batch, float sx, float sy, float dx, float dy)
	{
		float y = region.getY() + yOff;
		if (sy < 0)
			y = screenHeight - y;
		for (int i = 0; i < count; i++) {
			float x = region.getX() + xOff + scroll + (i - 1) * region.getWidth() * sx;
			batch.draw(region.getRegion(), x + dx, y + dy, 0, 0, region.getWidth(), region.getHeight(), sx, sy, 0);
		}
	}
}
