// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt.
package bdv.util;

public class BdvHandlePanel {

    private final BdvHandle handle = new BdvHandle();

    public BdvHandle getBdvHandle() {
        return handle;
    }
}
