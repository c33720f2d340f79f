/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: BasicStroke, the line
 * pattern of a series, with the one constant this tree uses (DASHED, for limit lines).
 */
package org.achartengine.renderer;

public class BasicStroke {

    public static final BasicStroke DASHED = new BasicStroke(new float[]{10, 10});

    /** 虚线的线段与间隔长度 (px) */
    private final float[] intervals;

    private BasicStroke(float[] intervals) {
        this.intervals = intervals;
    }

    public float[] getIntervals() {
        return intervals;
    }
}
