/*
 * Drives the defect query of the query tab through Robolectric against an InspectionServer started
 * before each test and stopped after it. The static helpers log in and open the form, pick a line,
 * move the start date back a year, and read back list rows and view texts.
 * ExceptionQueryActivityTest reuses these helpers for its own form. The tests cover the path from
 * form to result list, paging by pull-up and a row's detail. They also cover narrowing by process
 * and status, a start date after the end date, and choosing a region by a scanned code or by a
 * card on a USB reader.
 */
package net.telvonix.mobile.activity.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.LimByIrtNoBean;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.query.item.LineSelectActivity;
import net.telvonix.mobile.activity.query.item.SklSelectActivity;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The defect query of the query tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtdQueryActivityTest {

    /**
     * A new server per test, so data changed by one test does not reach the next.
     */
    private InspectionServer server;

    /**
     * Runs before any test logs in, since every login in these tests goes through this server.
     */
    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens the query tab and its 缺陷查询 tile. */
    static AtdQueryActivity openForm(String user, String password) throws Exception {
        // The form is reached only through the UI: the query tab button first, then the tile, and
        // each click must land before the next view is looked up.
        MainActivity main = JobTestSupport.loginToMain(user, password);
        main.findViewById(R.id.tab_btn_count).performClick();
        main.findViewById(R.id.atd_query).performClick();
        return JobTestSupport.open(main, AtdQueryActivity.class).get();
    }

    /** Picks the line named name in the line picker the form opens. */
    static void pickLine(Activity form, String name) throws Exception {
        form.findViewById(R.id.LineEt).performClick();
        LineSelectActivity picker = JobTestSupport.open(form, LineSelectActivity.class).get();
        // The picker's list sits inside a PullToRefreshListView, so its rows are read from the
        // inner refreshable ListView.
        ListView lines = ((PullToRefreshListView) picker.findViewById(R.id.lineLv)).getRefreshableView();
        // Only rows that are laid out as children are searched, so a line not yet on screen ends
        // in the AssertionError below.
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView text = (TextView) lines.getChildAt(i).findViewById(R.id.lineNameTxt);
            // Rows without a name text, such as header views, give null here and are skipped.
            if (text != null && name.equals(text.getText().toString())) {
                lines.getChildAt(i).performClick();
                // Hands the picker's result back to the form before returning, so the form shows
                // the line when the caller goes on.
                JobTestSupport.returnResult(form, picker);
                return;
            }
        }
        // Reached when no visible row carries the name.
        throw new AssertionError("line " + name + " is not listed");
    }

    /** Sets the start date with its wheel to the same day one year before the date it shows. */
    static void startOneYearBack(Activity form) {
        form.findViewById(R.id.start_date).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // A drag of -1 on the first wheel moves it one step back; the year-back result below shows
        // that this wheel holds the year.
        JobTestSupport.dragWheel(wheel.findViewById(R.id.wheelView1), -1);
        wheel.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Collects the defect numbers of the data rows in list order.
     */
    static List<String> limNos(ListView list) {
        List<String> nos = new ArrayList<String>();
        // Header and footer views are not data rows. With one header, one footer and a count of
        // 12, positions 1 to 10 are read, giving ten numbers.
        for (int pos = list.getHeaderViewsCount(); pos < list.getCount() - list.getFooterViewsCount(); pos++) {
            nos.add(((LimByIrtNoBean) list.getItemAtPosition(pos)).getLIM_NO());
        }
        return nos;
    }

    /**
     * Reads a TextView's current text as a String, for asserts.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLineAndDatesListTheMatchingDefectsPageByPage() throws Exception {
        AtdQueryActivity form = openForm("zhangsan", "123456");
        pickLine(form, "一号机组日常巡检");
        // Keeps the start text as the form opened it, to derive the expected value after the wheel
        // moves.
        String opened = text(form, R.id.start_edit);
        startOneYearBack(form);
        // The first four characters are parsed as the year and lowered by one, and the rest is
        // appended unchanged. This relies on the start text beginning with a four-digit year.
        String start = (Integer.parseInt(opened.substring(0, 4)) - 1) + opened.substring(4);
        assertEquals(start, text(form, R.id.start_edit));

        // The query starts the result activity, which the next line opens from the form's started
        // intent.
        form.findViewById(R.id.query_button).performClick();
        AtdQueryResultActivity result = JobTestSupport.open(form, AtdQueryResultActivity.class).get();

        // the line's defects found since a year ago, newest first, ten a page
        assertEquals("缺陷总数:12", text(result, R.id.title_right_text));
        // The total in the title counts all matches, while the list holds only the first page of
        // ten. Of the twelve, 2002 is not among them.
        PullToRefreshListView view = (PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview);
        ListView list = view.getRefreshableView();
        assertEquals(Arrays.asList("2001", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011"),
                limNos(list));
        // A pull-up loads the next page and appends its last two rows, bringing the list to all
        // twelve.
        JobTestSupport.pullUp(view);
        assertEquals(Arrays.asList("2001", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011",
                "2012", "2013"), limNos(list));

        // a row opens its detail, with the attachment entry for its one file
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        AtdResultDetailActivity detail = JobTestSupport.open(result, AtdResultDetailActivity.class).get();
        assertEquals("QX2001", text(detail, R.id.limit_no));
        assertEquals("一号给水泵轴承温度偏高", text(detail, R.id.limit_desc));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.attach_layout).getVisibility());
        assertEquals("1", text(detail, R.id.attach_count));
    }

    @Test
    public void aQueryWithoutMatchShowsNoRecord() throws Exception {
        AtdQueryActivity form = openForm("zhangsan", "123456");
        ((EditText) form.findViewById(R.id.query_desc)).setText("汽轮机");
        form.findViewById(R.id.query_button).performClick();
        AtdQueryResultActivity result = JobTestSupport.open(form, AtdQueryResultActivity.class).get();

        // An empty result is reported both by a toast and by a zero count in the title.
        assertEquals("没有符合条件的记录", ShadowToast.getTextOfLatestToast());
        assertEquals("缺陷数:0", text(result, R.id.title_right_text));
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // With no rows, limNos finds no positions between the header and footer views.
        assertEquals(0, limNos(list).size());
    }

    @Test
    public void aProcessAndAStatusNarrowTheQuery() throws Exception {
        AtdQueryActivity form = openForm("zhangsan", "123456");
        form.findViewById(R.id.sklEt).performClick();
        SklSelectActivity processes = JobTestSupport.open(form, SklSelectActivity.class).get();
        ListView rows = ((PullToRefreshListView) processes.findViewById(R.id.lineLv)).getRefreshableView();
        // 全部, 电气, 机务
        rows.getChildAt(rows.getHeaderViewsCount() + 2).performClick();
        JobTestSupport.returnResult(form, processes);
        // The process picked in the picker is shown on the form by name.
        assertEquals("机务", text(form, R.id.sklEt));

        // the statuses the server lists for defects; 新建 is the first
        form.findViewById(R.id.query_state).performClick();
        // The status list opens as a PopupWindow, which Robolectric records on the application
        // shadow rather than as a dialog.
        PopupWindow states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) states.getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals("新建", text(form, R.id.query_state));

        form.findViewById(R.id.query_button).performClick();
        AtdQueryResultActivity result = JobTestSupport.open(form, AtdQueryResultActivity.class).get();
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        assertEquals(Arrays.asList("2001"), limNos(list));
    }

    @Test
    public void aStartAfterTheEndIsRefused() throws Exception {
        AtdQueryActivity form = openForm("zhangsan", "123456");
        form.findViewById(R.id.start_date).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // A drag of +1 moves the start a year forward, past the end date the form shows.
        JobTestSupport.dragWheel(wheel.findViewById(R.id.wheelView1), 1);
        wheel.findViewById(R.id.btn_confirm).performClick();

        form.findViewById(R.id.query_button).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // The check on dates happens before any intent is sent, so no result activity is started.
        assertNull(JobTestSupport.started(form, AtdQueryResultActivity.class));
    }

    @Test
    public void aScannedRegionCodeSelectsThatRegion() throws Exception {
        // LISI scans region codes with the camera; the task download stored the regions' codes
        AtdQueryActivity form = openForm("lisi", "654321");
        form.findViewById(R.id.scanBtnR).performClick();
        // The scan button starts the capture activity for a result rather than reading a code
        // itself.
        Intent scan = JobTestSupport.started(form, CaptureActivity.class);
        assertTrue(scan != null);
        // Delivers a result to the form as the capture activity would return it, under the
        // "result" extra.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "33334444555566667777888899990000"));
        assertEquals("二号引风机室", text(form, R.id.RegionEt));

        // The raw region number as scan text is not accepted: the form shows a toast, and the
        // region chosen before stays set.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "P03"));
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());

        // The query then runs with the region from the first scan, and only defect 2002 matches
        // it.
        form.findViewById(R.id.query_button).performClick();
        ActivityController<AtdQueryResultActivity> result = JobTestSupport.open(form, AtdQueryResultActivity.class);
        ListView list = ((PullToRefreshListView) result.get().findViewById(R.id.pull_refresh_listview))
                .getRefreshableView();
        assertEquals(Arrays.asList("2002"), limNos(list));
    }

    @Test
    public void aRegionCardReadOnTheReaderSelectsThatRegion() throws Exception {
        // ZHANGSAN reads region cards with the USB RFID reader
        FtdiSensors sensors = new FtdiSensors().card("11112222333344445555666677778888");
        // The card value is set before attach, and serve ties the sensors to the USB device that
        // MyApplication reports, so the reader is present before the form opens.
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        try {
            final AtdQueryActivity form = openForm("zhangsan", "123456");
            form.findViewById(R.id.scanBtnR).performClick();
            // The card read does not land at once, so the test waits until the region text shows
            // the card's region, giving up after 15000.
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                @Override
                public boolean met() {
                    return "一号给水泵房".equals(text(form, R.id.RegionEt));
                }
            }, 15000);
        } finally {
            // In finally, so the reader is removed even when the form fails to open or the wait
            // fails.
            sensors.detach();
        }
    }
}
