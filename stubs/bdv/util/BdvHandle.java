// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt: its viewer panel's display draws no overlays.
package bdv.util;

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

        public void addOverlayRenderer(final Object renderer) {
        }
    }
}
