/*
 * Splits a binarised granule image into separate granules with a binary watershed, then writes
 * each granule's surface voxels to a CSV of its own and all the granules' centers of mass to
 * granulaCenterCSV. main opens imgSource, can cut it down to the granula channel, binarises it and
 * passes it to locateGranula. locateGranula numbers the regions in iterator order; that number i
 * names each hull file and is also the granule's row in the center table, so file 000003.csv
 * belongs to row 3. saveHull keeps a region voxel when any of its neighbours lies outside the
 * region. The mesh and voxel helpers write CSVs keyed by the same index into granulaMeshDir and
 * granulaFullDir.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import net.imagej.ImageJ;
import net.imagej.mesh.Mesh;
import net.imagej.mesh.Triangle;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.algorithm.neighborhood.Neighborhood;
import net.imglib2.algorithm.neighborhood.RectangleShape;
import net.imglib2.img.Img;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.roi.labeling.LabelRegions;
import net.imglib2.type.BooleanType;
import net.imglib2.type.numeric.IntegerType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.IntervalView;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

public class LocateGranula {


    public static void main(String... args) throws IOException {

        ImageJ ij = new ImageJ();
        ij.launch();

        Img input = (Img) ij.io().open( ProcessingVariables.imgSource );

        long[] dims = new long[input.numDimensions()];
        input.dimensions( dims );
        System.out.println( Arrays.toString( dims ) );

        if ( ProcessingVariables.separateChannels ) {
            // The slice fixes channelDimension at granulaChannel and keeps the other axes, which
            // must include three spatial ones for the x, y and z columns.
            IntervalView granula = ij.op().transform().hyperSliceView( input, ProcessingVariables.channelDimension, ProcessingVariables.granulaChannel );
            locateGranula( ij, ij.op().convert().bit( granula ) );
        } else {
            // Without channel separation, every axis of the input goes into the watershed.
            Img bit = ij.op().convert().bit( input );
            locateGranula( ij, bit );
        }

        System.out.println( "done" );
    }

    private static <T extends BooleanType<T>, I extends IntegerType<I>> void locateGranula(ImageJ ij, RandomAccessibleInterval<T> granula) throws IOException {

        System.out.println( "calculate cca" );

        // This is a binary watershed on the mask: true turns on eight-connectivity, false leaves
        // out watershed lines, and 0.5 is the Gaussian sigma used before splitting.
        ImgLabeling<Integer, IntType> result = ij.op().image().watershed( granula, true, false, 0.5 );

        System.out.println( "done calculating cca" );

        LabelRegions regions = new LabelRegions( result );

        Iterator rIterator = regions.iterator();

        GenericTable centerTable = new DefaultGenericTable();

        centerTable.appendColumn( "x" );
        centerTable.appendColumn( "y" );
        centerTable.appendColumn( "z" );
        int i = 0;
        while ( rIterator.hasNext() ) {

            LabelRegion region = (LabelRegion) rIterator.next();
            // The hull is written before the center row, and both use the same index i.
            saveHull( ij, granula, i, region );

            // center is sized by the labeling's axes, and indices 0 to 2 need at least three of
            // them.
            float[] center = new float[result.numDimensions()];
            region.getCenterOfMass().localize( center );

            centerTable.appendRow();
            centerTable.set( "x", i, center[0] );
            centerTable.set( "y", i, center[1] );
            centerTable.set( "z", i, center[2] );
            System.out.println( i );
            i++;
        }

        // FullGranulaToCSV writes to the same path; this table has no granule or size columns.
        ij.scifio().io().save( centerTable, ProcessingVariables.granulaCenterCSV );
    }

    private static <T extends IntegerType<T>> void saveGranulaMesh(ImageJ ij, RandomAccessibleInterval<T> granula, int i, LabelRegion region) {
        GenericTable table = new DefaultGenericTable();

        table.appendColumn( "x1" );
        table.appendColumn( "y1" );
        table.appendColumn( "z1" );
        table.appendColumn( "x2" );
        table.appendColumn( "y2" );
        table.appendColumn( "z2" );
        table.appendColumn( "x3" );
        table.appendColumn( "y3" );
        table.appendColumn( "z3" );

        int triangleCount = 0;

        // Each triangle of the marching-cubes surface becomes one row holding its three vertices.
        Mesh mesh = ij.op().geom().marchingCubes( region );

        for ( Triangle triangle : mesh.triangles()) {
            table.appendRow();
            table.set( 0, triangleCount, triangle.v0x() );
            table.set( 1, triangleCount, triangle.v0y() );
            table.set( 2, triangleCount, triangle.v0z() );
            table.set( 3, triangleCount, triangle.v1x() );
            table.set( 4, triangleCount, triangle.v1y() );
            table.set( 5, triangleCount, triangle.v1z() );
            table.set( 6, triangleCount, triangle.v2x() );
            table.set( 7, triangleCount, triangle.v2y() );
            table.set( 8, triangleCount, triangle.v2z() );
            triangleCount++;
        }

        // Nothing is written for an empty mesh; save errors are printed and not rethrown.
        if ( triangleCount > 0 ) try {
            // Files are named by iteration index, not by label: for example, i = 7 gives
            // 000007.csv under granulaMeshDir.
            ij.scifio().io().save( table,  ProcessingVariables.granulaMeshDir + String.format("%06d", i ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No pixels for granula found, weird.");
        }
    }

    private static <T extends IntegerType<T>> void saveGranula(ImageJ ij, RandomAccessibleInterval<T> granula, int i, LabelRegion region) {
        GenericTable table = new DefaultGenericTable();

        table.appendColumn( "x" );
        table.appendColumn( "y" );
        table.appendColumn( "z" );

        int pixelCount = 0;

        // Each region voxel becomes one row holding its first three coordinates.
        LabelRegionCursor cursor = region.localizingCursor();
        while ( cursor.hasNext() ) {
            cursor.next();
            long[] pos = new long[cursor.numDimensions()];
            cursor.localize( pos );

            table.appendRow();
            table.set( 0, pixelCount, pos[0] );
            table.set( 1, pixelCount, pos[1] );
            table.set( 2, pixelCount, pos[2] );
            pixelCount++;
        }

        if ( pixelCount > 0 ) try {
            // Files are keyed by the same index i under granulaFullDir.
            ij.scifio().io().save( table,  ProcessingVariables.granulaFullDir + String.format("%06d", i ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No pixels for granula found, weird.");
        }
    }

    private static <T extends BooleanType<T>> void saveHull(ImageJ ij, RandomAccessibleInterval<T> granula, int i, LabelRegion region) {
        GenericTable hullTable = new DefaultGenericTable();

        hullTable.appendColumn( "x" );
        hullTable.appendColumn( "y" );
        hullTable.appendColumn( "z" );

        // A span of 1 with the centre skipped gives the 3x3x3 block minus the voxel itself, which
        // is 26 neighbours in 3D.
        RectangleShape shape = new RectangleShape( 1, true );

        int hullCount = 0;

        // Reads the region's own membership values, which are true inside the region.
        RandomAccess<T> ra = region.randomAccess();

        // Neighbourhoods are built for every position in the region's bounding box, so background
        // positions appear too, and the centre check below skips them.
        for ( Object localNeighborhood : shape.neighborhoods(  region ) ) {
            Neighborhood<T> neighbors = (Neighborhood<T>) localNeighborhood;
            long[] pos = new long[neighbors.numDimensions()];
            neighbors.localize( pos );
            // Reads the centre voxel from the region, not from the full mask, so voxels of a
            // neighbouring granule inside the bounds are not taken as this one's hull.
            ra.setPosition( pos );

            if ( ra.get().get() ) {

                // a set pixel lies on the hull if any of its neighbors is unset
                boolean onHull = false;

                // For example, a voxel whose neighbour at x+1 lies outside the region counts as
                // hull, while one whose neighbours are all set does not; the loop stops at the
                // first unset neighbour.
                for ( T value : neighbors ) {
                    if ( ! value.get() ) {
                        onHull = true;
                        break;
                    }
                }

                if ( onHull ) {
                    hullTable.appendRow();
                    hullTable.set( 0, hullCount, pos[0] );
                    hullTable.set( 1, hullCount, pos[1] );
                    hullTable.set( 2, hullCount, pos[2] );
                    hullCount++;
                }
            }
        }

        // Hull files are written only when at least one hull voxel exists; errors are printed and
        // not rethrown.
        if ( hullCount > 0 ) try {
            ij.scifio().io().save( hullTable,  ProcessingVariables.granulaDir + String.format("%06d", i ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No hull found, weird.");
        }
    }

}
