// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import net.imagej.mesh.Mesh;
import net.imglib2.RandomAccess;
import net.imglib2.roi.labeling.LabelRegion;
import net.imglib2.roi.labeling.LabelRegionCursor;
import net.imglib2.type.logic.BoolType;

public class GeomNamespace {

    /** The surface of a 3D region: two triangles for every voxel face between it and the outside. */
    public Mesh marchingCubes(final LabelRegion<?> region) {
        final Mesh mesh = new Mesh();
        final RandomAccess<BoolType> inside = region.randomAccess();
        final LabelRegionCursor cursor = region.localizingCursor();
        while (cursor.hasNext()) {
            cursor.fwd();
            // Ops' marching cubes cuts the corners of the surface with slanted triangles; this
            // stub gives only blocky voxel faces.
            for (int d = 0; d < 3; d++) {
                for (int side = 0; side < 2; side++) {
                    inside.setPosition(cursor);
                    inside.move(2 * side - 1, d);
                    if (inside.get().get()) continue;
                    // the corners of the face, half a voxel from the centre along d
                    final double[][] corners = new double[4][3];
                    for (int c = 0; c < 4; c++) {
                        for (int e = 0; e < 3; e++) corners[c][e] = cursor.getDoublePosition(e);
                        corners[c][d] += side - 0.5;
                        corners[c][(d + 1) % 3] += (c == 1 || c == 2) ? 0.5 : -0.5;
                        corners[c][(d + 2) % 3] += (c >= 2) ? 0.5 : -0.5;
                    }
                    mesh.addTriangle(concat(corners[0], corners[1], corners[2]));
                    mesh.addTriangle(concat(corners[0], corners[2], corners[3]));
                }
            }
        }
        return mesh;
    }

    private static double[] concat(final double[] a, final double[] b, final double[] c) {
        return new double[] {a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2]};
    }
}
