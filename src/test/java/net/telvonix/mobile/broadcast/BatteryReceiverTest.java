/*
 * Sends ACTION_BATTERY_CHANGED broadcasts to the app and idles the main looper so MyApplication's
 * receiver runs. It then checks the static isAttached flag and the shadow's record of stopped
 * services. USB power sets the flag and stops nothing, while a plugged value of 0 clears it and
 * stops ConnectService.
 */
package net.telvonix.mobile.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import net.telvonix.mobile.MyApplication;
import net.telvonix.socket.ConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyApplication's battery receiver keeps the USB-power state and stops the PC sync service when the cable is pulled. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void pluggedStateFollowsTheBatteryAndUnplugStopsTheSyncService() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.isAttached());
        // Nothing is stopped while plugged in, so the stop checked later comes from the unplug
        // alone.
        assertNull(shadowOf(app).getNextStoppedService());

        app.sendBroadcast(battery(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isAttached());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ConnectService.class.getName(), stopped.getComponent().getClassName());
    }

    private static Intent battery(int plugged) {
        // Only EXTRA_PLUGGED is set. 0 means no power source, and BATTERY_PLUGGED_USB means USB
        // power.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }
}
