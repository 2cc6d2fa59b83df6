/*
 * Opens the image at ProcessingVariables.imgSource in a launched ImageJ, prints its dimension
 * sizes and shows it in a BVV window named granula.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import bvv.util.BvvFunctions;
import bvv.util.BvvSource;

import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.io.IOException;
import java.util.Arrays;

import net.imagej.ImageJ;
import net.imglib2.img.Img;

public class ShowGranulaInBVV {

    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();
        ij.launch(args);

        final Img img = (Img) ij.io().open(ProcessingVariables.imgSource);
        long[] dims = new long[img.numDimensions()];
        img.dimensions(dims);
        System.out.println(Arrays.toString(dims));

        BvvSource source = BvvFunctions.show(img, "granula");
        // A display range of 0 to 1 shows voxel value 1 at full intensity.
        source.setDisplayRange(0, 1);
    }
}
