// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import net.imglib2.Cursor;
import net.imglib2.IterableInterval;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImgFactory;
import net.imglib2.type.NativeType;
import net.imglib2.type.logic.BitType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.ByteType;

public class ConvertNamespace {

    /** A new BitType image, true where the input is nonzero. */
    public Img<BitType> bit(final IterableInterval<? extends RealType<?>> input) {
        return convert(input, new BitType());
    }

    /** A new ByteType image of the input's integer values. */
    public Img<ByteType> int8(final IterableInterval<? extends RealType<?>> input) {
        return convert(input, new ByteType());
    }

    private static <O extends RealType<O> & NativeType<O>> Img<O> convert(final IterableInterval<? extends RealType<?>> input, final O type) {
        final Img<O> output = new ArrayImgFactory<>(type).create(input);
        final Cursor<? extends RealType<?>> in = Grid.flat(input);
        final Cursor<O> out = output.cursor();
        while (in.hasNext()) {
            final double value = in.next().getRealDouble();
            if (type instanceof BitType) out.next().setReal(value != 0 ? 1 : 0);
            else out.next().setReal((long) value);
        }
        return output;
    }
}
