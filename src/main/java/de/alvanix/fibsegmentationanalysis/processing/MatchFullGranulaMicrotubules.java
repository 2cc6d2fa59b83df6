/*
 * Measures how close each labelled granule comes to annotated microtubules. main opens the granule
 * label image as a labeling model and renders the microtubule annotation file into an image with
 * NMLReader. It inverts that image into a bit mask and runs a distance transform on the mask. A
 * six-thread pool then scans each label region for its voxel with the smallest transform value.
 * Results gather in a synchronized map keyed by label, and each label becomes one row of a saved
 * CSV table. The scan depends on the transform, so the order of steps in main is required.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import de.alvanix.fibsegmentationanalysis.commands.NMLReader;

import java.io.File;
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
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.Views;

import org.jdom2.DataConversionException;
import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;
import sc.fiji.labeleditor.core.model.LabelEditorModel;

public class MatchFullGranulaMicrotubules {

    public static void main(String... args) throws IOException, DataConversionException, NMLReader.NMLReaderIOException {
        ImageJ ij = new ImageJ();
        final LabelEditorModel<IntType> model = loadGranulaModel(ij);
        RandomAccessibleInterval<BitType> microtubules = loadMicrotubulesMask(ij);
        // Region voxels are later looked up in this transform at their own coordinates, so the
        // rendered annotation must share the label image's grid.
        final RandomAccessibleInterval<? extends RealType> distanceTransform = computeDistanceTransform(ij, microtubules);
        ij.ui().show("distance",distanceTransform);
        GenericTable matchTable = generateOutputTable();
        Map<Object, ClosestPoint> analysis = computeDistanceToMicrotubules(model, distanceTransform);
        writeResultToTable(matchTable, analysis);
        ij.io().save(matchTable, ProcessingVariables.microtubuliGranulaMatchingCSV);
    }

    private static RandomAccessibleInterval<? extends RealType> computeDistanceTransform(ImageJ ij, RandomAccessibleInterval microtubules) {
        System.out.println("computing distance transform..");
        return ij.op().image().distancetransform(microtubules);
    }

    /**
     * Row order is the HashMap's iteration order, not label order, and i indexes the row just
     * appended. Dimensions 0 to 2 are read, so each point needs at least three.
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

    private static Map<Object, ClosestPoint> computeDistanceToMicrotubules(LabelEditorModel<IntType> model, RandomAccessibleInterval<? extends RealType> distanceTransform) {
        System.out.println("start analysis..");
        // One task is created per LabelRegion, that is, per label present in the labeling.
        LabelRegions<IntType> newregions = new LabelRegions<>(model.labeling());
        Iterator<LabelRegion<IntType>> iterator = newregions.iterator();
        // Concurrent tasks put into this map, hence the synchronization. A failed task leaves its
        // label absent.
        Map<Object, ClosestPoint> analysis = Collections.synchronizedMap(new HashMap<>());
        List<Future> futures = new ArrayList<>();
        // The pool is shut down once every task has ended.
        ExecutorService pool = Executors.newFixedThreadPool(6);
        // Label count, used only in the progress output.
        int size = model.labeling().getMapping().getLabels().size();
        while(iterator.hasNext()) {
            LabelRegion<IntType> labelRegion = iterator.next();
            futures.add(getNext(analysis, pool, size, distanceTransform, labelRegion));
        }

        // Blocks until every task is done. Errors are printed and waiting continues, so the result
        // may lack labels.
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

    private static RandomAccessibleInterval<BitType> loadMicrotubulesMask(ImageJ ij) throws DataConversionException, NMLReader.NMLReaderIOException {
        System.out.println("loading source image..");
        File annotation = new File(ProcessingVariables.microtubuliAnnotationSource);
        RandomAccessibleInterval output = NMLReader.read(annotation, 0.25, 2);
        ij.ui().show("microtubules", output);
        System.out.println("invert image..");
        // The inverted annotation goes into a new bit image of the same size. The result is
        // converted to bit type once more before it is returned, and the distance transform then
        // runs on this inverted mask.
        RandomAccessibleInterval<BitType> res = ij.op().create().img(output, new BitType());
        ij.op().image().invert(Views.iterable(res), Views.iterable(output));
        return ij.op().convert().bit(Views.iterable(res));
    }

    private static LabelEditorModel<IntType> loadGranulaModel(ImageJ ij) throws IOException {
        System.out.println("loading granula image..");
        Img granula = (Img) ij.io().open(ProcessingVariables.granulaIndexImg);
        System.out.println("creating granula labeling model..");
        // The pixel values of the opened image become the labels of the model.
        return DefaultLabelEditorModel.<IntType>initFromLabelMap(granula);
    }

    /**
     * Each task builds its own RandomAccess in getClosestPointMicrotubules. Threads therefore
     * share only the transform, which they read, and the synchronized map.
     */
    private static Future<?> getNext(Map<Object, ClosestPoint> analysis, ExecutorService pool, int size, RandomAccessibleInterval<? extends RealType> distanceTransform, LabelRegion<IntType> labelRegion) {
        return pool.submit(() -> {
            ClosestPoint nearest = getClosestPointMicrotubules(distanceTransform, labelRegion);
            analysis.put(labelRegion.getLabel(), nearest);
            System.out.println("Distance " + labelRegion.getLabel() + " (total " + size + ") : " + nearest.distance);
        });
    }

    /**
     * Keeps the first region voxel, in cursor order, whose transform value is strictly the
     * smallest so far. Example: values 3, 1, 4, 1 yield distance 1 at the second voxel. With no
     * voxels, the point stays at the origin and the distance at Double.MAX_VALUE.
     */
    private static ClosestPoint getClosestPointMicrotubules(RandomAccessibleInterval<? extends RealType> distanceTransform, LabelRegion<IntType> labelRegion) {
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
