/*
 * Runs three stages in sequence on one thread: LocateGranula, then MicrotubuliToCSV, then
 * MatchGranulaMicrotubuli, each through its main with no arguments. An exception thrown by one
 * stage stops the stages after it.
 */
package de.alvanix.fibsegmentationanalysis.commands;

import de.alvanix.fibsegmentationanalysis.processing.LocateGranula;
import de.alvanix.fibsegmentationanalysis.processing.MatchGranulaMicrotubuli;
import de.alvanix.fibsegmentationanalysis.processing.MicrotubuliToCSV;

import java.io.IOException;

import org.jdom2.DataConversionException;

public class Experiment01 {

    public static void main(String... args) throws IOException, DataConversionException, NMLReader.NMLReaderIOException {
        LocateGranula.main();
        MicrotubuliToCSV.main();
        MatchGranulaMicrotubuli.main();
    }
}
