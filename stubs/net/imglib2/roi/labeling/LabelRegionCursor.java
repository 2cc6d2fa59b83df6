// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import net.imglib2.Cursor;
import net.imglib2.Point;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.iterator.LocalizingIntervalIterator;
import net.imglib2.type.logic.BoolType;

/** Visits, in scan order, the positions of an interval where a boolean image is true. */
public class LabelRegionCursor extends Point implements Cursor<BoolType> {

    private final RandomAccessibleInterval<BoolType> region;
    private final RandomAccess<BoolType> access;
    private final LocalizingIntervalIterator iterator;
    private boolean hasNext;
    private long steps;

    public LabelRegionCursor(final RandomAccessibleInterval<BoolType> region) {
        super(region.numDimensions());
        this.region = region;
        this.access = region.randomAccess();
        this.iterator = new LocalizingIntervalIterator(region);
        reset();
    }

    @Override
    public BoolType get() {
        return new BoolType(true);
    }

    @Override
    public void fwd() {
        setPosition(iterator);
        steps++;
        advance();
    }

    @Override
    public void reset() {
        iterator.reset();
        steps = 0;
        advance();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public LabelRegionCursor copy() {
        final LabelRegionCursor copy = new LabelRegionCursor(region);
        copy.jumpFwd(steps);
        return copy;
    }

    private void advance() {
        hasNext = false;
        while (!hasNext && iterator.hasNext()) {
            iterator.fwd();
            hasNext = access.setPositionAndGet(iterator).get();
        }
    }
}
