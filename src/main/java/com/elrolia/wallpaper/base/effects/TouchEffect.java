package com.elrolia.wallpaper.base.effects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

/**
 * One particle effect file of an EffectGroup. The file is loaded at once, so a missing or broken
 * file throws a GdxRuntimeException here. Continuous effects run from the group's start; others
 * play when startAt is called.
 */
public class TouchEffect implements Disposable
{
	/** How far in front of the camera a tapped point is placed. */
	private static final float TOUCH_DEPTH = 6f;

	private final AssetManager assets;
	private final EffectGroup group;
	private final String path;
	ParticleEffect effect;
	private final Vector3 point = new Vector3();
	private final Matrix4 transform = new Matrix4();

	public TouchEffect(AssetManager assets, ModelBatch batch, Environment environment, EffectGroup group, String path)
	{
		this.assets = assets;
		this.group = group;
		this.path = path;
		// The group's particle batches go with the load, so the loaded effect is tied to that
		// group's batches.
		assets.load(path, ParticleEffect.class,
				new ParticleEffectLoader.ParticleEffectLoadParameter(group.system.getBatches()));
		// Blocks until this one file is loaded, so a missing or broken file throws here, in the
		// constructor.
		assets.finishLoadingAsset(path);
	}

	void begin()
	{
		// Each begin adds a fresh copy. The loaded asset itself is never added to the system.
		effect = assets.get(path, ParticleEffect.class).copy();
		effect.init();
		group.system.add(effect);
		// Assumes the first controller exists and its emitter is a RegularEmitter; any other
		// emitter type throws.
		if (((RegularEmitter) effect.getControllers().first().emitter).isContinuous())
			effect.start();
	}

	/** Plays the effect at the scene point under the tapped screen position. */
	public void startAt(float x, float y, int pointer, int button, Camera camera)
	{
		// Taps before the group has started are ignored.
		if (effect == null)
			return;
		// The effect appears 6 units along the ray from the camera through the tapped pixel.
		camera.getPickRay(x, y).getEndPoint(point, TOUCH_DEPTH);
		effect.setTransform(transform.setToTranslation(point));
		effect.start();
	}

	@Override
	public void dispose()
	{
		// Unloads the file; the copy in the system is removed by the group.
		if (assets.isLoaded(path))
			assets.unload(path);
	}
}
