/*
 * Opens the torch screen from the main menu after login and reads its private camera field with
 * ReflectionHelpers to check the flash mode on Robolectric's shadow Camera. The first tap turns
 * the flash off and releases that camera. A second tap brings a camera back with the torch on and
 * preview running, so the field is read again after that tap.
 */
package net.telvonix.mobile.activity.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The torch of the left menu drives the camera flash: on when it opens, off and on again with its button. */
@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    @Test
    public void torchButtonTurnsTheCameraFlashOffAndOn() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        try {
            MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
            main.findViewById(R.id.shoudiant_layout).performClick();
            LightActivity light = Robolectric.buildActivity(LightActivity.class,
                    JobTestSupport.started(main, LightActivity.class)).setup().get();
            // The field is read by name, so renaming camera in LightActivity breaks this test.
            Camera opened = ReflectionHelpers.getField(light, "camera");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, opened.getParameters().getFlashMode());

            View button = light.findViewById(R.id.btn_light);
            button.performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, opened.getParameters().getFlashMode());
            // Turning off releases the camera, not just its flash.
            assertTrue(shadowOf(opened).isReleased());

            button.performClick();
            // After the release, the second tap leaves a camera in the field with torch and
            // preview on, so the field is read again instead of reusing opened.
            Camera again = ReflectionHelpers.getField(light, "camera");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, again.getParameters().getFlashMode());
            assertTrue(shadowOf(again).isPreviewing());
        } finally {
            server.stop();
        }
    }
}
