// Stand-in for the label editor (sc.fiji:labeleditor), which no registry reachable here serves.
package sc.fiji.labeleditor.core.model.colors;

/** A colour with alpha, each channel 0 to 255. */
public class LabelEditorColor {

    final int[] rgba = new int[4];

    public void set(final int red, final int green, final int blue, final int alpha) {
        rgba[0] = red;
        rgba[1] = green;
        rgba[2] = blue;
        rgba[3] = alpha;
    }
}
