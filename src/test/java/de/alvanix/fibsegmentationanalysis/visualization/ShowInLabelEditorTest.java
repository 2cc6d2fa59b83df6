/*
 * Builds a 20×20×10 scene and three granule distance tables in a temporary folder, then runs
 * ShowInLabelEditor.main. The scene holds a source image, microtubule labels on row y = 1, and
 * granules 1 (x and y 3 to 5) and 2 (10 to 12), both on slice z = 5. The test captures the console
 * to check the message for granule 2, which the membrane table lacks. It then finds the label
 * editor's window, paints its panel off screen and checks chosen pixel colours.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alvanix.fibsegmentationanalysis.processing.Fixtures;
import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sc.fiji.labeleditor.plugin.interfaces.bdv.LabelEditorBdvPanel;

public class ShowInLabelEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String MATCH_HEADER = "granule,point x on granule,point y on granule,point z on granule,distance\n";

    @Test
    public void colorsEveryGranuleByItsDistances() throws Exception {
        Fixtures.pointPathsAt(folder.getRoot());
        // Only the third of the four channels has content, at column x = 0, which gives the white
        // pixel checked last but one.
        Fixtures.writeSource(ProcessingVariables.imgSource, 20, 20, 10, p -> false, p -> false, p -> p[0] == 0, p -> false);
        Fixtures.writeLabels(ProcessingVariables.microtubulesIndexImg, 20, 20, 10, p -> p[1] == 1 ? 1 : 0);
        Fixtures.writeLabels(ProcessingVariables.granulaIndexImg, 20, 20, 10, p -> p[2] != 5 ? 0
                : p[0] >= 3 && p[0] <= 5 && p[1] >= 3 && p[1] <= 5 ? 1 : p[0] >= 10 && p[0] <= 12 && p[1] >= 10 && p[1] <= 12 ? 2 : 0);
        // the matching jobs write their rows in no set order: a granule's row may be the first
        Fixtures.write(ProcessingVariables.microtubuliGranulaMatchingCSV, MATCH_HEADER + "1,3,3,5,0.0\n0,0,0,0,1.0\n2,10,10,5,5.0\n");
        // Granule 2 has no row here, which triggers the message checked after the run.
        Fixtures.write(ProcessingVariables.membraneGranulaMatchingCSV, MATCH_HEADER + "1,3,3,5,30.0\n0,0,0,0,0.0\n");
        Fixtures.write(ProcessingVariables.nucleusGranulaMatchingCSV, MATCH_HEADER + "2,10,10,5,0.0\n0,0,0,0,0.0\n1,3,3,5,30.0\n");
        // System.out is swapped for a buffer during main and restored in finally, even when main
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ShowInLabelEditor.main();
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("Could not find table entry for granule 2"));
        JPanel panel = null;
        // The window is disposed but its panel is kept for painting; if no such window exists,
        // panel stays null and the test fails at the painting step.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && ((JFrame) frame).getContentPane() instanceof LabelEditorBdvPanel) {
                panel = (JPanel) ((JFrame) frame).getContentPane();
                frame.dispose();
            }
        }
        BufferedImage painted = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.paint(painted.getGraphics());
        // Pixels per image column, taking the 20 columns to span the panel width: with a
        // 400-pixel-wide panel, voxel is 20, so 4 * voxel falls in column 4, inside granule 1.
        int voxel = panel.getWidth() / 20;
        // granule 1: green at microtubule distance 0, mixed with transparent membrane and nucleus colours
        assertEquals(0x001c00, painted.getRGB(4 * voxel, 4 * voxel) & 0xffffff);
        // granule 2: no membrane tag; transparent at microtubule distance 5, red at nucleus distance 0
        assertEquals(0x3f0000, painted.getRGB(11 * voxel, 11 * voxel) & 0xffffff);
        // a microtubule over the original channel, the original channel, and nothing
        assertEquals(0xff00ff, painted.getRGB(8 * voxel, voxel) & 0xffffff);
        assertEquals(0xffffff, painted.getRGB(0, 8 * voxel) & 0xffffff);
        assertEquals(0x000000, painted.getRGB(15 * voxel, 15 * voxel) & 0xffffff);
    }
}
