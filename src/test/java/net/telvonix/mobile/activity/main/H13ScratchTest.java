package net.telvonix.mobile.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H13ScratchTest {
    @Test
    public void temperature() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        FtdiSensors sensors = new FtdiSensors().temperature(36.5f, 25.0f, 0.95f);
        try {
            MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
            JobTestSupport.waitIdle();
            sensors.attach(RuntimeEnvironment.getApplication());
            sensors.serve(MyApplication.getUsbDevice());
            Intent in = new Intent(RuntimeEnvironment.getApplication(), TaskItemActivity.class);
            in.putExtra("REL_NO", "T1001");
            in.putExtra("IPT_NO", "P01");
            in.putExtra("IPT_SHT", "一号给水泵房");
            TaskItemActivity ti = Robolectric.buildActivity(TaskItemActivity.class, in).setup().get();
            JobTestSupport.waitIdle();
            ListView lv = ((PullToRefreshListView) ti.findViewById(R.id.listview)).getRefreshableView();
            System.out.println("LIST count " + lv.getCount());
            lv.performItemClick(null, 2, 0);
            Intent next = shadowOf(ti).getNextStartedActivity();
            System.out.println("NEXT " + next);
            final MeasureTemperatureActivity mt = Robolectric.buildActivity(MeasureTemperatureActivity.class, next).setup().get();
            final TextView freq = (TextView) mt.findViewById(R.id.temp_freq);
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                public boolean met() { return freq.getText().length() > 0; }
            });
            System.out.println("FREQ " + freq.getText());
            final TextView btn = (TextView) mt.findViewById(R.id.run_check_button);
            btn.performClick();
            System.out.println("BTN " + btn.getText());
            final TextView cur = (TextView) mt.findViewById(R.id.cur_temp_textview);
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                public boolean met() { return cur.getText().toString().equals("36.5"); }
            });
            btn.performClick();
            System.out.println("BTN " + btn.getText());
            btn.performClick();
            JobTestSupport.waitIdle();
            System.out.println("FINISHING " + mt.isFinishing() + " next " + shadowOf(mt).getNextStartedActivity());
            List<IcIsdByIptNoBean> items = new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P01", "I002");
            System.out.println("DB " + items.get(0).getVAL_NUM() + " " + items.get(0).getISD_STA() + " up=" + items.get(0).getFLG_UPLOAD());
            System.out.println("SERVER " + server.data().getJSONArray("results"));
        } finally {
            sensors.detach();
            server.stop();
        }
    }

    static Intent openItem(String rel, String ipt, int row) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TaskItemActivity.class);
        in.putExtra("REL_NO", rel);
        in.putExtra("IPT_NO", ipt);
        TaskItemActivity ti = Robolectric.buildActivity(TaskItemActivity.class, in).setup().get();
        JobTestSupport.waitIdle();
        ListView lv = ((PullToRefreshListView) ti.findViewById(R.id.listview)).getRefreshableView();
        lv.performItemClick(null, row + 1, 0);
        return shadowOf(ti).getNextStartedActivity();
    }

    @Test
    public void vibration() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        int[] wave = new int[2048];
        for (int i = 0; i < wave.length; i++) wave[i] = (int) (1000 * Math.sin(2 * Math.PI * 50 * i / 2048.0)) & 0xFFFF;
        FtdiSensors sensors = new FtdiSensors().vibration(3.5f, 1.2f, 30, wave, 1.0f);
        try {
            JobTestSupport.loginToMain("ZHANGSAN", "123456");
            sensors.attach(RuntimeEnvironment.getApplication());
            sensors.serve(MyApplication.getUsbDevice());
            Intent next = openItem("T1001", "P01", 0);
            System.out.println("NEXT " + next);
            final MeasureShakeActivity ms = Robolectric.buildActivity(MeasureShakeActivity.class, next).setup().get();
            final TextView btn = (TextView) ms.findViewById(R.id.run_check_button);
            final TextView val = (TextView) ms.findViewById(R.id.measTypeValueTx);
            System.out.println("MODE " + ((TextView) ms.findViewById(R.id.measTypeNameTx)).getText() + " BTN " + btn.getText());
            btn.performClick();
            System.out.println("BTN " + btn.getText());
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                public boolean met() { return val.getText().length() > 0; }
            }, 20000);
            System.out.println("VAL " + val.getText() + " freq " + ((TextView) ms.findViewById(R.id.freqValueTx)).getText() + " stat " + ((TextView) ms.findViewById(R.id.stat_textview)).getText());
            btn.performClick();
            System.out.println("BTN " + btn.getText());
            btn.performClick();
            JobTestSupport.waitIdle();
            System.out.println("FINISHING " + ms.isFinishing() + " next " + shadowOf(ms).getNextStartedActivity());
            List<IcIsdByIptNoBean> items = new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P01", "I001");
            System.out.println("DB " + items.get(0).getVAL_NUM() + " " + items.get(0).getISD_STA() + " up=" + items.get(0).getFLG_UPLOAD());
        } finally {
            sensors.detach();
            server.stop();
        }
    }
}
