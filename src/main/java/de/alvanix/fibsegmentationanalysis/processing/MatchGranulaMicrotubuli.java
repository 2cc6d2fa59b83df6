/*
 * For each granule centre read from a CSV, finds the closest point on any microtubule polyline and
 * records which microtubule and which segment it lies on. Coordinates are parsed from strings as
 * floats and truncated to long, so all of the geometry runs on integer points. getClosestPoint
 * projects onto one segment, getClosestPointPoly picks the best segment of one polyline, and
 * getClosestPointMicrotubulum picks the best polyline. main writes one row per granule in CSV
 * order and saves the table.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.Point;
import net.imglib2.util.Pair;
import net.imglib2.util.ValuePair;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

public class MatchGranulaMicrotubuli {


    public static void main(String... args) throws IOException {
        ImageJ ij = new ImageJ();
        GenericTable granulaTable = (GenericTable) ij.scifio().io().open(ProcessingVariables.granulaCenterCSV);
        List<Point> granula = toPoints(granulaTable);
        List<List<Pair<Point, Point>>> microtubuli = readMicrotubuli(ij, ProcessingVariables.microtubuliDir);
        GenericTable matchTable = new DefaultGenericTable();
        matchTable.appendColumn("granulum");
        matchTable.appendColumn("point x on microtubule");
        matchTable.appendColumn("point y on microtubule");
        matchTable.appendColumn("point z on microtubule");
        matchTable.appendColumn("microtubule");
        matchTable.appendColumn("segment");
        // Row i holds granule i. The granule id written is its row position in the input CSV, not
        // a value read from it.
        for (int i = 0; i < granula.size(); i++) {
            matchTable.appendRow();
            // At least one microtubule with at least one segment must exist; otherwise the
            // returned point and indices are null.
            Pair<Point, Pair<Integer, Integer>> nearest = getClosestPointMicrotubulum(granula.get(i), microtubuli);
            matchTable.set(0, i, i);
            matchTable.set(1, i, nearest.getA().getLongPosition(0));
            matchTable.set(2, i, nearest.getA().getLongPosition(1));
            matchTable.set(3, i, nearest.getA().getLongPosition(2));
            matchTable.set(4, i, nearest.getB().getA());
            matchTable.set(5, i, nearest.getB().getB());
        }
        ij.io().save(matchTable, ProcessingVariables.microtubuliGranulaMatchingCSV);


    }

    /**
     * Files are sorted by name, and the file at sorted index i is kept only if its name starts
     * with i padded to six digits plus a dot. The numbering must therefore run without gaps from
     * 000000. If 000001 is missing, 000002 sits at index 1, fails the test, and so do all files
     * after it.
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

    /**
     * Each row is one segment, with its start in columns 0 to 2 and its end in columns 3 to 5.
     * Values are truncated toward zero, so "12.7" becomes 12.
     */
    private static List<Pair<Point, Point>> toPolyline(ImageJ ij, File file) throws IOException {
        GenericTable table = (GenericTable) ij.scifio().io().open(file.getAbsolutePath());
        List<Pair<Point, Point>> res = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            res.add(
                    new ValuePair<>(
                            new Point(new long[] {Float.valueOf((String) table.get(0,i)).longValue(), Float.valueOf((String) table.get(1,i)).longValue(), Float.valueOf((String) table.get(2,i)).longValue()}),
                            new Point(new long[] {Float.valueOf((String) table.get(3,i)).longValue(), Float.valueOf((String) table.get(4,i)).longValue(), Float.valueOf((String) table.get(5,i)).longValue()})
                    )
            );
        }
        return res;
    }

    /**
     * Only the first three columns are read, as x, y and z, with the same float-to-long
     * truncation.
     */
    private static List<Point> toPoints(GenericTable table) {
        List<Point> res = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            res.add(new Point(new long[] {Float.valueOf((String) table.get(0,i)).longValue(), Float.valueOf((String) table.get(1,i)).longValue(), Float.valueOf((String) table.get(2,i)).longValue()}));
        }
        return res;
    }

    private static Point getClosestPoint(Point point, Pair<Point, Point> segment) {
        // projects the point onto the segment [A, B], clamped to its end points

        Point v = sub(segment.getB(), segment.getA());
        Point w = sub(point, segment.getA());

        double c1 = dot(w, v);
        // A zero-length segment gives c1 of 0, so it returns A.
        if (c1 <= 0)
            return segment.getA();

        double c2 = dot(v, v);
        if (c2 <= c1)
            return segment.getB();

        // Example: A=(0,0,0), B=(10,0,0), P=(3,5,0) gives v=(10,0,0), w=(3,5,0), c1=30, c2=100 and
        // b=0.3, so the result is (3,0,0). mul truncates each component to long.
        double b = c1 / c2;
        return add(segment.getA(), mul(b, v));
    }

    private static Point add(Point a, Point mul) {
        return new Point(new long[] {a.getLongPosition(0) + mul.getLongPosition(0), a.getLongPosition(1) + mul.getLongPosition(1), a.getLongPosition(2) + mul.getLongPosition(2)});
    }

    private static Point mul(double b, Point v) {
        return new Point(new long[] {(long) (b * v.getLongPosition(0)), (long) (b * v.getLongPosition(1)), (long) (b * v.getLongPosition(2))});
    }

    private static double dot(Point w, Point v) {
        // The products and the sum are computed in long and only then widened to double.
        return w.getLongPosition(0) * v.getLongPosition(0) + w.getLongPosition(1) * v.getLongPosition(1) + w.getLongPosition(2) * v.getLongPosition(2);
    }

    private static Point sub(Point p1, Point p2) {
        return new Point(new long[] {p1.getLongPosition(0) - p2.getLongPosition(0), p1.getLongPosition(1) - p2.getLongPosition(1), p1.getLongPosition(2) - p2.getLongPosition(2)});
    }

    /**
     * Ties keep the earlier segment because the test is strict. An empty polyline returns a null
     * point and a null index.
     */
    private static Pair<Point, Integer> getClosestPointPoly(Point point, List<Pair<Point, Point>> poly) {
        double bestDistance = Double.MAX_VALUE;
        Integer bestSegment = null;
        Point bestPoint = null;
        for (int i = 0; i < poly.size(); i++) {
            Pair<Point, Point> segment = poly.get(i);
            Point closestInS = getClosestPoint(point, segment);
            double d = getDistance(point, closestInS);
            if(d<bestDistance) {
                bestDistance = d;
                bestSegment = i;
                bestPoint = closestInS;
            }
        }
        return new ValuePair<>(bestPoint, bestSegment);
    }
    /**
     * The result pairs the closest point with the microtubule index (its position in the list read
     * from disk) and the segment index within that polyline.
     */
    private static Pair<Point, Pair<Integer, Integer>> getClosestPointMicrotubulum(Point item, List<List<Pair<Point, Point>>> microtubuli) {
        double bestDistance = Double.MAX_VALUE;
        Pair<Integer, Integer> bestSegment = null;
        Point bestPoint = null;
        for (int i = 0; i < microtubuli.size(); i++) {
            List<Pair<Point, Point>> poly = microtubuli.get(i);
            Pair<Point, Integer> closestInS = getClosestPointPoly(item, poly);
            double d = getDistance(item, closestInS.getA());
            if(d<bestDistance) {
                bestDistance = d;
                bestSegment = new ValuePair<>(i, closestInS.getB());
                bestPoint = closestInS.getA();
            }
        }
        return new ValuePair<>(bestPoint, bestSegment);
    }

    /**
     * Euclidean distance over the three integer coordinates.
     */
    private static double getDistance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p1.getLongPosition(0) - p2.getLongPosition(0), 2) +
                Math.pow(p1.getLongPosition(1) - p2.getLongPosition(1), 2) +
                Math.pow(p1.getLongPosition(2) - p2.getLongPosition(2), 2));
    }
}
