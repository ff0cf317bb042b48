/*
 * Builds and drives a layered winter landscape: load() queues the models and textures on the asset
 * manager, and start() fetches them to build three tiled terrain layers and a DeerLine made of
 * five prop-filled dune grids. The six props (sign, snowman, igloo, candy cane and two tree
 * variants) go into one list that every grid receives, and their materials are restyled on the
 * loaded models before the grids are built. The ready flag, set only in start(), gates update,
 * render and renderTo, so loading must finish before start() runs. update() scales each frame
 * delta by timeScale before advancing the layers and the deer line, and dispose() unloads the same
 * paths that load() queued.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import com.elrolia.santa.DeerLine;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.tiling.ModelTiling;
import com.elrolia.wallpaper.base.update.Updatable;
import com.badlogic.gdx.assets.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WinterScene extends AbstractEffect implements Updatable {

    private Model terrainModel;
    private Model midTerrainModel;
    private Model frontTerrainModel;
    private ModelTiling terrainLayer;
    private ModelTiling midLayer;
    private ModelTiling frontLayer;
    private DeerLine snowSystem;
    /**
     * Multiplier applied to every delta in update(); 1 keeps real time.
     */
    private float timeScale = 1;
    /**
     * Stays false until start() has built the layers and deer line, so update and both render
     * methods do nothing before then.
     */
    private boolean ready = false;

    public WinterScene (AssetManager context, ModelBatch batch, Environment environment) {
        // The fog colour is set on the environment passed in, so any other effect drawn with the
        // same environment shares this fog.
        super(context, batch, environment);
        ((ColorAttribute) environment.get(ColorAttribute.Fog)).color.set(0.11372549f, 0.12549020f, 0.14509805f, 1);
    }

    /**
     * Each layer is one instance of the model, tiled count times at the given width and vertical
     * offset, then built and advanced once.
     */
    private ModelTiling createLayer(Model model, Placement placement) {
        ModelInstance instance = new ModelInstance(model);
        styleMaterial(model.materials.get(0));
        // The instance is shifted right by half a tile, so with the default width of 15.769 it
        // moves by about 7.88.
        instance.transform.translate(placement.width / 2, 0, 0);
        ModelTiling layer = new ModelTiling(0, placement.count, placement.width, placement.offsetY, instance, true);
        layer.build();
        // A single 15-unit step runs before the scene's own updates begin, whatever the time scale
        // is.
        layer.update(15f);
        return layer;
    }

    /**
     * Gives a material alpha blending and a fixed grey ambient colour, and strips the diffuse,
     * specular and emissive colours; texture attributes are left in place.
     */
    private void styleMaterial(Material material) {
        material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        material.set(new ColorAttribute(ColorAttribute.Ambient, 0.17647060f, 0.17647060f, 0.17647060f, 1));
        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Specular);
        material.remove(ColorAttribute.Emissive);
    }

    /**
     * The candy cane's first material takes the north-pole-sign texture and the same bluish
     * ambient colour used for the sign, snowman and igloo.
     */
    private DuneGrid.Prop createCandyCane () {
        Model model = context.get("data/candycane.g3db", Model.class);
        SantaWallpaper.applyBlendingMaterial(model.materials.get(0));
        model.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/north-pole-sign.png", Texture.class)));
        model.materials.get(0).set(new ColorAttribute(ColorAttribute.Ambient, 0.17647060f, 0.17647060f, 0.21568628f, 1));
        DuneGrid.Prop candyCane = new DuneGrid.Prop(model, 0.03f);
        return candyCane;
    }

    /**
     * Shares the tree model with createSnowyTree(); running styleMaterial on it twice gives the
     * same result as running it once.
     */
    private DuneGrid.Prop createTree () {
        Model model = context.get("data/tree/tree-low-poly-v7.g3db", Model.class);
        styleMaterial(model.materials.get(0));
        DecoratedTree tree = new DecoratedTree(model, 0.1f, "data/tree/christmas-tree-texture.png");
        // Only the Y minimum is raised to 0.6, and a rotation range of 0 leaves this tree variant
        // unrotated.
        tree.minScale.y = 0.6f;
        tree.rotationRange = 0;
        return tree;
    }

    private DuneGrid.Prop createSnowyTree () {
        Model model = context.get("data/tree/tree-low-poly-v7.g3db", Model.class);
        styleMaterial(model.materials.get(0));
        return new DecoratedTree(model, 0.2f, "data/tree/snowy-tree-texture.png");
    }

    /**
     * Takes effect on the next update(); for example, a delta of 0.016 with a scale of 0.5
     * advances everything by 0.008, and a scale of 0 freezes the scene.
     */
    public void setTimeScale (float timeScale) {
        this.timeScale = timeScale;
    }

    @Override
    public void renderTo(ModelBatch batch) {
        // Draws only the three terrain layers; unlike render(), it leaves out the deer line.
        if (!ready) return;
        terrainLayer.renderScene(batch, environment);
        midLayer.renderScene(batch, environment);
        frontLayer.renderScene(batch, environment);
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    /**
     * Only queues the assets; context.get in start() throws unless the manager has finished
     * loading them.
     */
    @Override
    public void load () {
        context.load("data/terrain.g3db", Model.class);
        context.load("data/terrainmid.g3db", Model.class);
        context.load("data/terrainback.g3db", Model.class);
        context.load("data/terrainfront.g3db", Model.class);
        context.load("data/sign-v2.g3db", Model.class);
        context.load("data/candycane.g3db", Model.class);
        context.load("data/snowman.g3db", Model.class);
        context.load("data/igloo.g3db", Model.class);
        context.load("data/tree/tree-low-poly-v7.g3db", Model.class);
        context.load("data/tree/snowy-tree-texture.png", Texture.class);
        context.load("data/tree/christmas-tree-texture.png", Texture.class);
        context.load("data/sign-v2.png", Texture.class);
        context.load("data/snowman.jpg", Texture.class);
        context.load("data/igloo.png", Texture.class);
        context.load("data/north-pole-sign.png", Texture.class);
    }

    @Override
    public void update(float delta) {
        if (!ready) return;
        // The scaled delta goes to all four systems, so the layers and the deer line stay in step.
        delta *= timeScale;
        terrainLayer.update(delta);
        midLayer.update(delta);
        frontLayer.update(delta);
        snowSystem.update(delta);
    }

    @Override
    public void dispose() {
        // Assets are unloaded once load() has queued them, whether or not start() has run.
        if (!context.contains("data/terrain.g3db")) return;
        // Each path queued in load() is unloaded once here.
        context.unload("data/terrain.g3db");
        context.unload("data/terrainmid.g3db");
        context.unload("data/terrainback.g3db");
        context.unload("data/terrainfront.g3db");
        context.unload("data/sign-v2.g3db");
        context.unload("data/candycane.g3db");
        context.unload("data/snowman.g3db");
        context.unload("data/igloo.g3db");
        context.unload("data/tree/tree-low-poly-v7.g3db");
        context.unload("data/tree/snowy-tree-texture.png");
        context.unload("data/tree/christmas-tree-texture.png");
        context.unload("data/sign-v2.png");
        context.unload("data/snowman.jpg");
        context.unload("data/igloo.png");
        context.unload("data/north-pole-sign.png");
    }

    @Override
    public void start() {
        ArrayList<DuneGrid.Prop> props = new ArrayList<DuneGrid.Prop>();
        Vector3 offset = new Vector3(5, 0, -3);

        // The terrain layer keeps the default width 15.769 and offset -1.8 but uses 4 tiles
        // instead of 3.
        terrainModel = context.get("data/terrain.g3db", Model.class);
        Placement terrainPlacement = new Placement();
        terrainPlacement.count = 4;
        terrainLayer = createLayer(terrainModel, terrainPlacement);

        midTerrainModel = context.get("data/terrainmid.g3db", Model.class);
        Placement midPlacement = new Placement();
        // The mid layer uses 3 tiles of 26.14318 at offset -1.9, and the front layer below uses 3
        // tiles of 14.00544 at the default -1.8.
        midPlacement.width = 26.14318f;
        midPlacement.offsetY = -1.9f;
        midLayer = createLayer(midTerrainModel, midPlacement);

        frontTerrainModel = context.get("data/terrainfront.g3db", Model.class);
        Placement frontPlacement = new Placement();
        frontPlacement.count = 3;
        frontPlacement.width = 14.00544f;
        frontLayer = createLayer(frontTerrainModel, frontPlacement);

        // signs
        Model model = context.get("data/sign-v2.g3db", Model.class);
        // The prop holds the sign model, whose first material is changed on the lines that follow.
        props.add(new DuneGrid.Prop(model, 0.01f));
        SantaWallpaper.applyBlendingMaterial(model.materials.get(0));
        model.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/sign-v2.png", Texture.class)));
        model.materials.get(0).set(new ColorAttribute(ColorAttribute.Ambient, 0.17647060f, 0.17647060f, 0.21568628f, 1));

        // snowmen
        model = context.get("data/snowman.g3db", Model.class);
        DuneGrid.Prop prop = new DuneGrid.Prop(model, 0.01f);
        // Snowmen scale uniformly between 0.5 and 0.78 and rotate within a range of 90.
        prop.minScale.set(0.5f, 0.5f, 0.5f);
        prop.maxScale.set(0.78f, 0.78f, 0.78f);
        prop.rotationRange = 90;
        props.add(prop);
        SantaWallpaper.clearMaterial(model.materials.get(0));
        model.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/snowman.jpg", Texture.class)));
        model.materials.get(0).set(new ColorAttribute(ColorAttribute.Ambient, 0.17647060f, 0.17647060f, 0.21568628f, 1));

        // igloo -------------------------------------------------------------------------------------------------------
        model = context.get("data/igloo.g3db", Model.class);
        prop = new DuneGrid.Prop(model, 0.01f) {
            @Override
            public float weightAt(int x, int y) {
                // Rows 0 and 1 get weight 0, and every other row falls back to the base Prop
                // weight.
                switch (y) {
                    case 0:
                    case 1: return 0;
                }
                return super.weightAt(x, y);
            }
        };
        prop.minScale.set(0.5f, 0.5f, 0.5f);
        prop.maxScale.set(0.78f, 0.78f, 0.78f);
        // A zero jitter vector is set for the igloo, unlike the snowman, which keeps the Prop
        // default.
        prop.jitter = new Vector3(0, 0, 0);
        prop.rotationRange = 50;
        props.add(prop);
        SantaWallpaper.clearMaterial(model.materials.get(0));
        model.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/igloo.png", Texture.class)));
        model.materials.get(0).set(new ColorAttribute(ColorAttribute.Ambient, 0.17647060f, 0.17647060f, 0.21568628f, 1));

        // candy cane
        props.add(createCandyCane());

        // christmas trees ---------------------------------------------------------------------------------------------
        props.add(createSnowyTree());
        props.add(createTree());

        ready = true;
        Array<DuneGrid> duneGrids = new Array<DuneGrid>();
        for (int i = 0; i < 5; i++) {
            // All five grids share the same prop list, offset (5, 0, -3), size arguments 16 and 9,
            // and value 0.4, and each is rebuilt before being added.
            DuneGrid terrain = new DuneGrid(context, batch, environment, props, 16, 9, offset, 0.4f);
            terrain.rebuild();
            duneGrids.add(terrain);
        }
        Placement deerPlacement = new Placement();
        deerPlacement.count = duneGrids.size;
        // The width is offset.x times the grid's first size argument: 5 × 16 = 80, with a count of
        // 5 and the default offset of -1.8.
        deerPlacement.width = offset.x * 16;
        snowSystem = new DeerLine(0, deerPlacement.count, deerPlacement.width, deerPlacement.offsetY, duneGrids);
        // Looping is switched off before arrangeDeers() positions the grids.
        snowSystem.setLooping(false);
        snowSystem.arrangeDeers();
    }

    @Override
    public void render() {
        if (!ready) return;
        // Layers are drawn in the order terrain, mid, front, with the deer line last.
        terrainLayer.renderScene(batch, environment);
        midLayer.renderScene(batch, environment);
        frontLayer.renderScene(batch, environment);
        snowSystem.renderDeers(batch, environment);
    }

    /**
     * Defaults of 3 tiles, width 15.769 and offset -1.8; each layer in start() overrides only the
     * fields that differ.
     */
    private final class Placement {
        int count = 3;
        float width = 15.769f;
        float offsetY = -1.8f;
    }

    // Tree prop that adds a different tree node depending on the grid row.
    private class DecoratedTree extends DuneGrid.Prop {

        String texturePath;
        ModelInstance instance;
        HashMap<String, Node> nodeMap;

        /**
         * Keeps a detached copy of every node, keyed by id (a later duplicate id replaces an
         * earlier one), then empties the template instance so that newInstance can add exactly one
         * node per row.
         */
        public DecoratedTree (Model model, float scale, String texturePath) {
            super(model, scale);
            this.texturePath = texturePath;
            this.instance = new ModelInstance(this.model);
            this.instance.materials.get(0).set(TextureAttribute.createDiffuse(context.get(this.texturePath, Texture.class)));
            nodeMap = new HashMap<String, Node>();
            for (int i = 0; i < instance.nodes.size; i++) {
                Node node = instance.nodes.get(i).copy();
                nodeMap.put(node.id, node);
            }
            instance.nodes.clear();
        }

        @Override
        public float weightAt(int x, int y) {
            // Row 0 gets weight 0; this matches newInstance, which adds no node for row 0.
            if (y == 0) return 0;
            return super.weightAt(x, y);
        }

        @Override
        public ModelInstance newInstance(int x, int y) {
            // Each call copies the nodeless template and re-adds the template's first material to
            // the copy's material list.
            ModelInstance instance = this.instance.copy();
            instance.materials.add(this.instance.materials.get(0));
            switch (y) {
                case 0:
                    break;
                case 1: {
                    // The looked-up node is copied so that setting its scale leaves the template
                    // in nodeMap untouched; the model must contain this id, since a missing id
                    // makes get return null and copy() then fails.
                    Node node = nodeMap.get(TreeScene.NodeNames.trunkNodeId).copy();
                    node.scale.set(2.3f, 2.3f, 2.3f);
                    instance.nodes.add(node);
                    break;
                }
                case 2: {
                    Node node = nodeMap.get(TreeScene.NodeNames.detail2Type1NodeId).copy();
                    node.scale.set(2.2f, 2.2f, 2.2f);
                    instance.nodes.add(node);
                    break;
                }
                // Rows 3 and above, and any negative row, use the detail3 node at scale 2.0; for
                // example, row 5 gets detail3 at 2.0, while row 2 gets detail2 at 2.2.
                default: {
                    Node node = nodeMap.get(TreeScene.NodeNames.detail3Type1NodeId).copy();
                    node.scale.set(2.0f, 2.0f, 2.0f);
                    instance.nodes.add(node);
                    break;
                }
            }
            return instance;
        }
    }
}
