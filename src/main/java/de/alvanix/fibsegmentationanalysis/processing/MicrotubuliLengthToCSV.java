/*
 * Summarises each microtubule polyline read through NMLReader.toPoints, with factor 1.0, as one
 * table row. A row holds the microtubule's index, the start of its first segment, the end of its
 * last segment, and the summed length of all its segments. The table is printed, saved to
 * microtubuliCSV, and then the ImageJ context is disposed.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import de.alvanix.fibsegmentationanalysis.commands.NMLReader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.Point;
import net.imglib2.util.Pair;

import org.jdom2.DataConversionException;
import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

public class MicrotubuliLengthToCSV {
    public static void main(String... args) throws IOException, DataConversionException, NMLReader.NMLReaderIOException {
        ImageJ ij = new ImageJ();
        File annotation = new File(ProcessingVariables.microtubuliAnnotationSource);
        List<List<Pair<Point, Point>>> microtubuli = NMLReader.toPoints(annotation, 1.0);
        GenericTable table = new DefaultGenericTable();
        table.appendColumn("id");
        table.appendColumn("start x");
        table.appendColumn("start y");
        table.appendColumn("start z");
        table.appendColumn("end x");
        table.appendColumn("end y");
        table.appendColumn("end z");
        table.appendColumn("length");
        for (int i = 0; i < microtubuli.size(); i++) {
            List<Pair<Point, Point>> microtubulum = microtubuli.get(i);
            table.appendRow();
            table.set(0, i, i);
            double length = 0;
            // A single-segment microtubule takes its start and end from the same pair. An empty
            // one leaves columns 1 to 6 unset and gets length 0.
            for (int j = 0; j < microtubulum.size(); j++) {
                Pair<Point, Point> pair = microtubulum.get(j);
                if (j == 0) {
                    // The endpoints are written as int positions, while the length uses double
                    // positions.
                    table.set(1, i, pair.getA().getIntPosition(0));
                    table.set(2, i, pair.getA().getIntPosition(1));
                    table.set(3, i, pair.getA().getIntPosition(2));
                }
                if (j == microtubulum.size() - 1) {
                    table.set(4, i, pair.getB().getIntPosition(0));
                    table.set(5, i, pair.getB().getIntPosition(1));
                    table.set(6, i, pair.getB().getIntPosition(2));
                }
                // Only segment lengths are summed, so any gap between one segment's end and the
                // next one's start is not counted. For example, (0,0,0)-(3,4,0) plus
                // (3,4,0)-(3,4,12) gives 5 + 12 = 17.
                length += distance(pair.getA(), pair.getB());
            }
            table.set(7, i, length);
        }
        System.out.println(table);
        ij.io().save(table, ProcessingVariables.microtubuliCSV);
        // Disposing the context releases ImageJ's services once the save has returned.
        ij.context().dispose();
    }

    private static double distance(Point a, Point b) {
        return distance(a.getDoublePosition(0), a.getDoublePosition(1), a.getDoublePosition(2), b.getDoublePosition(0), b.getDoublePosition(1), b.getDoublePosition(2));
    }

    private static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
    }
}
