/*
 * Writes each microtubule polyline from NMLReader.toPoints, with factor 0.25, to its own CSV file.
 * Each file has one row per segment, holding the start and end x, y, z as doubles. The files are
 * the input that MatchGranulaMicrotubuli.readMicrotubuli reads back, and the index naming here
 * matches the pattern it checks.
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

public class MicrotubuliToCSV {
    public static void main(String... args) throws IOException, DataConversionException, NMLReader.NMLReaderIOException {
        ImageJ ij = new ImageJ();
        File annotation = new File(ProcessingVariables.microtubuliAnnotationSource);
        List<List<Pair<Point, Point>>> microtubuli = NMLReader.toPoints(annotation, 0.25);
        for (int i = 0; i < microtubuli.size(); i++) {
            // A fresh table per microtubule makes the row index j start at zero in each file.
            GenericTable table = new DefaultGenericTable();
            table.appendColumn("x1");
            table.appendColumn("y1");
            table.appendColumn("z1");
            table.appendColumn("x2");
            table.appendColumn("y2");
            table.appendColumn("z2");
            List<Pair<Point, Point>> microtubulum = microtubuli.get(i);
            for (int j = 0; j < microtubulum.size(); j++) {
                table.appendRow();
                Pair<Point, Point> pair = microtubulum.get(j);
                table.set(0, j, pair.getA().getDoublePosition(0));
                table.set(1, j, pair.getA().getDoublePosition(1));
                table.set(2, j, pair.getA().getDoublePosition(2));
                table.set(3, j, pair.getB().getDoublePosition(0));
                table.set(4, j, pair.getB().getDoublePosition(1));
                table.set(5, j, pair.getB().getDoublePosition(2));
            }
            // Index 7 gives 000007.csv. Because the name is appended directly to the directory
            // string, that string must end in a path separator.
            ij.io().save(table, ProcessingVariables.microtubuliDir + String.format("%06d", i) + ".csv");
        }
        ij.context().dispose();
    }
}
