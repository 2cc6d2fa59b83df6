// Plain stand-in for the label editor's BigDataViewer panel (sc.fiji:labeleditor), a renderer that
// no registry reachable here serves and that is not rebuilt: a Swing panel painting the middle z
// plane of its models.
package sc.fiji.labeleditor.plugin.interfaces.bdv;

import bdv.util.BdvOptions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.imglib2.RandomAccess;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.roi.labeling.LabelingType;
import net.imglib2.type.numeric.RealType;

import org.scijava.Context;

import sc.fiji.labeleditor.core.model.LabelEditorModel;

/**
 * Paints each model added, later ones over earlier ones: its data, if it has some, in grey, then
 * each labelled voxel in its label's face colour, alpha blended. Hidden labels are not painted.
 */
public class LabelEditorBdvPanel extends JPanel {

    private final List<LabelEditorModel<?>> models = new ArrayList<>();

    /**
     * Both arguments are ignored in this stub, and no BigDataViewer viewer is made. The label
     * editor's panel builds its viewer from the context and these options.
     */
    public LabelEditorBdvPanel(final Context context, final BdvOptions options) {
    }

    public void add(final LabelEditorModel<?> model) {
        models.add(model);
        final RandomAccessibleInterval<?> labeling = model.labeling();
        final int scale = Math.max(1, 512 / (int) Math.max(labeling.dimension(0), labeling.dimension(1)));
        setPreferredSize(new Dimension((int) labeling.dimension(0) * scale, (int) labeling.dimension(1) * scale));
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (models.isEmpty()) return;
        final RandomAccessibleInterval<?> first = models.get(0).labeling();
        final int width = (int) first.dimension(0);
        final int height = (int) first.dimension(1);
        final double[][] rgb = new double[width * height][3];
        for (LabelEditorModel<?> model : models) paint(model, rgb, width, height);
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < rgb.length; i++)
            image.setRGB(i % width, i / width, (int) rgb[i][0] << 16 | (int) rgb[i][1] << 8 | (int) rgb[i][2]);
        g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
    }

    private static <L> void paint(final LabelEditorModel<L> model, final double[][] rgb, final int width, final int height) {
        final long[] position = new long[model.labeling().numDimensions()];
        // This always paints the middle plane along the third axis, and it cannot be changed. In
        // BigDataViewer the user can move through the planes and turn the view.
        if (position.length > 2) position[2] = model.labeling().dimension(2) / 2;
        if (model.getData() != null) {
            final RandomAccess<?> data = model.getData().randomAccess();
            final double[] grey = new double[width * height];
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int i = 0; i < grey.length; i++) {
                position[0] = i % width;
                position[1] = i / width;
                grey[i] = ((RealType<?>) data.setPositionAndGet(position)).getRealDouble();
                min = Math.min(min, grey[i]);
                max = Math.max(max, grey[i]);
            }
            for (int i = 0; i < grey.length; i++)
                for (int c = 0; c < 3; c++) rgb[i][c] = max > min ? 255 * (grey[i] - min) / (max - min) : 0;
        }
        final RandomAccess<LabelingType<L>> labels = model.labeling().randomAccess();
        for (int i = 0; i < rgb.length; i++) {
            position[0] = i % width;
            position[1] = i / width;
            for (L label : labels.setPositionAndGet(position)) {
                if (model.isHidden(label)) continue;
                final double[] face = model.colors().getFaceColor(model.tagging().getTags(label));
                for (int c = 0; c < 3; c++) rgb[i][c] = face[c] * face[3] / 255 + rgb[i][c] * (1 - face[3] / 255);
            }
        }
    }
}
