/*
 * Shows the original channel of the source image stacked with a microtubule image opened from a
 * fixed file path, as one image in ImageJ.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.ByteType;
import net.imglib2.view.IntervalView;
import net.imglib2.view.Views;

public class ShowMicrotubulesOnSource {
    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();
        ij.launch();

        final Img<ByteType> input = (Img<ByteType>) ij.io().open(ProcessingVariables.imgSource);
        // Keeps only ProcessingVariables.originalChannel along the channel dimension, dropping
        // that axis.
        final IntervalView<ByteType> data = ij.op().transform().hyperSliceView(input, ProcessingVariables.channelDimension, ProcessingVariables.originalChannel);

        final Img<ByteType> microtubules = (Img<ByteType>) ij.io().open("/home/user/tmp/fibSegmentation/owncloud/High_glucose_Cell_1_microtubules.tif");

        final List<RandomAccessibleInterval<ByteType>> stack = new ArrayList<>();
        stack.add(data);
        stack.add(microtubules);
        // stackView needs equal dimensions in both images and adds the stack as a last axis; the
        // permute below swaps it with axis 2, so the two images sit before the fourth axis.
        RandomAccessibleInterval<ByteType> merged = ij.op().transform().stackView(stack);
        merged = Views.permute(merged, 2, 3);

        ij.ui().show(merged);
    }
}
