// Stand-in for imglib2-algorithm (net.imglib2:imglib2-algorithm), which no registry reachable here
// serves.
package net.imglib2.algorithm.labeling;

public final class ConnectedComponents {

    private ConnectedComponents() {
    }

    /** FOUR_CONNECTED: neighbours share a face; EIGHT_CONNECTED: any neighbour. */
    public enum StructuringElement {
        FOUR_CONNECTED, EIGHT_CONNECTED
    }
}
