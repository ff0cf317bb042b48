package com.elrolia.wallpaper.base.layers;

import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.effects.ScrollingRegion;

/**
 * The screen regions that shift with the tilt, each by its own parallax depth.
 */
public class LayerStack
{
	private final Array<ScrollingRegion> regions = new Array<ScrollingRegion>();

	/**
	 * Regions shift in the order they were added, and a region added twice shifts twice.
	 */
	public void add(ScrollingRegion region)
	{
		regions.add(region);
	}

	public void shift(float tiltX, float tiltY)
	{
		for (ScrollingRegion region : regions)
			region.shift(tiltX, tiltY);
	}
}
