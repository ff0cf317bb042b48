/*
 * Scatters weighted random props over a columns x rows grid of cells, merges them into one culled
 * ModelCache, and draws that cache as one movable tile. rebuild() picks at most one prop per cell
 * by weight, then rotates, scales, jitters and places it. It then sorts the instances so blended
 * ones come last and fills the cache. updateBounds() must run after rebuild(): it collects the
 * cache's renderables once, gives each a bounding sphere, and on every call copies the grid
 * transform into them. render() tests the whole grid's sphere against the camera frustum, then
 * VisibleCache drops renderables whose own sphere lies outside it.
 */
package com.elrolia.santa.scene;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelCache;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.elrolia.wallpaper.base.effects.AbstractEffect;

import java.util.ArrayList;
import java.util.Comparator;

public class DuneGrid extends AbstractEffect {

	/**
	 * One kind of object a grid can place, with a selection weight and random ranges for rotation,
	 * scale and jitter; subclasses override weightAt() and newInstance() for per-cell rules.
	 */
	public static class Prop {
		public BoundingBox bounds = new BoundingBox();

		public Prop(Model model, float weight) {
			this.model = model;
			this.weight = weight;
			// Bounds are taken once from the untransformed model; rebuild() transforms a copy per
			// instance to measure its free space.
			model.calculateBoundingBox(bounds);
		}

		public Model model;

		protected float weight;
		public float weightAt(int column, int row) {return weight;}
		public ModelInstance newInstance(int column, int row) {
			return new ModelInstance(model);
		}

		/**
		 * Rotation axis used by rebuild(), the y axis by default.
		 */
		public Vector3 offset = Vector3.Y.cpy();
		public float rotationRange = 15.0F;

		/**
		 * A value above 360 means no fixed start angle: rebuild() then draws from [-rotationRange,
		 * rotationRange], e.g. -15 to 15 with the defaults. At or below 360, it draws from [angle,
		 * rotationRange].
		 */
		public float angle = 9000.0F;

		/**
		 * One random factor interpolates all three axes, e.g. 0.25 gives 0.8 + 0.25 * 0.4 = 0.9 on
		 * each axis with these defaults.
		 */
		Vector3 minScale = new Vector3(0.8F, 0.8F, 0.8F);
		Vector3 maxScale = new Vector3(1.2F, 1.2F, 1.2F);

		/**
		 * Per-axis share of a cell's free room used as the random offset range; 1 uses all of it.
		 */
		Vector3 jitter = new Vector3(1F, 1F, 1F);

	}

	/**
	 * Bounding sphere of one cached renderable, kept in its userData: the source box centre plus a
	 * position, with radius half the box diagonal plus a margin.
	 */
	private class Bounds {
		Vector3 localCenter = new Vector3();
		Vector3 dimensions = new Vector3();
		float radius = 0;

		Vector3 position;

		BoundingBox box;

		public Bounds(BoundingBox source, float margin) {
			box = source;
			source.getCenter(localCenter);
			source.getDimensions(dimensions);
			radius = dimensions.len() / 2 + margin;
			position = new Vector3();
		}

		Vector3 worldCenter = new Vector3();
		boolean isVisible(Frustum frustum) {
			worldCenter.set(localCenter);
			// Only the grid's translation, copied into position by updateBounds(), is added;
			// worldCenter is a scratch vector reused on each call.
			worldCenter.add(position);
			return frustum.sphereInFrustum(worldCenter, radius);
		}
	}
	/**
	 * ModelCache that culls per renderable, reading the enclosing grid's frustum when the batch
	 * asks for renderables.
	 */
	public class VisibleCache extends ModelCache {
		Array<Renderable> allRenderables = new Array<Renderable>();
		Array<Renderable> visibleRenderables = new Array<Renderable>();

		public VisibleCache(RenderableSorter sorter, SimpleMeshPool meshPool) {
			super(sorter, meshPool);
		}

