/*
 * Checks NMLReader's parsing edge cases against small annotation files written into a temporary
 * folder: dropping things without edges, scaling and truncating coordinates, and the two exception
 * types.
 */
package de.alvanix.fibsegmentationanalysis.commands;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.imglib2.Point;
import net.imglib2.util.Pair;

import org.jdom2.DataConversionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NMLReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File nml(String text) throws Exception {
        File file = folder.newFile("annotation.nml");
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void aThingWithoutEdgesIsLeftOut() throws Exception {
        // At scale 0.5, node 3 at (7,8,12) becomes (3.5,4,6) and is truncated to (3,4,6), and node
        // 2 becomes (2,4,6); thing 1 has no edges, so only one polyline remains.
        File file = nml("<things><thing id=\"1\"><nodes><node id=\"1\" x=\"4\" y=\"4\" z=\"4\"/></nodes><edges/></thing>"
                + "<thing id=\"2\"><nodes><node id=\"2\" x=\"4\" y=\"8\" z=\"12\"/><node id=\"3\" x=\"7\" y=\"8\" z=\"12\"/></nodes>"
                + "<edges><edge source=\"3\" target=\"2\"/></edges></thing></things>");

        List<List<Pair<Point, Point>>> polylines = NMLReader.toPoints(file, 0.5);

        assertEquals(1, polylines.size());
        assertEquals(new Point(3, 4, 6), polylines.get(0).get(0).getA());
        assertEquals(new Point(2, 4, 6), polylines.get(0).get(0).getB());
    }

    @Test(expected = DataConversionException.class)
    public void aCoordinateThatIsNotANumberFails() throws Exception {
        // The text "one" cannot be read as a double, so the x attribute conversion throws.
        NMLReader.toPoints(nml("<things><thing><nodes><node id=\"1\" x=\"one\" y=\"4\" z=\"4\"/></nodes></thing></things>"), 1);
    }

    @Test(expected = NMLReader.NMLReaderIOException.class)
    public void aFileThatIsNotXmlFails() throws Exception {
        // Comma-separated text is not XML, so the parser fails and load wraps the error in
        // NMLReaderIOException.
        NMLReader.read(nml("x,y,z\n1,2,3\n"), 0.25, 2);
    }
}
