/*
 * Logs users into MainActivity against an InspectionServer that is started before each test and
 * stopped after it, then checks what the task home did with the downloaded data. The checks cover
 * rows in T_TASKINFO, T_TASK_REGIONS and T_TASK_ITEMS read through raw SQL, the counters, the task
 * list and the intent a row starts. Other tests drive the period buttons, pull-to-refresh,
 * connectivity loss, a stale session, a nearly full card and a user without a gesture password,
 * waiting on JobTestSupport conditions for the background downloads. The helpers read the list
 * through its header wrapper and the database through MyApplication's helper.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.widget.pattern.CreateGesturePasswordActivity2;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The task home: the download of all task data (SOADJ10036.getTotalInfo) into the
 * tables after a login against the server stand-in, the lists, periods and session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskHomeNewActivityTest {

    private InspectionServer server;
    /**
     * Set by each test's login; the helpers below read views and the task list from it.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadStoresTheTasksRegionsAndItemsAndListsTodaysUnfinishedTasks() throws Exception {
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        // today's period holds T1001 (line L01, group G01) and T1002 (L02, G02) of the stand-in
        assertEquals(2, count("SELECT COUNT(*) FROM T_TASKINFO WHERE REL_NO IN ('T1001','T1002')"));
        assertEquals("一号机组日常巡检", text("SELECT REL_SHT FROM T_TASKINFO WHERE REL_NO = 'T1001'"));
        assertEquals(2, count("SELECT COUNT(*) FROM T_TASK_REGIONS WHERE REL_NO = 'T1001'"));
        assertEquals("2", text("SELECT LIN_SEQ FROM T_TASK_REGIONS WHERE REL_NO = 'T1001' AND IPT_NO = 'P02'"));
        // Six items of T1001 are expected with the unchecked ISD_STA right after the download.
        assertEquals(6, count("SELECT COUNT(*) FROM T_TASK_ITEMS WHERE REL_NO = 'T1001' AND ISD_STA = '未检'"));
        assertEquals("给水泵轴承温度", text("SELECT ISD_SHT FROM T_TASK_ITEMS WHERE REL_NO = 'T1001' AND ISD_NO = 'I002'"));
        assertEquals(2, count("SELECT COUNT(*) FROM T_TASK_ITEMS WHERE REL_NO = 'T1002'"));

        // ZHANGSAN is in group G01 only: one unfinished task of one today
        assertEquals("1", textOf(R.id.day_taskinfo_textview));
        assertEquals("1", textOf(R.id.day_hasdone_textview));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_layout).getVisibility());
        assertEquals(listOf("T1001"), listed());

        // a row opens its regions
        taskList().performItemClick(null, 1, 1);
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskAreaActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("T1001", area.getStringExtra("REL_NO"));
        assertEquals("一号机组日常巡检", area.getStringExtra("REL_SHT"));
        assertEquals("01", area.getStringExtra("REL_STA"));
        assertEquals("G01", area.getStringExtra("GRP_NO"));
        assertEquals("24", area.getStringExtra("DELAY_HOUR"));
        assertFalse(MyApplication.getInstance().isOverTime());
    }

    @Test
    public void staleSessionKeyBringsTheSessionDialogAndLoginBack() throws Exception {
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        // Only the server's sessions are expired, so the next download goes out with a session key
        // the server no longer accepts.
        server.expireSessions();
        // Tapping the task counter starts a download.
        main.findViewById(R.id.task_count_textview).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // the session dialog, not the loading one (that has a progress bar)
                return latest != null && latest.isShowing() && latest.findViewById(R.id.progress) == null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("会话失效，请重新登录！", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());

        // Confirming the session dialog must start LoginActivity and finish MainActivity.
        dialog.findViewById(R.id.btn_pos).performClick();
        JobTestSupport.waitIdle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void periodButtonsLoadTheNextPeriodAndReturnToTheCurrentOne() throws Exception {
        // Download workers already alive before this test, such as one that a session dialog from
        // an earlier test still holds, are excluded from the check at the end.
        final List<Thread> leftByOtherTests = downloadWorkers(); // a session dialog keeps its worker
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        View now = main.findViewById(R.id.now_group);
        // The current-period button stays disabled while the current period is shown, and is
        // enabled only after a move to another period.
        assertFalse(now.isEnabled());

        main.findViewById(R.id.next_group).performClick();
        JobTestSupport.waitForTaskList();
        assertEquals(listOf("T1101"), listed()); // tomorrow's task of L01
        assertTrue(now.isEnabled());

        now.performClick();
        JobTestSupport.waitForTaskList();
        assertEquals(listOf("T1001"), listed());
        assertFalse(now.isEnabled());
        // each download's worker thread ends with it
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // Met once every DownloadTask thread alive now was already alive at the start,
                // that is, once the downloads started here have ended.
                return leftByOtherTests.containsAll(downloadWorkers());
            }
        });
    }

    @Test
    public void aNearlyFullCardAsksAndTheConfirmedCleanUpRunsBehindItsProgressDialog() throws Exception {
        // mounted, Robolectric's card reports no free space, below the 20% that asks
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stored before login so that MainActivity reads this value when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting_preference_name", Context.MODE_PRIVATE)
                .edit().putInt("hold_data_settings", 90).commit();
        // login returns the intent for MainActivity without building it, so the old file can be
        // planted before the screen starts.
        Intent toMain = JobTestSupport.login("zhangsan", "123456");
        File old = new File(FileUtils.getUserPicPath(), "OLD.jpg");
        new FileOutputStream(old).close();
        // 70L keeps the product a long: 70 days is 6,048,000,000 ms, past int's limit of
        // 2,147,483,647; it dates the file far enough back for the clean-up to delete it.
        old.setLastModified(System.currentTimeMillis() - 70L * 24 * 3600 * 1000);
        // setup takes the activity through create, start and resume; the clean-up question is
        // expected among the dialogs shown after it.
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        JobTestSupport.waitForTaskList();

        Dialog ask = null;
        // Several dialogs can be showing, so the question is found by its message among all shown
        // ones instead of taken as the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);
            if (dialog.isShowing() && msg != null
                    && "存储卡中容量已不足，系统将删除60天前的数据，是否确认删除？".equals(msg.getText().toString())) {
                ask = dialog;
            }
        }
        ask.findViewById(R.id.btn_pos).performClick();
        // Confirming brings up a progress dialog that must stay showing while files are deleted
        // and close when the deletion is done.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing()); // the deletion runs behind it
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return !progress.isShowing();
            }
        });
        assertFalse(old.exists());
    }

    /** The threads still running the task tab's DownloadTask. */
    private static List<Thread> downloadWorkers() {
        List<Thread> workers = new ArrayList<Thread>();
        // Thread.getAllStackTraces gives a snapshot of live threads; a thread is added once, at
        // its first matching frame, whatever its depth in the stack.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // getClassName returns the binary name with its package, so endsWith matches the
                // nested DownloadTask class of TaskHomeNewActivity.
                if (frame.getClassName().endsWith("TaskHomeNewActivity$DownloadTask")) {
                    workers.add(thread.getKey());
                    break;
                }
            }
        }
        return workers;
    }

    @Test
    public void pullToRefreshDownloadsATaskTheServerAddedMeanwhile() throws Exception {
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        // The new row copies tasks[1], T1001's row, so the asserts below can expect it in the same
        // list; relNo and daytimDtm set it apart.
        JSONObject task = (JSONObject) server.data().getJSONArray("tasks").getJSONObject(1).clone();
        task.put("relNo", "T1003");
        task.put("daytimDtm", "00:30");
        server.data().getJSONArray("tasks").add(task);

        View list = main.findViewById(R.id.listview);
        // One gesture on the list: down at y 5, moves to 150 and 300, up at 300, a downward drag
        // of 295 pixels over 30 ms, which the pull-to-refresh list takes as a refresh.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 50, 300, 0));
        JobTestSupport.waitForTaskList();

        // listOf returns a mutable ArrayList, so T1003 can be appended after T1001 in the expected
        // order.
        List<String> both = listOf("T1001");
        both.add("T1003");
        assertEquals(both, listed());
        assertEquals("2", textOf(R.id.day_taskinfo_textview));
    }

    @Test
    public void offlineTheBannerShowsAndTheLocalListStays() throws Exception {
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network and no active network, so the app finds no connection
        // either way.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        // The broadcast is what makes the app re-read the shadowed connectivity; the banner must
        // be visible after it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobTestSupport.waitIdle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_network).getVisibility());

        main.findViewById(R.id.task_count_textview).performClick();
        // A download attempt while offline only shows a toast, and the list and counter below
        // still show the stored task.
        assertEquals("没有可用的网络，任务无法下载！", ShadowToast.getTextOfLatestToast());
        assertEquals(listOf("T1001"), listed());
        assertEquals("1", textOf(R.id.day_taskinfo_textview));
    }

    @Test
    public void aSubmittedTaskLeavesTheUnfinishedListButStaysInAll() throws Exception {
        main = JobTestSupport.loginToMain("zhangsan", "123456");
        // Marks T1001 as submitted in the local table without going through the region screen.
        new TTaskInfoDao(main).updateStatusFlg("T1001", "02"); // as TaskAreaActivity's submit does

        // The unfinished counter's list drops the task; the done counter's list still shows it.
        main.findViewById(R.id.taskcount_layout_undo).performClick();
        assertTrue(listed().isEmpty());
        main.findViewById(R.id.taskcount_layout_done).performClick();
        assertEquals(listOf("T1001"), listed());
    }

    @Test
    public void aUserWithoutGesturePasswordIsSentToCreateOne() throws Exception {
        main = JobTestSupport.loginToMain("wangwu", "111111"); // no imageId on the stand-in
        assertTrue(JobTestSupport.started(main, CreateGesturePasswordActivity2.class) != null);
        // getInt falls back to 0 when the key is absent, so the 1 expected here must have been
        // written for this user.
        assertEquals(1, main.getSharedPreferences("DJ_FILE", Context.MODE_PRIVATE).getInt("defaultPatternLogin", 0));
        assertEquals(listOf("T1002"), listed()); // group G02
    }

    private ListView taskList() {
        // The ListView inside PullToRefreshListView, whose adapter comes wrapped because of its
        // header views.
        return ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
    }

    private List<String> listed() {
        // getWrappedAdapter strips the header and footer wrapper, so index 0 is the first task;
        // each item's bean holds its REL_NO.
        ListAdapter adapter = ((HeaderViewListAdapter) taskList().getAdapter()).getWrappedAdapter();
        List<String> relNos = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            relNos.add(((OmitTaskByUserIdBean) adapter.getItem(i)).getBean().getREL_NO());
        }
        return relNos;
    }

    private static List<String> listOf(String relNo) {
        List<String> list = new ArrayList<String>();
        list.add(relNo);
        return list;
    }

    private String textOf(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int count(String sql) {
        // A COUNT(*) query always returns exactly one row and one column, which text() reads.
        return Integer.parseInt(text(sql));
    }

    private static String text(String sql) {
        // Reads column 0 of the first row; for a query that returns no row, getString throws
        // instead of returning null.
        Cursor c = MyApplication.getDbHelper().open().rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            // The cursor is closed even when getString throws.
            c.close();
        }
    }
}
