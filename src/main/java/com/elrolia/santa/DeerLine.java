/*
 * Moves a row of deer grids along X, sending each grid that drops below leftBound back by spacing
 * times count, and keeps a second copy of the same grids in drawing order. The deers array keeps
 * index order for moving and arranging. sortedDeers is re-sorted only by arrangeDeers, or by
 * moveDeers when a deer crosses threshold downward, and renderDeers walks that sorted copy.
 */
package com.elrolia.santa;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.elrolia.santa.scene.DuneGrid;
import com.elrolia.wallpaper.base.tiling.AbstractTiling;

import java.util.Comparator;

public class DeerLine extends AbstractTiling {
    private Vector3 tap = new Vector3();
    private final Array<DuneGrid> deers;
    private final Array<DuneGrid> sortedDeers;
    private boolean looping = true;
    private float threshold = 0;
    /**
     * Sorts by descending absolute X, so grids far from zero are drawn first and the nearest last:
     * X values -3, 1, 2 end up ordered -3, 2, 1.
     */
    private final Comparator<DuneGrid> xComparator = new Comparator<DuneGrid>() {
        @Override
        public int compare(DuneGrid arg0, DuneGrid arg1) {

            return (Math.abs(arg0.getX()) < Math.abs(arg1.getX())) ? 1 : (Math.abs(arg0.getX()) > Math.abs(arg1.getX())) ? -1 : 0;
        }
    };
    /**
     * Same descending order, keyed on the absolute right edge instead of X.
     */
    private final Comparator<DuneGrid> zComparator = new Comparator<DuneGrid>() {
        @Override
        public int compare(DuneGrid arg0, DuneGrid arg1) {

            return (Math.abs(arg0.getRightEdge()) < Math.abs(arg1.getRightEdge())) ? 1 : (Math.abs(arg0.getRightEdge()) > Math.abs(arg1.getRightEdge())) ? -1 : 0;
        }
    };

    public DeerLine(float width, int wideness, float depth, float speed, Array<DuneGrid> orig) {
        super(wideness, width, depth, speed);
        this.deers = orig;
        // A separate array, so sorting it leaves the index order of deers untouched.
        this.sortedDeers = new Array<DuneGrid>(orig);
        // Threshold is half of the first deer's size.x. An empty array throws here.
        threshold = orig.get(0).size.x / 2f;
    }

    public void sortSortedDeers() {
        sortedDeers.sort(xComparator);
    }

    public void moveDeers(float delta, Vector3 cursor) {
        boolean needsReordering = false;
        // count, spacing, speed and leftBound come from AbstractTiling; count must not exceed the
        // size of deers or get(i) throws.
        for (int i = 0; i < count; i++) {
            DuneGrid deer = deers.get(i);
            float prevX = deer.getX();
            deer.setPosition(speed * delta, 0, 0);
            if (deer.getX() < leftBound) {
                deer.setPosition(spacing * count, 0, 0);
                if (looping)
                    deer.clearAndRebuild();
            }
            // render order only changes when a deer crosses the threshold
            if (prevX >= threshold && deer.getX() < threshold)
                needsReordering = true;
            deer.updateBounds();
        }
        if (needsReordering)
            sortSortedDeers();
    }

    public void renderDeers(ModelBatch modelBatch, Environment environment) {
        for (DuneGrid deer : sortedDeers) {
            deer.render();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void arrangeDeers() {
        // Centres the row on zero: spacing 2 and count 4 give dw 4 and positions -4, -2, 0, 2.
        float dw = spacing * count / 2f;
        for (int i = 0; i < count; i++) {
            deers.get(i).setPosition(spacing * i - dw, 0, 0);
            deers.get(i).updateBounds();
        }
        sortedDeers.sort(zComparator);
    }

    @Override
    public void update(float deltaT) {
        moveDeers(deltaT, null);
    }
}
