// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.PriorityQueue;

import net.imglib2.Cursor;
import net.imglib2.IterableInterval;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.array.ArrayImgs;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.type.numeric.real.FloatType;
import net.imglib2.view.Views;

public class ImageNamespace {

    /** out = max - (in - min), with min and max the range of the input's type. */
    public <I extends RealType<I>, O extends RealType<O>> IterableInterval<O> invert(final IterableInterval<O> out, final IterableInterval<I> in) {
        final Cursor<I> input = Grid.flat(in);
        final Cursor<O> output = Grid.flat(out);
        final double min = in.firstElement().getMinValue();
        final double max = in.firstElement().getMaxValue();
        while (input.hasNext()) output.next().setReal(max - (input.next().getRealDouble() - min));
        return out;
    }

    /** For each nonzero voxel, its Euclidean distance in voxels to the nearest zero voxel. */
    public RandomAccessibleInterval<FloatType> distancetransform(final RandomAccessibleInterval<? extends RealType<?>> in) {
        final Grid grid = new Grid(in, false);
        final double[] distance = distances(Grid.values(in), grid);
        final float[] result = new float[grid.size];
        for (int i = 0; i < grid.size; i++) result[i] = (float) distance[i];
        return ArrayImgs.floats(result, grid.dims);
    }

    /**
     * Seeded watershed: the seeds' labels grow into out over in, lowest intensity first, ties in the
     * order reached, only where the mask is true.
     */
    public <T extends RealType<T>> ImgLabeling<Integer, IntType> watershed(final ImgLabeling<Integer, IntType> out, final RandomAccessibleInterval<T> in,
            final ImgLabeling<Integer, IntType> seeds, final boolean useEightConnectivity, final boolean drawWatersheds,
            final RandomAccessibleInterval<? extends RealType<?>> mask) {
        final Grid grid = new Grid(in, useEightConnectivity);
        final double[] allowed = Grid.values(mask);
        final int[] labels = new int[grid.size];
        final Cursor<IntType> seedIndex = Views.flatIterable(seeds.getIndexImg()).cursor();
        for (int i = 0; i < grid.size; i++) labels[i] = seedIndex.next().get();
        flood(Grid.values(in), labels, allowed, grid, drawWatersheds);
        final Cursor<IntType> index = Views.flatIterable(out.getIndexImg()).localizingCursor();
        final RandomAccess<? extends java.util.Set<Integer>> voxel = out.randomAccess();
        for (int label : labels) {
            index.fwd();
            if (label != 0) seeds.getMapping().labelsAtIndex(label).forEach(voxel.setPositionAndGet(index)::add);
        }
        return out;
    }

    /**
     * Splits touching objects of a binary image: one seed per connected regional maximum of the
     * smoothed distance transform, grown over its negation within the mask.
     */
    public ImgLabeling<Integer, IntType> watershed(final RandomAccessibleInterval<?> in, final boolean useEightConnectivity,
            final boolean drawWatersheds, final double sigma) {
        final Grid grid = new Grid(in, useEightConnectivity);
        final double[] mask = Grid.values(in);
        final double[] smooth = gauss(distances(mask, grid), grid, sigma);
        final int[] labels = maxima(smooth, mask, grid);
        for (int i = 0; i < grid.size; i++) smooth[i] = -smooth[i];
        flood(smooth, labels, mask, grid, drawWatersheds);
        return grid.labeling(labels, 0);
    }

    private record Reached(double value, long order, int index) {
    }

    private static void flood(final double[] values, final int[] labels, final double[] allowed, final Grid grid, final boolean drawWatersheds) {
        final PriorityQueue<Reached> queue = new PriorityQueue<>((a, b) -> a.value != b.value ? Double.compare(a.value, b.value) : Long.compare(a.order, b.order));
        final long[] order = {0};
        for (int i = 0; i < grid.size; i++) if (labels[i] > 0) queue.add(new Reached(values[i], order[0]++, i));
        while (!queue.isEmpty()) {
            final int label = labels[queue.peek().index];
            grid.forEachNeighbour(queue.poll().index, neighbour -> {
                if (labels[neighbour] != 0 || allowed[neighbour] == 0) return;
                final boolean[] dividing = {false};
                if (drawWatersheds) grid.forEachNeighbour(neighbour, other -> dividing[0] |= labels[other] > 0 && labels[other] != label);
                labels[neighbour] = dividing[0] ? -1 : label;
                if (!dividing[0]) queue.add(new Reached(values[neighbour], order[0]++, neighbour));
            });
        }
        for (int i = 0; i < grid.size; i++) labels[i] = Math.max(labels[i], 0);
    }

