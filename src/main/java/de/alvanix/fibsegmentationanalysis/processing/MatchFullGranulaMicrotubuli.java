/*
 * Finds, for each labelled granule, the nearest point on any microtubule given as a polyline of
 * straight segments. main opens the granule label image as a labeling model. It reads the
 * microtubules from numbered table files, one polyline per file and one segment per row. On a
 * twelve-thread pool, one task per label region projects every region voxel onto every segment.
 * Each task keeps the pair of points with the smallest Euclidean distance, plus the microtubule
 * and segment indices. Results gather in a synchronized map keyed by label and are saved, with
 * each granule's voxel count, as a CSV table.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import net.imglib2.img.Img;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.roi.labeling.LabelRegions;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.util.Pair;
import net.imglib2.util.ValuePair;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;
import sc.fiji.labeleditor.core.model.LabelEditorModel;

public class MatchFullGranulaMicrotubuli {



    public static void main(String... args) throws IOException {
        ImageJ ij = new ImageJ();

        // The pixel values of the opened image become the labels of the model.
        Img granula = (Img) ij.io().open(ProcessingVariables.granulaIndexImg);
        final LabelEditorModel<IntType> model = DefaultLabelEditorModel.<IntType>initFromLabelMap(granula);

        // All polylines are read before any task starts, and tasks only read this list.
        List<List<Pair<Point, Point>>> microtubuli = readMicrotubuli(ij, ProcessingVariables.microtubuliDir);

        GenericTable matchTable = new DefaultGenericTable();
        matchTable.appendColumn("granule");
        matchTable.appendColumn("granule size");
        matchTable.appendColumn("point x on microtubule");
        matchTable.appendColumn("point y on microtubule");
        matchTable.appendColumn("point z on microtubule");
        matchTable.appendColumn("point x on granule");
        matchTable.appendColumn("point y on granule");
        matchTable.appendColumn("point z on granule");
        matchTable.appendColumn("microtubule");
        matchTable.appendColumn("segment");
        matchTable.appendColumn("distance");

        LabelRegions newregions = new LabelRegions(model.labeling());
        Iterator<LabelRegion> iterator = newregions.iterator();
        // Tasks put into this map concurrently. A label whose task fails gets no entry and so no
        // row.
        Map<Object, GranuleMicrotubuleRelation> analysis = Collections.synchronizedMap(new HashMap<>());

        List<Future> futures = new ArrayList<>();
        // Twelve threads; the pool is shut down once every task has ended.
        ExecutorService pool = Executors.newFixedThreadPool(12);
        // Label count, used only in the progress messages.
        int size = model.labeling().getMapping().getLabels().size();
        while(iterator.hasNext()) {
            LabelRegion labelRegion = iterator.next();
            futures.add(getNext(microtubuli, analysis, pool, size, labelRegion));
        }

        // Waits for every task in turn. A failure is printed and the remaining futures are still
        // awaited.
        for (Future future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        pool.shutdown();

        // Row order is the HashMap's iteration order, and i indexes the row just appended. Column
        // indices match the order in which the columns were added above.
        int i = 0;
        for (Map.Entry<Object, GranuleMicrotubuleRelation> entry : analysis.entrySet()) {
            Object label = entry.getKey();
            GranuleMicrotubuleRelation relation = entry.getValue();
            matchTable.appendRow();
            matchTable.set(0, i, label);
            // Granule size is the voxel count of this label's region.
            matchTable.set(1, i, newregions.getLabelRegion(label).size());
            matchTable.set(2, i, relation.pointOnMicrotubule.getLongPosition(0));
            matchTable.set(3, i, relation.pointOnMicrotubule.getLongPosition(1));
            matchTable.set(4, i, relation.pointOnMicrotubule.getLongPosition(2));
            matchTable.set(5, i, relation.pointOnGranule.getLongPosition(0));
            matchTable.set(6, i, relation.pointOnGranule.getLongPosition(1));
            matchTable.set(7, i, relation.pointOnGranule.getLongPosition(2));
            matchTable.set(8, i, relation.microtubuleId);
            matchTable.set(9, i, relation.microtubuleSectionId);
            matchTable.set(10, i, relation.distance);
            i++;
        }

        ij.io().save(matchTable, ProcessingVariables.microtubuliGranulaMatchingCSV);
    }

    /**
     * Each task reads the shared polyline list and writes one map entry for its region's label.
     */
    private static Future<?> getNext(List<List<Pair<Point, Point>>> microtubules, Map<Object, GranuleMicrotubuleRelation> analysis, ExecutorService pool, int size, LabelRegion labelRegion) {
        return pool.submit(() -> {
            GranuleMicrotubuleRelation nearest = getClosestPointMicrotubule(labelRegion, microtubules);
            analysis.put(labelRegion.getLabel(), nearest);
            System.out.println("Distance " + labelRegion.getLabel() + " (total " + size + ") : " + nearest.distance);
        });
    }

    /**
     * Files are sorted by name, and the file at sorted position i is kept only if its name begins
     * with i as six digits and a dot, such as 000003. at position 3. The match is by position, so
     * with 000000.csv and 000002.csv only the first is kept, because position 1 expects 000001. A
     * polyline's index in the result becomes its microtubule id.
     */
    private static List<List<Pair<Point, Point>>> readMicrotubuli(ImageJ ij, String folder) throws IOException {
        File micFolder = new File(folder);
        File[] files = micFolder.listFiles();
        Arrays.sort(files);
        List<List<Pair<Point, Point>>> res = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if(file.getName().startsWith(String.format("%06d", i) + ".")) {
                res.add(toPolyline(ij, file));
            }
        }
        return res;
    }

    private static List<Pair<Point, Point>> toPolyline(ImageJ ij, File file) throws IOException {
        // Opens the file as a table through SCIFIO. Cells are cast to String and parsed as floats.
        GenericTable table = (GenericTable)ij.scifio().io().open(file.getAbsolutePath());
        List<Pair<Point, Point>> res = new ArrayList<>();
        // Each row is one segment: columns 0 to 2 give its start and columns 3 to 5 its end.
        // longValue truncates toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
        for (int i = 0; i < table.getRowCount(); i++) {
            res.add(new ValuePair<>(
                    new Point(new long[]{
                            Float.valueOf((String) table.get(0, i)).longValue(),
                            Float.valueOf((String) table.get(1, i)).longValue(),
                            Float.valueOf((String) table.get(2, i)).longValue()
                    }),new Point(new long[]{
                    Float.valueOf((String) table.get(3, i)).longValue(),
                    Float.valueOf((String) table.get(4, i)).longValue(),
                    Float.valueOf((String) table.get(5, i)).longValue()
            })
            ));
        }
        return res;
    }

    /**
     * Builds one point per row from columns 0 to 2, truncating values the same way as toPolyline.
     */
    private static List<Point> toPoints(GenericTable table) {
        List<Point> res = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            res.add(new Point(new long[]{
                    Float.valueOf((String) table.get(0, i)).longValue(),
                    Float.valueOf((String) table.get(1, i)).longValue(),
                    Float.valueOf((String) table.get(2, i)).longValue()
            }));
        }
        return res;
    }

    /**
     * Projects each region voxel onto the segment and measures the Euclidean distance, keeping the
     * first strictly closest pair. Result A is the granule voxel and B the point on the segment.
     * Both are copied into new Points, so they do not alias the segment's end points. An empty
     * region returns two points at the origin.
     */
    private static Pair<Point,Point> getClosestPoints(LabelRegion region, Pair<Point, Point> segment) {
        Point onGranule = new Point(region.numDimensions());
        Point onMicrotubule = new Point(region.numDimensions());
        double minDistance = Double.MAX_VALUE;
        LabelRegionCursor cursor = region.localizingCursor();
        Point cursorPoint = new Point(region.numDimensions());
        while(cursor.hasNext()) {
            cursor.next();
            cursorPoint.setPosition(cursor);
            Point p = getClosestPoint(cursorPoint, segment);
            double d = getDistance(cursorPoint, p);
            if(d < minDistance) {
                onGranule.setPosition(cursorPoint);
                onMicrotubule.setPosition(p);
                minDistance = d;
            }
        }
        return new ValuePair<>(onGranule, onMicrotubule);
    }

    /**
     * Projects the point onto segment A to B. If c1 is 0 or less the point lies before A, and if
     * c2 is at most c1 it lies past B. Otherwise the result is A + (c1/c2)·v with truncated
     * coordinates. Example: A=(0,0,0), B=(10,0,0) and point (4,3,0) give c1=40, c2=100 and result
     * (4,0,0). Point (15,1,0) gives c1=150 and returns B. A segment whose A equals B gives c1=0
     * and returns A.
     */
    private static Point getClosestPoint(Point point, Pair<Point, Point> segment) {
        Point v = sub(segment.getB(), segment.getA());
        Point w = sub(point, segment.getA());
        double c1 = dot(w,v);
        if ( c1 <= 0 )
            return segment.getA();
        double c2 = dot(v,v);
        if ( c2 <= c1 )
            return segment.getB();

        double b = c1 / c2;
        return add(segment.getA(), mul(b, v));

    }

    private static Point add(Point a, Point mul) {
        return new Point(new long[]{
                a.getLongPosition(0) + mul.getLongPosition(0),
                a.getLongPosition(1) + mul.getLongPosition(1),
                a.getLongPosition(2) + mul.getLongPosition(2)
        });
    }

    /**
     * Scales each coordinate by b and casts to long, truncating toward zero, so 0.4 times 7 gives
     * 2.
     */
    private static Point mul(double b, Point v) {
        return new Point(new long[]{
                (long) (b * v.getLongPosition(0)),
                (long) (b * v.getLongPosition(1)),
                (long) (b * v.getLongPosition(2))
        });
    }

    /**
     * Products and the sum are computed in long before widening to double.
     */
    private static double dot(Point w, Point v) {
        return  w.getLongPosition(0) * v.getLongPosition(0) +
                w.getLongPosition(1) * v.getLongPosition(1) +
                w.getLongPosition(2) * v.getLongPosition(2);
    }

    private static Point sub(Point p1, Point p2) {
        return new Point(new long[]{
                p1.getLongPosition(0) - p2.getLongPosition(0),
                p1.getLongPosition(1) - p2.getLongPosition(1),
                p1.getLongPosition(2) - p2.getLongPosition(2)
        });
    }

    /**
     * Tries every segment of one polyline and records its index and points when it beats the
     * current distance, so ties keep the earlier segment. res starts as a fresh relation, so a
     * segment counts only if its distance is below that object's starting distance.
     */
    private static GranuleMicrotubuleRelation getClosestPointPoly(LabelRegion region, List<Pair<Point, Point>> poly) {
        GranuleMicrotubuleRelation res = new GranuleMicrotubuleRelation();
        for (int i = 0; i < poly.size(); i++) {
            Pair<Point, Point> segment = poly.get(i);
            Pair<Point,Point> closestInS = getClosestPoints(region, segment);
            // Recomputes the distance of the chosen pair, which equals the minimum found in
            // getClosestPoints.
            double d = getDistance(closestInS.getA(), closestInS.getB());
            if(d < res.distance) {
                res.distance = d;
                res.microtubuleSectionId = i;
                res.pointOnGranule = closestInS.getA();
                res.pointOnMicrotubule = closestInS.getB();
            }
        }
        return res;
    }

    /**
     * Takes the polyline whose best segment is strictly closest, keeping the earlier one on ties.
     * The winning relation object is reused and stamped with the polyline's index.
     */
    private static GranuleMicrotubuleRelation getClosestPointMicrotubule(LabelRegion item, List<List<Pair<Point, Point>>> microtubuli) {
        GranuleMicrotubuleRelation res = new GranuleMicrotubuleRelation();
        for (int i = 0; i < microtubuli.size(); i++) {
            List<Pair<Point, Point>> poly = microtubuli.get(i);
            GranuleMicrotubuleRelation closestInS = getClosestPointPoly(item, poly);
            if(closestInS.distance < res.distance) {
                res = closestInS;
                res.microtubuleId = i;
            }
        }
        return res;
    }

    /**
     * Euclidean distance over the first three integer coordinates.
     */
    private static double getDistance(Point p1, Point p2) {
        return Math.sqrt(
                Math.pow(p1.getLongPosition(0)-p2.getLongPosition(0), 2) +
                Math.pow(p1.getLongPosition(1)-p2.getLongPosition(1), 2) +
                Math.pow(p1.getLongPosition(2)-p2.getLongPosition(2), 2)
        );
    }


    
}
