package com.elrolia.wallpaper.base.update;

/**
 * Anything that advances with the frame time; Scene steps its components through it.
 */
public interface Updatable
{
	/**
	 * Receives the frame's elapsed time. Implementations advance by it rather than by a fixed
	 * step.
	 */
	void update(float deltaTime);
}
