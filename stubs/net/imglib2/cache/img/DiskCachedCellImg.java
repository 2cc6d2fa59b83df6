// Stand-in for imglib2-cache (net.imglib2:imglib2-cache), which no registry reachable here serves:
// a plain in-memory cell image instead of one cached on disk.
package net.imglib2.cache.img;

import net.imglib2.img.basictypeaccess.DataAccess;
import net.imglib2.img.cell.CellImg;
import net.imglib2.img.cell.CellImgFactory;
import net.imglib2.type.NativeType;
import net.imglib2.type.NativeTypeFactory;

public class DiskCachedCellImg<T extends NativeType<T>, A extends DataAccess> extends CellImg<T, A> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    DiskCachedCellImg(final CellImgFactory<T> factory, final CellImg<T, A> cells) {
        super(factory, cells.getCellGrid(), cells.getCells(), factory.type().getEntitiesPerPixel());
        setLinkedType((T) ((NativeTypeFactory) factory.type().getNativeTypeFactory()).createLinkedType(this));
    }
}
