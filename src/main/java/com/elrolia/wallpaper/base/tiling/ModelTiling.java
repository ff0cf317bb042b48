package com.elrolia.wallpaper.base.tiling;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

/**
 * A scrolling row of copies of one model instance along x. Centred rows start half a row left of
 * x, the others at x.
 */
public class ModelTiling extends AbstractTiling
{
	private final ModelInstance instance;
	private final boolean centred;
	private final Matrix4 base = new Matrix4();
	private final Array<ModelInstance> tiles = new Array<ModelInstance>();
	private float[] positions = new float[0];
	private float factor = 1f;

	public ModelTiling(float x, int count, float spacing, float speed, ModelInstance instance, boolean centred)
	{
		super(count, x, spacing, speed);
		this.instance = instance;
		this.centred = centred;
	}

	/**
	 * Must run before update and render do anything, since there are no tiles until then. The
	 * current instance transform becomes the base of every copy. Calling it again rebuilds all
	 * copies from the start positions.
	 */
	public void build()
	{
		base.set(instance.transform);
		tiles.clear();
		positions = new float[count];
		float start = centred ? leftBound : x;
		for (int i = 0; i < count; i++) {
			tiles.add(instance.copy());
			positions[i] = start + i * spacing;
		}
		place();
	}

	/** Multiplies the scroll speed, e.g. by the scene's swipe speed. */
	public void setSpeed(float factor)
	{
		this.factor = factor;
	}

	@Override
	public void update(float deltaTime)
	{
		for (int i = 0; i < positions.length; i++)
			positions[i] = wrap(positions[i] + speed * factor * deltaTime);
		place();
	}

	private void place()
	{
		for (int i = 0; i < tiles.size; i++)
			tiles.get(i).transform.setToTranslation(positions[i], 0, 0).mul(base);
	}

	public void renderScene(ModelBatch batch, Environment environment)
	{
		for (ModelInstance tile : tiles)
			batch.render(tile, environment);
	}
}
