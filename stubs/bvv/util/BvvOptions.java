// Plain stand-in for BigVolumeViewer (sc.fiji:bigvolumeviewer), a renderer that no registry
// reachable here serves and that is not rebuilt: its options change nothing.
package bvv.util;

public class BvvOptions {

    public static BvvOptions options() {
        return new BvvOptions();
    }
}
