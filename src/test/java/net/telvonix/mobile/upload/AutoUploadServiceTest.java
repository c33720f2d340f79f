/*
 * Marks one task item as checked with its result uploaded and its photo not, writes that photo to
 * disk, and starts AutoUploadService from the intent login queued. The main looper is advanced
 * past two polls, and the test waits for the item's ISD_DM to change. It then reads what the stub
 * server received: the last attachment must belong to the item, and any result row for it must
 * carry its values.
 */
package net.telvonix.mobile.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The auto-upload poller, started with the upload trigger once MainActivity is up: an
 * item whose photo is still unsent goes up again with its values, then its photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        JobTestSupport.setImei("860000000000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void itemWithAnUnsentPhotoIsUploadedWithItsValuesAndPhoto() throws Exception {
        JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // The first service started after login must be the poller, and its intent is reused to
        // build the service below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoUploadService.class.getName(), start.getComponent().getClassName());

        // item I001 measured 3.5 with one photo; its result went up, the photo did not
        final TTaskItemsDao dao = new TTaskItemsDao(app);
        IcIsdByIptNoBean item = dao.queryOneData("T1001", "P01", "I001").get(0);
        item.setISD_STA("已检");
        item.setFLG_TYP("00");
        item.setCHK_DTM("2026-01-05 09:30:00");
        item.setVAL_NUM("3.5");
        item.setVAL_DSC("振动平稳");
        item.CHK_USR = "ZHANGSAN";
        item.setFILE_NAM("I001.jpg");
        // ISD_DM starts at 00, and the wait below ends once the service has changed it to 01.
        item.setISD_DM("00");
        // FLG_UPLOAD 1 marks the result as already sent, leaving only the photo outstanding.
        item.setFLG_UPLOAD(1);
        dao.updateOneData("T1001", "I001", "P01", item);
        // The file name is the item's FILE_NAM, written into the user's picture folder.
        FileOutputStream photo = new FileOutputStream(FileUtils.getUserPicPath() + "I001.jpg");
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, photo);
        photo.close();

        Robolectric.buildService(AutoUploadService.class, start).create().startCommand(0, 1);
        // one poll finds the item, the next (2 s on) sends it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // The item is re-read from the database on every check, because the change is only
                // visible there.
                return "01".equals(dao.queryOneData("T1001", "P01", "I001").get(0).getISD_DM());
            }
        });

        JSONArray attachments = server.data().getJSONArray("attachments");
        // The photo is the last attachment the server got. Its owner joins REL_NO, IPT_NO and
        // ISD_NO with colons.
        JSONObject last = attachments.getJSONObject(attachments.size() - 1);
        assertEquals("T1001:P01:I001", last.getString("OWNER"));
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            // Only result rows for T1001 and I001 are checked. jgDsc carries VAL_NUM and valDsc
            // carries VAL_DSC.
            if ("T1001".equals(row.getString("relNo")) && "I001".equals(row.getString("isdNo"))) {
                assertEquals("3.5", row.getString("jgDsc"));
                assertEquals("振动平稳", row.getString("valDsc"));
            }
        }
    }
}
