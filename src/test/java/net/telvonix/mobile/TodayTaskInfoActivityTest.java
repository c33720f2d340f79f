/*
 * Starts the server and logs in to main, which downloads the user's tasks. It then builds the
 * today screen and checks the finished and unfinished counters. Clicking the unfinished radio
 * button moves the ViewPager to page 1. The list helper finds each page's fragment in the support
 * fragment manager and reads the row count from its ListView adapter. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package net.telvonix.mobile;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's tasks (a screen only the manifest names): the downloaded tasks of today, finished and unfinished. */
@RunWith(RobolectricTestRunner.class)
public class TodayTaskInfoActivityTest {

    @Test
    public void listsTheDownloadedTasksOfToday() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        try {
            // logging in downloads the user's tasks: T1001 of today, not yet checked
            JobTestSupport.loginToMain("ZHANGSAN", "123456");
            TodayTaskInfoActivity today = Robolectric.buildActivity(TodayTaskInfoActivity.class).setup().get();
            // Lets the work started by setup settle before the counters are read.
            JobTestSupport.waitIdle();
            // Each count is shown as a number followed by a suffix: 0 finished and 1 unfinished,
            // for the single downloaded task.
            assertEquals("0条", text(today.findViewById(R.id.finished_task_textview)));
            assertEquals("1条", text(today.findViewById(R.id.unfinished_task_textview)));

            today.findViewById(R.id.unfinish_radiobutton).performClick();
            JobTestSupport.waitIdle();
            // Page index 1 is the unfinished page; clicking its radio button switches the pager to
            // it.
            assertEquals(1, ((ViewPager) today.findViewById(R.id.view_pager)).getCurrentItem());
            ListView unfinished = list(today, UnfinishFragment.class);
            assertEquals(1, unfinished.getAdapter().getCount());
            // Passing a null convertView makes the adapter build a fresh row, so the row's text
            // can be read without the list being laid out.
            View row = unfinished.getAdapter().getView(0, null, unfinished);
            assertEquals("一号机组日常巡检", text(row.findViewById(R.id.exception_desc)));
            assertEquals(0, list(today, FinishedFragment.class).getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the ListView of the first fragment that is an instance of page. isInstance is false
     * for null entries, so gaps in the fragment list are skipped. When no fragment matches, it
     * throws an AssertionError naming the page class.
     */
    private static ListView list(TodayTaskInfoActivity today, Class<? extends Fragment> page) {
        for (Fragment fragment : today.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /**
     * Casts to TextView, so any other view type throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
