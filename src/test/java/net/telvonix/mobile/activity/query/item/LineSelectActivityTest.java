/*
 * Checks the line and region pickers of the defect query form against an InspectionServer. The
 * region picker is refused until a line has been chosen. The line picker lists 全部 and then the
 * server's lines, stores those lines in BaseLineInfoDao, and narrows the list as a name is typed.
 * The picked line limits the region list, a region renamed on the server shows its new name when
 * the picker opens again, and the picked numbers reach the result activity as extras.
 */
package net.telvonix.mobile.activity.query.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.query.AtdQueryActivity;
import net.telvonix.mobile.activity.query.AtdQueryResultActivity;
import net.telvonix.mobile.dao.BaseLineInfoDao;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The line and region pickers of the defect query form. */
@RunWith(RobolectricTestRunner.class)
public class LineSelectActivityTest {

    /**
     * Started per test. The test edits this server's region data directly.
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

    /** The names the picker's list shows, top down. */
    private static List<String> names(ListView list, int textId) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void thePickedLineReturnsToTheQueryForm() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_count).performClick();
        main.findViewById(R.id.atd_query).performClick();
        AtdQueryActivity form = JobTestSupport.open(main, AtdQueryActivity.class).get();

        // the region picker needs a line first
        form.findViewById(R.id.RegionEt).performClick();
        // Without a line, the region field shows a dialog instead of starting the region picker.
        assertEquals("请首先选择路线",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertNull(JobTestSupport.started(form, RegionSelectActivity.class));

        // the server's lines, stored for later, after 全部; typing filters them by name
        form.findViewById(R.id.LineEt).performClick();
        LineSelectActivity lines = JobTestSupport.open(form, LineSelectActivity.class).get();
        ListView lineList = ((PullToRefreshListView) lines.findViewById(R.id.lineLv)).getRefreshableView();
        // Each line row shows its name, after the 全部 entry that the picker adds itself.
        assertEquals(Arrays.asList("全部", "一号机组日常巡检", "二号机组日常巡检"), names(lineList, R.id.lineNameTxt));
        // Only the server's two lines are stored, not the 全部 entry.
        assertEquals(2, new BaseLineInfoDao(lines).queryAllData().size());
        ((EditText) lines.findViewById(R.id.lineNameEt)).setText("二号");
        // The filter is applied after the pending work runs, so the rows are read after waiting.
        JobTestSupport.waitIdle();
        assertEquals(Arrays.asList("二号机组日常巡检"), names(lineList, R.id.lineNameTxt));
        // The first child after the header is the only row left by the filter.
        lineList.getChildAt(lineList.getHeaderViewsCount()).performClick();
        JobTestSupport.returnResult(form, lines);
        assertEquals("二号机组日常巡检", ((TextView) form.findViewById(R.id.LineEt)).getText().toString());

        // the region picker then lists that line's regions only
        form.findViewById(R.id.RegionEt).performClick();
        RegionSelectActivity regions = JobTestSupport.open(form, RegionSelectActivity.class).get();
        ListView regionList = ((PullToRefreshListView) regions.findViewById(R.id.regionLv)).getRefreshableView();
        assertEquals(View.VISIBLE, regionList.getVisibility());
        // Only the one region of the picked line follows 全部.
        assertEquals(Arrays.asList("全部", "二号引风机室"), names(regionList, R.id.regionNameTxt));
        // Adding one to the header count skips the 全部 row and picks the region itself.
        regionList.getChildAt(regionList.getHeaderViewsCount() + 1).performClick();
        JobTestSupport.returnResult(form, regions);
        assertEquals("二号引风机室", ((TextView) form.findViewById(R.id.RegionEt)).getText().toString());

        // a region the server renamed meanwhile shows its new name the next time
        for (Object region : server.data().getJSONArray("regions")) {
            if ("P03".equals(((JSONObject) region).getString("iptNo"))) {
                ((JSONObject) region).put("iptSht", "二号引风机房");
            }
        }
        form.findViewById(R.id.RegionEt).performClick();
        // The picker opens again and loads the regions again, so it shows the new name.
        regions = JobTestSupport.open(form, RegionSelectActivity.class).get();
        regionList = ((PullToRefreshListView) regions.findViewById(R.id.regionLv)).getRefreshableView();
        assertEquals(Arrays.asList("全部", "二号引风机房"), names(regionList, R.id.regionNameTxt));

        form.findViewById(R.id.query_button).performClick();
        Intent query = JobTestSupport.started(form, AtdQueryResultActivity.class);
        // The query passes the picked line and region to the result activity by their numbers, not
        // their names.
        assertEquals("L02", query.getStringExtra("IRT_NO"));
        assertEquals("P03", query.getStringExtra("IPT_NO"));
    }
}
