// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt: a source is an ImageJ 1.x image window.
package bdv.util;

import ij.ImagePlus;

public class BdvStackSource {

    private final ImagePlus window;

    public BdvStackSource(final ImagePlus window) {
        this.window = window;
    }

    public void setDisplayRange(final double min, final double max) {
        window.setDisplayRange(min, max);
        window.updateAndDraw();
    }
}
