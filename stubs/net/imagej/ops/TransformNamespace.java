// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import java.util.List;

import net.imglib2.Interval;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.view.IntervalView;
import net.imglib2.view.Views;

/** Views of imglib2's Views. */
public class TransformNamespace {

    public <T> IntervalView<T> hyperSliceView(final RandomAccessibleInterval<T> input, final int dimension, final long position) {
        return Views.hyperSlice(input, dimension, position);
    }

    public <T> IntervalView<T> intervalView(final RandomAccessibleInterval<T> input, final Interval interval) {
        return Views.interval(input, interval);
    }

    public <T> RandomAccessibleInterval<T> stackView(final List<? extends RandomAccessibleInterval<T>> input) {
        return Views.stack(input);
    }
}
