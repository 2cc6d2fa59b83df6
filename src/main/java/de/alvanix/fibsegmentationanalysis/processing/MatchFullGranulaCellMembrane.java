/*
 * Measures how close each labelled granule comes to the membrane. main opens the granule label
 * image as a labeling model. It turns the membrane channel of the source image into an inverted
 * bit mask and runs a distance transform on that mask. A six-thread pool then scans each label
 * region for its voxel with the smallest transform value. Results collect in a synchronized map
 * keyed by label and are saved as a CSV table with one row per label. The scan reads the
 * transform, so the steps in main must run in this order.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.imagej.ImageJ;
import net.imglib2.Point;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.roi.labeling.LabelRegions;
import net.imglib2.type.logic.BitType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.ByteType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.IntervalView;
import net.imglib2.view.Views;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;
import sc.fiji.labeleditor.core.model.LabelEditorModel;

public class MatchFullGranulaCellMembrane {

    public static void main(String... args) throws IOException {
        ImageJ ij = new ImageJ();
        final LabelEditorModel<IntType> model = loadGranulaModel(ij);
        RandomAccessibleInterval membrane = loadMembraneMask(ij);
        // Region voxels are later looked up in this transform at their own coordinates, so the
        // mask must share the label image's grid.
        final RandomAccessibleInterval<? extends RealType> distanceTransform = computeDistanceTransform(ij, membrane);
        ij.ui().show("distance",distanceTransform);
        GenericTable matchTable = generateOutputTable();
        Map<Object, ClosestPoint> analysis = computeDistanceToMembrane(model, distanceTransform);
        writeResultToTable(matchTable, analysis);
        ij.io().save(matchTable, ProcessingVariables.membraneGranulaMatchingCSV);
    }

    private static RandomAccessibleInterval<? extends RealType> computeDistanceTransform(ImageJ ij, RandomAccessibleInterval membrane) {
        System.out.println("computing distance transform..");
        return ij.op().image().distancetransform(membrane);
    }

    /**
     * Rows follow the HashMap's iteration order, which is not label order, and i is the index of
     * the row just appended. Dimensions 0 to 2 of each point are read, so points need at least
     * three dimensions.
     */
    private static void writeResultToTable(GenericTable matchTable, Map<Object, ClosestPoint> analysis) {
        int i = 0;
        for (Map.Entry<Object, ClosestPoint> entry : analysis.entrySet()) {
            Object label = entry.getKey();
            ClosestPoint relation = entry.getValue();
            matchTable.appendRow();
            matchTable.set(0, i, label);
            matchTable.set(1, i, relation.point.getLongPosition(0));
            matchTable.set(2, i, relation.point.getLongPosition(1));
            matchTable.set(3, i, relation.point.getLongPosition(2));
            matchTable.set(4, i, relation.distance);
            i++;
        }
    }

    private static Map<Object, ClosestPoint> computeDistanceToMembrane(LabelEditorModel<IntType> model, RandomAccessibleInterval<? extends RealType> distanceTransform) {
        System.out.println("start analysis..");
        // Each LabelRegion gathers the voxels of one label, and each region becomes one task.
        LabelRegions<IntType> newregions = new LabelRegions<>(model.labeling());
        Iterator<LabelRegion<IntType>> iterator = newregions.iterator();
        // Tasks put into this map concurrently, hence the synchronization. A label whose task
        // fails never gets an entry.
        Map<Object, ClosestPoint> analysis = Collections.synchronizedMap(new HashMap<>());
        List<Future> futures = new ArrayList<>();
        // The pool is shut down once every task has ended, so its non-daemon threads end too.
        ExecutorService pool = Executors.newFixedThreadPool(6);
        // Label count, used only in the progress messages.
        int size = model.labeling().getMapping().getLabels().size();
        while(iterator.hasNext()) {
            LabelRegion<IntType> labelRegion = iterator.next();
            futures.add(getNext(analysis, pool, size, distanceTransform, labelRegion));
        }

        // Blocks until every task has ended. A failure is printed and the remaining futures are
        // still awaited, so the returned map can lack labels.
        for (Future future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        pool.shutdown();
        return analysis;
    }

    private static GenericTable generateOutputTable() {
        GenericTable matchTable = new DefaultGenericTable();
        matchTable.appendColumn("granule");
        matchTable.appendColumn("point x on granule");
        matchTable.appendColumn("point y on granule");
        matchTable.appendColumn("point z on granule");
        matchTable.appendColumn("distance");
        return matchTable;
    }

    private static RandomAccessibleInterval<BitType> loadMembraneMask(ImageJ ij) throws IOException {
        System.out.println("loading source image..");
        Img<ByteType> input = (Img<ByteType>) ij.io().open(ProcessingVariables.imgSource);
        System.out.println("slice membrane channel..");
        // Fixes the channel dimension at the membrane channel, leaving a view with one dimension
        // fewer over the same data.
        IntervalView<ByteType> slice = ij.op().transform().hyperSliceView(input, ProcessingVariables.channelDimension, ProcessingVariables.membraneChannel);
        System.out.println("invert membrane..");
        // A new bit image with the slice's dimensions receives the inverted values, and the
        // distance transform then runs on this inverted mask rather than on the channel itself.
        RandomAccessibleInterval<BitType> res = ij.op().create().img(slice, new BitType());
        ij.op().image().invert(Views.iterable(res), slice);
        return res;
    }

    private static LabelEditorModel<IntType> loadGranulaModel(ImageJ ij) throws IOException {
        System.out.println("loading granula image..");
        Img granula = (Img) ij.io().open(ProcessingVariables.granulaIndexImg);
        System.out.println("creating granula labeling model..");
        // The pixel values of the opened image become the labels of the model.
        return DefaultLabelEditorModel.<IntType>initFromLabelMap(granula);
    }

    /**
     * Each task creates its own RandomAccess inside getClosestPointMembrane. Threads therefore
     * share only the transform, which they read, and the synchronized map.
     */
    private static Future<?> getNext(Map<Object, ClosestPoint> analysis, ExecutorService pool, int size, RandomAccessibleInterval<? extends RealType> distanceTransform, LabelRegion<IntType> labelRegion) {
        return pool.submit(() -> {
            ClosestPoint nearest = getClosestPointMembrane(distanceTransform, labelRegion);
            analysis.put(labelRegion.getLabel(), nearest);
            System.out.println("Distance " + labelRegion.getLabel() + " (total " + size + ") : " + nearest.distance);
        });
    }

    /**
     * Scans every voxel of the region and keeps the first one, in cursor order, whose transform
     * value is strictly the smallest so far. Example: values 5, 2, 2, 7 give distance 2 at the
     * second voxel. An empty region leaves the point at the origin and the distance at
     * Double.MAX_VALUE.
     */
    private static ClosestPoint getClosestPointMembrane(RandomAccessibleInterval<? extends RealType> distanceTransform, LabelRegion<IntType> labelRegion) {
        ClosestPoint res = new ClosestPoint();
        Point onGranule = new Point(distanceTransform.numDimensions());
        double minDistance = Double.MAX_VALUE;
        LabelRegionCursor cursor = labelRegion.localizingCursor();
        RandomAccess<? extends RealType> distanceAccess = distanceTransform.randomAccess();
        while(cursor.hasNext()) {
            cursor.next();
            distanceAccess.setPosition(cursor);
            if(distanceAccess.get().getRealDouble() < minDistance) {
                onGranule.setPosition(cursor);
                minDistance = distanceAccess.get().getRealDouble();
            }
        }
        res.point = onGranule;
        res.distance = minDistance;
        return res;
    }
}
