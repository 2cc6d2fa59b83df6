/*
 * Runs ImportNMLCommand on the microtubule annotation file, waits for its output image and shows
 * it as a volume in BVV.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import bvv.util.BvvFunctions;
import bvv.util.BvvSource;

import de.alvanix.fibsegmentationanalysis.commands.ImportNMLCommand;
import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.io.File;
import java.util.concurrent.ExecutionException;

import net.imagej.ImageJ;
import net.imglib2.img.Img;

import org.scijava.command.CommandModule;

public class ShowMicrotubuliInBVV {
    public static void main(String... args) throws ExecutionException, InterruptedException {
        final ImageJ ij = new ImageJ();
        ij.launch(args);

        File input = new File(ProcessingVariables.microtubuliAnnotationSource);

        // run the command
        final CommandModule module = ij.command().run(ImportNMLCommand.class, false, "input", input).get();
        // get() in the run above blocks until the command has finished, so the output named output
        // is set; false as the second argument skips pre- and postprocessing.
        final Img output = (Img) module.getOutput("output");

        BvvSource source = BvvFunctions.show(output, "output");
        // Display range 0 to 1 shows value 1 at full intensity.
        source.setDisplayRange(0, 1);
    }
}
