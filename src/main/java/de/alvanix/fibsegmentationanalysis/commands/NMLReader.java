/*
 * Parses an NML annotation into per-thing lists of edges with voxel coordinates and can rasterise
 * them into a 3D image. load parses the XML root once; toPoints turns every thing with edges into
 * one polyline; draw sizes an image from the MovementArea parameters and paints each edge with
 * drawLine, which places balls through DrawingUtil. read gives an 8-bit mask of 255, and
 * readIndexed gives int labels that follow toPoints' order. Coordinates and image sizes pass
 * through the same multiply-then-truncate step, so they stay aligned.
 */
package de.alvanix.fibsegmentationanalysis.commands;

import de.alvanix.fibsegmentationanalysis.util.DrawingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.imglib2.Point;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.img.cell.CellImgFactory;
import net.imglib2.type.NativeType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.type.numeric.integer.UnsignedByteType;
import net.imglib2.util.Pair;
import net.imglib2.util.ValuePair;

import org.jdom2.DataConversionException;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads Knossos NML microtubule annotations: one thing per microtubule, with its nodes and the
 * edges between them. Coordinates are multiplied by scale and truncated to whole voxels.
 */
public class NMLReader {

    /**
     * Checked wrapper for XML parse and I/O failures; its message names the file that could not be
     * read.
     */
    public static class NMLReaderIOException extends Exception {
        NMLReaderIOException(File file, Throwable cause) {
            super("Can not read " + file, cause);
        }
    }

    /**
     * One polyline per thing that has edges, in file order; a polyline is the list of its edges in
     * file order, each a pair of source node and target node.
     */
    public static List<List<Pair<Point, Point>>> toPoints(File file, double scale) throws NMLReaderIOException, DataConversionException {
        return toPoints(load(file), scale);
    }

    /** The annotated extent, every microtubule drawn with 255 on 0. */
    public static RandomAccessibleInterval<RealType<?>> read(File file, double scale, int radius) throws NMLReaderIOException, DataConversionException {
        // UnsignedByteType holds 0 to 255, so the constant 255 fits however many microtubules
        // there are.
        return draw(load(file), scale, radius, new UnsignedByteType(), false);
    }

    /** The annotated extent, every microtubule drawn with its index in toPoints' order plus 1. */
    public static RandomAccessibleInterval<RealType<?>> readIndexed(File file, double scale, int radius) throws NMLReaderIOException, DataConversionException {
        // IntType is used so labels past 255 still fit; the first polyline gets 1, leaving 0 as
        // background.
        return draw(load(file), scale, radius, new IntType(), true);
    }

    /**
     * Only the root element is kept; callers walk its "thing" and "parameters" children.
     */
    private static Element load(File file) throws NMLReaderIOException {
        try {
            return new SAXBuilder().build(file).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new NMLReaderIOException(file, e);
        }
    }

    /**
     * Each thing's node ids are resolved only against that thing's own nodes map, so ids are
     * scoped per thing.
     */
    private static List<List<Pair<Point, Point>>> toPoints(Element things, double scale) throws DataConversionException {
        List<List<Pair<Point, Point>>> polylines = new ArrayList<>();
        for (Element thing : things.getChildren("thing")) {
            Map<String, Point> nodes = new HashMap<>();
            Element nodeList = thing.getChild("nodes");
            // A thing without a nodes element is treated as having no nodes rather than failing.
            for (Element node : nodeList == null ? List.<Element>of() : nodeList.getChildren("node")) {
                // The cast truncates toward zero, so x 7 at scale 0.5 gives 3.5 and then 3; a
                // repeated id replaces the earlier point.
                nodes.put(node.getAttributeValue("id"), new Point(
                        (long) (node.getAttribute("x").getDoubleValue() * scale),
                        (long) (node.getAttribute("y").getDoubleValue() * scale),
                        (long) (node.getAttribute("z").getDoubleValue() * scale)));
            }
            List<Pair<Point, Point>> polyline = new ArrayList<>();
            Element edgeList = thing.getChild("edges");
            // Edge order in the file is kept, and source and target stay in that order in each
            // pair.
            for (Element edge : edgeList == null ? List.<Element>of() : edgeList.getChildren("edge")) {
                polyline.add(new ValuePair<>(nodes.get(edge.getAttributeValue("source")), nodes.get(edge.getAttributeValue("target"))));
            }
            // Things with no edges are dropped, so later polylines shift down and their label
            // indices count only things that have edges.
            if (!polyline.isEmpty()) {
                polylines.add(polyline);
            }
        }
        return polylines;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends RealType<T> & NativeType<T>> RandomAccessibleInterval<RealType<?>> draw(Element things, double scale, int radius, T type, boolean indexed) throws DataConversionException {
        // Image extent is MovementArea's max values scaled and truncated like the nodes, for
        // example 80 times 0.25 gives 20.
        Element area = things.getChild("parameters").getChild("MovementArea");
        Img<T> image = new CellImgFactory<>(type).create(
                (long) (area.getAttribute("max.x").getDoubleValue() * scale),
                (long) (area.getAttribute("max.y").getDoubleValue() * scale),
                (long) (area.getAttribute("max.z").getDoubleValue() * scale));
        // Iterating toPoints' own list makes label i plus 1 match the polyline's index in
        // toPoints.
        List<List<Pair<Point, Point>>> polylines = toPoints(things, scale);
        for (int i = 0; i < polylines.size(); i++) {
            for (Pair<Point, Point> edge : polylines.get(i)) {
                drawLine(image, edge.getA(), edge.getB(), radius, indexed ? i + 1 : 255);
            }
        }
        // The raw cast turns the typed image into the wildcard RealType view that both public
        // readers return.
        return (RandomAccessibleInterval) image;
    }

    /** A ball of radius voxels at each step of the line from a to b. */
    private static <T extends RealType<T>> void drawLine(Img<T> image, Point a, Point b, int radius, int value) {
        // steps is the largest per-axis difference, so each step advances at most one voxel on
        // every axis; from (2,2,2) to (10,2,2) that is 8 steps over x 2 to 10.
        long steps = 0;
        for (int d = 0; d < a.numDimensions(); d++) {
            steps = Math.max(steps, Math.abs(b.getLongPosition(d) - a.getLongPosition(d)));
        }
        for (long s = 0; s <= steps; s++) {
            Point step = new Point(a.numDimensions());
            for (int d = 0; d < a.numDimensions(); d++) {
                long length = b.getLongPosition(d) - a.getLongPosition(d);
                // Each axis is interpolated as a rounded fraction s/steps of its length; steps 0
                // means a equals b, which draws one ball and avoids dividing by zero.
                step.setPosition(a.getLongPosition(d) + (steps == 0 ? 0 : Math.round((double) length * s / steps)), d);
            }
            DrawingUtil.drawPoint(image, step, radius, value);
        }
    }
}
