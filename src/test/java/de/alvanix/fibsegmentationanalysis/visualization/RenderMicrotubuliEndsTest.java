/*
 * Writes a blank 30×25×20 source image and one CSV of two segments into a fixed project folder,
 * runs RenderMicrotubuliEnds.main, then reopens microtubuli_ends.tif. It checks that the output
 * has the source image's dimensions and reads single voxels, with marked ones holding 1.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.alvanix.fibsegmentationanalysis.processing.Fixtures;

import java.io.File;
import java.nio.file.Files;

import net.imagej.ImageJ;
import net.imglib2.img.Img;

import org.junit.Test;

public class RenderMicrotubuliEndsTest {

    /**
     * Absolute folder that RenderMicrotubuliEnds reads from and writes to; ViewerJobsTest reuses
     * it, so these files outlive the test run.
     */
    static final String PROJECT = "/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/";

    @Test
    public void drawsBothEndsOfEveryMicrotubuleAndSavesThemForVisualizeMicrotubuliEnds() throws Exception {
        File folder = new File(PROJECT + "microtubuli");
        folder.mkdirs();
        // Emptying the folder leaves the CSV written below as the only file in it.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        new File(PROJECT + "owncloud/Segmentation_masks/High_glucose").mkdirs();
        Fixtures.writeSource(PROJECT + "owncloud/Segmentation_masks/High_glucose/High_glucose_Cell_1_complete.tif", 30, 25, 20,
                p -> false, p -> false);
        Fixtures.write(PROJECT + "microtubuli/0000.csv", "x1,y1,z1,x2,y2,z2\n5.0,5.0,5.0,10.0,5.0,5.0\n10.0,5.0,5.0,20.0,12.0,14.0\n");
        // Removing an old output means the open below fails unless this run writes the file.
        Files.deleteIfExists(new File(PROJECT + "microtubuli_ends.tif").toPath());

        RenderMicrotubuliEnds.main();

        Img<?> ends = (Img<?>) new ImageJ().io().open(PROJECT + "microtubuli_ends.tif");
        assertArrayEquals(new long[] {30, 25, 20}, ends.dimensionsAsLongArray());
        assertEquals(1, Fixtures.value(ends, 5, 5, 5), 0);
        assertEquals(1, Fixtures.value(ends, 5, 5, 10), 0);
        assertEquals(0, Fixtures.value(ends, 5, 5, 11), 0);
        assertEquals(1, Fixtures.value(ends, 20, 12, 14), 0);
        assertEquals(1, Fixtures.value(ends, 17, 8, 14), 0);
        assertEquals(0, Fixtures.value(ends, 11, 5, 5), 0);
    }
}
