// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import java.util.HashSet;
import java.util.Set;

import net.imglib2.AbstractInterval;
import net.imglib2.Interval;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.RealLocalizable;
import net.imglib2.RealPoint;
import net.imglib2.position.FunctionRandomAccessible;
import net.imglib2.type.logic.BoolType;
import net.imglib2.type.numeric.IntegerType;
import net.imglib2.util.Intervals;

/**
 * The voxels of one label, over its bounding box: true on its voxels, false elsewhere, outside the
 * box too.
 */
public class LabelRegion<L> extends AbstractInterval implements RandomAccessibleInterval<BoolType> {

    private final ImgLabeling<L, ?> labeling;
    private final L label;
    private final Set<Integer> indices = new HashSet<>();
    private final double[] sum;
    private long size = 0;

    LabelRegion(final ImgLabeling<L, ?> labeling, final L label) {
        super(labeling.numDimensions());
        this.labeling = labeling;
        this.label = label;
        this.sum = new double[n];
    }

    void add(final int index, final long count, final double[] sums, final long[] mins, final long[] maxs) {
        for (int d = 0; d < n; d++) {
            min[d] = size == 0 ? mins[d] : Math.min(min[d], mins[d]);
            max[d] = size == 0 ? maxs[d] : Math.max(max[d], maxs[d]);
            sum[d] += sums[d];
        }
        size += count;
        indices.add(index);
    }

    public L getLabel() {
        return label;
    }

    /** The number of voxels. */
    @Override
    public long size() {
        return size;
    }

    public RealLocalizable getCenterOfMass() {
        final RealPoint center = new RealPoint(n);
        for (int d = 0; d < n; d++) center.setPosition(sum[d] / size, d);
        return center;
    }

    @Override
    public LabelRegionCursor localizingCursor() {
        return new LabelRegionCursor(this);
    }

    @Override
    public LabelRegionCursor cursor() {
        return localizingCursor();
    }

    @Override
    public RandomAccess<BoolType> randomAccess() {
        return new FunctionRandomAccessible<BoolType>(n, () -> {
            final RandomAccess<? extends IntegerType<?>> index = labeling.getIndexImg().randomAccess();
            return (position, inside) -> inside.set(Intervals.contains(this, position)
                    && indices.contains(index.setPositionAndGet(position).getInteger()));
        }, BoolType::new).randomAccess();
    }

    @Override
    public RandomAccess<BoolType> randomAccess(final Interval interval) {
        return randomAccess();
    }
}
