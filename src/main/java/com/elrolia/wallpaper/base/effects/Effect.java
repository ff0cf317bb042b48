package com.elrolia.wallpaper.base.effects;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Disposable;

/**
 * A part of a scene: load queues its assets, start builds it once they are loaded, render draws it
 * into the scene's batch and renderTo into another batch (an offscreen pass).
 */
public interface Effect extends Disposable
{
	/**
	 * Only queues work, because the assets are not ready until start.
	 */
	void load();

	void start();

	/**
	 * Stays false until start has built the effect.
	 */
	boolean isActive();

	void render();

	void renderTo(ModelBatch batch);

	/** Called after each frame the scene draws. */
	void reset();
}
