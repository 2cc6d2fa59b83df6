// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model.colors;

import net.imglib2.type.numeric.RealType;

/** Colours a tag's value linearly from the min colour at min to the max colour at max, clamped. */
public class LabelEditorValueColor<V extends RealType<V>> {

    private final V min;
    private final V max;
    private final LabelEditorColor minColor = new LabelEditorColor();
    private final LabelEditorColor maxColor = new LabelEditorColor();

    LabelEditorValueColor(final V min, final V max) {
        this.min = min;
        this.max = max;
    }

    public void setMinColor(final int red, final int green, final int blue, final int alpha) {
        minColor.set(red, green, blue, alpha);
    }

    public void setMaxColor(final int red, final int green, final int blue, final int alpha) {
        maxColor.set(red, green, blue, alpha);
    }

    double[] colorAt(final double value) {
        final double range = max.getRealDouble() - min.getRealDouble();
        final double t = Math.min(1, Math.max(0, (value - min.getRealDouble()) / range));
        final double[] rgba = new double[4];
        for (int c = 0; c < 4; c++) rgba[c] = minColor.rgba[c] + t * (maxColor.rgba[c] - minColor.rgba[c]);
        return rgba;
    }
}
