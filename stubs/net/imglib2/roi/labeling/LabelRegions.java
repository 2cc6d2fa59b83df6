// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.imglib2.Cursor;
import net.imglib2.type.numeric.IntegerType;
import net.imglib2.view.Views;

/** One {@link LabelRegion} per label present in a labeling, in ascending label order. */
public class LabelRegions<L> implements Iterable<LabelRegion<L>> {

    private final Map<L, LabelRegion<L>> regions = new TreeMap<>();

    public LabelRegions(final ImgLabeling<L, ?> labeling) {
        final int n = labeling.numDimensions();
        // voxel count, coordinate sums, minimum and maximum per index of the index image
        final List<long[]> counts = new ArrayList<>();
        final List<double[]> sums = new ArrayList<>();
        final List<long[]> mins = new ArrayList<>();
        final List<long[]> maxs = new ArrayList<>();
        final Cursor<? extends IntegerType<?>> cursor = Views.flatIterable(labeling.getIndexImg()).localizingCursor();
        while (cursor.hasNext()) {
            final int index = cursor.next().getInteger();
            if (index == 0) continue;
            while (counts.size() <= index) {
                counts.add(new long[1]);
                sums.add(new double[n]);
                mins.add(new long[n]);
                maxs.add(new long[n]);
            }
            if (counts.get(index)[0]++ == 0) {
                cursor.localize(mins.get(index));
                cursor.localize(maxs.get(index));
            }
            for (int d = 0; d < n; d++) {
                final long position = cursor.getLongPosition(d);
                sums.get(index)[d] += position;
                mins.get(index)[d] = Math.min(mins.get(index)[d], position);
                maxs.get(index)[d] = Math.max(maxs.get(index)[d], position);
            }
        }
        for (int index = 1; index < counts.size(); index++) {
            if (counts.get(index)[0] == 0) continue;
            for (L label : labeling.getMapping().labelsAtIndex(index)) {
                final LabelRegion<L> region = regions.computeIfAbsent(label, key -> new LabelRegion<>(labeling, key));
                region.add(index, counts.get(index)[0], sums.get(index), mins.get(index), maxs.get(index));
            }
        }
    }

    public LabelRegion<L> getLabelRegion(final L label) {
        return regions.get(label);
    }

    @Override
    public Iterator<LabelRegion<L>> iterator() {
        return regions.values().iterator();
    }
}
