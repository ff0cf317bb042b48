package com.elrolia.wallpaper.base.effects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * An effect that loads through the scene's asset manager and draws into its model batch.
 */
public abstract class AbstractEffect implements Effect
{
	protected final AssetManager context;
	protected final ModelBatch batch;
	protected final Environment environment;

	public AbstractEffect(AssetManager context, ModelBatch batch, Environment environment)
	{
		this.context = context;
		this.batch = batch;
		this.environment = environment;
	}

	@Override
	public void reset()
	{
	}
}
