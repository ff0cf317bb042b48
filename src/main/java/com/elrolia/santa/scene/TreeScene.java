/*
 * Builds a snowy low-poly tree scene from an asset-managed tree model and snow texture. load()
 * only queues the two assets; start() fetches them and sets up the tree material. It then rebuilds
 * the model's node tree as one root holding 180 randomly placed copies of named source nodes plus
 * a textured snow plane, and wraps the result in a ModelTiling. Until start() sets loaded, update,
 * render and renderTo do nothing and isActive reports false; dispose() unloads the queued assets.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.tiling.ModelTiling;
import com.elrolia.wallpaper.base.update.Updatable;

import java.util.HashMap;
import java.util.Random;

public class TreeScene extends AbstractEffect implements Updatable {

    private Model snowModel;
    private Model treeModel;
    private ModelTiling treeObject;
    private boolean loaded = false;

    public TreeScene(com.badlogic.gdx.assets.AssetManager context, ModelBatch modelBatch, Environment environment) {
        super(context, modelBatch, environment);
    }

    /**
     * Returns a one-part model with a single quad from (0,0,0) to (width,height,0), normal +Z.
     * setUVRange spreads the given UV range over the quad, so the snow call with 0..10 by 0..5
     * repeats a Repeat-wrapped texture 10 by 5 times.
     */
    private Model createRect(float width, float height, Material material, float minU, float minV, float maxU, float maxV) {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        MeshPartBuilder meshPartBuilder = modelBuilder.part("rect", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates, material);
        meshPartBuilder.setUVRange(minU, minV, maxU, maxV);
        meshPartBuilder.rect(
                0,
                0,
                0,
                width,
                0,
                0,
                width,
                height,
                0,
                0,
                height,
                0,
                0,
                0,
                1.0f);
        return modelBuilder.end();
    }

    /**
     * Lays nodes out column by column: index 7 with 5 rows gives column 1, row 2, so x = 1.7 +
     * 0.45 - rnd1*0.9, y = 2*1.7*1.5 + 0.45 - rnd2*0.9 = 5.55 - rnd2*0.9, z = 0.007. The same seed
     * always yields the same five floats, so nodes placed with one seed get identical offset, tilt
     * and scale.
     */
    private Node placeNode(Node node, Marker marker, long randomSeed, int index) {
        Random r = new Random(randomSeed);
        float rnd1 = r.nextFloat();
        float rnd2 = r.nextFloat();
        float rnd3 = r.nextFloat();
        float rnd4 = r.nextFloat();
        float rnd5 = r.nextFloat();
        Node newNode = node.copy();
        int currentRow = index % marker.rows;
        // depthStep gives each index its own z, 0.001 apart, so later nodes sit slightly in front
        // of earlier ones.
        newNode.translation.add(
                (index / marker.rows) * marker.spacing + marker.offset - rnd1 * marker.jitter,
                currentRow * marker.spacing * marker.rowStretch + marker.offset - rnd2 * marker.jitter,
                (index * marker.depthStep)
        );
        // Tilt spans -15 to +15 degrees about Z; it reuses rnd1, so it moves together with the x
        // jitter.
        newNode.rotation.setFromAxis(Vector3.Z, marker.minTilt + marker.tiltRange * rnd1);
        // Each axis scales between 1.0 and 1.5.
        newNode.scale.set(
                marker.scaleMax - rnd3 * marker.scaleRange,
                marker.scaleMax - rnd4 * marker.scaleRange,
                marker.scaleMax - rnd5 * marker.scaleRange);
        // The top row (row 4 of 0..4) gets 1 more on X and Y, giving 2.0 to 2.5.
        if (currentRow == (marker.rows - 1))
            newNode.scale.add(1, 1, 0);

        return newNode;
    }

    /**
     * Keeps the built model in snowModel so dispose() can free it. The texture must already be
     * loaded by the AssetManager, so this runs only from start(). Only the instance's first node
     * is returned.
     */
    private Node createSnowNode(Marker marker) {
        Material snowMaterial = new Material();
        snowModel = createRect(marker.w, marker.h, snowMaterial, marker.c, marker.c, 10.0f, 5.0f);
        Texture snowTexture = context.get("data/tree/snow.jpg", Texture.class);
        snowTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        snowMaterial.set(new TextureAttribute(TextureAttribute.Diffuse, snowTexture));
        ModelInstance modelObject = new ModelInstance(snowModel);
        modelObject.transform.rotate(Vector3.X, -90);
        return modelObject.nodes.get(0);
    }

    /**
     * Sets alpha blending and a dark gray ambient, switches the diffuse and specular textures to
     * nearest filtering, and drops the plain diffuse, specular and emissive colors. The material
     * must hold both a Diffuse and a Specular TextureAttribute, or the cast result is null and the
     * field access throws.
     */
    private void configureMaterials(Material material) {
        material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        material.set(ColorAttribute.createAmbient(0.1764705882f, 0.1764705882f, 0.1764705882f, 1));

        ((TextureAttribute) material.get(TextureAttribute.Diffuse)).
                textureDescription.minFilter = Texture.TextureFilter.Nearest;

        ((TextureAttribute) material.get(TextureAttribute.Diffuse)).
                textureDescription.magFilter = Texture.TextureFilter.Nearest;

        ((TextureAttribute) material.get(TextureAttribute.Specular)).
                textureDescription.minFilter = Texture.TextureFilter.Nearest;

        ((TextureAttribute) material.get(TextureAttribute.Specular)).
                textureDescription.magFilter = Texture.TextureFilter.Nearest;

        material.remove(ColorAttribute.Diffuse);
        material.remove(ColorAttribute.Specular);
        material.remove(ColorAttribute.Emissive);
    }

    @Override
    public void renderTo(ModelBatch modelBatch) {
        if(!loaded)
            return;
        treeObject.renderScene(modelBatch, environment);
    }

    @Override
    public boolean isActive() {
        return loaded;
    }

    @Override
    public void load() {
        // Both loads are only queued; the AssetManager must finish them before start() calls
        // get().
        context.load("data/tree/tree-low-poly-v7.g3db", Model.class);
        TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
        params.wrapU = Texture.TextureWrap.Repeat;
        params.wrapV = Texture.TextureWrap.Repeat;
        context.load("data/tree/snow.jpg", Texture.class, params);
    }

    @Override
    public void update(float deltaTime) {
        if(!loaded)
            return;
        treeObject.update(deltaTime);
    }

    public ModelTiling getTreeObject() {
        return treeObject;
    }

    @Override
    public void dispose() {
        // Assets are released once load() has queued them; snowModel exists only after start.
        if(!context.contains("data/tree/snow.jpg"))
            return;
        context.unload("data/tree/tree-low-poly-v7.g3db");
        context.unload("data/tree/snow.jpg");
        // snowModel is built here rather than by the AssetManager, so it is freed directly.
        if (snowModel != null)
            snowModel.dispose();
    }

    @Override
    public void start() {
        treeModel = context.get("data/tree/tree-low-poly-v7.g3db", Model.class);
        configureMaterials(treeModel.materials.get(0));
        ModelInstance modelObject = new ModelInstance(treeModel);
        // Source nodes are copied into a map by id before the instance's list is cleared; a
        // duplicate id keeps the last node.
        HashMap<String, Node> nodes = new HashMap<>();
        Marker marker = new Marker();
        for(int n = 0; n < modelObject.nodes.size; n++) {
            Node node = modelObject.nodes.get(n);
            node = node.copy();
            nodes.put(node.id, node);
        }
        modelObject.nodes.clear();
        // A copy of the trunk node becomes the sole root, with its parts cleared so it only groups
        // the children.
        modelObject.nodes.add(nodes.get(NodeNames.trunkNodeId).copy());
        modelObject.nodes.get(0).parts.clear();
        int numberOfNodes = 90;
        // With 5 rows, 90 indices form 18 columns; each index adds a shadow plus one detail node,
        // 180 children in all.
        for (int nodeIndex = 0; nodeIndex < numberOfNodes; nodeIndex++) {
            // One fresh seed per index is passed to both placeNode calls, so each shadow lines up
            // with its detail node.
            Random r = new Random();
            long randomSeed = r.nextLong();
            int currentRow = nodeIndex % marker.rows;
            modelObject.nodes.get(0).addChild(
                    placeNode(nodes.get(NodeNames.shadowNodeId), marker, randomSeed, nodeIndex)
            );
            // Row 0 picks one of two detail types at random; other rows always use detail3.
            if(currentRow == 0) {
                if(r.nextBoolean()) {
                    modelObject.nodes.get(0).addChild(
                            placeNode(nodes.get(NodeNames.detail1Type2NodeId), marker, randomSeed, nodeIndex)
                    );
                } else {
                    modelObject.nodes.get(0).addChild(
                            placeNode(nodes.get(NodeNames.detail2Type1NodeId), marker, randomSeed, nodeIndex)
                    );
                }
                continue;
            }
            modelObject.nodes.get(0).addChild(
                    placeNode(nodes.get(NodeNames.detail3Type1NodeId), marker, randomSeed, nodeIndex)
            );
        }
        Node snowNode = createSnowNode(marker);
        modelObject.nodes.get(0).addChild(snowNode);
        // The tiling is given marker.w, the same width as the snow plane.
        treeObject = new ModelTiling(0, 2, marker.w, -1.8f, modelObject, true);
        treeObject.build();
        // loaded is set first so the update call below is not skipped; it advances the tiling once
        // by 10 seconds.
        loaded = true;
        update(10.0f);
    }

    @Override
    public void render() {
        if(!loaded)
            return;
        // Uses the inherited batch, while renderTo draws into the batch it is given.
        treeObject.renderScene(batch, environment);
    }

    // Layout constants for the tree grid and the snow plane.
    private final class Marker {
        final float w = 30.6f;
        final float h = 12.75f;
        final int c = 0;
        final int rows = 5;
        final float spacing = 1.7f;
        final float rowStretch = 1.5f;
        final float offset = 0.45f;
        final float jitter = 0.9f;
        final float depthStep = 0.001f;
        final float minTilt = -15f;
        final float tiltRange = 30f;
        final float scaleMax = 1.5f;
        final float scaleRange = 0.5f;
    }

    /**
     * These ids must match node ids in the tree model file; a missing one makes nodes.get return
     * null and the copy call in start() throws.
     */
    public final static class NodeNames {
        public static String shadowNodeId = "Shadow";
        public static String trunkNodeId = "Tree-Detail1-Type1";
        public static String detail1Type2NodeId = "Tree-Detail1-Type2";
        public static String detail2Type1NodeId = "Tree-Detail2-Type1";
        public static String detail3Type1NodeId = "Tree-Detail3-Type1";
    }

}
