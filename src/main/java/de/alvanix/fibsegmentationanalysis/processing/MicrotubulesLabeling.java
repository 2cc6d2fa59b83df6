/*
 * Reads the microtubule annotation file through NMLReader.readIndexed, passing the arguments 0.25
 * and 2. It then shows the resulting image and saves it to the microtubule index image path.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import de.alvanix.fibsegmentationanalysis.commands.NMLReader;

import io.scif.img.IO;

import java.io.File;
import java.io.IOException;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.RealType;

import org.jdom2.DataConversionException;

public class MicrotubulesLabeling {
    public static void main(String... args) throws DataConversionException, NMLReader.NMLReaderIOException, IOException {
        ImageJ ij = new ImageJ();
        File annotation = new File(ProcessingVariables.microtubuliAnnotationSource);
        RandomAccessibleInterval<RealType<?>> output = NMLReader.readIndexed(annotation, 0.25, 2);
        ij.ui().show(output);
        // The cast requires that readIndexed returns an Img.
        IO.saveImg(ProcessingVariables.microtubulesIndexImg, (Img) output);
        System.out.println("done");
    }
}
