/*
 * Opens the microtubules mask and the index image, prints both sizes and shows them as one image,
 * with the two inputs placed along an extra axis.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.ByteType;
import net.imglib2.util.Intervals;
import net.imglib2.view.Views;

public class ShowMicrotubulesMaskOnIndexImg {
    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();
        ij.launch();

        final Img<ByteType> microtubulesMask = (Img<ByteType>) ij.io().open(ProcessingVariables.microtubulesMaskImg);
        final Img<ByteType> microtubulesIndexImg = (Img<ByteType>) ij.io().open(ProcessingVariables.microtubulesIndexImg);

        System.out.println("mask     : " + Arrays.toString(Intervals.dimensionsAsIntArray(microtubulesMask)));
        System.out.println("index img: " + Arrays.toString(Intervals.dimensionsAsIntArray(microtubulesIndexImg)));

        final List<RandomAccessibleInterval<ByteType>> stack = new ArrayList<>();
        stack.add(microtubulesMask);
        stack.add(microtubulesIndexImg);

        // stackView needs both images to have equal dimensions and adds the stack as a new last
        // axis; two 100x100x50 images give 100x100x50x2.
        RandomAccessibleInterval<ByteType> merged = ij.op().transform().stackView(stack);
        // Swapping axes 2 and 3 turns 100x100x50x2 into 100x100x2x50, putting the two inputs
        // before the slice axis.
        merged = Views.permute(merged, 2, 3);

        ij.ui().show(merged);
    }
}
