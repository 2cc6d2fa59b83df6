/*
 * Runs the four microtubule jobs on Fixtures.NML and checks their tables and images. Expected
 * coordinates assume the 0.25 scale, under which the 80 by 80 by 40 area becomes 20 by 20 by 10.
 * The length table instead keeps unscaled node coordinates.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.imagej.ImageJ;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.UnsignedByteType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MicrotubuleJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void writeAnnotation() throws Exception {
        Fixtures.pointPathsAt(folder.getRoot());
        Fixtures.write(ProcessingVariables.microtubuliAnnotationSource, Fixtures.NML);
    }

    @Test
    public void microtubuliToCSVWritesOneFilePerMicrotubule() throws Exception {
        MicrotubuliToCSV.main();

        List<String[]> first = Fixtures.rows(ProcessingVariables.microtubuliDir + "000000.csv");
        assertEquals("x1,y1,z1,x2,y2,z2", Fixtures.header(ProcessingVariables.microtubuliDir + "000000.csv"));
        assertEquals(2, first.size());
        // Each row is one edge in file order, scaled by 0.25: (8,8,8) to (40,8,8) becomes (2,2,2)
        // to (10,2,2).
        assertArrayEquals(new String[] {"2.0", "2.0", "2.0", "10.0", "2.0", "2.0"}, first.get(0));
        assertArrayEquals(new String[] {"10.0", "2.0", "2.0", "10.0", "12.0", "2.0"}, first.get(1));
        List<String[]> second = Fixtures.rows(ProcessingVariables.microtubuliDir + "000001.csv");
        assertArrayEquals(new String[] {"15.0", "15.0", "5.0", "15.0", "15.0", "9.0"}, second.get(0));
    }

    @Test
    public void microtubuliLengthToCSVSumsTheSegments() throws Exception {
        MicrotubuliLengthToCSV.main();

        List<String[]> rows = Fixtures.rows(ProcessingVariables.microtubuliCSV);
        assertEquals(2, rows.size());
        // Columns hold the first and last node, unscaled, then the summed length; 32 along x plus
        // 40 along y gives 72.
        assertArrayEquals(new String[] {"0", "8", "8", "8", "40", "48", "8", "72.0"}, rows.get(0));
        assertArrayEquals(new String[] {"1", "60", "60", "20", "60", "60", "36", "16.0"}, rows.get(1));
    }

    @Test
    public void microtubulesMaskDrawsEveryMicrotubuleWith255() throws Exception {
        MicrotubulesMask.main();

        Img<?> mask = (Img<?>) new ImageJ().io().open(ProcessingVariables.microtubulesMaskImg);
        assertArrayEquals(new long[] {20, 20, 10}, mask.dimensionsAsLongArray());
        assertTrue(mask.getType() instanceof UnsignedByteType);
        // (6,2,2) lies on the first edge, and (10,7,2) lies on the second.
        assertEquals(255, Fixtures.value(mask, 6, 2, 2), 0);
        assertEquals(255, Fixtures.value(mask, 10, 7, 2), 0);
        // (15,17,7) is exactly radius 2 from the second microtubule's axis, so it is still
        // painted.
        assertEquals(255, Fixtures.value(mask, 15, 17, 7), 0);
        // (6,5,2) lies 3 from the first edge, beyond radius 2.
        assertEquals(0, Fixtures.value(mask, 6, 5, 2), 0);
        assertEquals(0, Fixtures.value(mask, 0, 19, 9), 0);
    }

    @Test
    public void microtubulesLabelingDrawsEachMicrotubuleWithItsIndexPlusOne() throws Exception {
        MicrotubulesLabeling.main();

        Img<?> labels = (Img<?>) new ImageJ().io().open(ProcessingVariables.microtubulesIndexImg);
        assertArrayEquals(new long[] {20, 20, 10}, labels.dimensionsAsLongArray());
        // Both edges of the first microtubule carry label 1, and the second microtubule carries 2.
        assertEquals(1, Fixtures.value(labels, 6, 2, 2), 0);
        assertEquals(1, Fixtures.value(labels, 10, 12, 2), 0);
        assertEquals(2, Fixtures.value(labels, 15, 15, 7), 0);
        assertEquals(0, Fixtures.value(labels, 0, 19, 9), 0);
    }
}
