/*
 * Checks that CellMembraneToCSV writes an x,y,z table with one row for each voxel set in the
 * source's first channel.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellMembraneToCSVTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesOneRowPerMembraneVoxel() throws Exception {
        Fixtures.pointPathsAt(folder.getRoot());
        // Only the first channel marks membrane voxels, here two of them. The expected rows put
        // the voxel at z 1 before the one at z 3.
        Fixtures.writeSource(ProcessingVariables.imgSource, 6, 5, 4,
                p -> (p[0] == 1 && p[1] == 2 && p[2] == 3) || (p[0] == 4 && p[1] == 0 && p[2] == 1),
                p -> true, p -> true, p -> false);

        CellMembraneToCSV.main();

        assertEquals("x,y,z", Fixtures.header(ProcessingVariables.membraneCSV));
        List<String[]> rows = Fixtures.rows(ProcessingVariables.membraneCSV);
        assertEquals(2, rows.size());
        assertEquals("4,0,1", String.join(",", rows.get(0)));
        assertEquals("1,2,3", String.join(",", rows.get(1)));
    }
}
