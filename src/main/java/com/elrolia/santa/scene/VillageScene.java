/*
 * Builds and runs a snowy village backdrop. load() queues models and textures on the shared
 * AssetManager, and start() reads them back with get, so assets must finish loading in between.
 * start() then builds a tiled snow terrain and five grids filled with houses, street items and
 * trees, and wraps the grids in a DeerLine. The ready flag gates the rest: until start() sets it,
 * update, render and renderTo return at once and isActive reports false. Each prop picks its node,
 * texture, emissive detail, scale and rotation per grid cell, and dispose unloads the same paths
 * that load queued.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;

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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import com.elrolia.santa.DeerLine;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.tiling.ModelTiling;
import com.elrolia.wallpaper.base.update.Updatable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A scene that renders the village backdrop.
 */
public class VillageScene extends AbstractEffect implements Updatable {
    private Model terrainModel;
    /**
     * Tiled snow ground built in start(); it is drawn by both render() and renderTo() and advanced
     * in update().
     */
    private ModelTiling terrain;

    /**
     * World offset for the terrain instance and for every DuneGrid; grids get their own copy, so
     * this vector itself is only read.
     */
    private Vector3 position = new Vector3(0, -3, -6.3f);

    /**
     * Holds the five DuneGrids built in start(); it is updated and drawn only after ready is true.
     */
    private DeerLine scatter;
    /**
     * Multiplier applied to every delta in update(); 1 means real time and 0 freezes the terrain
     * and grids.
     */
    private float timeScale = 1f;

    /**
     * Set only in start(), after all props exist; update, render, renderTo and isActive all key
     * off it.
     */
    private boolean ready = false;

    /**
     * Tiling parameters passed to ModelTiling and DeerLine; start() overrides count for the
     * terrain and count and spread for the deer line, leaving offset at its default.
     */
    private final class Layout {
        int count = 3;
        float spread = 32f;
        float offset = -1.8f;
    }

    /**
     * Tree prop that keeps the tree model's nodes aside and builds each instance from a single
     * node chosen by grid row.
     */
    private class SnowyTree extends DuneGrid.Prop {
        String texturePath;
        ModelInstance instance;
        HashMap<String, Node> nodesByName;

        /**
         * Builds a template instance with the snowy texture applied, copies each node into
         * nodesByName by id, then empties the template so copies start with no nodes; the texture
         * must already be loaded, since it is fetched with get.
         */
        public SnowyTree(Model model, float density, String texturePath) {
            super(model, density);
            this.texturePath = texturePath;

            instance = new ModelInstance(this.model);
            instance.materials.get(0).set(TextureAttribute.createDiffuse(context.get(this.texturePath, Texture.class)));
            nodesByName = new HashMap<String, Node>();
            for (int i = 0, len = instance.nodes.size; i < len; i++) {
                Node node = instance.nodes.get(i);
                Node copy = node.copy();

                String id = copy.id;
                nodesByName.put(id, copy);
            }
            // Clearing here means newInstance controls exactly which single node each tree
            // instance gets.
            instance.nodes.clear();
        }

        @Override
        public float weightAt(int x, int y) {
            // Row 0 gets weight 0, so the grid gets no tree there; newInstance's case 0 would only
            // yield an empty instance.
            if (y == 0) return 0;
            return super.weightAt(x, y);
        }

        @Override
        public ModelInstance newInstance(int x, int y) {
            // The template has no nodes, so the copy starts empty and the switch below adds at
            // most one node.
            ModelInstance instance = this.instance.copy();
            // Adds the template's textured material to the copy's material list.
            instance.materials.add(this.instance.materials.get(0));
            // Row picks the node and its scale: row 1 gets the trunk node at 2.3, row 2 the first
            // detail node at 2.2, and row 3 or any other row the second detail node at 2.0.
            switch (y) {
                case 0:
                    break;
                case 1:
                    Node trunk = nodesByName.get(TreeScene.NodeNames.trunkNodeId);
                    // The stored node is copied again so changing its scale leaves nodesByName
                    // untouched and each instance owns its node.
                    trunk = trunk.copy();
                    trunk.scale.set(2.3f, 2.3f, 2.3f);
                    instance.nodes.add(trunk);
                    break;
                case 2:
                    Node detail1 = nodesByName.get(TreeScene.NodeNames.detail2Type1NodeId);
                    detail1 = detail1.copy();
                    detail1.scale.set(2.2f, 2.2f, 2.2f);
                    instance.nodes.add(detail1);
                    break;
                default:
                    Node detail2 = nodesByName.get(TreeScene.NodeNames.detail3Type1NodeId);
                    detail2 = detail2.copy();
                    detail2.scale.set(2f, 2f, 2f);
                    instance.nodes.add(detail2);
                    break;
            }
            return instance;
        }
    }

