package com.elrolia.wallpaper.base.tiling;

/**
 * A row of count tiles, spacing apart, that scrolls by speed each second. A tile that passes
 * leftBound, half a row left of x, goes back one whole row to the right, so the row never ends.
 */
public abstract class AbstractTiling
{
	protected final int count;
	protected final float x;
	protected final float spacing;
	protected float speed;
	protected final float leftBound;

	public AbstractTiling(int count, float x, float spacing, float speed)
	{
		this.count = count;
		this.x = x;
		this.spacing = spacing;
		this.speed = speed;
		// For example, with x = 0, spacing 2 and count 4, leftBound is -4, and a wrapping tile
		// jumps 8 to the right.
		this.leftBound = x - spacing * count / 2f;
	}

	/** The position a tile at position takes after the wrap at leftBound. */
	protected float wrap(float position)
	{
		// Wraps by one row only, so a step longer than a row leaves the tile still left of the
		// bound.
		return position < leftBound ? position + spacing * count : position;
	}

	public abstract void update(float deltaTime);
}
