// Stand-in for imglib2-roi (net.imglib2:imglib2-roi), which no registry reachable here serves.
package net.imglib2.roi.labeling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Maps each value of a labeling's index image to a set of labels; index 0 is the empty set. */
public class LabelingMapping<L> {

    private final List<Set<L>> sets = new ArrayList<>();
    private final Map<Set<L>, Integer> indices = new HashMap<>();

    LabelingMapping() {
        indexOf(Collections.emptySet());
    }

    /** Every label that some index holds. */
    public synchronized Set<L> getLabels() {
        final Set<L> labels = new LinkedHashSet<>();
        sets.forEach(labels::addAll);
        return labels;
    }

    public synchronized Set<L> labelsAtIndex(final int index) {
        return sets.get(index);
    }

    synchronized int indexOf(final Set<L> labels) {
        return indices.computeIfAbsent(labels, key -> {
            sets.add(Collections.unmodifiableSet(new HashSet<>(key)));
            return sets.size() - 1;
        });
    }
}
