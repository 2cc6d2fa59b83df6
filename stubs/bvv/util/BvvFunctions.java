// Plain stand-in for BigVolumeViewer (sc.fiji:bigvolumeviewer), a renderer that no registry
// reachable here serves and that is not rebuilt: shows images in ImageJ 1.x windows.
package bvv.util;

import ij.ImagePlus;

import io.scif.img.ImagePlusConverter;

import net.imglib2.RandomAccessibleInterval;

public final class BvvFunctions {

    private BvvFunctions() {
    }

    public static BvvSource show(final RandomAccessibleInterval<?> image, final String name) {
        return show(image, name, BvvOptions.options());
    }

    /** Opens a window titled name with the image; axes as in image files: x, y, channel, z. */
    public static BvvSource show(final RandomAccessibleInterval<?> image, final String name, final BvvOptions options) {
        final ImagePlus window = ImagePlusConverter.toImagePlus(image, name);
        window.show();
        return new BvvSource(window);
    }
}
