// Stand-in for SCIFIO's image IO (io.scif:scifio), which no registry reachable here serves.
package io.scif.img;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.imglib2.img.Img;

public final class IO {

    private IO() {
    }

    /** Writes the image as a TIFF file with ImageJ 1.x; a failure is unchecked, as in SCIFIO. */
    public static void saveImg(final String path, final Img<?> img) {
        try {
            ImagePlusConverter.save(img, path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
