// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model;

import java.util.HashMap;
import java.util.Map;

import net.imglib2.Cursor;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.array.ArrayImgs;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.roi.labeling.LabelingType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.IntType;
import net.imglib2.view.Views;

import sc.fiji.labeleditor.core.model.colors.LabelEditorColorset;
import sc.fiji.labeleditor.core.model.tagging.LabelEditorTagging;

public class DefaultLabelEditorModel<L> implements LabelEditorModel<L> {

    private final ImgLabeling<L, IntType> labeling;
    private final RandomAccessibleInterval<?> data;
    private final LabelEditorTagging<L> tagging = new LabelEditorTagging<>();
    private final LabelEditorColorset colors = new LabelEditorColorset();
    private L background;
    private String name;

    public DefaultLabelEditorModel(final ImgLabeling<L, IntType> labeling, final RandomAccessibleInterval<?> data) {
        this.labeling = labeling;
        this.data = data;
    }

    public static <T extends RealType<T>> DefaultLabelEditorModel<IntType> initFromLabelMap(final RandomAccessibleInterval<T> labelMap) {
        return initFromLabelMap(labelMap, null);
    }

    /** One IntType label per distinct voxel value, 0 included: the background is label 0. */
    public static <T extends RealType<T>> DefaultLabelEditorModel<IntType> initFromLabelMap(final RandomAccessibleInterval<T> labelMap,
            final RandomAccessibleInterval<?> data) {
        final ImgLabeling<IntType, IntType> labeling = new ImgLabeling<>(ArrayImgs.ints(labelMap.dimensionsAsLongArray()));
        final Map<Integer, IntType> labels = new HashMap<>();
        final Cursor<T> values = Views.flatIterable(labelMap).cursor();
        final Cursor<LabelingType<IntType>> voxels = Views.flatIterable(labeling).cursor();
        while (values.hasNext()) {
            final int value = (int) values.next().getRealDouble();
            voxels.next().add(labels.computeIfAbsent(value, IntType::new));
        }
        final DefaultLabelEditorModel<IntType> model = new DefaultLabelEditorModel<>(labeling, data);
        model.background = new IntType(0);
        return model;
    }

    @Override
    public ImgLabeling<L, IntType> labeling() {
        return labeling;
    }

    @Override
    public RandomAccessibleInterval<?> getData() {
        return data;
    }

    @Override
    public boolean isHidden(final L label) {
        return label.equals(background);
    }

    @Override
    public LabelEditorTagging<L> tagging() {
        return tagging;
    }

    @Override
    public LabelEditorColorset colors() {
        return colors;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
