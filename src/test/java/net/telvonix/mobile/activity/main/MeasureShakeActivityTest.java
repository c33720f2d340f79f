/*
 * Feeds FtdiSensors vibration readings into MeasureShakeActivity and follows one item from its
 * first reading to its upload. setUp builds a 2048-sample sine wave and configures the sensors
 * with it. The test attaches the sensors to the application and serves the USB device. It then
 * starts measuring, swaps the readings mid-run, stops, saves and waits for the upload. tearDown
 * detaches the sensors before stopping the server.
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
 * Vibration: the item's unit (m/s2) selects the acceleration mode, so of the sensor's
 * readings the acceleration is measured, saved and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureShakeActivityTest {

    private InspectionServer server;
    private FtdiSensors sensors;
    /**
     * Filled in setUp and passed to both vibration() calls.
     */
    private final int[] wave = new int[2048];

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        for (int i = 0; i < wave.length; i++) {
            // Sample i is 1000·sin(2π·50·i/2048), fifty full cycles across the buffer: i = 0 gives
            // 0, and i = 10 gives (int)(1000·sin(1.534)) = 999.
            wave[i] = (int) (1000 * Math.sin(2 * Math.PI * 50 * i / 2048.0));
        }
        // acceleration 8.5 (past the item's outer limit 8), velocity 1.2, displacement 30
        sensors = new FtdiSensors().vibration(8.5f, 1.2f, 30, wave, 1.0f);
    }

    @After
    public void tearDown() {
        sensors.detach();
        server.stop();
    }

    @Test
    public void readingIsSavedInItsMode() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // The sensors are attached and served on the application's USB device before the screen is
        // built.
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        Intent intent = JobTestSupport.openItem(main, "T1001", "P01", 0);
        MeasureShakeActivity screen = Robolectric.buildActivity(MeasureShakeActivity.class, intent).setup().get();
        // The label already reads 加速度 before any measuring, so the mode comes from the item's unit
        // alone.
        assertEquals("加速度", ((TextView) screen.findViewById(R.id.measTypeNameTx)).getText().toString());
        final TextView value = (TextView) screen.findViewById(R.id.measTypeValueTx);
        TextView button = (TextView) screen.findViewById(R.id.run_check_button);
        TextView state = (TextView) screen.findViewById(R.id.stat_textview);

        button.performClick(); // 启动测振
        // The reading 8.5 is shown with two decimals as 8.50.
        waitForValue(value, "8.50");
        assertEquals("异常", state.getText().toString()); // judged on 8.50, not on its whole part 8
        // The readings change while measuring is still running, and the screen must show 3.50 and
        // judge it normal without a restart.
        sensors.vibration(3.5f, 1.2f, 30, wave, 1.0f);
        waitForValue(value, "3.50");
        assertEquals("正常", state.getText().toString());
        button.performClick(); // 停止测振
        button.performClick(); // 保存

        // Saving uploads in the background, so the test waits for FLG_UPLOAD to become 1 before
        // checking jgDsc on the server.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return item().getFLG_UPLOAD() == 1;
            }
        });
        // The stored value is the last shown reading, 3.50, not the earlier 8.50.
        assertEquals("3.50", item().getVAL_NUM());
        assertEquals("已检", item().getISD_STA());
        assertEquals("3.50", serverResult().getString("jgDsc"));
        assertNotNull(JobTestSupport.started(screen, MeasureTemperatureActivity.class));
    }

    private static void waitForValue(final TextView value, final String shown) throws Exception {
        // Passes 20000 as the timeout, giving the sensor readings time to show.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return shown.equals(value.getText().toString());
            }
        }, 20000);
    }

    private IcIsdByIptNoBean item() {
        return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P01", "I001").get(0);
    }

    /**
     * Returns the first row matching T1001/I001, or null when there is none.
     */
    private JSONObject serverResult() {
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            if ("T1001".equals(row.getString("relNo")) && "I001".equals(row.getString("isdNo"))) {
                return row;
            }
        }
        return null;
    }
}
