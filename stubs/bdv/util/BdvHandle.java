// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt: its viewer panel's display keeps the overlay
// renderers added to it.
package bdv.util;

import java.util.ArrayList;
import java.util.List;

public class BdvHandle {

    private final ViewerPanel viewerPanel = new ViewerPanel();

    public ViewerPanel getViewerPanel() {
        return viewerPanel;
    }

    public static class ViewerPanel {

        private final Display display = new Display();

        public Display getDisplay() {
            return display;
        }
    }

    public static class Display {

        private final List<Object> overlayRenderers = new ArrayList<>();

        public void addOverlayRenderer(final Object renderer) {
            overlayRenderers.add(renderer);
        }
    }
}
