// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model.tagging;

import net.imglib2.type.numeric.RealType;

/** A named tag with a value, which a value colour of the same name turns into a colour. */
public class LabelEditorValueTag<V extends RealType<V>> {

    private final String name;
    private final V value;

    public LabelEditorValueTag(final String name, final V value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public V getValue() {
        return value;
    }
}
