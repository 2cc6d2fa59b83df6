/*
 * Holds a point and its distance, which starts at Double.MAX_VALUE, above any finite distance.
 */
package de.alvanix.fibsegmentationanalysis.processing;

import net.imglib2.Point;

public class ClosestPoint {
    public Point point;
    public double distance = Double.MAX_VALUE;
}
