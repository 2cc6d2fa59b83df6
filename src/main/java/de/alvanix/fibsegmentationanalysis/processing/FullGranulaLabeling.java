/*
 * Splits full granule masks into separate granules with a seeded watershed and saves the resulting
 * label index image. main opens the source image and the full-granule image, can cut both down to
 * the granula channel, and passes them to locateGranula. locateGranula gets seeds from makeSeeds,
 * which takes the connected components of the granula image and keeps only the voxels that lie
 * inside the full-granule mask. It then floods the inverted full-granule intensities from those
 * seeds, only within the mask, and writes the index image to granulaIndexImg, the path
 * FullGranulaToCSV reads back.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import io.scif.img.IO;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import net.imagej.ImageJ;
import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.algorithm.labeling.ConnectedComponents;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImg;
import net.imglib2.img.array.ArrayImgFactory;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.roi.labeling.LabelRegions;
import net.imglib2.roi.labeling.LabelingType;
import net.imglib2.type.logic.BitType;
import net.imglib2.type.numeric.IntegerType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.util.Intervals;
import net.imglib2.view.IntervalView;
import net.imglib2.view.Views;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;

public class FullGranulaLabeling {


    public static void main(String... args) throws IOException {

        ImageJ ij = new ImageJ();
        ij.launch();

        Img input = (Img) ij.io().open( ProcessingVariables.imgSource );
        Img fullGranula = (Img) ij.io().open( ProcessingVariables.fullGranulaSource );

        System.out.println( Arrays.toString( Intervals.dimensionsAsIntArray( input ) ) );

        if ( ProcessingVariables.separateChannels ) {
            IntervalView granula = ij.op().transform().hyperSliceView( input, ProcessingVariables.channelDimension, ProcessingVariables.granulaChannel );
            // Both views are shifted to a zero origin so their positions line up with the
            // zero-based ArrayImg labelings created later from granula.
            IntervalView granulaPart = Views.zeroMin( ij.op().transform().intervalView( granula, granula ) );
            // fullGranula is cropped to the granula slice's interval, so it must cover that
            // interval; after the crop both inputs have the same size.
            IntervalView fullGranulaPart = Views.zeroMin(  ij.op().transform().intervalView( fullGranula, granula ) );

            System.out.println( Arrays.toString( Intervals.dimensionsAsIntArray( granula ) ) );

            ij.ui().show( "granula", granulaPart);
            ij.ui().show( "full granula", fullGranulaPart);
            locateGranula( ij, granulaPart, fullGranulaPart );
        } else {
            // Without channel separation, the whole input is binarised and fullGranula is used
            // uncropped.
            Img bit = ij.op().convert().bit( input );
            locateGranula( ij, bit, fullGranula );
        }

        System.out.println( "done" );
    }

    private static <T extends IntegerType<T>> void locateGranula(ImageJ ij, RandomAccessibleInterval<T> granula, RandomAccessibleInterval<T> fullGranula) throws IOException {

        System.out.println( "calculate cca" );

        System.out.println( Arrays.toString( Intervals.dimensionsAsIntArray( granula ) ) );

        Img<BitType> mask = ij.op().convert().bit( Views.iterable( fullGranula ) );

        ImgLabeling<Integer, IntType> seeds = makeSeeds( ij, granula, mask );

        // The copy only supplies an image of matching size and type; the invert call overwrites it
        // with the inverted fullGranula.
        RandomAccessibleInterval<T> inverted = ij.op().copy().rai( fullGranula );
        ij.op().image().invert( Views.iterable( inverted ), Views.iterable( fullGranula ) );

        // The label image takes granula's dimensions, so result has the same size as the seeds.
        ArrayImg img = new ArrayImgFactory( new IntType() ).create( granula );
        ImgLabeling<Integer, IntType> result = new ImgLabeling<>( img );

        // Regions grow from the seed labels over the inverted intensities, only where the mask is
        // set; the two false flags turn off eight-connectivity and watershed lines.
        ij.op().image().watershed( result, inverted, seeds, false, false, mask );

        DefaultLabelEditorModel<Integer> model = new DefaultLabelEditorModel<>( result, inverted );
        ij.ui().show( "model", model );

        // FullGranulaToCSV opens this index image from the same path.
        IO.saveImg( ProcessingVariables.granulaIndexImg, (Img) model.labeling().getIndexImg() );

        System.out.println( "done calculating cca" );
    }

    private static <T extends IntegerType<T>> ImgLabeling<Integer, IntType> makeSeeds(ImageJ ij, RandomAccessibleInterval<T> granula, Img<BitType> mask) {
        // Each four-connected component of the granula image becomes one candidate seed region.
        ImgLabeling<Integer, IntType> seedsSource = ij.op().labeling().cca( granula, ConnectedComponents.StructuringElement.FOUR_CONNECTED );
        ij.ui().show( "seeds", seedsSource );
        // A fresh, empty labeling of the same size receives only the seed voxels that pass the
        // mask test below.
        ArrayImg img = new ArrayImgFactory( new IntType()  ).create( seedsSource );
        ImgLabeling<Integer, IntType> seeds = new ImgLabeling<>( img );

        RandomAccess<LabelingType<Integer> > seedsRa = seeds.randomAccess();

        LabelRegions<Integer> regions = new LabelRegions<>( seedsSource );

        RandomAccess<BitType> maskRA = mask.randomAccess();

        for(Iterator<LabelRegion<Integer>> iterator = regions.iterator(); iterator.hasNext();) {
            LabelRegion<Integer> region = iterator.next();

            LabelRegionCursor cursor = region.localizingCursor();
            while ( cursor.hasNext() ) {
                cursor.next();
                seedsRa.setPosition( cursor );
                maskRA.setPosition( cursor );

                // Component voxels outside the full-granule mask are dropped, so no seed lies
                // where the watershed may not flood.
                if ( maskRA.get().get() ) {
                    // Labels are shifted up by one: for example, component label 0 becomes seed
                    // label 1.
                    seedsRa.get().add( region.getLabel() + 1 );
                }
            }

            System.out.println( region.getLabel() + " " + maskRA.get() );

        }

        return seeds;
    }
}
