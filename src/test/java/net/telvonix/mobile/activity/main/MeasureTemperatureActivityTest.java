/*
 * Drives MeasureTemperatureActivity with FtdiSensors set to a 36.5 reading and 0.95 emissivity,
 * then follows the saved value to the local database and to InspectionServer. One button cycles
 * through start, stop and save. After saving, the test waits for FLG_UPLOAD to become 1, checks
 * the stored and uploaded values, and expects StethoActivity, the region's next unchecked item, to
 * be started. The sensors are detached before the server stops.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Infrared temperature: the gun stand-in's reading, measured from TaskItemActivity's item,
 * is saved as the item's value and uploaded to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTemperatureActivityTest {

    private InspectionServer server;
    /**
     * JUnit 4 builds a new instance for each test method, so these sensor settings start fresh
     * every time.
     */
    private final FtdiSensors sensors = new FtdiSensors().temperature(36.5f, 25.0f, 0.95f);

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        sensors.detach();
        server.stop();
    }

    @Test
    public void gunReadingIsSavedAndReachesServer() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        // region P01: vibration, temperature, stethoscope
        Intent intent = JobTestSupport.openItem(main, "T1001", "P01", 1);
        MeasureTemperatureActivity screen = Robolectric.buildActivity(MeasureTemperatureActivity.class, intent)
                .setup().get();
        final TextView emissivity = (TextView) screen.findViewById(R.id.temp_freq);
        final TextView value = (TextView) screen.findViewById(R.id.cur_temp_textview);
        TextView button = (TextView) screen.findViewById(R.id.run_check_button);
        // The label must show 0.95, the emissivity set on the sensors, before the run button is
        // pressed.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "测温发射率:0.95".equals(emissivity.getText().toString());
            }
        });

        button.performClick(); // 启动测温
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "36.5".equals(value.getText().toString());
            }
        });
        button.performClick(); // 停止测温
        // After stopping, the same button reads 保存, so the third click saves instead of
        // restarting.
        assertEquals("保存", button.getText().toString());
        button.performClick(); // 保存

        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return uploaded("I002") == 1;
            }
        });
        IcIsdByIptNoBean item = item("I002");
        assertEquals("36.5", item.getVAL_NUM());
        assertEquals("已检", item.getISD_STA());
        // FLG_TYP stays 00 here, while the meter test expects 02 after switching to 重大隐患.
        assertEquals("00", item.getFLG_TYP());
        JSONObject result = serverResult("I002");
        assertEquals("36.5", result.getString("jgDsc"));
        // The server row reads rellSta Y, while the offline cancel expects N for a result that
        // never arrived.
        assertEquals("Y", result.getString("rellSta"));
        // the next unchecked item of the region opens
        assertNotNull(JobTestSupport.started(screen, StethoActivity.class));
    }

    private IcIsdByIptNoBean item(String isdNo) {
        return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P01", isdNo).get(0);
    }

    /**
     * Reads the flag from the database on each poll.
     */
    private int uploaded(String isdNo) {
        return item(isdNo).getFLG_UPLOAD();
    }

    private JSONObject serverResult(String isdNo) {
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            if ("T1001".equals(row.getString("relNo")) && isdNo.equals(row.getString("isdNo"))) {
                return row;
            }
        }
        return null;
    }
}
