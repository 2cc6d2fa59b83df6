// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import java.util.ArrayDeque;
import java.util.Deque;

import net.imglib2.RandomAccessibleInterval;
import net.imglib2.algorithm.labeling.ConnectedComponents.StructuringElement;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.type.numeric.integer.IntType;

public class LabelingNamespace {

    /** The connected components of nonzero voxels, labelled 0, 1, 2, ... in scan order. */
    public ImgLabeling<Integer, IntType> cca(final RandomAccessibleInterval<?> input, final StructuringElement structuringElement) {
        final Grid grid = new Grid(input, structuringElement == StructuringElement.EIGHT_CONNECTED);
        final double[] values = Grid.values(input);
        final int[] labels = new int[grid.size];
        final Deque<Integer> queue = new ArrayDeque<>();
        int next = 0;
        for (int start = 0; start < grid.size; start++) {
            if (values[start] == 0 || labels[start] != 0) continue;
            final int label = ++next;
            labels[start] = label;
            queue.add(start);
            while (!queue.isEmpty()) {
                grid.forEachNeighbour(queue.poll(), neighbour -> {
                    if (values[neighbour] != 0 && labels[neighbour] == 0) {
                        labels[neighbour] = label;
                        queue.add(neighbour);
                    }
                });
            }
        }
        return grid.labeling(labels, -1);
    }
}
