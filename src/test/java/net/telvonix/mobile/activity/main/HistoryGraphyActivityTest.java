/*
 * Each test logs in to main with the server running. history opens the temperature screen for task
 * T1001, item P01, row 1, and taps the history button. It checks that the started activity is
 * HistoryGraphyActivity, builds it, and reads the chart view's private series field by reflection.
 * The online test expects the single server value 46.5. The offline test turns the network off,
 * serves FtdiSensors, measures and saves 36.5, and then expects that one local value.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;

import org.achartengine.model.TimeSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * History chart, opened from the temperature screen of a downloaded item: online it
 * charts the values getHistoryValue returns for the item over the last seven days, offline the
 * values measured on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryGraphyActivityTest {

    private InspectionServer server;
    /**
     * JUnit creates a new instance for each test, so each test gets its own sensors. tearDown
     * detaches it even in the test that never attached it.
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
    public void chartHoldsServerValues() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // P01 row 1: bearing temperature, measured 46.5 on yesterday's task (server data only)
        TimeSeries series = history(JobTestSupport.openItem(main, "T1001", "P01", 1));
        assertEquals(1, series.getItemCount());
        // 0.001 is the tolerance for comparing doubles.
        assertEquals(46.5, series.getY(0), 0.001);
    }

    @Test
    public void offlineChartHoldsLocalValues() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // Turning the network off before measuring makes the chart draw values saved on this
        // device.
        JobTestSupport.networkOff();
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        Intent intent = JobTestSupport.openItem(main, "T1001", "P01", 1);
        MeasureTemperatureActivity screen = Robolectric.buildActivity(MeasureTemperatureActivity.class, intent)
                .setup().get();
        final TextView value = (TextView) screen.findViewById(R.id.cur_temp_textview);
        TextView button = (TextView) screen.findViewById(R.id.run_check_button);
        // The same button is clicked three times, stepping the screen through the states named in
        // the inline comments.
        button.performClick(); // 启动测温
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // The wait ends once the field shows the sensor's 36.5.
                return "36.5".equals(value.getText().toString());
            }
        });
        button.performClick(); // 停止测温
        button.performClick(); // 保存
        JobTestSupport.waitIdle();

        TimeSeries series = history(JobTestSupport.openItem(main, "T1001", "P01", 1));
        // One point only: offline, no server values are mixed in, so the saved 36.5 is the whole
        // series.
        assertEquals(1, series.getItemCount());
        assertEquals(36.5, series.getY(0), 0.001);
    }

    /** Opens the temperature screen, taps 历史曲线 and returns the series the history chart draws. */
    private TimeSeries history(Intent item) throws Exception {
        MeasureTemperatureActivity screen = Robolectric.buildActivity(MeasureTemperatureActivity.class, item)
                .setup().get();
        screen.findViewById(R.id.his_temp).performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryGraphyActivity.class.getName(), history.getComponent().getClassName());
        HistoryGraphyActivity chart = Robolectric.buildActivity(HistoryGraphyActivity.class, history).setup().get();
        JobTestSupport.waitIdle();
        // getField infers TimeSeries from the return type; a field of another type would throw
        // ClassCastException here.
        return ReflectionHelpers.getField(chart.findViewById(R.id.hisGraph), "series");
    }
}
