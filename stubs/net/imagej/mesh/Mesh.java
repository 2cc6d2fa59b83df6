// Stand-in for imagej-mesh (net.imagej:imagej-mesh), which no registry reachable here serves.
package net.imagej.mesh;

import java.util.ArrayList;
import java.util.List;

public class Mesh {

    private final List<Triangle> triangles = new ArrayList<>();

    public void addTriangle(final double... vertices) {
        triangles.add(new Triangle(vertices));
    }

    public Iterable<Triangle> triangles() {
        return triangles;
    }
}
