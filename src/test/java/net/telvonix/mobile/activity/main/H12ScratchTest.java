package net.telvonix.mobile.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.stubs.server.InspectionServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H12ScratchTest {
    @Test
    public void flow() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        try {
            MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
            JobTestSupport.waitIdle();
            System.out.println("NFC " + NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
            PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.listview);
            ListView l = lv.getRefreshableView();
            l.performItemClick(l.getChildAt(1), 1, 1);
            Intent next = shadowOf(main).getNextStartedActivity();
            TaskAreaActivity area = Robolectric.buildActivity(TaskAreaActivity.class, next).setup().get();
            JobTestSupport.waitIdle();
            System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " toast " + ShadowToast.getTextOfLatestToast());
            ListView al = ((PullToRefreshListView) area.findViewById(R.id.listview)).getRefreshableView();
            System.out.println("AREA COUNT " + al.getCount() + " line " + ((TextView) area.findViewById(R.id.line_name_textview)).getText()
                + " state " + ((TextView) area.findViewById(R.id.task_state_textview)).getText());
            al.measure(0, 0); al.layout(0, 0, 480, 800);
            for (int i = 0; i < al.getChildCount(); i++) {
                android.view.View row = al.getChildAt(i);
                TextView t = (TextView) row.findViewById(R.id.title_textview);
                TextView h = (TextView) row.findViewById(R.id.hm_textview);
                TextView two = (TextView) row.findViewById(R.id.textview_two);
                System.out.println("ROW " + i + " " + (t == null ? "-" : t.getText() + " " + h.getText() + " " + two.getText()));
            }
            al.performItemClick(al.getChildAt(1), 1, 1);
            Intent itemIntent = shadowOf(area).getNextStartedActivity();
            System.out.println("ITEM INTENT " + itemIntent + " " + itemIntent.getExtras());
            TaskItemActivity item = Robolectric.buildActivity(TaskItemActivity.class, itemIntent).setup().get();
            JobTestSupport.waitIdle();
            ListView il = ((PullToRefreshListView) item.findViewById(R.id.listview)).getRefreshableView();
            System.out.println("ITEM COUNT " + il.getCount());
            item.findViewById(R.id.title_right_btn).performClick();
            PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            System.out.println("POPUP " + pw + " " + pw.isShowing());
            ListView menu = (ListView) pw.getContentView().findViewById(R.id.listview);
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            item.findViewById(R.id.left_text).performClick();
            System.out.println("SELECTED " + ((TextView) item.findViewById(R.id.num_selected)).getText());
            item.findViewById(R.id.btn_cancel).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.btn_pos).performClick();
            JobTestSupport.waitIdle();
            System.out.println("FINISHING " + item.isFinishing());
            long t0 = System.currentTimeMillis();
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                public boolean met() {
                    return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P01", "I001").get(0).getFLG_UPLOAD() == 1;
                }
            });
            System.out.println("WAITED " + (System.currentTimeMillis() - t0));
            for (IcIsdByIptNoBean b : new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryAllData()) {
                System.out.println("ITEM " + b.getREL_NO() + " " + b.getIPT_NO() + " " + b.getISD_NO() + " sta=" + b.getISD_STA() + " up=" + b.getFLG_UPLOAD() + " dtm=" + b.getCHK_DTM());
            }
            System.out.println("SERVER " + server.data().getJSONArray("results"));
        } finally {
            server.stop();
        }
    }
}
