/*
 * Reads the microtubule annotation file through NMLReader.read, passing the arguments 0.25 and 2.
 * It then shows the resulting image and saves it to the microtubule mask path.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import de.alvanix.fibsegmentationanalysis.commands.NMLReader;

import io.scif.img.IO;

import java.io.File;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.RealType;

import org.jdom2.DataConversionException;

public class MicrotubulesMask {
    public static void main(String... args) throws DataConversionException, NMLReader.NMLReaderIOException {
        ImageJ ij = new ImageJ();
        File annotation = new File(ProcessingVariables.microtubuliAnnotationSource);
        RandomAccessibleInterval<RealType<?>> output = NMLReader.read(annotation, 0.25, 2);
        ij.ui().show(output);
        // The cast requires that read returns an Img.
        IO.saveImg(ProcessingVariables.microtubulesMaskImg, (Img) output);
        System.out.println("done");
    }
}
