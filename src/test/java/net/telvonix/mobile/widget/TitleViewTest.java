/*
 * Builds a TitleView directly on the application context and sets a title. It registers back and
 * refresh listeners, clicks both buttons and then hides the back button, checking visibility at
 * each step.
 */
package net.telvonix.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.telvonix.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** TitleView inflates title_view through the packaged resources and hands each button's click to its own listener. */
@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

    @Test
    public void inflatesItsLayoutAndDispatchesButtonClicks() {
        TitleView titleView = new TitleView(RuntimeEnvironment.getApplication());
        final List<String> clicks = new ArrayList<String>();

        titleView.setTitle("任务");
        // The back button starts invisible, yet performClick below still reaches its listener.
        assertEquals(View.INVISIBLE, titleView.findViewById(R.id.title_left_btn).getVisibility());
        titleView.setBackButtonClickListener(new TitleView.OnBackButtonClickListener() {
            @Override
            public void onClick(View view) {
                clicks.add("back");
            }
        });
        titleView.setRefreshButtonClickListener(new TitleView.OnRefreshButtonClickListener() {
            @Override
            public void onClick(View view) {
                clicks.add("refresh");
            }
        });

        // performClick returns true only when a click listener is set on the view, so this also
        // shows the back listener was attached.
        assertTrue(titleView.findViewById(R.id.title_left_btn).performClick());
        // The refresh listener belongs to the button that getRightBtn returns.
        titleView.getRightBtn().performClick();
        // The list keeps order, so back must have fired before refresh.
        assertEquals("[back, refresh]", clicks.toString());
        assertEquals(View.VISIBLE, titleView.findViewById(R.id.title_text).getVisibility());

        titleView.hideBackButton();
        // isShown is false when the button or any of its parents is not visible.
        assertFalse(titleView.findViewById(R.id.title_left_btn).isShown());
    }
}