    /**
     * Builds the house prop from the houses model at density 0.95; textures maps a node id to its
     * diffuse variants.
     */
    private DuneGrid.Prop createHouses(final HashMap<String, Array<TextureAttribute>> textures) {
        Model model = context.get("data/villagehouses.g3db", Model.class);

        DuneGrid.Prop prop = new DuneGrid.Prop(model, 0.95f) {
            @Override
            public float weightAt(int x, int y) {
                // Houses appear only in rows 1 and 3 and only at odd x: (3,1) uses the base
                // weight, while (2,1) and (3,2) both get 0.
                if (y != 3 && y != 1) return 0f;
                if (x % 2 == 0) return 0;
                return super.weightAt(x, y);
            }

            @Override
            public ModelInstance newInstance(int x, int y) {
                ModelInstance instance = super.newInstance(x, y);

                // MathUtils.random(n) is inclusive, so with four house nodes iNode falls in 0..3;
                // only that node is kept on the instance.
                int iNode = MathUtils.random(instance.nodes.size - 1);
                Node node = instance.nodes.get(iNode);
                instance.nodes.clear();
                instance.nodes.add(node);

                // Picks one diffuse variant for the chosen house, for example one of six for
                // House-2, and sets it on the instance's first material.
                if (textures.containsKey(node.id)) {
                    Array<TextureAttribute> textureList = textures.get(node.id);
                    int iTexture = MathUtils.random(textureList.size - 1);

                    instance.materials.get(0).set(textureList.get(iTexture));
                }

                // Each house id gets its matching emissive detail texture, which load() queues
                // with a linear mag filter.
                if (node.id.equals("House-1")) {
                    Texture detailTexture = context.get("data/village/house1detail.png", Texture.class);
                    instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                }

                if (node.id.equals("House-2")) {
                    Texture detailTexture = context.get("data/village/house2detail.png", Texture.class);
                    instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                }

                if (node.id.equals("House-3")) {
                    Texture detailTexture = context.get("data/village/house3detail.png", Texture.class);
                    instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                }

                if (node.id.equals("House-4")) {
                    Texture detailTexture = context.get("data/village/house4detail.png", Texture.class);
                    instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                }

                // Row-3 houses also turn by -90, 0 or 90 degrees about Y, because
                // MathUtils.random(-1, 1) includes both ends.
                if (y == 3) {
                    instance.transform.rotate(Vector3.Y, MathUtils.random(-1, 1) * 90);
                }

                return instance;
            }
        };

        // Equal min and max scale fix every house at 1.25; with zero jitter, only the 15-degree
        // rotation range still varies its pose.
        prop.maxScale.set(1.25f, 1.25f, 1.25f);
        prop.minScale.set(1.25f, 1.25f, 1.25f);
        prop.jitter = new Vector3(0, 0f, 0f);
        prop.rotationRange = 15f;
        // Applied to the shared model's first material once, before any grid asks this prop for
        // instances.
        SantaWallpaper.clearMaterial(prop.model.materials.get(0));
        return prop;
    }

