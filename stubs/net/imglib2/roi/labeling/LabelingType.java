// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.imglib2.type.numeric.IntegerType;

/** The set of labels at one voxel of an {@link ImgLabeling}, backed by its index image. */
public class LabelingType<L> extends AbstractSet<L> {

    private final LabelingMapping<L> mapping;
    IntegerType<?> index;

    LabelingType(final LabelingMapping<L> mapping) {
        this.mapping = mapping;
    }

    @Override
    public boolean add(final L label) {
        final Set<L> labels = new HashSet<>(labels());
        if (!labels.add(label)) return false;
        index.setInteger(mapping.indexOf(labels));
        return true;
    }

    @Override
    public Iterator<L> iterator() {
        return labels().iterator();
    }

    @Override
    public int size() {
        return labels().size();
    }

    private Set<L> labels() {
        return mapping.labelsAtIndex(index.getInteger());
    }
}
