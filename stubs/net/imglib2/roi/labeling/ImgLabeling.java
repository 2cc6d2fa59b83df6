// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import net.imglib2.AbstractWrappedInterval;
import net.imglib2.Interval;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.position.FunctionRandomAccessible;
import net.imglib2.type.numeric.IntegerType;

/** A labeling over an index image, whose values are indices of the mapping's label sets. */
public class ImgLabeling<L, I extends IntegerType<I>> extends AbstractWrappedInterval<RandomAccessibleInterval<I>>
        implements RandomAccessibleInterval<LabelingType<L>> {

    private final LabelingMapping<L> mapping = new LabelingMapping<>();

    public ImgLabeling(final RandomAccessibleInterval<I> indexImg) {
        super(indexImg);
    }

    public RandomAccessibleInterval<I> getIndexImg() {
        return sourceInterval;
    }

    public LabelingMapping<L> getMapping() {
        return mapping;
    }

    @Override
    public RandomAccess<LabelingType<L>> randomAccess() {
        return new FunctionRandomAccessible<LabelingType<L>>(numDimensions(), () -> {
            final RandomAccess<I> index = sourceInterval.randomAccess();
            return (position, type) -> type.index = index.setPositionAndGet(position);
        }, () -> new LabelingType<>(mapping)).randomAccess();
    }

    @Override
    public RandomAccess<LabelingType<L>> randomAccess(final Interval interval) {
        return randomAccess();
    }
}