    /**
     * Builds a prop from the items model limited to the node ids in names; density and scaleRange
     * differ for each call from start().
     */
    private DuneGrid.Prop createItems(final HashMap<String, Array<TextureAttribute>> textures, final Array<String> names, float density, float scaleRange) {
        Model model = context.get("data/villageitems.g3db", Model.class);

        DuneGrid.Prop prop = new DuneGrid.Prop(model, density) {
            @Override
            public ModelInstance newInstance(int x, int y) {
                ModelInstance instance = super.newInstance(x, y);

                // Walks backwards so removeIndex does not shift the indices still to be checked;
                // contains with false compares ids by equals.
                for (int i = instance.nodes.size - 1; i >= 0; i--) {
                    if (!names.contains(instance.nodes.get(i).id, false)) {
                        instance.nodes.removeIndex(i);
                    }
                }

                // Picks one of the remaining allowed nodes, for example Sign_Post_1 or Sign_Post_2
                // for the signpost prop, and drops the rest.
                int iNode = MathUtils.random(instance.nodes.size - 1);
                Node node = instance.nodes.get(iNode);
                instance.nodes.clear();
                instance.nodes.add(node);

                if (textures.containsKey(node.id)) {
                    Array<TextureAttribute> textureList = textures.get(node.id);
                    int iTexture = MathUtils.random(textureList.size - 1);

                    instance.materials.get(0).set(textureList.get(iTexture));
                }

                if (node.id.equals("Street_Lantern")) {
                    Texture detailTexture = context.get("data/village/streetlanterndetail.png", Texture.class);
                    instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                }

                if (node.id.equals("Cypress_Tree")) {
                    // MathUtils.random(3) gives 0..3, so a quarter of cypresses get the first glow
                    // texture, a quarter the second and half none.
                    int variant = MathUtils.random(3);
                    if (variant == 1) {
                        Texture detailTexture = context.get("data/village/cypresstreedetail.png", Texture.class);
                        instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                    } else if (variant == 2) {
                        Texture detailTexture = context.get("data/village/cypresstreedetail2.png", Texture.class);
                        instance.materials.get(0).set(TextureAttribute.createEmissive(detailTexture));
                    }
                }

                return instance;
            }
        };

        // Scale varies from 1 to 1 + scaleRange, for example 1 to 1.33 for cypresses and exactly 1
        // when scaleRange is 0.
        prop.maxScale.set(1 + scaleRange, 1 + scaleRange, 1 + scaleRange);
        prop.minScale.set(1, 1, 1);
        prop.rotationRange = 180;
        SantaWallpaper.clearMaterial(prop.model.materials.get(0));
        return prop;
    }

