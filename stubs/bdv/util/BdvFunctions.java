// Plain stand-in for BigDataViewer (sc.fiji:bigdataviewer-vistools), a renderer that no registry
// reachable here serves and that is not rebuilt: shows images in ImageJ 1.x windows.
package bdv.util;

import ij.ImagePlus;

import io.scif.img.ImagePlusConverter;

import net.imglib2.RandomAccessibleInterval;

public final class BdvFunctions {

    private BdvFunctions() {
    }

    /** Opens a window titled name with the image; axes as in image files: x, y, channel, z. */
    public static BdvStackSource show(final RandomAccessibleInterval<?> image, final String name) {
        final ImagePlus window = ImagePlusConverter.toImagePlus(image, name);
        window.show();
        return new BdvStackSource(window);
    }
}
