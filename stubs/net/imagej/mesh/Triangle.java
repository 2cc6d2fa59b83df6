// Stand-in for imagej-mesh (net.imagej:imagej-mesh), which no registry reachable here serves.
package net.imagej.mesh;

/** Three vertices, each x, y, z. */
public class Triangle {

    private final double[] vertices;

    Triangle(final double... vertices) {
        this.vertices = vertices;
    }

    public double v0x() { return vertices[0]; }
    public double v0y() { return vertices[1]; }
    public double v0z() { return vertices[2]; }
    public double v1x() { return vertices[3]; }
    public double v1y() { return vertices[4]; }
    public double v1z() { return vertices[5]; }
    public double v2x() { return vertices[6]; }
    public double v2y() { return vertices[7]; }
    public double v2z() { return vertices[8]; }
}
