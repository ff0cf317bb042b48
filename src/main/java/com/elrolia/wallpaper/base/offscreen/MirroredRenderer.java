package com.elrolia.wallpaper.base.offscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.effects.Effect;

/**
 * Draws its children as seen in a mirror lying at height planeY into the frame buffer: the camera
 * goes as far below the plane as it is above and looks up as much as it looked down.
 */
public class MirroredRenderer extends OffscreenRenderer
{
	private final float planeY;
	private final Array<Effect> children = new Array<Effect>();
	private final PerspectiveCamera mirror = new PerspectiveCamera();

	public MirroredRenderer(float planeY)
	{
		this.planeY = planeY;
	}

	/**
	 * Children draw in the order added, after the backdrop, and only into the buffer.
	 */
	public void addChild(Effect effect)
	{
		children.add(effect);
	}

	/** Runs first in the buffer, before the children: a place to draw what lies behind them. */
	public void drawBackdrop(Camera camera)
	{
	}

	/**
	 * Does nothing until createBuffer has made a buffer. The mirror takes the viewer's viewport
	 * and clip planes so the reflection lines up with the main view. Only a perspective viewer
	 * passes on its field of view.
	 */
	public void renderScene(ModelBatch batch, Camera camera)
	{
		if (buffer == null)
			return;
		buffer.begin();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		drawBackdrop(camera);

		mirror.viewportWidth = camera.viewportWidth;
		mirror.viewportHeight = camera.viewportHeight;
		mirror.near = camera.near;
		mirror.far = camera.far;
		if (camera instanceof PerspectiveCamera)
			mirror.fieldOfView = ((PerspectiveCamera) camera).fieldOfView;
		// Reflects y about planeY. For example, a camera at y = 5 over a plane at 1 goes to 2 * 1
		// - 5 = -3.
		mirror.position.set(camera.position.x, 2 * planeY - camera.position.y, camera.position.z);
		mirror.direction.set(camera.direction.x, -camera.direction.y, camera.direction.z);
		mirror.up.set(camera.up);
		mirror.update();

		// Every child draws between begin and end on this one batch. buffer.end then binds the
		// default frame buffer again.
		batch.begin(mirror);
		for (Effect child : children)
			child.renderTo(batch);
		batch.end();
		buffer.end();
	}
}
