/*
 * Builds and animates a desert backdrop from three scrolling parts: a tiled sand model, a line of
 * three single-cell dune grids, and a line of three 5x4 grids holding pyramids, palms and
 * sand-textured snowmen. load() queues the models and textures on the AssetManager. start()
 * fetches them with get(), so it must run only after that manager has finished loading. start()
 * sets loaded, which gates update(), both render methods and isActive(). Each frame, update()
 * advances all three parts by one speed-scaled delta, and rendering draws sand first, then the
 * dune grids, then the prop grids.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.elrolia.santa.DeerLine;
import com.elrolia.santa.SantaWallpaper;
import com.elrolia.santa.scene.DuneGrid.Prop;
import com.elrolia.wallpaper.base.shader.ColorAttribute2;
import com.elrolia.wallpaper.base.effects.AbstractEffect;
import com.elrolia.wallpaper.base.tiling.ModelTiling;
import com.elrolia.wallpaper.base.update.Updatable;

import java.util.ArrayList;

public class DesertScene extends AbstractEffect implements Updatable {
	public DesertScene(AssetManager assets, ModelBatch batch,
			Environment environment) {
		super(assets, batch, environment);
	}

	// Tile count, tile width and offset of a repeating strip
	private final class Strip {
		int count = 3;
		float width = 15.769F;
		float offset = -1.8F;
	}

	/**
	 * Stays false until start() has built every layer; nothing in this class sets it back.
	 */
	private boolean loaded = false;

	/**
	 * Tiling of the sand model, built in start() through buildLayer().
	 */
	private ModelTiling dunesLayer;
	/**
	 * Line of three 5x4 grids with pyramids, palms and sandmen, filled in start().
	 */
	private DeerLine palmLayer;
	/**
	 * Line of three 1x1 grids, each holding at most one dune, filled by loadDuneLayer().
	 */
	private DeerLine duneLayer;

	private ModelTiling buildLayer(Model model, Strip strip) {
		return buildLayerAt(model, strip, 0F);
	}

	/**
	 * Puts one instance of the model into a ModelTiling. The instance is shifted by half a tile
	 * width along x, e.g. 55.4562 / 2 = 27.7281 for the sand strip. The tiling gets the strip's
	 * count, width and offset, and build() lays out its copies. The model's first material goes to
	 * SantaWallpaper.clearMaterial only after the instance is created.
	 */
	private ModelTiling buildLayerAt(Model model, Strip strip, float y) {
		Model originModel = model;
		ModelInstance origin = new ModelInstance(originModel);
		SantaWallpaper.clearMaterial(model.materials.get(0));
		origin.transform.translate(strip.width / 2F, 0F, 0F);

		ModelTiling layers = new ModelTiling(0F, strip.count, strip.width, strip.offset, origin, false);
		layers.build();
		return layers;
	}

	@Override
	public void load() {
		// Only queues the assets; they can be fetched only after the AssetManager finishes
		// loading, which start() relies on.
		context.load("data/dune.g3db", Model.class);
		context.load("data/sand.g3db", Model.class);
		context.load("data/pyramid.g3db", Model.class);
		context.load("data/snowman.g3db", Model.class);
		context.load("data/palmtrees.g3db", Model.class);

		context.load("data/pyramid.png", Texture.class);
		TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
		// Only the palm texture gets explicit parameters, a linear magnification filter; start()
		// also sets both filters to linear on the loaded texture.
		params.magFilter = Texture.TextureFilter.Linear;
		context.load("data/palmtrees.png", Texture.class, params);
		context.load("data/sandman.jpg", Texture.class);
	}

	@Override
	public void update(float delta) {
		// update and render do nothing until start() has built the layers.
		if (!loaded) {return;}
		// One scaled delta for all three parts keeps them moving together; e.g. speed 2 and delta
		// 0.016 give 0.032 to each.
		float d = delta * speed;
		dunesLayer.update(d);
		duneLayer.update(d);
		palmLayer.update(d);
	}

	/**
	 * Multiplier on delta in update(); 1 passes frame time through unchanged, and 0 passes zero to
	 * all three parts.
	 */
	private float speed = 1F;

	public void setSpeed(float f) {
		speed = f;
	}

	/**
	 * Draws the sand strip, then the dune line, then the prop line, all into the given batch.
	 */
	@Override
	public void renderTo(ModelBatch batch) {
		if (!loaded) {return;}

		dunesLayer.renderScene(batch, environment);
		duneLayer.renderDeers(batch, environment);
		palmLayer.renderDeers(batch, environment);
	}

	@Override
	public boolean isActive() {
		return loaded;
	}

	@Override
	public void dispose() {
		// The sand model stands for the whole set: if it is not in the AssetManager, the method
		// returns without unloading anything, e.g. when load() never ran.
		if (!context.contains("data/sand.g3db")) {return;}
		context.unload("data/sand.g3db");
		context.unload("data/dune.g3db");
		context.unload("data/pyramid.g3db");
		context.unload("data/snowman.g3db");
		context.unload("data/palmtrees.g3db");

		context.unload("data/pyramid.png");
		context.unload("data/palmtrees.png");
		context.unload("data/sandman.jpg");
	}

	/**
	 * Same drawing order as renderTo(), but uses the inherited batch.
	 */
	@Override
	public void render() {
		if (!loaded) {return;}
		dunesLayer.renderScene(batch, environment);
		duneLayer.renderDeers(batch, environment);
		palmLayer.renderDeers(batch, environment);
	}

	/**
	 * Three 1x1 grids of size (55, 0, -15) with base 0.3. Each grid's one cell gets a dune with
	 * chance 1.0 / (1.0 + 0.3), about 0.77, and otherwise stays empty.
	 */
	private void loadDuneLayer() {
		ArrayList<Prop> props = new ArrayList<Prop>();
		Model model = context.get("data/dune.g3db", Model.class);
		SantaWallpaper.clearMaterial(model.materials.get(0));
		Prop dune = new Prop(model, 1.0F) {
			@Override
			public ModelInstance newInstance(int x, int y) {
				// Setting angle and rotationRange to one random value before super.newInstance()
				// works because DuneGrid.rebuild() reads them after this call. With angle at or
				// below 360, rebuild() draws from [angle, rotationRange], which is that single
				// angle. The texture transform attribute is rotated by the same angle.
				float randomAngle = MathUtils.random(360f);
				this.rotationRange = this.angle = randomAngle;
				ModelInstance inst = super.newInstance(x, y);
				ColorAttribute2 attr = new ColorAttribute2(ColorAttribute2.textureTransformType);
				attr.transform.rotate(randomAngle);
				inst.materials.get(0).set(attr);
				return inst;
			}
		};
		// One random factor interpolates every axis, so dunes range from (0.5, 0.2, 0.5) to (1.1,
		// 1.5, 1.1) with all axes in step, and height varies most.
		dune.minScale.set(0.5F, 0.2F, 0.5F);
		dune.maxScale.set(1.1F, 1.5F, 1.1F);
		props.add(dune);

		Vector3 size = new Vector3(55F, 0F, -15F);
		Vector3 offset = new Vector3(0F, -2.5F, -25F);
		DuneGrid layer = new DuneGrid(context, batch, environment, props, 1, 1, size, 0.3F);
		layer.setOffset(offset);
		layer.rebuild();

		DuneGrid layer2 = new DuneGrid(context, batch, environment, props, 1, 1, size, 0.3F);
		layer2.setOffset(offset);
		layer2.rebuild();

		DuneGrid layer3 = new DuneGrid(context, batch, environment, props, 1, 1, size, 0.3F);
		layer3.setOffset(offset);
		layer3.rebuild();

		Array<DuneGrid> grids = new Array<DuneGrid>();
		grids.add(layer);
		grids.add(layer2);
		grids.add(layer3);

		Strip strip = new Strip();
		strip.count = grids.size;
		// Tile width 1 * 55 = 55, so the three grids sit one tile apart; offset keeps the Strip
		// default of -1.8.
		strip.width = layer.columns * layer.size.x;
		duneLayer = new DeerLine(0F, strip.count, strip.width, strip.offset, grids);
		duneLayer.arrangeDeers();
	}

	/**
	 * Builds the parts in order and sets loaded only after all of them exist, so update() and
	 * rendering never see a half-built scene.
	 */
	@Override
	public void start() {
		ArrayList<Prop> props = new ArrayList<Prop>();

		Model model = context.get("data/sand.g3db", Model.class);
		Strip strip = new Strip();
		// Count 3 and offset -1.8 stay at the Strip defaults; only the width is set for the sand
		// model.
		strip.width = 55.4562F;

		dunesLayer = buildLayer(model, strip);
		Model pyramidModel = context.get("data/pyramid.g3db", Model.class);
		SantaWallpaper.clearMaterial(pyramidModel.materials.get(0));
		pyramidModel.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/pyramid.png", Texture.class)));
		// Pyramid weight is zero in rows 0 to 2, so in the 4-row grids below only row 3 can hold
		// one.
		Prop pyramid = new Prop(pyramidModel, 0.25F) {
			@Override
			public float weightAt(int x, int y) {
				if (y >= 0 && y < 3) {return 0F;}

				return super.weightAt(x, y);
			}
		};
		pyramid.minScale.set(1.5F, 1.5F, 1.5F);
		pyramid.maxScale.set(3.78F, 3.78F, 3.78F);
		pyramid.rotationRange = 360F;
		props.add(pyramid);

		Model palm = context.get("data/palmtrees.g3db", Model.class);
		SantaWallpaper.applyBlendingMaterial(palm.materials.get(0));
		Texture texture = context.get("data/palmtrees.png", Texture.class);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		palm.materials.get(0).set(TextureAttribute.createDiffuse(texture));
		// Weight 0.5 in every cell. With rotationRange 5 and the default angle, each palm turns
		// between -5 and 5 degrees.
		Prop palmProps = new Prop(palm, 0.5F);
		palmProps.minScale.set(0.8F, 0.8F, 0.8F);
		palmProps.maxScale.set(1.78F, 1.78F, 1.78F);
		palmProps.rotationRange = 5F;

		props.add(palmProps);

		Model snowman = context.get("data/snowman.g3db", Model.class);
		SantaWallpaper.clearMaterial(snowman.materials.get(0));
		snowman.materials.get(0).set(TextureAttribute.createDiffuse(context.get("data/sandman.jpg", Texture.class)));
		// Sandman weight is zero above row 1, so only rows 0 and 1 can hold one.
		Prop sandman = new Prop(snowman, 0.25F) {
			@Override
			public float weightAt(int x, int y) {
				if (y > 1) {return 0;}
				return super.weightAt(x, y);
			}
		};
		sandman.minScale.set(0.5F, 0.5F, 0.5F);
		sandman.maxScale.set(1.1F, 1.1F, 1.1F);
		sandman.rotationRange = 180F;
		props.add(sandman);

		Vector3 size = new Vector3(15F, 0F, -14F);
		Vector3 offset = new Vector3(0, -3F, -7);
		// Props are tried in list order: pyramid, palm, sandman. In row 3 the total is 0.25 + 0.5
		// + 0.9 = 1.65, so the pyramid hits with 0.25 / 1.65 ≈ 0.15, and the palm, tried only
		// after a miss, with 0.5 / 1.65 ≈ 0.30. Row 2 has only the palm, at 0.5 / 1.4 ≈ 0.36.
		DuneGrid layer = new DuneGrid(context, batch, environment, props, 5, 4, size, 0.9F);
		layer.setOffset(offset);
		layer.rebuild();

		DuneGrid layer2 = new DuneGrid(context, batch, environment, props, 5, 4, size, 0.9F);
		layer2.setOffset(offset);
		layer2.rebuild();

		DuneGrid layer3 = new DuneGrid(context, batch, environment, props, 5, 4, size, 0.9F);
		layer3.setOffset(offset);
		layer3.rebuild();

		Array<DuneGrid> grids = new Array<DuneGrid>();
		grids.add(layer);
		grids.add(layer2);
		grids.add(layer3);

		Strip palmStrip = new Strip();
		palmStrip.count = grids.size;
		// One grid's width, 5 columns * 15 = 75.
		palmStrip.width = layer.columns * layer.size.x;

		palmLayer = new DeerLine(0F, palmStrip.count, palmStrip.width, palmStrip.offset, grids);
		palmLayer.arrangeDeers();

		loadDuneLayer();
		loaded = true;
		// Runs after loaded is set; only the sand strip gets this single extra update of 50, and
		// the two grid lines start unadvanced.
		dunesLayer.update(50F);
	}
}
