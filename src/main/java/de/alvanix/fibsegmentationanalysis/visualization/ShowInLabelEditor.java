/*
 * Builds an interactive 2D label viewer that shows microtubule and granule label images over one
 * channel of the source image. main opens the source and slices out the original channel, and
 * loadIndexImg turns each index image into a label model. The granule model then gets microtubule,
 * membrane and nucleus distance tags for each granule found in three matching CSV tables. Each tag
 * drives a face color running from an opaque color at distance 0 to transparent at the range
 * maximum. Both models are then added to a panel shown in its own frame.
 */
package de.alvanix.fibsegmentationanalysis.visualization;

import bdv.util.BdvHandlePanel;
import bdv.util.BdvOptions;

import de.alvanix.fibsegmentationanalysis.processing.ProcessingVariables;

import java.io.IOException;

import javax.swing.JFrame;

import net.imagej.ImageJ;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.ByteType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.type.numeric.real.FloatType;
import net.imglib2.view.IntervalView;

import org.scijava.table.GenericTable;

import sc.fiji.labeleditor.core.model.DefaultLabelEditorModel;
import sc.fiji.labeleditor.core.model.LabelEditorModel;
import sc.fiji.labeleditor.core.model.colors.LabelEditorValueColor;
import sc.fiji.labeleditor.core.model.tagging.LabelEditorValueTag;
import sc.fiji.labeleditor.plugin.interfaces.bdv.LabelEditorBdvPanel;
import sc.fiji.labeleditor.plugin.interfaces.bdv.LabelEditorOverlay;

