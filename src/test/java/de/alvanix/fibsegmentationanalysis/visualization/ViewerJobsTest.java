/*
 * Runs each viewer job's main on fixture files and checks the ImageJ 1.x window it opens, found by
 * title: channel and slice counts, display range and chosen pixels. Before each test the
 * processing paths point into a fresh temporary folder. After each test all windows are closed, so
 * a title lookup in the next test finds only that test's window.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.alvanix.fibsegmentationanalysis.processing.Fixtures;
import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import ij.ImagePlus;
import ij.WindowManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void pointPaths() {
        Fixtures.pointPathsAt(folder.getRoot());
    }

    @After
    public void closeWindows() {
        WindowManager.closeAllWindows();
    }

    /**
     * A missing window makes image null, so the lookup fails the test at getTitle with a
     * NullPointerException.
     */
    private static ImagePlus window(String title) {
        ImagePlus image = WindowManager.getImage(title);
        assertEquals(title, image.getTitle());
        return image;
    }

    /**
     * The display range is compared exactly and can differ from the stored values: in the
     * annotation test the range is 0 to 1, yet a pixel holds 255.
     */
    private static void assertShown(ImagePlus image, int channels, int slices, double min, double max) {
        assertEquals(channels, image.getNChannels());
        assertEquals(slices, image.getNSlices());
        assertEquals(min, image.getDisplayRangeMin(), 0);
        assertEquals(max, image.getDisplayRangeMax(), 0);
    }

    @Test
    public void showMicrotubuliInBDVShowsTheImportedAnnotation() throws Exception {
        Fixtures.write(ProcessingVariables.microtubuliAnnotationSource, Fixtures.NML);

        ShowMicrotubuliInBDV.main();

        ImagePlus output = window("output");
        assertShown(output, 1, 10, 0, 1);
        // Channel 1, slice 3, frame 1; ImageJ positions count from 1.
        output.setPosition(1, 3, 1);
        assertEquals(255, output.getProcessor().get(6, 2));
        assertEquals(0, output.getProcessor().get(6, 6));
    }

    @Test
    public void showMicrotubuliInBVVShowsTheImportedAnnotation() throws Exception {
        Fixtures.write(ProcessingVariables.microtubuliAnnotationSource, Fixtures.NML);

        ShowMicrotubuliInBVV.main();

        assertShown(window("output"), 1, 10, 0, 1);
    }

    @Test
    public void showGranulaInBVVShowsTheSource() throws Exception {
        // Four channels of 12×10×5: the second is set at column x = 3, the third everywhere.
        Fixtures.writeSource(ProcessingVariables.imgSource, 12, 10, 5, p -> false, p -> p[0] == 3, p -> true, p -> false);

        ShowGranulaInBVV.main();

        ImagePlus granula = window("granula");
        assertShown(granula, 4, 5, 0, 1);
        // In channel 2, column 3 is set, and set voxels show as 255.
        granula.setPosition(2, 1, 1);
        assertEquals(255, granula.getProcessor().get(3, 4));
    }

    @Test
    public void visualizeMicrotubuliEndsShowsTheEndsImage() throws Exception {
        // The ends job reads from the same fixed project folder that RenderMicrotubuliEndsTest
        // uses, not from the temporary folder.
        String project = RenderMicrotubuliEndsTest.PROJECT;
        new File(project + "owncloud/Segmentation_masks/High_glucose").mkdirs();
        Fixtures.writeSource(project + "owncloud/Segmentation_masks/High_glucose/High_glucose_Cell_1_complete.tif", 12, 10, 5,
                p -> false, p -> false, p -> false, p -> false, p -> false, p -> false);
        Fixtures.writeLabels(project + "microtubuli_ends.tif", 12, 10, 5, p -> p[0] == 2 ? 1 : 0);

        VisualizeMicrotubuliEnds.main();

        ImagePlus cell = window("cell");
        assertShown(cell, 1, 5, 0, 255);
        // Label value 1 at column x = 2 comes through unscaled, on any row.
        assertEquals(1, cell.getProcessor().getPixelValue(2, 7), 0);
    }

    @Test
    public void showMicrotubulesMaskOnIndexImgStacksBothAsChannels() throws Exception {
        Fixtures.writeLabels(ProcessingVariables.microtubulesMaskImg, 12, 10, 5, p -> p[1] == 4 ? 255 : 0);
        Fixtures.writeLabels(ProcessingVariables.microtubulesIndexImg, 12, 10, 5, p -> p[1] == 4 ? 2 : 0);

        ShowMicrotubulesMaskOnIndexImg.main();

        ImagePlus merged = window("image");
        assertEquals(2, merged.getNChannels());
        assertEquals(5, merged.getNSlices());
        // At slice 2 both channels hold row y = 4: the mask's 255 in channel 1 and the index label
        // 2 in channel 2.
        merged.setPosition(1, 2, 1);
        assertEquals(255, merged.getProcessor().get(7, 4));
        merged.setPosition(2, 2, 1);
        assertEquals(2, merged.getProcessor().get(7, 4));
    }

    @Test
    public void showMicrotubulesOnSourceStacksTheOriginalChannelAndTheMicrotubules() throws Exception {
        Fixtures.writeSource(ProcessingVariables.imgSource, 12, 10, 5, p -> false, p -> false, p -> p[0] == 1, p -> false);
        // The microtubule image for this job lives in a fixed folder outside the temporary one, so
        // the folder is created here.
        new File("/home/user/tmp/fibSegmentation/owncloud").mkdirs();
        Fixtures.writeLabels("/home/user/tmp/fibSegmentation/owncloud/High_glucose_Cell_1_microtubules.tif", 12, 10, 5, p -> p[0] == 8 ? 255 : 0);

        ShowMicrotubulesOnSource.main();

        ImagePlus merged = window("image");
        // Width, height, channels, slices and frames: the source's third channel and the
        // microtubule image become two channels of one 5-slice stack.
        assertArrayEquals(new int[] {12, 10, 2, 5, 1}, merged.getDimensions());
        merged.setPosition(1, 3, 1);
        assertEquals(255, merged.getProcessor().get(1, 0));
        assertEquals(0, merged.getProcessor().get(8, 0));
        merged.setPosition(2, 3, 1);
        assertEquals(255, merged.getProcessor().get(8, 0));
    }
}
