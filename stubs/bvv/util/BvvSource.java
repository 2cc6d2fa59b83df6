// Plain stand-in for BigVolumeViewer (sc.fiji:bigvolumeviewer), a renderer that no registry
// reachable here serves and that is not rebuilt: a source is an ImageJ 1.x image window.
package bvv.util;

import bdv.util.BdvStackSource;

import ij.ImagePlus;

public class BvvSource extends BdvStackSource {

    BvvSource(final ImagePlus window) {
        super(window);
    }
}
