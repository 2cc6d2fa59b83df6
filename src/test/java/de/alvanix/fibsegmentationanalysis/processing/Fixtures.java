/*
 * Test helpers that redirect every ProcessingVariables path into a temporary folder and write the
 * images, annotations and tables the processing jobs read, then read their CSV output back. Since
 * those paths are static fields shared by all jobs, each test must call pointPathsAt before
 * writing input or running a job.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import io.scif.img.IO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.imglib2.Cursor;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImgs;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.UnsignedByteType;

/** Input for the jobs' tests, written where ProcessingVariables points. */
public class Fixtures {

    /**
     * Two microtubules in a 80 x 80 x 40 area: one with three nodes, (8, 8, 8), (40, 8, 8) and
     * (40, 48, 8), and one from (60, 60, 20) to (60, 60, 36).
     */
    public static final String NML = "<things><parameters><MovementArea max.x=\"80\" max.y=\"80\" max.z=\"40\"/></parameters>"
            + "<thing id=\"1\"><nodes><node id=\"1\" x=\"8\" y=\"8\" z=\"8\"/><node id=\"2\" x=\"40\" y=\"8\" z=\"8\"/>"
            + "<node id=\"3\" x=\"40\" y=\"48\" z=\"8\"/></nodes><edges><edge source=\"1\" target=\"2\"/><edge source=\"2\" target=\"3\"/></edges></thing>"
            + "<thing id=\"2\"><nodes><node id=\"4\" x=\"60\" y=\"60\" z=\"20\"/><node id=\"5\" x=\"60\" y=\"60\" z=\"36\"/></nodes>"
            + "<edges><edge source=\"4\" target=\"5\"/></edges></thing></things>";

    /** Points every path of ProcessingVariables into the folder and makes its sub-folders. */
    public static void pointPathsAt(File folder) {
        // Every path below is rebuilt from this folder, so no test's files leak into the next
        // test's folder.
        String dir = folder.getAbsolutePath() + "/";
        ProcessingVariables.microtubuliAnnotationSource = dir + "annotation.nml";
        ProcessingVariables.imgSource = dir + "source.tif";
        ProcessingVariables.fullGranulaSource = dir + "fullGranula.tif";
        ProcessingVariables.granulaCenterCSV = dir + "granula.csv";
        ProcessingVariables.granulaFullDir = dir + "granula_full/";
        ProcessingVariables.granulaMeshDir = dir + "granula_mesh/";
        ProcessingVariables.granulaDir = dir + "granula/";
        ProcessingVariables.microtubuliDir = dir + "microtubuli/";
        ProcessingVariables.microtubuliCSV = dir + "microtubuli.csv";
        ProcessingVariables.microtubulesIndexImg = dir + "microtubules.tif";
        ProcessingVariables.microtubulesMaskImg = dir + "microtubulesMask.tif";
        ProcessingVariables.microtubuliGranulaMatchingCSV = dir + "matchingMicrotubules.csv";
        ProcessingVariables.membraneGranulaMatchingCSV = dir + "matchingMembrane.csv";
        ProcessingVariables.nucleusGranulaMatchingCSV = dir + "matchingNucleus.csv";
        ProcessingVariables.membraneCSV = dir + "membrane.csv";
        ProcessingVariables.granulaIndexImg = dir + "granulaIndex.tif";
        // Only these four directories are created; a path moved elsewhere afterwards, as one test
        // does, stays missing.
        for (String sub : new String[] {"granula_full", "granula_mesh", "granula", "microtubuli"}) {
            new File(folder, sub).mkdirs();
        }
    }

    /**
     * Writes an 8-bit x, y, channel, z image: channel c is 255 where channels[c] holds for the
     * voxel's x, y, z.
     */
    @SafeVarargs
    public static void writeSource(String path, long x, long y, long z, Predicate<long[]>... channels) {
        // Axis order is x, y, channel, z, so the channel is dimension 2 and z is dimension 3.
        Img<UnsignedByteType> source = ArrayImgs.unsignedBytes(x, y, channels.length, z);
        Cursor<UnsignedByteType> cursor = source.localizingCursor();
        while (cursor.hasNext()) {
            cursor.fwd();
            // The predicates see only x, y and z, so one predicate describes its channel across
            // the whole volume.
            long[] xyz = {cursor.getLongPosition(0), cursor.getLongPosition(1), cursor.getLongPosition(3)};
            cursor.get().set(channels[cursor.getIntPosition(2)].test(xyz) ? 255 : 0);
        }
        IO.saveImg(path, source);
    }

    /** Writes an x, y, z image whose voxels hold value(x, y, z). */
    public static void writeLabels(String path, long x, long y, long z, java.util.function.ToIntFunction<long[]> value) {
        // Labels are 8-bit, so callers keep their values within 0 to 255.
        Img<UnsignedByteType> labels = ArrayImgs.unsignedBytes(x, y, z);
        Cursor<UnsignedByteType> cursor = labels.localizingCursor();
        while (cursor.hasNext()) {
            cursor.fwd();
            cursor.get().set(value.applyAsInt(cursor.positionAsLongArray()));
        }
        IO.saveImg(path, labels);
    }

    /** A ball of the radius around the centre. */
    public static Predicate<long[]> ball(long cx, long cy, long cz, long radius) {
        // The boundary is inclusive: a voxel exactly radius away belongs to the ball, and radius 3
        // gives 123 voxels.
        return p -> (p[0] - cx) * (p[0] - cx) + (p[1] - cy) * (p[1] - cy) + (p[2] - cz) * (p[2] - cz) <= radius * radius;
    }

    public static void write(String path, String text) throws IOException {
        Files.writeString(new File(path).toPath(), text);
    }

    /** The rows of a CSV file below its header, split at commas. */
    public static List<String[]> rows(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(new File(path).toPath());
        // The first line is taken as the header and skipped; an empty file makes subList throw.
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split(","));
        }
        return rows;
    }

    public static String header(String path) throws IOException {
        return Files.readAllLines(new File(path).toPath()).get(0);
    }

    /**
     * Reads one voxel as a double regardless of the image's pixel type.
     */
    public static double value(Img<?> image, long... position) {
        return ((RealType<?>) image.getAt(position)).getRealDouble();
    }
}
