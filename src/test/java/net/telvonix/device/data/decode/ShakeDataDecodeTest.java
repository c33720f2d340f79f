/*
 * Checks ShakeDataDecode against frames the test builds itself. A frame with a matching LRC yields
 * the header fields, the value, the overrun flag and 2048 signed samples decoded from Gray code. A
 * frame whose LRC is off by one keeps the value but has no samples, and a sensitivity frame gives
 * NaN unless its LRC matches. A frame of the wrong length gives null and adds a line to the dated
 * crash log under external storage, which the Robolectric runner makes available.
 */
package net.telvonix.device.data.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vibration frames: 16 header chars, 2048 Gray-coded 16-bit samples, value, overrun and an LRC
 * (two's complement of the byte sum, upper-case hex) that RadixConverter checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeDataDecodeTest {

    /**
     * These are written as the first seven samples and every later one is zero; they cover zero,
     * ±1 and both 16-bit extremes.
     */
    private static final int[] SAMPLES = {0, 1, -1, 1234, -2500, 32767, -32768};

    @Test
    public void decodesGrayCodedSignedSamplesWhenTheLrcMatches() {
        ShakeDataDecode.ShakeData data = new ShakeDataDecode().Decode(frame(true), 2);

        assertEquals(1, data.addr);
        assertEquals(3, data.mode);
        assertEquals(0x0512, data.value);
        assertEquals(0, data.isOverRun);
        assertEquals(2048, data.datas.length);
        // Only the first SAMPLES.length decoded values are copied, so the assertion below compares
        // exactly the values the frame was built from.
        double[] head = new double[SAMPLES.length];
        System.arraycopy(data.datas, 0, head, 0, head.length);
        double[] expected = new double[SAMPLES.length];
        for (int i = 0; i < SAMPLES.length; i++) {
            expected[i] = SAMPLES[i];
        }
        assertArrayEquals(expected, head, 0);
        // The last sample comes from the zero padding, so it must decode back to 0.
        assertEquals(0, data.datas[2047], 0);
    }

    @Test
    public void aWrongLrcDropsSamplesAndSensitivity() {
        ShakeDataDecode decode = new ShakeDataDecode();

        // Decoding stops short of the samples here, so the assertion below expects a null array
        // while the value is still filled.
        ShakeDataDecode.ShakeData data = decode.Decode(frame(false), 2);
        assertEquals(0x0512, data.value);
        assertNull(data.datas);

        // 01+49+00+04+3F+80+00+00 = 0x10D, so the LRC byte is 0x100 - 0x0D = 0xF3; 0x3F800000 is 1.0f.
        assertEquals(1.0f, decode.Decode_Sens("014900043F800000F3").sens, 0);
        // This is the same sensitivity frame with the LRC byte set to 00, which no longer cancels
        // the sum, so the decoder reports NaN.
        assertTrue(Float.isNaN(decode.Decode_Sens("014900043F80000000").sens));
    }

    @Test
    public void aFrameOfTheWrongLengthIsLoggedToExternalStorage() throws Exception {
        // The frame is only 8 characters long, so the decoder returns null; the log line records
        // that length and the text.
        assertNull(new ShakeDataDecode().Decode("0120abcd", 2));

        // The log file name carries today's date, so the test looks up the file written during
        // this run.
        File log = new File(Environment.getExternalStorageDirectory(),
                "crash/log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.trim().endsWith(" read error:read data:8,0120abcd"));
    }

    /** Builds a whole frame; with a good LRC or with one that is off by one. */
    private static String frame(boolean goodLrc) {
        // These are the 16 header characters, from which the decoder reads addr 1 and mode 3 as
        // asserted above.
        StringBuilder sb = new StringBuilder("0120" + "03" + "02" + "01" + "10" + "0000");
        for (int i = 0; i < 2048; i++) {
            // Masking with 0xFFFF gives the 16-bit two's-complement pattern, and bin ^ (bin >> 1)
            // turns it into Gray code; for example -1 becomes 0xFFFF, then 0xFFFF ^ 0x7FFF =
            // 0x8000.
            int bin = i < SAMPLES.length ? SAMPLES[i] & 0xFFFF : 0;
            sb.append(String.format("%04X", bin ^ (bin >> 1)));
        }
        sb.append("0512").append("00");
        int sum = 0;
        for (int i = 0; i < sb.length(); i += 2) {
            sum += Integer.parseInt(sb.substring(i, i + 2), 16);
        }
        // Negating the byte sum modulo 256 makes the sum of all bytes, LRC included, come to 0 mod
        // 256.
        int lrc = (-sum) & 0xFF;
        return sb.append(String.format("%02X", goodLrc ? lrc : (lrc + 1) & 0xFF)).toString();
    }
}
