// Stand-in for imglib2-algorithm (net.imglib2:imglib2-algorithm), which no registry reachable here
// serves.
package net.imglib2.algorithm.neighborhood;

import java.util.Iterator;

import net.imglib2.FinalInterval;
import net.imglib2.Point;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessible;
import net.imglib2.iterator.LocalizingIntervalIterator;
import net.imglib2.util.Localizables;

/** The source's values in a box around a centre position, at which it is localized. */
public class Neighborhood<T> extends Point implements Iterable<T> {

    private final RandomAccessible<T> source;
    private final long span;
    private final boolean skipCenter;

    Neighborhood(final RandomAccessible<T> source, final long[] center, final long span, final boolean skipCenter) {
        super(center);
        this.source = source;
        this.span = span;
        this.skipCenter = skipCenter;
    }

    /** The values in scan order of the box; each is valid until the next is taken. */
    @Override
    public Iterator<T> iterator() {
        final long[] min = new long[n];
        final long[] max = new long[n];
        for (int d = 0; d < n; d++) {
            min[d] = position[d] - span;
            max[d] = position[d] + span;
        }
        final RandomAccess<T> access = source.randomAccess();
        final LocalizingIntervalIterator box = new LocalizingIntervalIterator(new FinalInterval(min, max));
        return new Iterator<T>() {
            private final long size = (long) Math.pow(2 * span + 1, n);
            private long taken = 0;

            @Override
            public boolean hasNext() {
                return taken < size - (skipCenter ? 1 : 0);
            }

            @Override
            public T next() {
                box.fwd();
                if (skipCenter && Localizables.equals(box, Neighborhood.this)) box.fwd();
                taken++;
                return access.setPositionAndGet(box);
            }
        };
    }
}
