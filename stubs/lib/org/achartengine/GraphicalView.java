/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: GraphicalView, the View that
 * ChartFactory returns, written from its uses in this tree. It draws its chart, repaints on
 * invalidate(), moves the X range with a horizontal drag (when the renderer allows panning) and
 * then calls its PanListeners, and getCurrentSeriesAndPoint() gives the point nearest to the last
 * touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {

    private final XYChart chart;
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private boolean touched;
    private float lastX;
    private float lastY;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, getWidth(), getHeight());
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** 离最近一次触摸最近的点，没有时为 null */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!touched) {
            return null;
        }
        return chart.getSeriesAndPointForScreenCoordinate(lastX, lastY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && chart.pan(event.getX() - lastX)) {
            invalidate();
            for (PanListener listener : panListeners) {
                listener.panApplied();
            }
        }
        touched = true;
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