    /** Squared distances by lower envelopes of parabolas, one dimension after the other. */
    private static double[] distances(final double[] mask, final Grid grid) {
        final double[] f = new double[grid.size];
        for (int i = 0; i < grid.size; i++) f[i] = mask[i] != 0 ? 1e20 : 0;
        for (int d = 0; d < grid.dims.length; d++)
            for (int start = 0; start < grid.size; start++)
                if (grid.coordinate(start, d) == 0) distances(f, start, grid.stride(d), (int) grid.dims[d]);
        for (int i = 0; i < grid.size; i++) f[i] = Math.sqrt(f[i]);
        return f;
    }

    private static void distances(final double[] f, final int start, final int stride, final int length) {
        final double[] g = new double[length];
        for (int q = 0; q < length; q++) g[q] = f[start + q * stride];
        final int[] v = new int[length];
        final double[] z = new double[length + 1];
        int k = 0;
        z[0] = Double.NEGATIVE_INFINITY;
        z[1] = Double.POSITIVE_INFINITY;
        for (int q = 1; q < length; q++) {
            double s;
            while ((s = ((g[q] + q * q) - (g[v[k]] + v[k] * v[k])) / (2.0 * q - 2.0 * v[k])) <= z[k]) k--;
            v[++k] = q;
            z[k] = s;
            z[k + 1] = Double.POSITIVE_INFINITY;
        }
        k = 0;
        for (int q = 0; q < length; q++) {
            while (z[k + 1] < q) k++;
            f[start + q * stride] = (q - v[k]) * (double) (q - v[k]) + g[v[k]];
        }
    }

    /** Gaussian smoothing, one dimension after the other, the border value repeated outside. */
    private static double[] gauss(final double[] values, final Grid grid, final double sigma) {
        final int radius = Math.max(1, (int) Math.ceil(3 * sigma));
        final double[] kernel = new double[2 * radius + 1];
        double sum = 0;
        for (int x = -radius; x <= radius; x++) sum += kernel[x + radius] = Math.exp(-x * x / (2 * sigma * sigma));
        double[] current = values;
        for (int d = 0; d < grid.dims.length; d++) {
            final double[] next = new double[grid.size];
            for (int i = 0; i < grid.size; i++) {
                final int c = grid.coordinate(i, d);
                for (int x = -radius; x <= radius; x++) {
                    final int shifted = Math.min(Math.max(c + x, 0), (int) grid.dims[d] - 1);
                    next[i] += kernel[x + radius] / sum * current[i + (shifted - c) * grid.stride(d)];
                }
            }
            current = next;
        }
        return current;
    }

    /** Labels 1, 2, ... for each connected plateau inside the mask that no neighbour exceeds. */
    private static int[] maxima(final double[] values, final double[] mask, final Grid grid) {
        final int[] labels = new int[grid.size];
        final boolean[] visited = new boolean[grid.size];
        final Deque<Integer> queue = new ArrayDeque<>();
        int next = 0;
        for (int start = 0; start < grid.size; start++) {
            if (mask[start] == 0 || visited[start]) continue;
            final List<Integer> plateau = new ArrayList<>();
            final boolean[] maximum = {true};
            visited[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                final int voxel = queue.poll();
                plateau.add(voxel);
                grid.forEachNeighbour(voxel, neighbour -> {
                    if (mask[neighbour] == 0) return;
                    if (values[neighbour] > values[voxel]) maximum[0] = false;
                    else if (values[neighbour] == values[voxel] && !visited[neighbour]) {
                        visited[neighbour] = true;
                        queue.add(neighbour);
                    }
                });
            }
            if (maximum[0]) {
                next++;
                for (int voxel : plateau) labels[voxel] = next;
            }
        }
        return labels;
    }
}
