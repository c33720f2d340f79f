/*
 * Drives the update-count report end to end against a stub inspection server. After a real login
 * reaches MainActivity, the listener is given a version number. The test then waits for the server
 * to record that number together with the user id.
 */
package net.telvonix.mobile.broadcast;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import net.telvonix.app.update.AppInfoUploadListener;
import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The install count of a downloaded update: AppInfoUploadListener, told by the update
 * download that version N is in, broadcasts it and PostAppUpdateBroadcast reports it with
 * SOADJ10029.updateAppCount.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAppUpdateBroadcastTest {

    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, stopped in tearDown, so recorded data never carries
        // over between tests.
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadedVersionIsCountedOnTheServer() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");

        // The version goes in as the long 7 and must come back as the string APP_NO of the first
        // recorded count.
        new AppInfoUploadListener(main).appCountUpload(7L);

        // Polls until the server has an appCounts array instead of reading it straight after the
        // call.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return server.data().getJSONArray("appCounts") != null;
            }
        });
        JSONObject count = server.data().getJSONArray("appCounts").getJSONObject(0);
        assertEquals("7", count.getString("APP_NO"));
        assertEquals("ZHANGSAN", count.getString("USR_ID"));
    }
}
