// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.boundary;

import net.imglib2.AbstractWrappedInterval;
import net.imglib2.Interval;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.position.FunctionRandomAccessible;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.type.logic.BoolType;

/** The voxels of a region that share a face with a voxel outside it; iterating visits only them. */
public class Boundary extends AbstractWrappedInterval<RandomAccessibleInterval<BoolType>> implements RandomAccessibleInterval<BoolType> {

    public Boundary(final RandomAccessibleInterval<BoolType> region) {
        super(region);
    }

    @Override
    public RandomAccess<BoolType> randomAccess() {
        return new FunctionRandomAccessible<BoolType>(numDimensions(), () -> {
            final RandomAccess<BoolType> inside = sourceInterval.randomAccess();
            return (position, onBoundary) -> {
                inside.setPosition(position);
                boolean result = false;
                for (int d = 0; d < numDimensions() && inside.get().get(); d++) {
                    inside.move(-1, d);
                    result |= !inside.get().get();
                    inside.move(2, d);
                    result |= !inside.get().get();
                    inside.move(-1, d);
                }
                onBoundary.set(result);
            };
        }, BoolType::new).randomAccess();
    }

    @Override
    public RandomAccess<BoolType> randomAccess(final Interval interval) {
        return randomAccess();
    }

    @Override
    public LabelRegionCursor localizingCursor() {
        return new LabelRegionCursor(this);
    }
}