public class ShowInLabelEditor {
    public static void main(String... args) throws IOException {
        final ImageJ ij = new ImageJ();
        ij.launch();

        final Img<ByteType> input = (Img<ByteType>) ij.io().open(ProcessingVariables.imgSource);
        // Keeps only index ProcessingVariables.originalChannel along the channel dimension, so the
        // label models get an image with that axis removed.
        final IntervalView<ByteType> data = ij.op().transform().hyperSliceView(input, ProcessingVariables.channelDimension, ProcessingVariables.originalChannel);

        LabelEditorModel<IntType> microtubulesModel = loadIndexImg(ij, ProcessingVariables.microtubulesIndexImg, "microtubules", data);
        // The granula model gets no source image; only the microtubules model carries the
        // intensity data.
        LabelEditorModel<IntType> granulaModel = loadIndexImg(ij, ProcessingVariables.granulaIndexImg, "granula", null);

        // The three tag steps run one after the other on the same model, each adding its own tag
        // name and its own value color.
        setMicrotubuleTags(ij, granulaModel, ProcessingVariables.microtubuliGranulaMatchingCSV);
        setMembraneTags(ij, granulaModel, ProcessingVariables.membraneGranulaMatchingCSV);
        setNucleusTags(ij, granulaModel, ProcessingVariables.nucleusGranulaMatchingCSV);

        setMicrotubuleColoring(microtubulesModel);
        setGranulaColoring(granulaModel);

        // is2D sets the panel up for 2D viewing of the models.
        final LabelEditorBdvPanel panel = new LabelEditorBdvPanel(ij.context(), BdvOptions.options().is2D());
        panel.add(microtubulesModel);
        panel.add(granulaModel);

        JFrame frame = new JFrame();
        frame.setContentPane(panel);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Attaches a label overlay to an existing BDV panel: the overlay gets the ImageJ context
     * injected and is updated before it is registered as an overlay renderer on the viewer
     * display.
     */
    private static void addLabelEditorOverlay(ImageJ ij, BdvHandlePanel viewer) {
        // Add the Label Editor overlay
        LabelEditorOverlay overlay = new LabelEditorOverlay(viewer.getBdvHandle());
        ij.context().inject(overlay);
        overlay.update();
        viewer.getBdvHandle().getViewerPanel().getDisplay()
                .addOverlayRenderer(overlay);
    }

    private static void setGranulaColoring(LabelEditorModel<IntType> model) {
        model.colors().getDefaultBorderColor().set(255,255,255,255);
        // Alpha 77 of 255 leaves granule faces about 30% opaque, while the borders stay fully
        // opaque white.
        model.colors().getDefaultFaceColor().set(255,255,255,77);
    }

    private static void setMicrotubuleColoring(LabelEditorModel<IntType> model) {
        model.colors().getDefaultFaceColor().set(255,0,255,255);
    }

    /**
     * Finds each granule label's row by matching label.toString() against the granule column; with
     * duplicate ids indexOf takes the first row, and labels without a row are reported on the
     * console and left untagged. Distance cells are cast to String and parsed with Float.valueOf,
     * which throws NumberFormatException on non-numeric text.
     */
    private static void setMicrotubuleTags(ImageJ ij, LabelEditorModel<IntType> granulaModel, String matchingCSV) throws IOException {

        GenericTable table = (GenericTable) ij.io().open(matchingCSV);
        int granuleIdColumn = table.getColumnIndex("granule");
        int distanceColumn = table.getColumnIndex("distance");

        granulaModel.labeling().getMapping()
                .getLabels().forEach(label -> {

                    final int row = table.get(granuleIdColumn).indexOf(label.toString());
                    if(row < 0) {
                        System.out.println("Could not find table entry for granule " + label);
                        return;
                    }
                    String distance = (String)table.get(distanceColumn, row);

                    granulaModel.tagging().addTagToLabel(new LabelEditorValueTag<>("microtubule distance", new FloatType(Float.valueOf(distance))), label);
                });

        // Ties a face color to the microtubule distance tag over the range 0 to 5, with opaque
        // green as the min color and fully transparent as the max color, so a granule at distance
        // 0 is filled green and one at 5 gets no fill.
        LabelEditorValueColor<FloatType> distanceColor = granulaModel.colors().makeValueFaceColor(
                "microtubule distance",
                new FloatType(0f),
                new FloatType(5f));

        distanceColor.setMinColor(0, 255, 0, 255);
        distanceColor.setMaxColor(0,0,0,0);
    }

    /**
     * Same lookup and parsing as setMicrotubuleTags, storing each value under the membrane
     * distance tag.
     */
    private static void setMembraneTags(ImageJ ij, LabelEditorModel<IntType> granulaModel, String matchingCSV) throws IOException {

        GenericTable table = (GenericTable) ij.io().open(matchingCSV);
        int granuleIdColumn = table.getColumnIndex("granule");
        int distanceColumn = table.getColumnIndex("distance");

        granulaModel.labeling().getMapping()
                .getLabels().forEach(label -> {

                    final int row = table.get(granuleIdColumn).indexOf(label.toString());
                    if(row < 0) {
                        System.out.println("Could not find table entry for granule " + label);
                        return;
                    }
                    String distance = (String)table.get(distanceColumn, row);

                    granulaModel.tagging().addTagToLabel(new LabelEditorValueTag<>("membrane distance", new FloatType(Float.valueOf(distance))), label);
                });

        // Range 0 to 30 from opaque blue to transparent, six times the microtubule range.
        LabelEditorValueColor<FloatType> distanceColor = granulaModel.colors().makeValueFaceColor(
                "membrane distance",
                new FloatType(0f),
                new FloatType(30f));

        distanceColor.setMinColor(0, 0, 255, 255);
        distanceColor.setMaxColor(0,0,0,0);
    }

    /**
     * Same as setMembraneTags for the nucleus distance tag, colored opaque red at 0 and
     * transparent at 30.
     */
    private static void setNucleusTags(ImageJ ij, LabelEditorModel<IntType> granulaModel, String matchingCSV) throws IOException {

        GenericTable table = (GenericTable) ij.io().open(matchingCSV);
        int granuleIdColumn = table.getColumnIndex("granule");
        int distanceColumn = table.getColumnIndex("distance");

        granulaModel.labeling().getMapping()
                .getLabels().forEach(label -> {

                    final int row = table.get(granuleIdColumn).indexOf(label.toString());
                    if(row < 0) {
                        System.out.println("Could not find table entry for granule " + label);
                        return;
                    }
                    String distance = (String)table.get(distanceColumn, row);

                    granulaModel.tagging().addTagToLabel(new LabelEditorValueTag<>("nucleus distance", new FloatType(Float.valueOf(distance))), label);
                });

        LabelEditorValueColor<FloatType> distanceColor = granulaModel.colors().makeValueFaceColor(
                "nucleus distance",
                new FloatType(0f),
                new FloatType(30f));

        distanceColor.setMinColor(255, 0, 0, 255);
        distanceColor.setMaxColor(0,0,0,0);
    }

    /**
     * Opens the index image and builds a model from it as a label map, with source, which may be
     * null, as the shown data; the model is named and gets the ImageJ context injected before it
     * is returned.
     */
    private static LabelEditorModel<IntType> loadIndexImg(ImageJ ij, String indexImgSource, String name, RandomAccessibleInterval source) throws IOException {
        final Img indexImg = (Img) ij.io().open(indexImgSource);
        final DefaultLabelEditorModel<IntType> model = DefaultLabelEditorModel.initFromLabelMap(indexImg, source);
        model.setName(name);
        ij.context().inject(model);
        return model;
    }
}
