/*
 * Follows one photo from capture to upload against InspectionServer. The test logs in, opens the
 * halt-check item, takes a picture through CameraApp and checks the photo grid and the gallery
 * tap. It then submits and waits until the item's ISD_DM shows the photos went up, and finally
 * counts the server's attachments for the item. setUp starts the server and sets the device id
 * before any login, and tearDown stops the server so that it does not outlive the test.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import net.telvonix.mobile.GalleryActivity;
import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.stubs.phone.CameraApp;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Item photos: a picture taken with the camera on a measuring screen shows in its photo
 * grid (a tap opens it in GalleryActivity), is saved with the result and uploaded with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPhotoTest {

    /**
     * Shared by setUp, the test and tearDown; server.data() is read at the end to count
     * attachments.
     */
    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        JobTestSupport.setImei("865372020012345");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void photoIsSavedAndUploadedWithResult() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        CameraApp camera = CameraApp.install();
        // P02 row 1: the halt check
        Intent intent = JobTestSupport.openItem(main, "T1001", "P02", 1);
        HaltActivity screen = Robolectric.buildActivity(HaltActivity.class, intent).setup().get();

        // The click starts the capture that camera.takePicture then completes; the returned file's
        // name is later compared with the item's FILE_NAM.
        screen.findViewById(R.id.take_photo).performClick();
        File photo = camera.takePicture(screen);
        JobTestSupport.waitIdle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_layout).getVisibility());
        GridView grid = (GridView) screen.findViewById(R.id.noScrollgridview);
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the add tile
        // Position 0 is the photo, not the add tile, and tapping it must start GalleryActivity.
        grid.performItemClick(null, 0, 0);
        assertNotNull(JobTestSupport.started(screen, GalleryActivity.class));
        // Consumes the gallery intent so it is not left queued ahead of whatever the submit
        // starts.
        shadowOf(screen).getNextStartedActivity();

        screen.findViewById(R.id.run_tijiao_button).performClick();
        // Submitting and uploading run asynchronously, so the test waits for ISD_DM to become 01
        // instead of asserting at once.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "01".equals(item().getISD_DM()); // photos uploaded
            }
        });
        assertEquals(photo.getName(), item().getFILE_NAM());
        int attachments = 0;
        // Counts attachments whose OWNER is relNo:iptNo:isdNo for this item; exactly one means the
        // photo was uploaded once and not duplicated.
        for (Object o : server.data().getJSONArray("attachments")) {
            if ("T1001:P02:I005".equals(((JSONObject) o).getString("OWNER"))) {
                attachments++;
            }
        }
        assertEquals(1, attachments);
    }

    /**
     * Re-reads the row from the local database on each call, so the waitFor condition sees fresh
     * values; get(0) fails if the row is absent.
     */
    private IcIsdByIptNoBean item() {
        return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P02", "I005").get(0);
    }
}
