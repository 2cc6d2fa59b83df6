// Stand-in for imglib2-cache (net.imglib2:imglib2-cache), which no registry reachable here serves:
// makes plain in-memory cell images instead of ones cached on disk.
package net.imglib2.cache.img;

import net.imglib2.img.basictypeaccess.DataAccess;
import net.imglib2.img.cell.CellImg;
import net.imglib2.img.cell.CellImgFactory;
import net.imglib2.type.NativeType;

public class DiskCachedCellImgFactory<T extends NativeType<T>> {

    private final CellImgFactory<T> factory;

    public DiskCachedCellImgFactory(final T type) {
        factory = new CellImgFactory<>(type);
    }

    public DiskCachedCellImg<T, ?> create(final long... dimensions) {
        return wrap(factory.create(dimensions));
    }

    private <A extends DataAccess> DiskCachedCellImg<T, A> wrap(final CellImg<T, A> cells) {
        return new DiskCachedCellImg<>(factory, cells);
    }
}
