// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model;

import net.imglib2.RandomAccessibleInterval;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.type.numeric.integer.IntType;

import sc.fiji.labeleditor.core.model.colors.LabelEditorColorset;
import sc.fiji.labeleditor.core.model.tagging.LabelEditorTagging;

/** A labeling, the image it labels (or null), and the tags and colours of its labels. */
public interface LabelEditorModel<L> {

    ImgLabeling<L, IntType> labeling();

    RandomAccessibleInterval<?> getData();

    /** Labels of the labeling that are not painted, such as the background of a label map. */
    boolean isHidden(L label);

    LabelEditorTagging<L> tagging();

    LabelEditorColorset colors();

    void setName(String name);
}
