/*
 * Drives the exception query of the query tab against an InspectionServer, using the same line and
 * date helpers as AtdQueryActivityTest. One test follows a query from the form to a paged result
 * list, then to a row's detail and its attachment grid. The other picks a region by a scanned code
 * with the line left at 全部. It then checks the region number sent to the result activity instead
 * of opening it.
 */
package net.telvonix.mobile.activity.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.AbnormalByIrtNoBean;
import net.telvonix.mobile.activity.attachment.AttachmentActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exception query of the query tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionQueryActivityTest {

    /**
     * A new server per test, started before any login and stopped after each test.
     */
    private InspectionServer server;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the exception numbers of the data rows, skipping header and footer views in the same
     * way as limNos.
     */
    private static List<String> abnNos(ListView list) {
        List<String> nos = new ArrayList<String>();
        for (int pos = list.getHeaderViewsCount(); pos < list.getCount() - list.getFooterViewsCount(); pos++) {
            nos.add(((AbnormalByIrtNoBean) list.getItemAtPosition(pos)).getABN_NO());
        }
        return nos;
    }

    @Test
    public void aLineAndDatesListTheMatchingExceptionsPageByPage() throws Exception {
        // The form is reached by login, the query tab, then its tile, in that order.
        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_count).performClick();
        main.findViewById(R.id.exception_query).performClick();
        ExceptionQueryActivity form = JobTestSupport.open(main, ExceptionQueryActivity.class).get();
        // The helpers from the defect query test work here because the exception form uses the
        // same view IDs for the line and the start date.
        AtdQueryActivityTest.pickLine(form, "一号机组日常巡检");
        AtdQueryActivityTest.startOneYearBack(form);

        form.findViewById(R.id.query_button).performClick();
        ExceptionQueryResultActivity result = JobTestSupport.open(form, ExceptionQueryResultActivity.class).get();

        // the line's exceptions found since a year ago, newest first, ten a page
        assertEquals("异常总数:12", AtdQueryActivityTest.text(result, R.id.title_right_text));
        PullToRefreshListView view = (PullToRefreshListView) result.findViewById(R.id.pull_refresh_listview);
        ListView list = view.getRefreshableView();
        assertEquals(Arrays.asList("3001", "3002", "3003", "3004", "3005", "3006", "3007", "3008", "3009", "3010"),
                abnNos(list));
        // A pull-up appends the remaining two, giving twelve rows.
        JobTestSupport.pullUp(view);
        assertEquals(Arrays.asList("3001", "3002", "3003", "3004", "3005", "3006", "3007", "3008", "3009", "3010",
                "3011", "3012"), abnNos(list));

        // a row opens its detail, with the attachment entry for its one file
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ExceptionResultDetailActivity detail = JobTestSupport.open(result, ExceptionResultDetailActivity.class).get();
        // The detail shows the number with its prefix and the state text.
        assertEquals("YC3001", AtdQueryActivityTest.text(detail, R.id.excep_no));
        assertEquals("待处理", AtdQueryActivityTest.text(detail, R.id.excep_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.attach_layout).getVisibility());
        assertEquals("1", AtdQueryActivityTest.text(detail, R.id.attach_count));
        // The attachment entry opens AttachmentActivity, whose grid has one cell per file.
        detail.findViewById(R.id.attach_layout).performClick();
        AttachmentActivity attachments = JobTestSupport.open(detail, AttachmentActivity.class).get();
        assertEquals(1, ((GridView) attachments.findViewById(R.id.defect_manager_detail_fujian_listview)).getCount());
    }

    @Test
    public void aScannedRegionCodeSelectsThatRegionUnderAllLines() throws Exception {
        // LISI scans region codes with the camera; the line stays 全部
        MainActivity main = JobTestSupport.loginToMain("lisi", "654321");
        main.findViewById(R.id.tab_btn_count).performClick();
        main.findViewById(R.id.exception_query).performClick();
        ExceptionQueryActivity form = JobTestSupport.open(main, ExceptionQueryActivity.class).get();
        // The camera scan returns its text under the "result" extra.
        form.findViewById(R.id.scanBtnR).performClick();
        Intent scan = JobTestSupport.started(form, CaptureActivity.class);
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "33334444555566667777888899990000"));
        assertEquals("二号引风机室", AtdQueryActivityTest.text(form, R.id.RegionEt));

        form.findViewById(R.id.query_button).performClick();
        // The scanned code resolves to region P03, and that region number is what the form passes
        // to the result activity as IPT_NO.
        assertEquals("P03", JobTestSupport.started(form, ExceptionQueryResultActivity.class).getStringExtra("IPT_NO"));
    }
}
