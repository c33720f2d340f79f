/*
 * Inflates the taskinfo_panel layout into this frame, binds eight text views and a lookup button,
 * and starts them all INVISIBLE. Each setter fills in and reveals one view, and no method hides it
 * again. Taps on the lookup button reach this panel's onClick, which forwards them to the listener
 * stored by setLookupButton, so that method both shows the button and supplies its handler.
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

/**
 * Panel showing task details; each field stays hidden until its setter is called.
 */
public class TaskInfoPanel extends FrameLayout implements View.OnClickListener {


    private TextView panel_title_textview;
    private TextView tsk_dtm_textview;
    private TextView ent_dtm_textview;
    private TextView rel_sta_textview;
    private TextView unit_nam_textview;
    private TextView sta_textview;
    private TextView usr_nam_textview;
    private TextView rel_dsc_textview;

    private Button lookup_button;


    /**
     * Passing null still shows the button, but onClick then finds no listener and the tap does
     * nothing.
     */
    public void setLookupButton(OnLookupButtonClickListener listener){

        this.onLookupButtonClickListener=listener;

        lookup_button.setVisibility(VISIBLE);

    }
    /**
     * Each setter below sets the text and then makes its view VISIBLE; a view once shown stays
     * shown, even after an empty string.
     */
    public void setPanel_title(String panel_title) {
        panel_title_textview.setText(panel_title);
        panel_title_textview.setVisibility(VISIBLE);
    }

    public void setTsk_dtm(String tsk_dtm) {
        tsk_dtm_textview.setText(tsk_dtm);
        tsk_dtm_textview.setVisibility(VISIBLE);
    }

    public void setEnt_dtm(String ent_dtm) {
        ent_dtm_textview.setText(ent_dtm);
        ent_dtm_textview.setVisibility(VISIBLE);
    }

    public void setRel_sta(String rel_sta) {
        rel_sta_textview.setText(rel_sta);
        rel_sta_textview.setVisibility(VISIBLE);
    }

    public void setUnit_nam(String unit_nam) {
        unit_nam_textview.setText(unit_nam);
        unit_nam_textview.setVisibility(VISIBLE);
    }

    public void setSta(String sta) {
        sta_textview.setText(sta);
        sta_textview.setVisibility(VISIBLE);
    }

    public void setUsr_nam(String usr_nam) {
        usr_nam_textview.setText(usr_nam);
        usr_nam_textview.setVisibility(VISIBLE);
    }

    public void setRel_dsc(String rel_dsc) {
        rel_dsc_textview.setText(rel_dsc);
        rel_dsc_textview.setVisibility(VISIBLE);
    }


    public TaskInfoPanel(Context context) {
        this(context, null);
    }


    public TaskInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TaskInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Don't do anything when in edit mode of visual builder for android
        if (isInEditMode()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this panel makes the inflated views its children, which lets findViewById
        // below find them.
        inflater.inflate(R.layout.taskinfo_panel, this, true);



        panel_title_textview= (TextView) findViewById(R.id.panel_title_textview);
        // INVISIBLE rather than GONE keeps each view's space reserved, so revealing fields later
        // does not shift the layout.
        panel_title_textview.setVisibility(INVISIBLE);
        tsk_dtm_textview= (TextView) findViewById(R.id.tsk_dtm_textview);
        tsk_dtm_textview.setVisibility(INVISIBLE);
        ent_dtm_textview= (TextView) findViewById(R.id.ent_dtm_textview);
        ent_dtm_textview.setVisibility(INVISIBLE);
        rel_sta_textview= (TextView) findViewById(R.id.rel_sta_textview);
        rel_sta_textview.setVisibility(INVISIBLE);
        unit_nam_textview= (TextView) findViewById(R.id.unit_nam_textview);
        unit_nam_textview.setVisibility(INVISIBLE);
        sta_textview= (TextView) findViewById(R.id.sta_textview);
        sta_textview.setVisibility(INVISIBLE);
        usr_nam_textview= (TextView) findViewById(R.id.usr_nam_textview);
        usr_nam_textview.setVisibility(INVISIBLE);
        rel_dsc_textview= (TextView) findViewById(R.id.rel_dsc_textview);
        rel_dsc_textview.setVisibility(INVISIBLE);


        lookup_button= (Button) findViewById(R.id.lookup_button);
        lookup_button.setVisibility(INVISIBLE);
        // The panel handles the click itself, so the forwarded listener can change without
        // registering again on the button.
        lookup_button.setOnClickListener(this);
    }

    private OnLookupButtonClickListener onLookupButtonClickListener;

    @Override
    public void onClick(View v) {
        // Only the lookup button is registered with this handler, so any other id matches no case
        // and nothing happens.
        switch (v.getId()) {

            case R.id.lookup_button:

                if (onLookupButtonClickListener != null) {
                    onLookupButtonClickListener.onClick(v);
                }
                break;

        }

    }


    public interface OnLookupButtonClickListener {
        void onClick(View view);
    }

}
