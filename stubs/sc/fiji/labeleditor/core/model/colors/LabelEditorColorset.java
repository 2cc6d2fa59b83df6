// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model.colors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.imglib2.type.numeric.RealType;

import sc.fiji.labeleditor.core.model.tagging.LabelEditorValueTag;

/** The default face and border colours of a model, and the value colours of its tags. */
public class LabelEditorColorset {

    private final LabelEditorColor defaultFaceColor = new LabelEditorColor();
    private final LabelEditorColor defaultBorderColor = new LabelEditorColor();
    private final Map<String, LabelEditorValueColor<?>> valueFaceColors = new HashMap<>();

    public LabelEditorColor getDefaultFaceColor() {
        return defaultFaceColor;
    }

    public LabelEditorColor getDefaultBorderColor() {
        return defaultBorderColor;
    }

    public <V extends RealType<V>> LabelEditorValueColor<V> makeValueFaceColor(final String tagName, final V min, final V max) {
        final LabelEditorValueColor<V> color = new LabelEditorValueColor<>(min, max);
        valueFaceColors.put(tagName, color);
        return color;
    }

    /**
     * The face colour of a label with these tags, as red, green, blue and alpha: the value colours of
     * its tags mixed in equal parts, or the default face colour where none applies.
     */
    public double[] getFaceColor(final List<LabelEditorValueTag<?>> tags) {
        final double[] mixed = new double[4];
        int count = 0;
        for (LabelEditorValueTag<?> tag : tags) {
            final LabelEditorValueColor<?> color = valueFaceColors.get(tag.getName());
            if (color == null) continue;
            final double[] rgba = color.colorAt(tag.getValue().getRealDouble());
            for (int c = 0; c < 4; c++) mixed[c] += rgba[c];
            count++;
        }
        for (int c = 0; c < 4; c++) mixed[c] = count == 0 ? defaultFaceColor.rgba[c] : mixed[c] / count;
        return mixed;
    }
}
