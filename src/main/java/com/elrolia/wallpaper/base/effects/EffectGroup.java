package com.elrolia.wallpaper.base.effects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.utils.Array;
import com.elrolia.wallpaper.base.update.Updatable;

/**
 * 3D particle effects drawn as billboards that face the given camera. Each TouchEffect loads its
 * own file when it is made, so a file that fails to load throws before the group joins a scene.
 */
public class EffectGroup extends AbstractEffect implements Updatable
{
	/**
	 * Package-visible so each TouchEffect can load its file with this system's batches and add its
	 * own copy.
	 */
	final ParticleSystem system = new ParticleSystem();
	private final BillboardParticleBatch billboards = new BillboardParticleBatch();
	private final Array<TouchEffect> effects = new Array<TouchEffect>();
	private final Texture.TextureFilter minFilter;
	private final Texture.TextureFilter magFilter;
	private boolean active;

	public EffectGroup(AssetManager assets, ModelBatch batch, Environment environment, Camera camera)
	{
		this(assets, batch, environment, camera, null, null);
	}

	public EffectGroup(AssetManager assets, ModelBatch batch, Environment environment, Camera camera,
					   Texture.TextureFilter minFilter, Texture.TextureFilter magFilter)
	{
		super(assets, batch, environment);
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		// The billboards turn to face this camera, so it should be the camera the scene draws
		// with.
		billboards.setCamera(camera);
		system.add(billboards);
	}

	public void addEffect(TouchEffect effect)
	{
		effects.add(effect);
	}

	@Override
	public void load()
	{
		// nothing left to queue: the effects loaded their files when they were made
	}

	@Override
	public void start()
	{
		// Each effect adds a copy of its loaded file to the system. Continuous effects begin at
		// once.
		for (TouchEffect effect : effects)
			effect.begin();
		// Filtering is applied after the effects are added, once the billboard batch has a
		// texture. Without a min filter the texture keeps its own.
		if (minFilter != null && billboards.getTexture() != null)
			billboards.getTexture().setFilter(minFilter, magFilter);
		active = true;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public void update(float deltaTime)
	{
		// Nothing moves until start.
		if (active)
			system.update(deltaTime);
	}

	@Override
	public void render()
	{
		renderTo(batch);
	}

	@Override
	public void renderTo(ModelBatch target)
	{
		if (!active)
			return;
		// begin, draw and end fill the billboard batch for this frame before the system is handed
		// to the model batch.
		system.begin();
		system.draw();
		system.end();
		target.render(system);
	}

	@Override
	public void dispose()
	{
		// The system's effects are cleared before the files are unloaded.
		system.removeAll();
		for (TouchEffect effect : effects)
			effect.dispose();
	}
}
