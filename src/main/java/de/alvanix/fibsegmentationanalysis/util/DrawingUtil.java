/*
 * Paints a solid Euclidean ball of a given value into an image, clipped to the image bounds. The
 * centre is widened by the radius into a box, that box is cut to the image, and every voxel in it
 * is kept only if its squared distance is within the squared radius.
 */
package de.alvanix.fibsegmentationanalysis.util;

import net.imglib2.FinalInterval;
import net.imglib2.Interval;
import net.imglib2.Point;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.iterator.LocalizingIntervalIterator;
import net.imglib2.type.numeric.RealType;
import net.imglib2.util.Intervals;

public class DrawingUtil {

    /**
     * Sets every voxel within Euclidean distance radius of the centre to value; voxels outside the
     * image are skipped.
     */
    public static <T extends RealType<T>> void drawPoint(RandomAccessibleInterval<T> image, Point centre, int radius, int value) {
        // Expanding the one-voxel interval by radius on every axis and intersecting it with the
        // image skips voxels outside the image without bounds checks.
        Interval box = Intervals.intersect(image, Intervals.expand(new FinalInterval(centre.positionAsLongArray(), centre.positionAsLongArray()), radius));
        // An empty box means the whole ball lies outside the image.
        if (Intervals.isEmpty(box)) {
            return;
        }
        RandomAccess<T> access = image.randomAccess();
        LocalizingIntervalIterator voxels = new LocalizingIntervalIterator(box);
        while (voxels.hasNext()) {
            voxels.fwd();
            long squaredDistance = 0;
            for (int d = 0; d < centre.numDimensions(); d++) {
                long offset = voxels.getLongPosition(d) - centre.getLongPosition(d);
                squaredDistance += offset * offset;
            }
            // Widening to long before squaring keeps radius times radius from overflowing int.
            if (squaredDistance <= (long) radius * radius) {
                access.setPositionAndGet(voxels).setReal(value);
            }
        }
    }
}
