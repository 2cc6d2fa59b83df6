// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt: its options change nothing.
package bdv.util;

public class BdvOptions {

    public static BdvOptions options() {
        return new BdvOptions();
    }

    public BdvOptions is2D() {
        return this;
    }
}
