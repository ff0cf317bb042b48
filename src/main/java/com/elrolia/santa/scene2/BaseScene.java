package com.elrolia.santa.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.elrolia.wallpaper.base.Scene;
import com.elrolia.wallpaper.base.Settings;
import com.elrolia.wallpaper.base.effects.Effect;
import com.elrolia.wallpaper.base.layers.CameraLayer;
import com.elrolia.wallpaper.base.layers.LayerStack;

/**
 * A wallpaper scene of 2D strips around 3D components: batch draws the strips, layers holds the
 * regions that shift with the tilt, and scale is the speed factor that swipes set.
 */
public abstract class BaseScene extends Scene {

    protected SpriteBatch batch;
    protected LayerStack layers;
    /**
     * A value of 1 is normal speed. HomeScene passes it to the village every frame as its time
     * scale.
     */
    protected float scale = 1f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    protected float relativeWidth(float fraction) {
        // The result is in pixels: 0.25 on a 1080-pixel-wide screen gives 270.
        return fraction * Gdx.graphics.getWidth();
    }

    protected float relativeHeight(float fraction) {
        return fraction * Gdx.graphics.getHeight();
    }

    /** The gyro layer of this scene: it moves the camera and shifts the layers. */
    public CameraLayer createLayer(Camera camera) {
        // The layer takes the camera's pose at this call as its rest pose, so place the camera
        // first.
        return new CameraLayer(camera, layers);
    }

    /** A tap on the scene; nothing by default. */
    public void onTouch(float x, float y, int pointer, int button, Settings settings, Camera camera) {
    }

    /** Adds a component that starts once the assets are loaded. */
    public void addComponent(Effect component) {
        addComponent(component, true);
    }

    @Override
    public void prepare(AssetManager assets, ModelBatch modelBatch, Camera camera) {
    }

    @Override
    public void dispose() {
        super.dispose();
        // The sprite batch may never have been made.
        if (batch != null)
            batch.dispose();
    }
}
