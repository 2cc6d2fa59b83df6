// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model.tagging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The tags of each label. */
public class LabelEditorTagging<L> {

    private final Map<L, List<LabelEditorValueTag<?>>> tags = new ConcurrentHashMap<>();

    public void addTagToLabel(final LabelEditorValueTag<?> tag, final L label) {
        tags.computeIfAbsent(label, key -> Collections.synchronizedList(new ArrayList<>())).add(tag);
    }

    public List<LabelEditorValueTag<?>> getTags(final L label) {
        return tags.getOrDefault(label, Collections.emptyList());
    }
}
