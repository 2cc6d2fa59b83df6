/*
 * Reads the granule index image written by FullGranulaLabeling and writes one row per granule,
 * holding its label, center of mass and voxel count, to granulaCenterCSV. main turns the index
 * image into a label editor model and walks its label regions in iterator order. The private
 * helpers each take one label region and write a CSV for that granule, named after its label: mesh
 * triangles, all voxels, or boundary voxels. LocateGranula also writes to granulaCenterCSV, so
 * whichever of the two runs later leaves its table there.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import java.io.IOException;
import java.util.Iterator;

import net.imagej.ImageJ;
import net.imagej.mesh.Mesh;
import net.imagej.mesh.Triangle;
import net.imglib2.Cursor;
import net.imglib2.img.Img;
import net.imglib2.roi.boundary.Boundary;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.roi.labeling.LabelRegions;
import net.imglib2.type.numeric.IntegerType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.Views;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;
import sc.fiji.labeleditor.core.model.LabelEditorModel;

public class FullGranulaToCSV {


    public static void main(String... args) throws IOException {

        ImageJ ij = new ImageJ();
        ij.launch();

        Img granula = (Img) ij.io().open( ProcessingVariables.granulaIndexImg );

        // Builds a labeling from the integer index image, reading its values as labels.
        LabelEditorModel<IntType> model = DefaultLabelEditorModel.initFromLabelMap( granula );

        LabelRegions<IntType> regions = new LabelRegions<>( model.labeling() );

        Iterator<LabelRegion<IntType>> rIterator = regions.iterator();

        GenericTable centerTable = new DefaultGenericTable();

        centerTable.appendColumn( "granule" );
        centerTable.appendColumn( "x" );
        centerTable.appendColumn( "y" );
        centerTable.appendColumn( "z" );
        centerTable.appendColumn( "size" );
        int i = 0;
        // the first region is skipped
        rIterator.next();
        // If the labeling has no regions, the skipping next() call above throws
        // NoSuchElementException before this loop is reached.
        while ( rIterator.hasNext() ) {

            LabelRegion<IntType> region = rIterator.next();

            // center needs at least three axes, because x, y and z are read from indices 0 to 2.
            float[] center = new float[model.labeling().numDimensions()];
            region.getCenterOfMass().localize( center );

            centerTable.appendRow();
            // Row i is the i-th region kept, while the granule column holds the region's label, so
            // the row index and the label need not match.
            centerTable.set( "granule", i, region.getLabel() );
            centerTable.set( "x", i, center[0] );
            centerTable.set( "y", i, center[1] );
            centerTable.set( "z", i, center[2] );
            // size is the number of voxels in the region.
            centerTable.set( "size", i, region.size() );
            System.out.println( i );
            i++;
        }

        ij.scifio().io().save( centerTable, ProcessingVariables.granulaCenterCSV );

        System.out.println( "done" );
    }

    private static <T extends IntegerType<T>> void saveGranulaMesh(ImageJ ij, LabelRegion<T> region) {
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

        // Marching cubes turns the region's voxels into a triangle surface; each triangle becomes
        // one row holding the coordinates of its three vertices.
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

        // A file is written only when at least one triangle exists; save failures are printed and
        // not rethrown.
        if ( triangleCount > 0 ) try {
            // The file name is the label zero-padded to six digits: for example, label 42 gives
            // 000042.csv inside granulaMeshDir.
            ij.scifio().io().save( table,  ProcessingVariables.granulaMeshDir + String.format("%06d", region.getLabel().getInteger() ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No pixels for granula found, weird.");
        }
    }

    private static <T extends IntegerType<T>> void saveGranula(ImageJ ij, LabelRegion<T> region) {
        GenericTable table = new DefaultGenericTable();

        table.appendColumn( "granule" );
        table.appendColumn( "x" );
        table.appendColumn( "y" );
        table.appendColumn( "z" );

        int pixelCount = 0;

        // Every voxel of the region becomes one row tagged with its label; the x, y and z columns
        // need at least three dimensions.
        LabelRegionCursor cursor = region.localizingCursor();
        while ( cursor.hasNext() ) {
            cursor.next();
            long[] pos = new long[cursor.numDimensions()];
            cursor.localize( pos );

            table.appendRow();
            table.set( 0, pixelCount, region.getLabel() );
            table.set( 1, pixelCount, pos[0] );
            table.set( 2, pixelCount, pos[1] );
            table.set( 3, pixelCount, pos[2] );
            pixelCount++;
        }

        // As with the mesh, an empty region writes nothing and save failures are only printed.
        if ( pixelCount > 0 ) try {
            ij.scifio().io().save( table,  ProcessingVariables.granulaFullDir + String.format("%06d", region.getLabel().getInteger() ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No pixels for granula found, weird.");
        }
    }

    /**
     * Writes the boundary voxels of one region to granulaDir; write failures are printed.
     */
    private static <T extends IntegerType<T>> void saveHull(ImageJ ij, LabelRegion<T> region) {
        GenericTable hullTable = new DefaultGenericTable();

        hullTable.appendColumn( "x" );
        hullTable.appendColumn( "y" );
        hullTable.appendColumn( "z" );

        int hullCount = 0;

        // The cursor below visits the positions Boundary reports for this region, writing one row
        // for each.
        Boundary boundary = new Boundary( region );

        Cursor cursor = Views.iterable( boundary ).localizingCursor();
        while( cursor.hasNext() ) {
            cursor.next();
            long[] pos = new long[cursor.numDimensions()];
            cursor.localize( pos );

            hullTable.appendRow();
            hullTable.set( 0, hullCount, pos[0] );
            hullTable.set( 1, hullCount, pos[1] );
            hullTable.set( 2, hullCount, pos[2] );
            hullCount++;
        }


        // Hull files are keyed by label under granulaDir, zero-padded to six digits.
        if ( hullCount > 0 ) try {
            ij.scifio().io().save( hullTable,  ProcessingVariables.granulaDir + String.format("%06d", region.getLabel().getInteger() ) +  ".csv");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        else {
            System.out.println( "No hull found, weird.");
        }
    }

}
