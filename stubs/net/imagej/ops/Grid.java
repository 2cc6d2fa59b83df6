// Part of the stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here
// serves: images as flat arrays in scan order, with their neighbours.
package net.imagej.ops;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.imglib2.Cursor;
import net.imglib2.Dimensions;
import net.imglib2.IterableInterval;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.array.ArrayImgs;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.roi.labeling.LabelingType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.Views;

final class Grid {

    final long[] dims;
    final int size;
    private final int[] strides;
    private final List<int[]> offsets = new ArrayList<>();

    /** Neighbours share a face, or with allNeighbours also an edge or a corner. */
    Grid(final Dimensions dimensions, final boolean allNeighbours) {
        dims = dimensions.dimensionsAsLongArray();
        strides = new int[dims.length];
        int stride = 1;
        for (int d = 0; d < dims.length; d++) {
            strides[d] = stride;
            stride *= (int) dims[d];
        }
        size = stride;
        final int[] offset = new int[dims.length];
        for (int i = 0; i < Math.pow(3, dims.length); i++) {
            int steps = 0;
            for (int d = 0, rest = i; d < dims.length; d++, rest /= 3) {
                offset[d] = rest % 3 - 1;
                steps += Math.abs(offset[d]);
            }
            if (steps == 1 || (steps > 1 && allNeighbours)) offsets.add(offset.clone());
        }
    }

    int coordinate(final int index, final int d) {
        return (int) (index / strides[d] % dims[d]);
    }

    int stride(final int d) {
        return strides[d];
    }

    void forEachNeighbour(final int index, final IntConsumer action) {
        for (int[] offset : offsets) {
            int neighbour = index;
            boolean inside = true;
            for (int d = 0; d < dims.length && inside; d++) {
                final int c = coordinate(index, d) + offset[d];
                inside = c >= 0 && c < dims[d];
                neighbour += offset[d] * strides[d];
            }
            if (inside) action.accept(neighbour);
        }
    }

    /** Visits an image in scan order. */
    @SuppressWarnings("unchecked")
    static <T> Cursor<T> flat(final IterableInterval<T> image) {
        return image instanceof RandomAccessibleInterval ? Views.flatIterable((RandomAccessibleInterval<T>) image).cursor() : image.cursor();
    }

    static double[] values(final RandomAccessibleInterval<?> image) {
        final double[] values = new double[(int) image.size()];
        final Cursor<?> cursor = flat(image);
        for (int i = 0; i < values.length; i++) values[i] = ((RealType<?>) cursor.next()).getRealDouble();
        return values;
    }

    /** A new labeling that holds, at each voxel with a nonzero value, the label value + shift. */
    ImgLabeling<Integer, IntType> labeling(final int[] labels, final int shift) {
        final ImgLabeling<Integer, IntType> labeling = new ImgLabeling<>(ArrayImgs.ints(dims));
        final Cursor<LabelingType<Integer>> cursor = Views.flatIterable(labeling).cursor();
        for (int label : labels) {
            final LabelingType<Integer> voxel = cursor.next();
            if (label != 0) voxel.add(label + shift);
        }
        return labeling;
    }
}
