/*
 * Sets the village camera's near and far range and its lighting and fog. It then adds the village
 * strip as its only component and passes the swipe speed factor to it every frame.
 */
package com.elrolia.santa.scene2;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.elrolia.santa.OffsetPerspectiveCamera;
import com.elrolia.santa.scene.VillageScene;

/**
 * The village scene: the snowy village strip with its houses, trees and props, under the sleigh.
 */
public class HomeScene extends BaseScene {

    private VillageScene village;

    @Override
    public void prepare(AssetManager assets, ModelBatch batch, Camera camera) {
        super.prepare(assets, batch, camera);
        camera.near = 1f;
        camera.far = 25f;
        if (camera instanceof OffsetPerspectiveCamera) {
            ((OffsetPerspectiveCamera) camera).setFarOffset(41f);
        }
        // Rebuilds the camera matrices from the new near and far planes.
        camera.update();

        // The village gets the environment field, so createEnvironment must have run before
        // prepare.
        village = new VillageScene(assets, batch, environment);
        addComponent(village);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // village is set only in prepare, so update must not run before it.
        village.setTimeScale(scale);
    }

    @Override
    public void createEnvironment() {
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 60f/255f, 66f/255f, 84f/255f, 1f));
        // The light direction (0.298, -0.596, 0.745) is (1, -2, 2.5) divided by its length of
        // about 3.354. It is a unit vector pointing down and toward +z.
        environment.add(new DirectionalLight().set(0.9f, 0.9f, 0.95f, 0.2981424f, -0.5962848f, 0.74535596f));
        environment.set(new ColorAttribute(ColorAttribute.Fog, 41f/255f, 51f/255f, 68f/255f, 1f));
    }
}
