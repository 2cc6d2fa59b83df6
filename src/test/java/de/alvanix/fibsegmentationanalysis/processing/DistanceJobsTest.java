/*
 * Runs the distance jobs on one fixed cell and checks each job's table row by row. The source has
 * four channels: membrane, empty, checkerboard and nucleus. Granule labels come from a separate
 * label image, and a microtubule comes either from an annotation or from a segment table. Rows are
 * looked up by granule because the assertions do not rely on row order.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A 20 x 20 x 10 cell: the membrane is the plane x = 0, the nucleus the box x 15 to 19, y 15 to 19.
 * Granule 1 is the box x, y, z 3 to 5; granule 2 the box x 1 to 2, y 10 to 12, z 3 to 5; granule 3
 * the box x 14 to 16, y 16 to 17, z 4, which reaches into the nucleus.
 */
public class DistanceJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void writeCell() throws Exception {
        Fixtures.pointPathsAt(folder.getRoot());
        // Channels in order: membrane plane x 0, an empty channel, a checkerboard and the nucleus
        // region.
        Fixtures.writeSource(ProcessingVariables.imgSource, 20, 20, 10, p -> p[0] == 0, p -> false, p -> (p[0] + p[1]) % 2 == 0,
                p -> p[0] >= 15 && p[1] >= 15);
        // Labels 1 to 3 mark the granule boxes, and every other voxel is 0.
        Fixtures.writeLabels(ProcessingVariables.granulaIndexImg, 20, 20, 10, p -> in(p, 3, 5, 3, 5, 3, 5) ? 1
                : in(p, 1, 2, 10, 12, 3, 5) ? 2 : in(p, 14, 16, 16, 17, 4, 4) ? 3 : 0);
    }

    private static boolean in(long[] p, long x0, long x1, long y0, long y1, long z0, long z1) {
        return p[0] >= x0 && p[0] <= x1 && p[1] >= y0 && p[1] <= y1 && p[2] >= z0 && p[2] <= z1;
    }

    /** The rows of a matching table by their granule. */
    private static Map<String, String> byGranule(String path) throws Exception {
        // Keyed by the first column, so a repeated granule keeps only its last row.
        Map<String, String> rows = new HashMap<>();
        for (String[] row : Fixtures.rows(path)) {
            rows.put(row[0], String.join(",", row));
        }
        return rows;
    }

    @Test
    public void matchFullGranulaCellMembraneMeasuresToTheMembrane() throws Exception {
        MatchFullGranulaCellMembrane.main();

        assertEquals("granule,point x on granule,point y on granule,point z on granule,distance",
                Fixtures.header(ProcessingVariables.membraneGranulaMatchingCSV));
        Map<String, String> rows = byGranule(ProcessingVariables.membraneGranulaMatchingCSV);
        assertEquals(4, rows.size());
        // Label 0 is matched as well, and voxel (0,0,0) lies on the membrane, so its distance is
        // 0.
        assertEquals("0,0,0,0,0.0", rows.get("0"));
        // The nearest voxels of the boxes have x 3, 1 and 14, which is their distance to the plane
        // x 0.
        assertEquals("1,3,3,3,3.0", rows.get("1"));
        assertEquals("2,1,10,3,1.0", rows.get("2"));
        assertEquals("3,14,16,4,14.0", rows.get("3"));
    }

    @Test
    public void matchFullGranulaNucleusMeasuresToTheNucleus() throws Exception {
        MatchFullGranulaNucleus.main();

        Map<String, String> rows = byGranule(ProcessingVariables.nucleusGranulaMatchingCSV);
        assertEquals(4, rows.size());
        // The expected value is the float distance widened to double. Granule 1's corner (5,5,3)
        // is 10 and 10 from (15,15,3), giving sqrt(200); granule 2's corner (2,12,3) is 13 and 3
        // from it, giving sqrt(178).
        assertEquals("0,15,15,0,0.0", rows.get("0"));
        assertEquals("1,5,5,3," + (double) (float) Math.sqrt(200), rows.get("1"));
        assertEquals("2,2,12,3," + (double) (float) Math.sqrt(178), rows.get("2"));
        // Granule 3 reaches into the nucleus at (15,16,4), so its distance is 0.
        assertEquals("3,15,16,4,0.0", rows.get("3"));
    }

    /** The microtubule runs along y at x = 10, z = 4, drawn with radius 2. */
    @Test
    public void matchFullGranulaMicrotubulesMeasuresToTheMicrotubuleMask() throws Exception {
        // At scale 0.25 the area becomes 20 by 20 by 10, and the line runs at x 10 and z 4 over y
        // 0 to 19.
        Fixtures.write(ProcessingVariables.microtubuliAnnotationSource, "<things><parameters><MovementArea max.x=\"80\" max.y=\"80\" max.z=\"40\"/></parameters>"
                + "<thing><nodes><node id=\"1\" x=\"40\" y=\"0\" z=\"16\"/><node id=\"2\" x=\"40\" y=\"76\" z=\"16\"/></nodes>"
                + "<edges><edge source=\"1\" target=\"2\"/></edges></thing></things>");

        MatchFullGranulaMicrotubules.main();

        Map<String, String> rows = byGranule(ProcessingVariables.microtubuliGranulaMatchingCSV);
        assertEquals(4, rows.size());
        // With radius 2 the mask spans x 8 to 12 and z 2 to 4, so (10,0,2) of the background lies
        // on it.
        assertEquals("0,10,0,2,0.0", rows.get("0"));
        // Granules reach x 5, 2 and 14, which are 3, 6 and 2 from the mask's faces at x 8 and x
        // 12.
        assertEquals("1,5,3,4,3.0", rows.get("1"));
        assertEquals("2,2,10,4,6.0", rows.get("2"));
        assertEquals("3,14,16,4,2.0", rows.get("3"));
    }

    /** The microtubule runs from (10, 0, 4) to (10, 16, 4). */
    @Test
    public void matchFullGranulaMicrotubuliFindsTheNearestSegmentPoint() throws Exception {
        // The segment is given directly as a table, without going through the annotation.
        Fixtures.write(ProcessingVariables.microtubuliDir + "000000.csv", "x1,y1,z1,x2,y2,z2\n10.0,0.0,4.0,10.0,16.0,4.0\n");

        MatchFullGranulaMicrotubuli.main();

        List<String[]> table = Fixtures.rows(ProcessingVariables.microtubuliGranulaMatchingCSV);
        assertEquals(11, Fixtures.header(ProcessingVariables.microtubuliGranulaMatchingCSV).split(",").length);
        assertEquals(4, table.size());
        Map<String, String> rows = byGranule(ProcessingVariables.microtubuliGranulaMatchingCSV);
        // The second column counts the granule's voxels: 20 by 20 by 10 is 4000, minus 27, 18 and
        // 6 for the three boxes, gives 3949 for label 0.
        assertEquals("0,3949,10,0,4,10,0,4,0,0,0.0", rows.get("0"));
        // Columns after the count are the nearest point on the segment, the granule voxel,
        // microtubule, segment and distance; (5,3,4) lies 5 from (10,3,4).
        assertEquals("1,27,10,3,4,5,3,4,0,0,5.0", rows.get("1"));
        assertEquals("2,18,10,10,4,2,10,4,0,0,8.0", rows.get("2"));
        // beyond the segment's end, its end is the nearest point
        assertEquals("3,6,10,16,4,14,16,4,0,0,4.0", rows.get("3"));
    }
}
