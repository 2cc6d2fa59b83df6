/*
 * Opens the segmentation mask and the microtubule ends image saved by RenderMicrotubuliEnds to the
 * same path, prints the mask's sizes and shows the ends image in BVV. Views of the mask are taken
 * by slicing dimension 2 at indices 0 to 5, and an image sized like the first slice is created.
 * Only the ends image is passed to the viewer.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import bvv.util.BvvFunctions;
import bvv.util.BvvOptions;
import bvv.util.BvvSource;

import java.io.IOException;
import java.util.Arrays;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.ByteType;

public class VisualizeMicrotubuliEnds {

    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();

        Img input = (Img) ij.io().open("/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/owncloud/Segmentation_masks/High_glucose/High_glucose_Cell_1_complete.tif");
        Img imgMicEnds = (Img) ij.io().open("/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/microtubuli_ends.tif");
        // Converts the ends image to signed 8-bit ByteType; the value 1 drawn for each end stays
        // 1.
        imgMicEnds = ij.op().convert().int8(imgMicEnds);

        long[] dims = new long[input.numDimensions()];
        input.dimensions(dims);
        System.out.println(Arrays.toString(dims));

        // Dimension 2 is the channel axis here; each hyperslice keeps one channel index and drops
        // that axis.
        final RandomAccessibleInterval<ByteType> membrane = ij.op().transform().hyperSliceView(input, 2, 0);
        final RandomAccessibleInterval<ByteType> nucleus = ij.op().transform().hyperSliceView(input, 2, 1);
        final RandomAccessibleInterval<ByteType> mitochondria = ij.op().transform().hyperSliceView(input, 2, 2);
        final RandomAccessibleInterval<ByteType> lipidDroplets = ij.op().transform().hyperSliceView(input, 2, 3);
        final RandomAccessibleInterval<ByteType> microtubuli = ij.op().transform().hyperSliceView(input, 2, 4);
        final RandomAccessibleInterval<ByteType> golgi = ij.op().transform().hyperSliceView(input, 2, 5);

        BvvOptions options = BvvOptions.options();
        Img<ByteType> cell = ij.op().create().img(membrane, new ByteType());

        BvvSource source = BvvFunctions.show(imgMicEnds, "cell", options);
        // Display range 0 to 255 spans the full 8-bit value range.
        source.setDisplayRange(0,255);
    }
}