		// Collects every cached renderable, without frustum culling
		public void collect(Array<Renderable> target) {
			super.getRenderables(target, null);
		}

		// Hands out only the renderables whose bounding sphere lies in the frustum
		@Override
		public void getRenderables(Array<Renderable> target, Pool<Renderable> pool) {
			allRenderables.clear();
			visibleRenderables.clear();
			super.getRenderables(allRenderables, pool);
			for (Renderable r : allRenderables) {
				// Renderables without Bounds pass through unculled, and so does every renderable
				// while the grid has no frustum yet.
				if (r.userData instanceof Bounds && frustum != null) {
					Color col = Color.RED;
					if (((Bounds)r.userData).isVisible(frustum)) {
						visibleRenderables.add(r);
					} else {
						col = Color.BLUE;
					}
				} else {
					visibleRenderables.add(r);
				}
			}
			target.addAll(visibleRenderables);
		}
	}

	private ArrayList<Prop> props;

	/**
	 * Stores the props list itself, not a copy, so several grids can share one list, as
	 * DesertScene does; size is copied. The cache's sorter does nothing, so the cache keeps the
	 * order in which rebuild() adds instances.
	 */
	public DuneGrid(AssetManager assets, ModelBatch batch, Environment env, ArrayList<Prop> props, int columns, int rows, Vector3 size, float base) {
		super(assets, batch, env);

		this.props = props;
		this.columns = columns;
		this.rows = rows;
		this.size .set(size);

		cache = new VisibleCache(new RenderableSorter() {
			@Override
			public void sort(Camera camera, Array<Renderable> renderables) {}
		}, new ModelCache.SimpleMeshPool());

		this.baseHeight = base;
		heightAt(-1, -1);
	}

	/**
	 * Chance for one prop in one cell: its weight over the sum of all weights there plus
	 * baseHeight, e.g. 0.5 / (0.25 + 0.5 + 0.9) ≈ 0.30.
	 */
	private float weightAt(Prop prop, int x, int y) {
		float f = prop.weightAt(x, y) / heightAt(x, y);
		return f;
	}

	/**
	 * A positive baseHeight keeps the chances in a cell summing below 1, which leaves room for
	 * empty cells.
	 */
	public float heightAt(int x, int y) {
		float total = 0.0F;
		for (Prop prop : props) {
			total += prop.weightAt(x, y);
		}

		return total + baseHeight;
	}

	private VisibleCache cache;

	private float baseHeight = 0.0F;

	/**
	 * Moves relative to the current transform rather than setting a position: two calls with x = 1
	 * shift the grid by 2.
	 */
	public void setPosition(float x, float y, float z) {
		transform.translate(x, y, z);
	}

	@Override
	public boolean isActive() {
		return false;
	}


	@Override
	public void load() {}

	@Override
	public void renderTo(ModelBatch batch) {}

	/**
	 * Keeps the given vector itself, so grids handed one Vector3 all see later changes to it.
	 */
	public void setOffset(Vector3 o) {
		offset = o;
	}

	@Override
	public void dispose() {
		cache.dispose();
	}

	private Array<ModelInstance> sortedInstances = new Array<ModelInstance>();
	/**
	 * Reads the translation column of the column-major transform.
	 */
	public float getX() {
		return transform.val[12];
	}

	public float getY() {
		return transform.val[13];
	}

	public float getZ() {
		return transform.val[14];
	}

