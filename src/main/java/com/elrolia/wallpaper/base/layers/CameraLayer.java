package com.elrolia.wallpaper.base.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.ResizeListener;

/**
 * Turns the device tilt into a view change: the rotation rates are summed into a tilt held within
 * the range, the camera moves by tilt times offset while it keeps looking at origin, and the 2D
 * layers shift by tilt times scale (and their own depth).
 */
public class CameraLayer implements ResizeListener
{
	/** The point the camera keeps looking at. */
	public final Vector3 origin = new Vector3();
	private final Camera camera;
	private final LayerStack layers;
	private final Vector3 startPosition = new Vector3();
	private final Vector3 startDirection = new Vector3();
	private final Vector3 startUp = new Vector3();
	private final Vector2 offset = new Vector2(0.1f, 0.1f);
	private final Vector2 range = new Vector2(3f, 3f);
	private final Vector2 scale = new Vector2(1f, 1f);
	private final Vector2 tilt = new Vector2();

	public CameraLayer(Camera camera, LayerStack layers)
	{
		this.camera = camera;
		this.layers = layers;
		startPosition.set(camera.position);
		startDirection.set(camera.direction);
		startUp.set(camera.up);
		// The look-at point lies along the starting direction at the far distance. A camera at
		// (0,0,10) looking along -z with far 25 keeps looking at (0,0,-15).
		origin.set(camera.direction).scl(camera.far).add(camera.position);
	}

	public void setOffset(float x, float y)
	{
		offset.set(x, y);
	}

	public void setRange(float x, float y)
	{
		range.set(x, y);
	}

	public void setScale(float x, float y)
	{
		scale.set(x, y);
	}

	/** Rates about the device's x axis tilt the view up and down, about its y axis sideways. */
	public void tilt(float rateX, float rateY)
	{
		float delta = Gdx.graphics.getDeltaTime();
		// Each axis is held within plus or minus its range. With range 3 and offset 0.1, the
		// camera moves at most 0.3 units per axis.
		tilt.x = MathUtils.clamp(tilt.x + rateY * delta, -range.x, range.x);
		tilt.y = MathUtils.clamp(tilt.y + rateX * delta, -range.y, range.y);
		apply();
	}

	public void reset()
	{
		tilt.setZero();
		apply();
	}

	@Override
	public void onResize(int width, int height)
	{
		// A resize recentres the view.
		reset();
	}

	private void apply()
	{
		camera.position.set(startPosition).add(tilt.x * offset.x, tilt.y * offset.y, 0);
		// At rest the starting direction is restored exactly, rather than recomputed toward
		// origin.
		if (tilt.isZero()) {
			camera.direction.set(startDirection);
		} else {
			camera.direction.set(origin).sub(camera.position).nor();
		}
		// up is restored every time, so the view never rolls.
		camera.up.set(startUp);
		camera.update();
		if (layers != null)
			layers.shift(-tilt.x * scale.x, -tilt.y * scale.y);
	}
}
