package net.telvonix.mobile.activity.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import net.telvonix.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The torch screen drives the camera flash: torch on when it opens, off and on again with its button. */
@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    @Test
    public void torchButtonTurnsTheCameraFlashOffAndOn() {
        LightActivity light = Robolectric.buildActivity(LightActivity.class).setup().get();
        Camera opened = ReflectionHelpers.getField(light, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, opened.getParameters().getFlashMode());

        View button = light.findViewById(R.id.btn_light);
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, opened.getParameters().getFlashMode());
        assertTrue(shadowOf(opened).isReleased());

        button.performClick();
        Camera again = ReflectionHelpers.getField(light, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, again.getParameters().getFlashMode());
        assertTrue(shadowOf(again).isPreviewing());
    }
}
