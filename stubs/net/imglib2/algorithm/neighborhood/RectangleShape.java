// Stand-in for imglib2-algorithm (net.imglib2:imglib2-algorithm), which no registry reachable here
// serves.
package net.imglib2.algorithm.neighborhood;

import java.util.Iterator;

import net.imglib2.RandomAccessibleInterval;
import net.imglib2.iterator.LocalizingIntervalIterator;

/** Boxes of side 2 * span + 1, the centre left out with skipCenter. */
public class RectangleShape {

    private final int span;
    private final boolean skipCenter;

    public RectangleShape(final int span, final boolean skipCenter) {
        this.span = span;
        this.skipCenter = skipCenter;
    }

    /** One neighbourhood per position of the source's interval, in scan order. */
    public <T> Iterable<Neighborhood<T>> neighborhoods(final RandomAccessibleInterval<T> source) {
        return () -> new Iterator<Neighborhood<T>>() {
            private final LocalizingIntervalIterator positions = new LocalizingIntervalIterator(source);

            @Override
            public boolean hasNext() {
                return positions.hasNext();
            }

            @Override
            public Neighborhood<T> next() {
                positions.fwd();
                // A new Neighborhood per position here; imglib2 reuses one that moves along.
                return new Neighborhood<>(source, positions.positionAsLongArray(), span, skipCenter);
            }
        };
    }
}
