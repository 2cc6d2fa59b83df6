/*
 * Marks both ends of each microtubule polyline into a new 3D byte image and saves it as a TIFF.
 * main gets one coordinate table per microtubule from readMicrotubuli, which hands each file to
 * toPolyline to turn table rows into start and end point pairs. For each polyline, the start of
 * its first segment and the end of its last segment are passed to DrawingUtil.drawPoint with
 * radius 5 and value 1.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import de.alvanix.fibsegmentationanalysis.util.DrawingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.Point;
import net.imglib2.cache.img.DiskCachedCellImg;
import net.imglib2.cache.img.DiskCachedCellImgFactory;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.UnsignedByteType;
import net.imglib2.util.Pair;
import net.imglib2.util.ValuePair;

import org.scijava.table.GenericTable;

public class RenderMicrotubuliEnds {

    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();

        List<List<Pair<Point, Point>>> microtubuli = readMicrotubuli(ij, "/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/microtubuli/");
        Img<UnsignedByteType> input = (Img<UnsignedByteType>) ij.io().open("/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/owncloud/Segmentation_masks/High_glucose/High_glucose_Cell_1_complete.tif");
        // The output takes dimensions 0, 1 and 3 of the mask and skips dimension 2, the axis
        // VisualizeMicrotubuliEnds slices per channel; a 100x80x6x40 mask gives a 100x80x40
        // output.
        DiskCachedCellImg<UnsignedByteType, ?> output = new DiskCachedCellImgFactory<>(new UnsignedByteType()).create(input.dimension(0), input.dimension(1), input.dimension(3));

        final int RADIUS = 5;

        microtubuli.forEach(microtubulum -> {
            // A polyline's ends are the start point of its first segment and the end point of its
            // last; an empty table makes get(0) throw IndexOutOfBoundsException.
            final Point end1 = microtubulum.get(0).getA();
            final Point end2 = microtubulum.get(microtubulum.size() - 1).getB();

            DrawingUtil.drawPoint(output, end1, RADIUS, 1);
            DrawingUtil.drawPoint(output, end2, RADIUS, 1);
        });

        System.out.println("saving:");
        ij.ui().show(output);
        ij.io().save(output, "/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/microtubuli_ends.tif");
        System.out.println("saving done.");
    }

    private static List<List<Pair<Point, Point>>> readMicrotubuli(ImageJ ij, String folder) throws IOException {
        final File micFolder = new File(folder);
        final File[] files = micFolder.listFiles();

        // listFiles returns null for a missing folder, which makes this sort throw; sorting by
        // name puts zero-padded files in index order, so with 0000.csv, 0001.csv and 0003.csv the
        // third file is checked against 0002. and skipped.
        Arrays.sort(files);

        final List<List<Pair<Point, Point>>> res = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            // only files named by their zero-padded position (e.g. 0000.*) are read
            if(file.getName().startsWith(String.format("%04d", i) + ".")) {
                res.add(toPolyline(ij, file));
            }
        }

        return res;
    }

    private static List<Pair<Point, Point>> toPolyline(ImageJ ij, File file) throws IOException {
        GenericTable table = (GenericTable) ij.scifio().io().open(file.getAbsolutePath());
        List<Pair<Point, Point>> res = new ArrayList<>();
        // Columns 0 to 2 hold the start and columns 3 to 5 the end coordinates as strings; each is
        // parsed as a float and truncated toward zero, so "12.7" becomes 12.
        for(int i=0; i<table.getRowCount(); i++) {
            res.add(new ValuePair<>(
                    new Point(Float.valueOf((String) table.get(0, i)).longValue(),
                            Float.valueOf((String) table.get(1, i)).longValue(),
                            Float.valueOf((String) table.get(2, i)).longValue()
                            ),
                    new Point(Float.valueOf((String) table.get(3, i)).longValue(),
                            Float.valueOf((String) table.get(4, i)).longValue(),
                            Float.valueOf((String) table.get(5, i)).longValue()
                    )));
        }
        return res;
    }
    /**
     * Reads only columns 0 to 2 of each row into one point per row, with the same parsing and
     * truncation as toPolyline.
     */
    private static List<Point> toPoints(GenericTable table) {
        List<Point> res = new ArrayList<>();
        for(int i=0; i<table.getRowCount(); i++) {
            res.add(new Point(
                    Float.valueOf((String) table.get(0, i)).longValue(),
                    Float.valueOf((String) table.get(1, i)).longValue(),
                    Float.valueOf((String) table.get(2, i)).longValue()
            ));
        }
        return res;
    }
}
