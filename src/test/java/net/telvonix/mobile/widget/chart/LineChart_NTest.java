package net.telvonix.mobile.widget.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spectrum comes from FFT: its peak bin gives the frequency of the strongest vibration. */
@RunWith(RobolectricTestRunner.class)
public class LineChart_NTest {

    @Test
    public void spectrumPeakIsTheFrequencyOfTheVibration() {
        LineChart_N chart = new LineChart_N(RuntimeEnvironment.getApplication());
        chart.initChart(3, 2, 1); // 5120 Hz, 2048 samples, acceleration
        double[] samples = new double[2048];
        for (int i = 0; i < samples.length; i++) {
            // in hundredths: 2 m/s² at bin 64 (160 Hz) over a 0.5 offset and 0.8 at bin 300
            samples[i] = 50 + 200 * Math.sin(2 * Math.PI * 64 * i / 2048) + 80 * Math.cos(2 * Math.PI * 300 * i / 2048);
        }

        chart.buildChart(samples, 1);

        assertEquals(5120.0 * 64 / 2048, chart.getPeakFrequency(), 1e-9);
    }
}
