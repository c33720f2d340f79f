/*
 * Shows a title line and a text line inflated from h2_view, both hidden until the caller supplies
 * content. Each line has a String setter and a string-resource setter. Either one sets the text
 * and makes that view visible, so a line that is never set keeps its space but shows nothing.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;

public class H2_View extends FrameLayout {

    private TextView h2_title;
    private TextView h2_text;

    public void setH2_title(String text) {
        h2_title.setText(text);
        h2_title.setVisibility(View.VISIBLE);
    }

    /**
     * stringId is a resource id that TextView.setText(int) resolves to a string, not a number to
     * display.
     */
    public void setH2_title(int stringId) {
        h2_title.setText(stringId);
        h2_title.setVisibility(View.VISIBLE);
    }


    public void setH2_text(String text) {
        h2_text.setText(text);
        h2_text.setVisibility(View.VISIBLE);
    }

    public void setH2_text(int stringId) {
        h2_text.setText(stringId);
        h2_text.setVisibility(View.VISIBLE);
    }

    public H2_View(Context context) {
        this(context, null);
    }

    public H2_View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H2_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.h2_view, this, true);
            h2_title = (TextView) view.findViewById(R.id.h2_title);
            // INVISIBLE rather than GONE, so the title keeps its space in the layout before
            // setH2_title is called.
            if (!isInEditMode()) {
                h2_title.setVisibility(View.INVISIBLE);
            }
            h2_text = (TextView) view.findViewById(R.id.h2_text);

            if (!isInEditMode()) {
                h2_text.setVisibility(View.INVISIBLE);
            }
        }

    }
}
