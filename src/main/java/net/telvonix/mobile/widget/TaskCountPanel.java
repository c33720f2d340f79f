/*
 * Panel inflated from task_count_panel, holding two buttons and a date text view, with setters
 * that write text into each. The constructors chain to the three-argument form, which inflates and
 * looks up the views only outside the layout editor, so the setters depend on that having
 * happened.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;

public class TaskCountPanel extends FrameLayout {

    public void setDay_taskinfo_buttonText(String day_task){
        this.day_taskinfo_button.setText(day_task);
    }

    public void setUnuploaddata_buttonText(String unuploaddata){
        this.unuploaddata_button.setText(unuploaddata);
    }
    public void setDate_textview(String date){
        this.date_textview.setText(date);
    }

    /**
     * Package-private references set once in the three-argument constructor; they stay null in
     * edit mode.
     */
    Button day_taskinfo_button;
    Button unuploaddata_button;
    TextView date_textview;

    public TaskCountPanel(Context context) {
        this(context, null);
    }

    public TaskCountPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskCountPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true the returned view is this panel itself, so the lookups below
            // search its inflated children.
            View view = inflater.inflate(R.layout.task_count_panel, this, true);

            day_taskinfo_button = (Button) view.findViewById(R.id.day_taskinfo_button);
            unuploaddata_button = (Button) view.findViewById(R.id.unuploaddata_button);
            date_textview = (TextView) view.findViewById(R.id.date_textview);

        }

    }
}
