/*
 * SciJava command that turns the annotation file given as its input into a mask image through
 * NMLReader.read, scaling coordinates by 0.25 and drawing each edge with radius 2, and publishes
 * that image as its output.
 */
package de.alvanix.fibsegmentationanalysis.commands;

import java.io.File;

import net.imglib2.RandomAccessibleInterval;
import net.imglib2.type.numeric.RealType;

import org.jdom2.DataConversionException;
import org.scijava.ItemIO;
import org.scijava.command.Command;
import org.scijava.plugin.Parameter;
import org.scijava.plugin.Plugin;

/**
 * Reads a microtubule annotation into a mask image, with the scale and radius that
 * MicrotubulesMask uses.
 */
@Plugin(type = Command.class)
public class ImportNMLCommand implements Command {

    @Parameter
    private File input;

    @Parameter(type = ItemIO.OUTPUT)
    private RandomAccessibleInterval<RealType<?>> output;

    @Override
    public void run() {
        try {
            output = NMLReader.read(input, 0.25, 2);
        } catch (NMLReader.NMLReaderIOException | DataConversionException e) {
            // run cannot declare checked exceptions, so a read, parse or number failure is
            // rethrown unchecked with the original as its cause.
            throw new IllegalStateException(e);
        }
    }
}