	/**
	 * Call after rebuild(). If the cache is still empty on the first call, built stays true and
	 * later calls find nothing until clearAndRebuild().
	 */
	public void updateBounds() {
		boolean rebuild = false;
		if (!built) {
			rebuild = true;
			built = true;
			renderables.clear();
			cache.collect(renderables);
		}

		for (Renderable r : renderables) {
			// The cached meshes already hold each instance's placement, so the grid transform
			// alone moves every renderable.
			r.worldTransform.set(transform);
			if (r.userData instanceof Bounds) {
				Vector3 pos = ((Bounds)r.userData).position;
				pos.set(transform.val[12], transform.val[13], transform.val[14]);
			}
		}

		// First pass only: the grid box is the union of the mesh-part boxes. Each part gets a
		// Bounds with margin 3 unless it already has one, and radius is half the box diagonal;
		// cameraCenter serves as scratch for the dimensions.
		if (rebuild) {
			bounds.inf();

			for (Renderable r : renderables) {
				BoundingBox tmp = new BoundingBox();
				r.meshPart.mesh.calculateBoundingBox(tmp, r.meshPart.offset, r.meshPart.size);
				bounds.ext(tmp);
				if (!(r.userData instanceof Bounds)) {
					r.userData = new Bounds(tmp, 3F);
				}
				Vector3 pos = ((Bounds)r.userData).position;
				pos.set(transform.val[12], transform.val[13], transform.val[14]);
			}
			bounds.getCenter(center);
			bounds.getDimensions(cameraCenter);
			radius = cameraCenter.len() / 2F;
		}
	}

	/**
	 * Half the grid width past getX(), e.g. getX() + 5 * 15 / 2 = getX() + 37.5.
	 */
	public float getRightEdge() {
		return getX() + columns * size.x / 2;
	}

	/**
	 * Resetting built makes updateBounds() collect the new renderables, and clearing
	 * sortedInstances keeps old props out of the new cache.
	 */
	public void clearAndRebuild() {
		built = false;
		instances.clear();
		sortedInstances.clear();
		renderables.clear();
		rebuild();
	}

	@Override
	public void start() {}

	public int columns = 5;
	public int rows = 6;
	public Vector3 size = new Vector3();

