package de.alvanix.fibsegmentationanalysis.processing;

import net.imglib2.Point;

public class GranuleMicrotubuleRelation {
    public Point pointOnGranule;
    public Point pointOnMicrotubule;
    public int microtubuleId;
    public int microtubuleSectionId;
    public double distance = Double.MAX_VALUE;
}
