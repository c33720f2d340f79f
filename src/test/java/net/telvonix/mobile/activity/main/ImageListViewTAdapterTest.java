/*
 * Builds two task rows through ImageListViewTAdapter and reads each rendered row's hour-minute and
 * month-day text views. task() wraps a TaskByUserIdBean holding only TSK_DTM in an
 * OmitTaskByUserIdBean, and text() reads a TextView's text by id.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A task row splits TSK_DTM through DateFormatTools: time of day and month-day, or "任意" for a date alone. */
@RunWith(RobolectricTestRunner.class)
public class ImageListViewTAdapterTest {

    @Test
    public void rowShowsTheTaskTimeAsHourMinuteAndMonthDay() {
        List<OmitTaskByUserIdBean> tasks = new ArrayList<OmitTaskByUserIdBean>();
        tasks.add(task("2016-05-20 14:30"));
        tasks.add(task("2016-05-21"));
        // The adapter gets the application context and the real row layout, so every id that
        // text() looks up must exist in image_list_view_layout_t.
        ImageListViewTAdapter adapter = new ImageListViewTAdapter(RuntimeEnvironment.getApplication(), tasks,
                R.layout.image_list_view_layout_t);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A null convertView asks getView for a newly inflated row, so the two rows share no
        // views.
        View timed = adapter.getView(0, null, parent);
        assertEquals("14:30", text(timed, R.id.hm_textview));
        // From "2016-05-20 14:30" the time part gives 14:30 and the date part gives 05-20, with
        // the year dropped.
        assertEquals("05-20", text(timed, R.id.sx_textview));

        View dayOnly = adapter.getView(1, null, parent);
        assertEquals("任意", text(dayOnly, R.id.hm_textview));
        assertEquals("05-21", text(dayOnly, R.id.sx_textview));
    }

    private static OmitTaskByUserIdBean task(String tskDtm) {
        TaskByUserIdBean bean = new TaskByUserIdBean();
        bean.setTSK_DTM(tskDtm);
        OmitTaskByUserIdBean row = new OmitTaskByUserIdBean();
        row.setBean(bean);
        return row;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row lacks the id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
