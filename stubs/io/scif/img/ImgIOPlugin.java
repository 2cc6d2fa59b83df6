// Part of the stand-in for SCIFIO (io.scif:scifio), which no registry reachable here serves:
// the IOService side for TIFF images, read and written with ImageJ 1.x.
package io.scif.img;

import java.io.IOException;

import net.imglib2.RandomAccessibleInterval;

import org.scijava.io.AbstractIOPlugin;
import org.scijava.io.IOPlugin;
import org.scijava.io.location.FileLocation;
import org.scijava.io.location.Location;
import org.scijava.plugin.Plugin;

@Plugin(type = IOPlugin.class)
public class ImgIOPlugin extends AbstractIOPlugin<RandomAccessibleInterval> {

    @Override
    public Class<RandomAccessibleInterval> getDataType() {
        return RandomAccessibleInterval.class;
    }

    @Override
    public boolean supportsOpen(final Location source) {
        return isTiff(source);
    }

    @Override
    public boolean supportsSave(final Location destination) {
        return isTiff(destination);
    }

    @Override
    public RandomAccessibleInterval open(final Location source) throws IOException {
        return ImagePlusConverter.open(((FileLocation) source).getFile().getPath());
    }

    @Override
    public void save(final RandomAccessibleInterval data, final Location destination) throws IOException {
        ImagePlusConverter.save(data, ((FileLocation) destination).getFile().getPath());
    }

    /**
     * Only .tif and .tiff files at file locations are handled in this stub, unlike SCIFIO, which
     * reads and writes many more formats.
     */
    private static boolean isTiff(final Location location) {
        final String name = location.getName().toLowerCase();
        return location instanceof FileLocation && (name.endsWith(".tif") || name.endsWith(".tiff"));
    }
}
