/*
 * Finds, for each granule label, the voxel whose value in a distance transform of the nucleus mask
 * is lowest, and saves the results as a CSV. main turns the granule index image into a labeling
 * model and the nucleus channel into an inverted bit mask, then computes that mask's distance
 * transform. computeDistanceToNucleus then submits one task per label region to a six-thread pool,
 * and each task puts its result into a shared map. After every task has been awaited, each map
 * entry becomes one table row, and the table is saved.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

/**
 * For every granule label, finds the granule voxel with the smallest value in the distance
 * transform of the mask from loadNucleusMask. It writes the label, that voxel's x, y and z, and
 * the value to nucleusGranulaMatchingCSV.
 */
public class MatchFullGranulaNucleus {
    public static void main(String... args) throws IOException {
        ImageJ ij = new ImageJ();

        LabelEditorModel<IntType> model = loadGranulaModel(ij);
        RandomAccessibleInterval nucleus = loadNucleusMask(ij);

        // getClosestPointNucleus reads this image at the labeling's own coordinates, so both
        // images must share one grid.
        RandomAccessibleInterval<? extends RealType> distanceTransform = computeDistanceTransform(ij, nucleus);
        // Only displays the distance image; later steps read it directly and do not depend on the
        // display.
        ij.ui().show("distance", distanceTransform);

        // Columns are created here, in the order that writeResultToTable later fills by index.
        GenericTable matchTable = generateOutputTable();
        Map<Object, ClosestPoint> analysis = computeDistanceToNucleus(model, distanceTransform);

        writeResultToTable(matchTable, analysis);

        ij.io().save(matchTable, ProcessingVariables.nucleusGranulaMatchingCSV);
    }

    /**
     * Delegates to the ImageJ Ops distance transform of the binary mask; the result spans the same
     * interval as the mask.
     */
    private static RandomAccessibleInterval<? extends RealType> computeDistanceTransform(ImageJ ij, RandomAccessibleInterval nucleus) {
        System.out.println("computing distance transform..");
        return ij.op().image().distancetransform(nucleus);
    }

    /**
     * Rows follow the map's iteration order, which is not sorted by label. The counter i is the
     * index of the row that appendRow has just added. Column indices 0 to 4 match
     * generateOutputTable, and reading position 2 assumes 3D points. An empty map leaves a table
     * with headers only.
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

    private static Map<Object, ClosestPoint> computeDistanceToNucleus(LabelEditorModel<IntType> model, RandomAccessibleInterval<? extends RealType> distanceTransform) {
        System.out.println("start analysis..");
        // One LabelRegion is built per label in the labeling, and each becomes one task below.
        LabelRegions<IntType> newregions = new LabelRegions<>(model.labeling());
        Iterator<LabelRegion<IntType>> iterator = newregions.iterator();
        // filled concurrently by the pool's worker threads
        Map<Object, ClosestPoint> analysis = new ConcurrentHashMap<>();
        List<Future> futures = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(6);
        // The label count is used only in the progress message each task prints.
        int size = model.labeling().getMapping().getLabels().size();
        while (iterator.hasNext()) {
            LabelRegion<IntType> labelRegion = iterator.next();
            futures.add(getNext(analysis, pool, size, distanceTransform, labelRegion));
        }
        // Waits for every task before the map is returned. A task that throws is only printed, so
        // its label has no entry and no output row.
        for (Future future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        // Runs after all futures have completed, so it only stops the idle worker threads.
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

    private static RandomAccessibleInterval<BitType> loadNucleusMask(ImageJ ij) throws IOException {
        System.out.println("loading source image..");
        // The cast assumes the source file opens as a byte image.
        Img<ByteType> input = (Img<ByteType>) ij.io().open(ProcessingVariables.imgSource);
        System.out.println("slice nucleus channel..");
        // Drops the channel dimension and keeps only the nucleus channel's plane, as a view over
        // the input.
        IntervalView<ByteType> slice = ij.op().transform().hyperSliceView(input, ProcessingVariables.channelDimension, ProcessingVariables.nucleusChannel);
        System.out.println("invert nucleus..");
        // A new bit image with the slice's size receives the inverted slice, so the input image is
        // left unchanged.
        RandomAccessibleInterval res = ij.op().create().img(slice, new BitType());
        ij.op().image().invert(Views.iterable(res), slice);
        return res;
    }

    private static LabelEditorModel<IntType> loadGranulaModel(ImageJ ij) throws IOException {
        System.out.println("loading granula image..");
        Img granula = (Img) ij.io().open(ProcessingVariables.granulaIndexImg);
        System.out.println("creating granula labeling model..");
        // Each distinct pixel value of the index image becomes one label of the model.
        return DefaultLabelEditorModel.initFromLabelMap(granula);
    }

    private static Future<?> getNext(
            Map<Object, ClosestPoint> analysis,
            ExecutorService pool,
            int size,
            RandomAccessibleInterval<? extends RealType> distanceTransform,
            LabelRegion<IntType> labelRegion) {
        // Each task writes only its own label's key into the shared map, and it prints a progress
        // line when done.
        return pool.submit(() -> {
            ClosestPoint nearest = getClosestPointNucleus(distanceTransform, labelRegion);
            analysis.put(labelRegion.getLabel(), nearest);
            System.out.println("Distance " + labelRegion.getLabel() + " (total " + size + ") : " + nearest.distance);
        });
    }

    /**
     * Linear scan over every voxel of the region. Because the test is strictly less than, ties
     * keep the first voxel in cursor order: for values 5, 3, 3 the first 3 wins. An empty region
     * returns the origin point with distance Double.MAX_VALUE.
     */
    private static ClosestPoint getClosestPointNucleus(RandomAccessibleInterval<? extends RealType> distanceTransform, LabelRegion<IntType> labelRegion) {
        ClosestPoint res = new ClosestPoint();
        Point onGranule = new Point(distanceTransform.numDimensions());
        double minDistance = Double.MAX_VALUE;
        LabelRegionCursor cursor = labelRegion.localizingCursor();
        RandomAccess<? extends RealType> distanceAccess = distanceTransform.randomAccess();
        while (cursor.hasNext()) {
            cursor.next();
            distanceAccess.setPosition(cursor);
            if (distanceAccess.get().getRealDouble() < minDistance) {
                onGranule.setPosition(cursor);
                minDistance = distanceAccess.get().getRealDouble();
            }
        }
        res.point = onGranule;
        res.distance = minDistance;
        return res;
    }
}
