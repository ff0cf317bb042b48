/*
 * Base for a 3D scene that drives Effect components each frame. update forwards time to those
 * implementing Updatable, and renderScene renders then resets them all in one ModelBatch pass.
 * Each added component is also queued for disposal and, when it implements ResizeListener, for
 * resizes.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrolia.wallpaper.base.effects.Effect;
import com.elrolia.wallpaper.base.update.Updatable;
import com.badlogic.gdx.assets.AssetManager;

public abstract class Scene implements Updatable, ResizeListener, Disposable
{
	public Environment environment;
	/**
	 * Insertion order is kept, and a component added twice renders, resets and disposes twice.
	 */
	private Array<Effect> components = new Array<Effect>();
	private Array<Effect> autoStartComponents = new Array<Effect>();
	protected Array<ResizeListener> resizables = new Array<ResizeListener>();
	protected Array<Disposable> disposables = new Array<Disposable>();

	private void resetComponents() 
	{
		for (Effect component : components) 
		{
			component.reset();
		}
	}

	private void renderComponents() 
	{
		for (Effect component : components) 
		{
			component.render();
		}
	}

	@Override
	public void onResize(int width, int height) 
	{
		for (ResizeListener resize : resizables) 
		{
			resize.onResize(width, height);
		}
	}

	public abstract void prepare (AssetManager context, ModelBatch modelBatch, Camera camera);

	public void renderScene(ModelBatch modelBatch, Camera camera) 
	{
		modelBatch.begin(camera);
		renderComponents();
		// Resets run only after every component has rendered, still before modelBatch.end().
		resetComponents();
		modelBatch.end();
	}

    public void onRegistered (Effect component){
		addComponent(component, true);
	}

	/**
	 * With autoStart, the component is loaded at once and later started by resumeComponents;
	 * without it, neither happens here.
	 */
	public void addComponent(Effect component, boolean autoStart) 
	{
		components.add(component);
		if (autoStart) {
			autoStartComponents.add(component);
			component.load();
		}
		if (component instanceof ResizeListener) {
			resizables.add((ResizeListener) component);
		}
		disposables.add(component);
	}
	
	@Override
	public void update(float deltaTime) 
	{
		for (Effect component : components) 
		{
			if (component instanceof Updatable) 
			{
				Updatable updatable = (Updatable) component;
				updatable.update(deltaTime);
			}
		}
	}
	
	/** Builds the scene's lights and fog into environment; runs before prepare. */
	public abstract void createEnvironment();
	
	@Override
	public void dispose() 
	{
		for (Disposable disposable : disposables)
			disposable.dispose();
	}
	
	/**
	 * Components added with autoStart false are never started by this method.
	 */
	public void resumeComponents()
	{
		for (Effect component : autoStartComponents) {
			if (!component.isActive()) {
				component.start();
			}
		}
	}
}
