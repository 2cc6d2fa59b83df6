/*
 * Exercises the granule jobs on small synthetic cells: splitting and locating touching granules,
 * reporting unsavable output, matching granule centres to microtubule segments, growing seeds into
 * full granules and summarising labelled granules. Each test points the shared paths into its own
 * folder first, writes only the inputs its job reads, runs the job's main and checks the written
 * tables or images.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.alvanix.fibsegmentationanalysis.commands.Experiment01;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Predicate;

import net.imagej.ImageJ;
import net.imglib2.img.Img;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GranuleJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two touching balls of radius 5, centred at (9, 10, 8) and (18, 10, 8). */
    private static final Predicate<long[]> TWO_TOUCHING_BALLS = Fixtures.ball(9, 10, 8, 5).or(Fixtures.ball(18, 10, 8, 5));

    @Before
    public void pointPaths() {
        Fixtures.pointPathsAt(folder.getRoot());
    }

    /**
     * Centres are parsed as floats; x may be off by 1, while y and z must be within 0.5.
     */
    private static void assertCentre(String[] row, double x, double y, double z) {
        assertEquals(x, Float.valueOf(row[0]), 1);
        assertEquals(y, Float.valueOf(row[1]), 0.5);
        assertEquals(z, Float.valueOf(row[2]), 0.5);
    }

    /** Two balls of radius 5 touching diagonally, so each one's bounding box reaches into the other. */
    @Test
    public void locateGranulaSplitsTouchingGranulesAndWritesTheirHullsAndCentres() throws Exception {
        // The centres are 8 and 6 apart, which makes a distance of 10, exactly twice the radius,
        // so the balls touch.
        long[][] centre = {{9, 7, 8}, {17, 13, 8}};
        Predicate<long[]> balls = Fixtures.ball(9, 7, 8, 5).or(Fixtures.ball(17, 13, 8, 5));
        // Granules are read from the second channel; the others stay empty.
        Fixtures.writeSource(ProcessingVariables.imgSource, 28, 20, 16, p -> false, balls, p -> false, p -> false);

        LocateGranula.main();

        List<String[]> centres = Fixtures.rows(ProcessingVariables.granulaCenterCSV);
        assertEquals(2, centres.size());
        assertCentre(centres.get(0), 9, 7, 8);
        assertCentre(centres.get(1), 17, 13, 8);
        for (int granule = 0; granule < 2; granule++) {
            // Names are the granule index padded to six digits; this concatenation covers indices
            // 0 to 9.
            List<String[]> voxels = Fixtures.rows(ProcessingVariables.granulaDir + "00000" + granule + ".csv");
            assertFalse(voxels.isEmpty());
            for (String[] voxel : voxels) {
                long[] p = {Long.parseLong(voxel[0]), Long.parseLong(voxel[1]), Long.parseLong(voxel[2])};
                assertTrue(balls.test(p));
                long[] own = centre[granule];
                long[] other = centre[1 - granule];
                // No written voxel lies within Manhattan distance 2 of its own centre, so the
                // table holds a hull rather than the filled ball.
                assertFalse(Math.abs(p[0] - own[0]) + Math.abs(p[1] - own[1]) + Math.abs(p[2] - own[2]) < 3);
                // no voxel of the other granule
                assertTrue(Fixtures.ball(own[0], own[1], own[2], 5).test(p) || !Fixtures.ball(other[0], other[1], other[2], 5).test(p));
            }
        }
        assertFalse(new File(ProcessingVariables.granulaDir + "000002.csv").exists());
    }

    @Test
    public void locateGranulaReportsAHullTableItCannotSave() throws Exception {
        Fixtures.writeSource(ProcessingVariables.imgSource, 28, 20, 16, p -> false, TWO_TOUCHING_BALLS, p -> false, p -> false);
        // This folder is never created, so saving each hull table fails.
        ProcessingVariables.granulaDir = folder.getRoot() + "/missing/";
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured, and the finally block restores it even if main throws.
        System.setErr(new PrintStream(printed, true));
        try {
            LocateGranula.main();
        } finally {
            System.setErr(err);
        }

        // Each failed table must be reported by its path.
        assertTrue(printed.toString().contains("missing/000000.csv"));
        assertTrue(printed.toString().contains("missing/000001.csv"));
    }

    /**
     * Microtubule 0 runs from (0, 0, 0) to (10, 0, 0), microtubule 1 from (0, 20, 0) over (0, 20, 10)
     * to (10, 20, 10); 000003.csv sorts at position 2 and is skipped, though it lies nearest.
     */
    @Test
    public void matchGranulaMicrotubuliFindsTheNearestPointAndSkipsFilesNotNamedByTheirPosition() throws Exception {
        // Centre 0 projects onto microtubule 0 at x 4.4, which is reported as 4. Centre 1 lies
        // nearest the end (10,20,10) of microtubule 1, at squared distance 8.
        Fixtures.write(ProcessingVariables.granulaCenterCSV, "x,y,z\n4.4,3.0,0.0\n12.0,22.0,10.0\n");
        Fixtures.write(ProcessingVariables.microtubuliDir + "000000.csv", "x1,y1,z1,x2,y2,z2\n0.0,0.0,0.0,10.0,0.0,0.0\n");
        Fixtures.write(ProcessingVariables.microtubuliDir + "000001.csv", "x1,y1,z1,x2,y2,z2\n0.0,20.0,0.0,0.0,20.0,10.0\n0.0,20.0,10.0,10.0,20.0,10.0\n");
        // This segment passes through both centres, so only the skip rule keeps it from winning.
        Fixtures.write(ProcessingVariables.microtubuliDir + "000003.csv", "x1,y1,z1,x2,y2,z2\n4.0,3.0,0.0,12.0,22.0,10.0\n");

        MatchGranulaMicrotubuli.main();

        List<String[]> rows = Fixtures.rows(ProcessingVariables.microtubuliGranulaMatchingCSV);
        assertEquals("granulum,point x on microtubule,point y on microtubule,point z on microtubule,microtubule,segment",
                Fixtures.header(ProcessingVariables.microtubuliGranulaMatchingCSV));
        assertArrayEquals(new String[] {"0", "4", "0", "0", "0", "0"}, rows.get(0));
        // the nearest point is the end of microtubule 1's second segment
        assertArrayEquals(new String[] {"1", "10", "20", "10", "1", "1"}, rows.get(1));
    }

    @Test
    public void experiment01MatchesLocatedGranulesToTheAnnotatedMicrotubules() throws Exception {
        Fixtures.writeSource(ProcessingVariables.imgSource, 28, 20, 16, p -> false, TWO_TOUCHING_BALLS, p -> false, p -> false);
        // The expected x values 9 and 18 are the node x 36 and 72 times 0.25, and they equal the
        // two ball centres' x, so each granule should lie on its own microtubule.
        Fixtures.write(ProcessingVariables.microtubuliAnnotationSource, "<things><thing><nodes>"
                + "<node id=\"1\" x=\"36\" y=\"0\" z=\"32\"/><node id=\"2\" x=\"36\" y=\"76\" z=\"32\"/></nodes>"
                + "<edges><edge source=\"1\" target=\"2\"/></edges></thing><thing><nodes><node id=\"3\" x=\"72\" y=\"0\" z=\"32\"/>"
                + "<node id=\"4\" x=\"72\" y=\"76\" z=\"32\"/></nodes><edges><edge source=\"3\" target=\"4\"/></edges></thing></things>");

        Experiment01.main();

        List<String[]> rows = Fixtures.rows(ProcessingVariables.microtubuliGranulaMatchingCSV);
        assertEquals(2, rows.size());
        // Column 1 is the x of the matched point and column 4 the microtubule index.
        assertEquals("9", rows.get(0)[1]);
        assertEquals("0", rows.get(0)[4]);
        assertEquals("18", rows.get(1)[1]);
        assertEquals("1", rows.get(1)[4]);
    }

    @Test
    public void fullGranulaLabelingGrowsEverySeedOverItsFullGranule() throws Exception {
        // Two seeds lie inside the full granules; the radius 1 seed at (14,2,8) lies inside
        // neither.
        Predicate<long[]> seeds = Fixtures.ball(7, 10, 8, 2).or(Fixtures.ball(20, 10, 8, 2)).or(Fixtures.ball(14, 2, 8, 1));
        Fixtures.writeSource(ProcessingVariables.imgSource, 28, 20, 16, p -> false, seeds, p -> false, p -> false);
        // The full granules are 13 apart with radius 5, so they do not touch.
        Fixtures.writeLabels(ProcessingVariables.fullGranulaSource, 28, 20, 16,
                p -> Fixtures.ball(7, 10, 8, 5).or(Fixtures.ball(20, 10, 8, 5)).test(p) ? 255 : 0);

        FullGranulaLabeling.main();

        Img<?> labels = (Img<?>) new ImageJ().io().open(ProcessingVariables.granulaIndexImg);
        double first = Fixtures.value(labels, 7, 10, 8);
        double second = Fixtures.value(labels, 20, 10, 8);
        assertNotEquals(0, first, 0);
        assertNotEquals(0, second, 0);
        assertNotEquals(first, second, 0);
        // (12,10,8) and (20,10,3) sit exactly on the rims, 5 from their centres, and must carry
        // the seed's label.
        assertEquals(first, Fixtures.value(labels, 12, 10, 8), 0);
        assertEquals(second, Fixtures.value(labels, 20, 10, 3), 0);
        // A seed outside every full granule leaves its voxels at 0.
        assertEquals(0, Fixtures.value(labels, 14, 2, 8), 0);
        // (13,10,8) is 6 and 7 from the two centres, outside both granules.
        assertEquals(0, Fixtures.value(labels, 13, 10, 8), 0);
    }

    @Test
    public void fullGranulaToCSVWritesCentreAndSizeOfEveryGranuleButTheBackground() throws Exception {
        // Label 1 is a radius 3 ball of 123 voxels centred at (7,10,8). Label 2 is a 4 by 2 by 1
        // box of 8 voxels, whose mean is (21.5,2.5,5).
        Fixtures.writeLabels(ProcessingVariables.granulaIndexImg, 28, 20, 16,
                p -> Fixtures.ball(7, 10, 8, 3).test(p) ? 1 : p[0] >= 20 && p[0] < 24 && p[1] >= 2 && p[1] < 4 && p[2] == 5 ? 2 : 0);

        FullGranulaToCSV.main();

        assertEquals("granule,x,y,z,size", Fixtures.header(ProcessingVariables.granulaCenterCSV));
        List<String[]> rows = Fixtures.rows(ProcessingVariables.granulaCenterCSV);
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] {"1", "7.0", "10.0", "8.0", "123"}, rows.get(0));
        assertArrayEquals(new String[] {"2", "21.5", "2.5", "5.0", "8"}, rows.get(1));
    }
}
