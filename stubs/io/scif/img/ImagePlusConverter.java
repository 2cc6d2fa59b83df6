// Part of the stand-in for SCIFIO (io.scif:scifio), which no registry reachable here serves:
// converts between ImageJ 1.x images and imglib2 images, and reads and writes TIFF files.
package io.scif.img;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileInfo;
import ij.io.FileSaver;
import ij.io.Opener;
import ij.io.TiffEncoder;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.stream.IntStream;

import net.imglib2.Cursor;
import net.imglib2.RandomAccessibleInterval;
import net.imglib2.img.Img;
import net.imglib2.img.array.ArrayImgs;
import net.imglib2.type.BooleanType;
import net.imglib2.type.numeric.RealType;
import net.imglib2.type.numeric.integer.UnsignedByteType;
import net.imglib2.type.numeric.integer.UnsignedShortType;
import net.imglib2.view.Views;

/**
 * Axes follow ImageJ's XYCZT order, and axes of size 1 other than x and y are left out: a 3D image
 * is x, y, z and a 4D one x, y, channel, z.
 */
public final class ImagePlusConverter {

    private ImagePlusConverter() {
    }

    public static Img<?> open(final String path) throws IOException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        final ImagePlus imp = new Opener().openImage(path);
        if (imp == null) throw new IOException("ImageJ 1.x can not open " + path);
        return toImg(imp);
    }

    public static void save(final RandomAccessibleInterval<?> image, final String path) throws IOException {
        final ImagePlus imp = toImagePlus(image, new File(path).getName());
        final FileInfo info = imp.getFileInfo();
        info.description = new FileSaver(imp).getDescriptionString();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            new TiffEncoder(info).write(out);
        }
    }

    /** 8-bit planes become UnsignedByteType, 16-bit UnsignedShortType and 32-bit FloatType. */
    public static Img<?> toImg(final ImagePlus imp) throws IOException {
        final long[] xyczt = {imp.getWidth(), imp.getHeight(), imp.getNChannels(), imp.getNSlices(), imp.getNFrames()};
        final long[] dims = IntStream.range(0, 5).filter(axis -> axis < 2 || xyczt[axis] > 1).mapToLong(axis -> xyczt[axis]).toArray();
        final ImageStack stack = imp.getStack();
        final int plane = imp.getWidth() * imp.getHeight();
        final Object first = stack.getPixels(1);
        final Object pixels = Array.newInstance(first.getClass().getComponentType(), plane * stack.getSize());
        for (int i = 0; i < stack.getSize(); i++)
            System.arraycopy(stack.getPixels(i + 1), 0, pixels, i * plane, plane);
        switch (imp.getBitDepth()) {
            case 8: return ArrayImgs.unsignedBytes((byte[]) pixels, dims);
            case 16: return ArrayImgs.unsignedShorts((short[]) pixels, dims);
            case 32: return ArrayImgs.floats((float[]) pixels, dims);
            default: throw new IOException("Unsupported bit depth " + imp.getBitDepth());
        }
    }

    /**
     * UnsignedByteType and boolean types become 8-bit planes, UnsignedShortType 16-bit, any other
     * real type 32-bit float, so label images keep their values.
     */
    public static ImagePlus toImagePlus(final RandomAccessibleInterval<?> image, final String title) {
        final long[] d = image.dimensionsAsLongArray();
        final int n = d.length;
        final int width = (int) d[0];
        final int height = n > 1 ? (int) d[1] : 1;
        final int channels = n > 3 ? (int) d[2] : 1;
        final int slices = n == 3 ? (int) d[2] : n > 3 ? (int) d[3] : 1;
        final int frames = n > 4 ? (int) d[4] : 1;
        final Object type = image.getType();
        final ImageStack stack = new ImageStack(width, height);
        final Cursor<?> cursor = Views.flatIterable(image).cursor();
        for (int s = 0; s < channels * slices * frames; s++) {
            final ImageProcessor ip = type instanceof UnsignedByteType || type instanceof BooleanType ? new ByteProcessor(width, height)
                    : type instanceof UnsignedShortType ? new ShortProcessor(width, height) : new FloatProcessor(width, height);
            for (int i = 0; i < width * height; i++)
                ip.setf(i, ((RealType<?>) cursor.next()).getRealFloat());
            stack.addSlice(ip);
        }
        final ImagePlus imp = new ImagePlus(title, stack);
        imp.setDimensions(channels, slices, frames);
        imp.setOpenAsHyperStack(channels > 1 || frames > 1);
        imp.resetDisplayRange();
        return imp;
    }
}
