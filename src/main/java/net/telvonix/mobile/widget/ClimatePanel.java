/*
 * Inflates the climate_panel layout into itself and exposes setters that push an image resource
 * and four strings into its child views. The three constructors chain down to the three-argument
 * one, which does the inflation and view lookups. In the layout editor (isInEditMode) that step is
 * skipped and the view fields stay null, so the setters may only be called on a panel built at
 * runtime.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.telvonix.mobile.R;

public class ClimatePanel extends FrameLayout {

    /**
     * Uses setBackgroundResource, so the drawable fills the view's background rather than its
     * image content.
     */
    public void setClimate_imageviewRes(int res) {
        this.climate_imageview.setBackgroundResource(res);
    }

    public void setLocal_textviewText(String local) {
        this.local_textview.setText(local);
    }

    public void setHigh_temp_textviewText(String htemp) {
        this.high_temp_textview.setText(htemp);
    }

    public void setLow_temp_textviewText(String ltemp) {
        // Prepends a slash, so callers pass the bare value: "18" is shown as "/18".
        this.low_temp_textview.setText("/" + ltemp);
    }

    public void setClimate_info_textviewText(String info) {
        this.climate_info_textview.setText(info);
    }

    /**
     * Package-private references, filled once by the three-argument constructor.
     */
    ImageView climate_imageview;
    TextView local_textview;
    TextView high_temp_textview;
    TextView low_temp_textview;
    TextView climate_info_textview;

    public ClimatePanel(Context context) {
        this(context, null);
    }

    public ClimatePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimatePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true the inflated children are added under this FrameLayout and
            // the panel itself is returned, so the lookups below search those children.
            View view = inflater.inflate(R.layout.climate_panel, this, true);

            climate_imageview = (ImageView) view.findViewById(R.id.climate_imageview);
            local_textview = (TextView) view.findViewById(R.id.local_textview);
            high_temp_textview = (TextView) view.findViewById(R.id.high_temp_textview);
            low_temp_textview = (TextView) view.findViewById(R.id.low_temp_textview);
            climate_info_textview = (TextView) view.findViewById(R.id.climate_info_textview);

        }
    }
}
