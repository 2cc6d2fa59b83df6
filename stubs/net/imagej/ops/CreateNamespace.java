// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import net.imglib2.Interval;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImgFactory;
import net.imglib2.type.NativeType;

public class CreateNamespace {

    /** A new image of that type and size, all zero. */
    public <T extends NativeType<T>> Img<T> img(final Interval interval, final T type) {
        return new ArrayImgFactory<>(type).create(interval);
    }
}
