package de.alvanix.fibsegmentationanalysis.processing;

import java.io.IOException;
import java.util.Arrays;

import net.imagej.ImageJ;
import net.imglib2.Cursor;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.integer.ByteType;
import net.imglib2.type.numeric.integer.UnsignedByteType;

import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

public class CellMembraneToCSV {


    /**
     * Writes one row per nonzero voxel of the membrane channel (taken along channelDimension) as
     * x, y, z coordinates.
     */
    public static void main(String... args) throws IOException {

        ImageJ ij = new ImageJ();

        Img input = (Img) ij.io().open( ProcessingVariables.imgSource );

        long[] dims = new long[input.numDimensions()];
        input.dimensions( dims );
        System.out.println( Arrays.toString( dims ) );

        // Fixes channelDimension at membraneChannel, so the slice keeps the remaining axes; the input
        // needs at least four dimensions for pos[2] to exist.
        RandomAccessibleInterval<ByteType> membrane = ij.op().transform().hyperSliceView(input, ProcessingVariables.channelDimension, ProcessingVariables.membraneChannel );

        GenericTable table = new DefaultGenericTable();

        table.appendColumn( "x" );
        table.appendColumn( "y" );
        table.appendColumn( "z" );

        Cursor cursor = membrane.localizingCursor();
        int i = 0;
        while ( cursor.hasNext() ) {
            cursor.next();
            // Casts to UnsignedByteType despite the ByteType declaration; an input with another
            // pixel type fails here with a ClassCastException.
            UnsignedByteType val = (UnsignedByteType) cursor.get();
            if ( val.getInteger() != 0 ) {
                long[] pos = new long[cursor.numDimensions()];
                cursor.localize( pos );

                table.appendRow();
                // Row index i counts only written rows, so it stays in step with appendRow rather
                // than with the cursor position.
                table.set( 0, i, pos[0] );
                table.set( 1, i, pos[1] );
                table.set( 2, i, pos[2] );

                i++;
            }
        }

        ij.io().save( table, ProcessingVariables.membraneCSV );

        System.out.println( "done" );
    }
}
