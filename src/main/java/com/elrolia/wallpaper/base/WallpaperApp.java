package com.elrolia.wallpaper.base;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * The application frame of a wallpaper: it steps the asset manager while a scene loads, starts the
 * scene's components once everything is loaded, then updates and draws each frame. Subclasses
 * create the settings, the assets and the first scene before calling create.
 */
public abstract class WallpaperApp implements ApplicationListener, ResizeListener
{
	/** Holds what is disposed together on exit: the current scene and the model batch. */
	public static class Transitions implements Disposable
	{
		private ModelBatch modelBatch;
		private Scene scene;

		public void setModelBatch(ModelBatch modelBatch)
		{
			this.modelBatch = modelBatch;
		}

		public void setScene(Scene scene)
		{
			this.scene = scene;
		}

		@Override
		public void dispose()
		{
			if (scene != null)
				scene.dispose();
			if (modelBatch != null)
				modelBatch.dispose();
		}
	}

	public Settings settings;
	public Scene screen;
	public AssetManager assets;
	/**
	 * While this is set, render steps the asset manager each frame until everything queued is
	 * loaded.
	 */
	public boolean pendingLoad;
	public final Array<ResizeListener> resizeListeners = new Array<ResizeListener>();
	protected final Transitions transitions = new Transitions();

	@Override
	public void create()
	{
		showScreen();
	}

	/** Runs once, at create, when the first scene is in place. */
	protected void showScreen()
	{
		onResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void render()
	{
		// update loads a little and returns true only once the queue is empty. Components start
		// only then.
		if (pendingLoad && assets.update()) {
			pendingLoad = false;
			screen.resumeComponents();
			// A second resize pass gives the components that just started the screen size.
			onResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
		update(Gdx.graphics.getDeltaTime());
		draw();
	}

	protected abstract void update(float deltaTime);

	public abstract void draw();

	@Override
	public void resize(int width, int height)
	{
		onResize(width, height);
	}

	@Override
	public void onResize(int width, int height)
	{
		for (ResizeListener listener : resizeListeners)
			listener.onResize(width, height);
	}

	/** Disposes the current scene and puts the new one in its place. */
	public void setScreen(Scene scene)
	{
		// The old scene stops getting resizes before it is disposed. Nothing is removed while
		// screen is null.
		resizeListeners.removeValue(screen, true);
		if (screen != null)
			screen.dispose();
		screen = scene;
		resizeListeners.add(scene);
		// Transitions now disposes the new scene on exit, and the old one was disposed above.
		transitions.setScene(scene);
	}

	/** Applies settings whose change was put off until the wallpaper shows again. */
	public void applyChangedSettings()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
		// Settings changes held back while hidden are applied when the wallpaper shows again.
		applyChangedSettings();
	}

	@Override
	public void dispose()
	{
		// The scene and the model batch are released before the assets.
		transitions.dispose();
		if (assets != null)
			assets.dispose();
	}
}
