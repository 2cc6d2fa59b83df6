// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import net.imglib2.Cursor;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImgFactory;
import net.imglib2.type.NativeType;
import net.imglib2.type.Type;
import net.imglib2.view.Views;

public class CopyNamespace {

    /** A new image holding a copy of the input. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> RandomAccessibleInterval<T> rai(final RandomAccessibleInterval<T> input) {
        final Img copy = new ArrayImgFactory((NativeType) input.getType()).create(input);
        final Cursor<T> in = Views.flatIterable(input).cursor();
        final Cursor<Type> out = copy.cursor();
        while (in.hasNext()) out.next().set((Type) in.next());
        return copy;
    }
}
