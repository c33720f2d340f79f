/*
 * Creates both services by hand and registers their binders, so any bind from the app receives
 * them. The test then logs in and drives the floating ball's views, which it reads by reflection.
 * A click on the ball comes before each menu button. The tool button must start the temperature
 * tool activity, and the torch button must switch the camera held by FlashControlService to torch
 * with preview, then back to off and released.
 */
package net.telvonix.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckedTextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The floating ball that the task home binds: its menu opens the quick tools and switches the torch
 * through MyApplication.controlFlash and FlashControlService.
 */
@RunWith(RobolectricTestRunner.class)
public class TopFloatServiceTest {

    @Test
    public void ballMenuOpensToolsAndSwitchesTheTorch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands a bound client the binder it is given: these are the two services the system would run
        TopFloatService ball = Robolectric.buildService(TopFloatService.class).create().get();
        FlashControlService flash = Robolectric.buildService(FlashControlService.class).create().get();
        // Binding is matched by component name, so these must be the two service classes.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TopFloatService.class), ball.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FlashControlService.class), flash.onBind(new Intent()));
        // The binders are registered before login, so binds issued while MainActivity starts
        // already find them.
        InspectionServer server = JobTestSupport.startServer();
        try {
            JobTestSupport.loginToMain("ZHANGSAN", "123456");
            // Both views are private fields of the service, read by reflection once login has
            // brought the ball up.
            View floatImage = ReflectionHelpers.getField(ball, "floatImage");
            View menu = ReflectionHelpers.getField(ball, "menuView");

            floatImage.performClick();
            menu.findViewById(R.id.btn_setting).performClick();
            Intent tool = shadowOf(app).getNextStartedActivity();
            assertEquals(net.telvonix.mobile.activity.temp.MeasureTemperatureTempActivity.class.getName(),
                    tool.getComponent().getClassName());

            CheckedTextView torch = (CheckedTextView) menu.findViewById(R.id.btn_lock_screen);
            floatImage.performClick();
            torch.performClick();
            // The switch goes through the flash service and is not finished when the click
            // returns, so pending work is run before checking.
            JobTestSupport.waitIdle();
            assertTrue(torch.isChecked());
            // This is the camera FlashControlService opened, read back to check its parameters.
            Camera camera = ReflectionHelpers.getField(flash, "camera");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            assertTrue(shadowOf(camera).isPreviewing());

            floatImage.performClick();
            torch.performClick();
            JobTestSupport.waitIdle();
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
            // Switching off must both set the flash mode back to off and release the camera.
            assertTrue(shadowOf(camera).isReleased());
        } finally {
            server.stop();
        }
    }
}
