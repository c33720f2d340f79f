/*
 * Holds the display settings for one chart limit: title, value, color, point style, line width,
 * whether its value and legend are shown, and a NORMAL, MAX or MIN type. Instances come only from
 * LimitBuilder, whose build copies each builder field into the public fields once, so later
 * builder changes do not affect a built limit.
 */
package net.telvonix.mobile.widget.chart;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class ChartLimit {

    public String title;

    public double limit;

    public int color;

    public PointStyle pointStyle;

    public float lineWidth;

    public boolean enableValue;

    public boolean enableLegend;

    public LimitBuilder.TYPE type;

    private ChartLimit(LimitBuilder builder) {
        title = builder.title;
        limit = builder.limit;
        color = builder.color;
        pointStyle = builder.pointStyle;
        lineWidth = builder.lineWidth;
        enableValue = builder.enableValue;
        enableLegend = builder.enableLegend;
        type = builder.type;
    }

    public static class LimitBuilder {
        String title;
        /**
         * An unset title and limit stay at null and 0.0; the other fields start with the defaults
         * below.
         */
        double limit;
        int color = Color.rgb(45, 225, 75);
        PointStyle pointStyle = PointStyle.POINT;
        float lineWidth = 2;
        boolean enableValue = false;
        boolean enableLegend = false;
        TYPE type = TYPE.NORMAL;

        public static enum TYPE {
            NORMAL, MAX, MIN
        }

        /**
         * The type is required and replaces the NORMAL initializer, so every builder carries the
         * caller's type.
         */
        public LimitBuilder(TYPE type) {
            this.type = type;
        }

        /**
         * Setters return the builder so calls can be chained before build.
         */
        public LimitBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public LimitBuilder setLimit(double limit) {
            this.limit = limit;
            return this;
        }

        public LimitBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public LimitBuilder setPointStyle(PointStyle pointStyle) {
            this.pointStyle = pointStyle;
            return this;
        }

        public LimitBuilder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public LimitBuilder setEnableValue(boolean enableValue) {
            this.enableValue = enableValue;
            return this;
        }

        public LimitBuilder setEnableLegend(boolean enableLegend) {
            this.enableLegend = enableLegend;
            return this;
        }

        public ChartLimit build() {
            return new ChartLimit(this);
        }

    }
}