    /**
     * Sets alpha blending and an opaque black ambient color, and strips the diffuse, specular and
     * emissive colors from the material.
     */
    private void applyAmbientOnly(Material material) {
        material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        material.set(new ColorAttribute( //
                ColorAttribute.Ambient, 0, 0, 0, 1 //
        ));

        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Specular);
        material.remove(ColorAttribute.Emissive);
    }

    /**
     * Wraps the terrain model in a snow-textured instance placed at position and builds a
     * ModelTiling from the given layout.
     */
    private ModelTiling createTerrain(Model model, Layout layout) {
        ModelInstance field = new ModelInstance(model);

        SantaWallpaper.clearMaterial(field.materials.get(0));
        // The snow texture is loaded with Repeat wrap on both axes, so UVs outside 0..1 tile
        // rather than clamp.
        field.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/TexturesCom_Snow0163_2_seamless_S.jpg", Texture.class)));
        field.transform.translate(position);

        ModelTiling tiling = new ModelTiling(0, layout.count, layout.spread, layout.offset, field, true);
        tiling.build();
        // Advances the new tiling by 15 time units before the first frame, using the same update
        // call that update() makes with scaled deltas.
        tiling.update(15);
        return tiling;
    }

    public VillageScene(AssetManager context, ModelBatch batch, Environment environment) {
        super(context, batch, environment);
    }

    /**
     * Takes effect on the next update(); for example 0.5 turns a 0.016 frame delta into 0.008.
     */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * Draws only the terrain into the given batch; the deer line is left out here and drawn only
     * by render().
     */
    @Override
    public void renderTo(ModelBatch buffer) {
        if (!ready) return;
        terrain.renderScene(buffer, environment);
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    /**
     * Only queues loads; start() may run only after the AssetManager has finished them, since it
     * reads every asset with get.
     */
    @Override
    public void load() {
        context.load("data/village-terrain.g3db", Model.class);

        TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
        // Repeat wrap lets the snow texture tile across the terrain.
        params.wrapV = Texture.TextureWrap.Repeat;
        params.wrapU = Texture.TextureWrap.Repeat;
        context.load("data/TexturesCom_Snow0163_2_seamless_S.jpg", Texture.class, params);

        context.load("data/villagehouses.g3db", Model.class);
        context.load("data/villageitems.g3db", Model.class);
        context.load("data/tree/tree-low-poly-v7.g3db", Model.class);
        context.load("data/tree/snowy-tree-texture.png", Texture.class);
        context.load("data/village/house1a.jpg", Texture.class);
        context.load("data/village/house1b.jpg", Texture.class);
        context.load("data/village/house1c.jpg", Texture.class);
        context.load("data/village/house1d.jpg", Texture.class);
        context.load("data/village/house2a.jpg", Texture.class);
        context.load("data/village/house2b.jpg", Texture.class);
        context.load("data/village/house2c.jpg", Texture.class);
        context.load("data/village/house2d.jpg", Texture.class);
        context.load("data/village/house2e.jpg", Texture.class);
        context.load("data/village/house2f.jpg", Texture.class);
        context.load("data/village/house3a.jpg", Texture.class);
        context.load("data/village/house3b.jpg", Texture.class);
        context.load("data/village/house3c.jpg", Texture.class);
        context.load("data/village/house4a.jpg", Texture.class);
        context.load("data/village/house4b.jpg", Texture.class);
        context.load("data/village/house4c.jpg", Texture.class);
        context.load("data/village/house4d.jpg", Texture.class);
        // The four house detail textures share one parameter object that sets a linear mag filter.
        TextureLoader.TextureParameter detail = new TextureLoader.TextureParameter();
        detail.magFilter = Texture.TextureFilter.Linear;
        context.load("data/village/house1detail.png", Texture.class, detail);
        context.load("data/village/house2detail.png", Texture.class, detail);
        context.load("data/village/house3detail.png", Texture.class, detail);
        context.load("data/village/house4detail.png", Texture.class, detail);
        context.load("data/village/cypresstree.jpg", Texture.class);
        context.load("data/village/signpost1.jpg", Texture.class);
        context.load("data/village/signpost2a.jpg", Texture.class);
        context.load("data/village/signpost2b.jpg", Texture.class);
        context.load("data/village/streetlantern.jpg", Texture.class);
        context.load("data/village/streetlanterndetail.png", Texture.class);
        context.load("data/village/cypresstreedetail.png", Texture.class);
        context.load("data/village/cypresstreedetail2.png", Texture.class);
    }

    @Override
    public void update(float delta) {
        // Before start() has finished there is no terrain or scatter to update.
        if (!ready) return;
        delta *= timeScale;
        terrain.update(delta);
        scatter.update(delta);
    }

    /**
     * The terrain model path marks whether load() ran; if it was never queued, the method returns
     * without unloading anything.
     */
    @Override
    public void dispose() {
        // Releases what load() queued, whether or not start() has run.
        if (!context.contains("data/village-terrain.g3db")) return;
        context.unload("data/TexturesCom_Snow0163_2_seamless_S.jpg");
        context.unload("data/village-terrain.g3db");
        context.unload("data/villagehouses.g3db");
        context.unload("data/villageitems.g3db");
        context.unload("data/tree/tree-low-poly-v7.g3db");
        context.unload("data/tree/snowy-tree-texture.png");
        context.unload("data/village/house1a.jpg");
        context.unload("data/village/house1b.jpg");
        context.unload("data/village/house1c.jpg");
        context.unload("data/village/house1d.jpg");
        context.unload("data/village/house2a.jpg");
        context.unload("data/village/house2b.jpg");
        context.unload("data/village/house2c.jpg");
        context.unload("data/village/house2d.jpg");
        context.unload("data/village/house2e.jpg");
        context.unload("data/village/house2f.jpg");
        context.unload("data/village/house3a.jpg");
        context.unload("data/village/house3b.jpg");
        context.unload("data/village/house3c.jpg");
        context.unload("data/village/house4a.jpg");
        context.unload("data/village/house4b.jpg");
        context.unload("data/village/house4c.jpg");
        context.unload("data/village/house4d.jpg");
        context.unload("data/village/house1detail.png");
        context.unload("data/village/house2detail.png");
        context.unload("data/village/house3detail.png");
        context.unload("data/village/house4detail.png");
        context.unload("data/village/cypresstree.jpg");
        context.unload("data/village/signpost1.jpg");
        context.unload("data/village/signpost2a.jpg");
        context.unload("data/village/signpost2b.jpg");
        context.unload("data/village/streetlantern.jpg");
        context.unload("data/village/streetlanterndetail.png");
        context.unload("data/village/cypresstreedetail.png");
        context.unload("data/village/cypresstreedetail2.png");
    }

    /**
     * Reads the loaded assets, builds the terrain and the prop list, sets ready, then builds the
     * grids and the deer line; load() must have run and loading must have finished first.
     */
    @Override
    public void start() {
        ArrayList<DuneGrid.Prop> props = new ArrayList<DuneGrid.Prop>();
        // Grid cell size handed to each DuneGrid; its x of 5 also sets the deer line spread below.
        Vector3 size = new Vector3(5, 0, -3);

        terrainModel = context.get("data/village-terrain.g3db", Model.class);
        // The terrain tiling uses 4 copies, while spread and offset stay at the defaults of 32 and
        // -1.8.
        final Layout layout = new Layout();
        layout.count = 4;
        terrain = createTerrain(terrainModel, layout);

        // Texture variants keyed by node id; the houses map is handed to createHouses, then
        // replaced by a new map for the items.
        HashMap<String, Array<TextureAttribute>> models = new HashMap<String, Array<TextureAttribute>>();
        Array<TextureAttribute> list;

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house1a.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house1b.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house1c.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house1d.jpg", Texture.class)));
        models.put("House-1", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2a.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2b.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2c.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2d.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2e.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house2f.jpg", Texture.class)));
        models.put("House-2", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house3a.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house3b.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house3c.jpg", Texture.class)));
        models.put("House-3", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house4a.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house4b.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house4c.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/house4d.jpg", Texture.class)));
        models.put("House-4", list);

        // Props are added as houses, lanterns, cypresses, signposts and snowy trees, and every
        // grid receives this same list.
        props.add(createHouses(models));

        models = new HashMap<String, Array<TextureAttribute>>();
        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/cypresstree.jpg", Texture.class)));
        models.put("Cypress_Tree", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/signpost1.jpg", Texture.class)));
        models.put("Sign_Post_1", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/signpost2a.jpg", Texture.class)));
        list.add(TextureAttribute.createDiffuse(context.get("data/village/signpost2b.jpg", Texture.class)));
        models.put("Sign_Post_2", list);

        list = new Array<TextureAttribute>();
        list.add(TextureAttribute.createDiffuse(context.get("data/village/streetlantern.jpg", Texture.class)));
        models.put("Street_Lantern", list);

        // Separate item props give each kind its own density: lanterns 0.04, cypresses 0.09 with
        // up to 33% extra scale, and signposts 0.01.
        props.add(createItems(models, new Array<String>(new String[]{"Street_Lantern"}), 0.04f, 0f));
        props.add(createItems(models, new Array<String>(new String[]{"Cypress_Tree"}), 0.09f, 0.33f));
        props.add(createItems(models, new Array<String>(new String[]{"Sign_Post_1", "Sign_Post_2"}), 0.01f, 0f));

        Model model = context.get("data/tree/tree-low-poly-v7.g3db", Model.class);
        // Done before SnowyTree is built, so its template instance is made from the altered
        // material.
        applyAmbientOnly(model.materials.get(0));
        // This override only calls super, so rows stay as SnowyTree defines them, including no
        // trees in row 0.
        DuneGrid.Prop prop = new SnowyTree(model, 0.2f, "data/tree/snowy-tree-texture.png") {
            @Override
            public float weightAt(int x, int y) {
                return super.weightAt(x, y);
            }
        };
        // Trees get 0.5 jitter on each axis; the houses set theirs to zero.
        prop.jitter.set(0.5f, 0.5f, 0.5f);

        props.add(prop);

        // Set before the grids and deer line exist; the loop and DeerLine setup below finish
        // within this same call.
        ready = true;

        // Deer line
        Array<DuneGrid> grids = new Array<DuneGrid>();
        // Five grids, each built from the same props and cell size and rebuilt right away.
        for (int i = 0; i < 5; i++) {
            DuneGrid grid = new DuneGrid(context, batch, environment, props, 15, 5, size, 0.05f);
            // A fresh copy of position for each grid, so no grid holds this scene's vector.
            grid.setOffset(position.cpy());
            grid.rebuild();
            grids.add(grid);
        }

        // Count follows the number of grids (5), and spread is 15 × size.x = 75, using the same 15
        // passed to each DuneGrid; offset stays at -1.8.
        Layout deerLayout = new Layout();
        deerLayout.count = grids.size;
        deerLayout.spread = 15 * size.x;

        scatter = new DeerLine(0, deerLayout.count, deerLayout.spread, deerLayout.offset, grids);
        scatter.setLooping(false);
        scatter.arrangeDeers();
    }

    /**
     * Uses the effect's own batch and draws the terrain and then the deer line, unlike renderTo,
     * which draws only the terrain.
     */
    @Override
    public void render() {
        if (!ready) return;
        terrain.renderScene(batch, environment);
        scatter.renderDeers(batch, environment);
    }
}