	/**
	 * Starts as identity; within this class only setPosition() changes it, and updateBounds()
	 * copies it into the renderables.
	 */
	private final Matrix4 transform = new Matrix4();
	private Frustum frustum;
	public void rebuild() {
		BoundingBox bound = new BoundingBox();
		Vector3 dimensions = new Vector3();

		Matrix4 temp = new Matrix4();

		// The cells array is replaced on each rebuild. sortedInstances is not cleared here, so use
		// clearAndRebuild() to rebuild without keeping older instances.
		cells = new ModelInstance[columns][rows];
	 	for (int x = 0; x < columns; x++) {
	 		for (int y = 0; y < rows; y++) {
	 			// Each cell gets at most one prop, picked by its share of the total weight
	 			for (Prop prop : props) {
	 				float weight = weightAt(prop, x, y);
	 				// randomBoolean(weight) succeeds with that probability. A miss moves on to the
	 				// next prop, so later props are tried only after earlier ones miss.
	 				boolean chanced = MathUtils.randomBoolean(weight);
	 				if (!chanced) {continue;}

	 				// newInstance() runs before angle and rotationRange are read, because an
	 				// override may change them, as the dune prop does.
	 				cells[x][y] = prop.newInstance(x, y);
	 				float angle = prop.angle <= 360 ? prop.angle : -prop.rotationRange;
	 				angle = MathUtils.random(angle, prop.rotationRange);
	 				cells[x][y].transform.rotate(prop.offset, angle);

	 				// One factor for all axes keeps each prop's proportions between minScale and
	 				// maxScale.
	 				float s = MathUtils.random();

	 				float scaleX = prop.minScale.x + s * (prop.maxScale.x - prop.minScale.x);
	 				float scaleY = prop.minScale.y + s * (prop.maxScale.y - prop.minScale.y);
	 				float scaleZ = prop.minScale.z + s * (prop.maxScale.z - prop.minScale.z);

	 				cells[x][y].transform.scale(scaleX, scaleY, scaleZ);

	 				cells[x][y].calculateTransforms();

	 				// The model box is copied and transformed by the rotated, scaled instance, so
	 				// dimensions is its axis-aligned size before placement.
	 				bound.set(prop.bounds);
	 				bound.mul(cells[x][y].transform);
	 				bound.getDimensions(dimensions);

	 				// Half the leftover room per axis, never negative: e.g. a 9-wide box in a
	 				// 15-wide cell gives free.x = 3. size.y is 0 in both of DesertScene's grid
	 				// setups, so free.y is 0 there.
	 				Vector3 free = new Vector3(Math.max(0.0F, Math.abs(size.x) - dimensions.x), Math.max(0.0F, Math.abs(size.y) - dimensions.y), Math.max(0.0F, Math.abs(size.z) - dimensions.z));

	 				float freeF = 0.5F;
	 				free.scl(freeF);
	 				// Props that fill the whole cell width are left out of the edge columns
	 				if (free.x < 0.001 && (x == 0 || x == columns - 1)) {
	 					cells[x][y] = null;
	 					// continue rather than break, so the same cell may still take a later
	 					// prop.
	 					continue;
	 				}

	 				Vector3 jitter = new Vector3(
	 					MathUtils.random(-prop.jitter.x * free.x, prop.jitter.x * free.x),
	 					MathUtils.random(-prop.jitter.y * free.y, prop.jitter.y * free.y),
	 					MathUtils.random(-prop.jitter.z * free.z, prop.jitter.z * free.z)
	 				);
	 				temp.set(cells[x][y].transform);
	 				// The translation is set first and the saved rotation and scale are multiplied
	 				// after it, so the prop turns and scales about its own origin before moving to
	 				// its cell. For example, cell (2, 1) with offset (0, -3, -7) and size (15, 0,
	 				// -14) lands at (30, -3, -21) plus jitter.
	 				cells[x][y].transform.setToTranslation(offset.x + jitter.x + size.x * x, offset.y + jitter.y + size.y * 0, offset.z + jitter.z + size.z * y);
	 				cells[x][y].transform.mul(temp);

	 				sortedInstances.add(cells[x][y]);

	 				break;
	 			}
	 		}
	 	}

		// Blended instances go last, ordered among themselves by depth
		sortedInstances.sort(new Comparator<ModelInstance>() {
			@Override
			public int compare(ModelInstance o1, ModelInstance o2) {
				Material m1 = o1.materials.get(0);
				Material m2 = o2.materials.get(0);
				if (m1.has(BlendingAttribute.Type) && m2.has(BlendingAttribute.Type)) {
					Vector3 c1 = new Vector3();
					Vector3 c2 = new Vector3();
					o1.transform.getTranslation(c1);
					o2.transform.getTranslation(c2);

					// Ascending z, so with a negative size.z, blended instances in higher rows
					// come first; pairs without blending compare equal.
					return c1.z > c2.z ? 1 : (c1.z < c2.z ? -1 :0);
				} else if (m1.has(BlendingAttribute.Type)) {
					return 1;
				} else if (m2.has(BlendingAttribute.Type)) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		// The cache merges instances in the sorted order, since its sorter does nothing.
		cache.begin();
		cache.add(sortedInstances);
		cache.end();
	}


	protected final Array<Renderable> renderables = new Array<Renderable>();
	private boolean built = false;
	private ModelInstance[][] cells;

	/**
	 * The camera's own Frustum object is kept, so later camera updates are seen. Until
	 * updateBounds() has run, center and radius are zero, and the grid is drawn only while its
	 * position point lies inside the frustum.
	 */
	@Override
	public void render() {
		if (frustum == null) {
			frustum = batch.getCamera().frustum;
		}

		cameraCenter.set(center);
		cameraCenter.add(getX(), getY(), getZ());

		if (!frustum.sphereInFrustum(cameraCenter, radius)) {return;}

		batch.render(cache, environment);
	}

	private Array<ModelInstance> instances = new Array<ModelInstance>();
	private final BoundingBox bounds = new BoundingBox();
	private final Vector3 center = new Vector3();
	private float radius = 0F;

	private final Vector3 cameraCenter = new Vector3();

	private Vector3 offset = new Vector3(0, 0, 0);
}
