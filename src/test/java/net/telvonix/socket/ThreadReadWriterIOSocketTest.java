/*
 * Plays the PC side against ConnectService over a loopback socket. It logs in as a stored online
 * user, asks for unsent checked items, then confirms they were passed on. send writes one frame,
 * answer reads one back on the single reader thread while the test thread waits, and pending
 * counts unsent checked rows in the database. The login frame comes first, the item request
 * follows the database updates, and the confirmation follows the list, so the same two rows are
 * marked sent.
 */
package net.telvonix.socket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The PC side of the sync socket (ConnectService + ThreadReadWriterIOSocket): each frame is a 4-byte
 * length, a 1-byte command and UTF-8 JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadReadWriterIOSocketTest {

    /**
     * A single thread, so frames are read strictly one after another from the same stream.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private InspectionServer server;
    private ServiceController<ConnectService> service;
    private Socket pc;
    private DataOutputStream out;
    private DataInputStream in;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the PC socket first ends any read still blocked in the reader thread, before the
        // service and the thread are stopped.
        if (pc != null) {
            pc.close();
        }
        if (service != null) {
            service.destroy();
        }
        reader.shutdownNow();
        server.stop();
    }

    @Test
    public void loginIsAnsweredAndUploadedItemsAreMarkedSent() throws Exception {
        // the user logged in on the handheld once (ONLINE_USER) and has today's task T1001
        JobTestSupport.loginToMain("ZHANGSAN", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // The device id set here is what the login answer returns as result.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The user row written by the login above is sent back as the login frame body.
        OnlineUser user = new OnlineUserDao(app).queryOneData("ZHANGSAN").get(0);

        // the PC starts the service on a port and connects to it
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        service = Robolectric.buildService(ConnectService.class, new Intent().putExtra(ConnectService.EXTRA_PORT, port))
                .create().startCommand(0, 1);
        pc = new Socket("127.0.0.1", port);
        out = new DataOutputStream(pc.getOutputStream());
        in = new DataInputStream(pc.getInputStream());

        // Command 0x07 with the user JSON must be answered with command 0x21.
        send(0x07, JSON.toJSONString(user));
        JSONObject login = answer(0x21);
        assertEquals("860000000000001", login.getString("result"));
        assertEquals(0, login.getIntValue("task_count"));

        // two items of T1001 were checked on the handheld with no network
        TTaskItemsDao items = new TTaskItemsDao(app);
        // Both items are made checked and not yet uploaded, which is exactly what pending()
        // counts.
        for (IcIsdByIptNoBean item : items.querySomeData("REL_NO=? and ISD_NO in (?,?)", new String[] {"T1001", "I001", "I002"})) {
            item.setISD_STA("已检");
            item.setFLG_TYP("00");
            item.setVAL_NUM("3.10");
            item.setCHK_DTM("2026-03-04 08:10:00");
            item.setFLG_UPLOAD(0);
            items.updateOneData(item.getREL_NO(), item.getISD_NO(), item.getIPT_NO(), item);
        }

        // An empty body gives a frame of length 0: four zero bytes, the command byte and nothing
        // after.
        send(0x11, "");
        JSONArray list = answer(0x2a).getJSONArray("list");
        // Only the two rows just marked come back, and the value must arrive as the stored string
        // 3.10, not reformatted as a number.
        assertEquals(2, list.size());
        assertEquals("T1001", list.getJSONObject(0).getString("REL_NO"));
        assertEquals("3.10", list.getJSONObject(0).getString("VAL_NUM"));
        // Listing the items does not mark them sent, so both stay pending until the PC confirms.
        assertEquals(2, pending(items));

        // the PC passed them on: the handheld marks them sent and has nothing more to send
        send(0x2b, "{\"result\":\"true\"}");
        assertEquals("success", answer(0xff).getString("result"));
        assertEquals(0, pending(items));
    }

    private static int pending(TTaskItemsDao items) {
        // Counts T1001 rows with FLG_UPLOAD 0 that have a check time, meaning checked but not
        // uploaded.
        List<IcIsdByIptNoBean> rows = items.querySomeData("REL_NO=? and FLG_UPLOAD=? and CHK_DTM is not null",
                new String[] {"T1001", "0"});
        return rows.size();
    }

    private void send(int command, String json) throws Exception {
        // The length prefix counts only the UTF-8 body bytes, not the command byte, and writeInt
        // sends it big-endian.
        byte[] content = json.getBytes("UTF-8");
        out.writeInt(content.length);
        out.writeByte(command);
        out.write(content);
        out.flush();
    }

    /** Reads one frame on a worker thread while the main looper runs what the socket thread posts. */
    private JSONObject answer(int command) throws Exception {
        // The blocking read runs on the reader thread. Reading on the test thread would stall the
        // looper work the answer depends on.
        final Future<Object[]> frame = reader.submit(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                byte[] content = new byte[in.readInt()];
                // readUnsignedByte yields 0 to 255, so a command of 0xff compares equal to 255
                // rather than -1.
                int cmd = in.readUnsignedByte();
                in.readFully(content);
                return new Object[] {cmd, new String(content, "UTF-8")};
            }
        });
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return frame.isDone();
            }
        });
        // The command comes back boxed as an Integer and is compared with the expected int boxed
        // the same way.
        assertEquals(command, frame.get()[0]);
        return JSON.parseObject((String) frame.get()[1]);
    }
}
