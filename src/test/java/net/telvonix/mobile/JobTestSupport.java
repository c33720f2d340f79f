package net.telvonix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOADownFileClient;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.main.TaskAreaActivity;
import net.telvonix.mobile.activity.main.TaskItemActivity;
import net.telvonix.mobile.dao.VTaskRegions;
import net.telvonix.stubs.server.InspectionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared steps of the job tests: the inspection server stand-in set as the app's server, the login
 * from the launcher, and waiting for the app's background work (client threads, AsyncTasks) while
 * the main looper runs what they post.
 */
public final class JobTestSupport {

    /** A condition polled by waitFor. */
    public interface Condition {
        boolean met() throws Exception;
    }

    private JobTestSupport() {
    }

    /**
     * Starts the server stand-in and writes its address into the app's server setting
     * (SOAConfig.properties), as a run before the app starts would. Static state a previous test
     * left (the clients' copies of the setting, Session's in-memory user) is dropped, as in a fresh
     * process, so the next client loads the file. Stop the server after the test.
     */
    public static InspectionServer startServer() throws IOException {
        InspectionServer server = InspectionServer.start();
        MyApplication.getInstance().writeConfigProp(server.url());
        SOAClient.prop = null;
        SOADownFileClient.prop = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(Session.class, "session").clear();
        return server;
    }

    /** The launcher intent of the app (it opens LoginActivity). */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Opens the launcher's LoginActivity and waits for its remembered users to load. */
    public static LoginActivity openLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        waitIdle();
        return login;
    }

    /**
     * Types user and password into LoginActivity, taps 登录 and waits until it starts MainActivity;
     * returns that intent.
     */
    public static Intent login(String user, String password) throws Exception {
        final LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return started(login, MainActivity.class) != null;
            }
        });
        return started(login, MainActivity.class);
    }

    /** Logs in from the launcher and opens MainActivity with the intent LoginActivity started. */
    public static MainActivity loginToMain(String user, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, password)).setup().get();
        waitForTaskList();
        waitIdle();
        return main;
    }

    /**
     * Runs the main looper until the task tab's download (SOADJ10036.getTotalInfo, started when the
     * tab opens, by its refresh, period buttons) is stored and listed: its "正在加载数据......"
     * dialog has closed.
     */
    public static void waitForTaskList() throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);
                    if (dialog.isShowing() && msg != null && "正在加载数据......".equals(msg.getText().toString())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The intent activity started last if it opens cls, else null (the intent stays queued). */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(cls.getName())) {
            return next;
        }
        return null;
    }

    /** Takes the device off the network (no active connection), as the app's network checks see it. */
    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Puts the device back on the network: Wi-Fi connected and active, announced with the
     * CONNECTIVITY_ACTION broadcast as the system sends it.
     */
    public static void networkBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Draws a gesture on a laid-out LockPatternView with the finger: pattern is the app's pattern
     * string (each dot as row * 3 + column, e.g. "01258").
     */
    public static void drawPattern(View lockView, String pattern) {
        float cellWidth = (lockView.getWidth() - lockView.getPaddingLeft() - lockView.getPaddingRight()) / 3f;
        float cellHeight = (lockView.getHeight() - lockView.getPaddingTop() - lockView.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '0';
            x = lockView.getPaddingLeft() + (dot % 3 + 0.5f) * cellWidth;
            y = lockView.getPaddingTop() + (dot / 3 + 0.5f) * cellHeight;
            lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + pattern.length(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The list (R.id.listview, a pull-to-refresh list) of a screen: task list, regions, items. */
    public static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Taps the task relNo in the task list of MainActivity's first tab and opens the region screen
     * (TaskAreaActivity) with the intent the task list starts.
     */
    public static ActivityController<TaskAreaActivity> openTask(MainActivity main, String relNo) throws Exception {
        ListView tasks = list(main);
        for (int pos = tasks.getHeaderViewsCount(); pos < tasks.getCount() - tasks.getFooterViewsCount(); pos++) {
            if (relNo.equals(((OmitTaskByUserIdBean) tasks.getItemAtPosition(pos)).getBean().getREL_NO())) {
                tasks.performItemClick(null, pos, pos);
                Intent intent = started(main, TaskAreaActivity.class);
                if (intent == null) {
                    throw new AssertionError("task " + relNo + " did not open");
                }
                shadowOf(main).getNextStartedActivity();
                ActivityController<TaskAreaActivity> area = Robolectric.buildActivity(TaskAreaActivity.class,
                        intent).setup();
                waitIdle();
                return area;
            }
        }
        throw new AssertionError("task " + relNo + " is not in the task list");
    }

    /**
     * Taps region iptNo on the region screen, stops that screen and opens the items screen
     * (TaskItemActivity) with the intent it started.
     */
    public static ActivityController<TaskItemActivity> openRegion(ActivityController<TaskAreaActivity> area,
                                                                  String iptNo) throws Exception {
        ListView regions = list(area.get());
        for (int pos = regions.getHeaderViewsCount(); pos < regions.getCount() - regions.getFooterViewsCount(); pos++) {
            if (iptNo.equals(((VTaskRegions) regions.getItemAtPosition(pos)).bean.getIPT_NO())) {
                regions.performItemClick(null, pos, pos);
                Intent intent = started(area.get(), TaskItemActivity.class);
                if (intent == null) {
                    throw new AssertionError("region " + iptNo + " did not open");
                }
                shadowOf(area.get()).getNextStartedActivity();
                area.pause().stop();
                ActivityController<TaskItemActivity> items = Robolectric.buildActivity(TaskItemActivity.class,
                        intent).setup();
                waitIdle();
                return items;
            }
        }
        throw new AssertionError("region " + iptNo + " is not on the region screen");
    }

    /**
     * Checks every item of region iptNo as normal with the items screen's menu 批量执行 (全选, confirm),
     * which closes that screen, and comes back to the region screen.
     */
    public static void executeRegion(ActivityController<TaskAreaActivity> area, String iptNo) throws Exception {
        ActivityController<TaskItemActivity> items = openRegion(area, iptNo);
        TaskItemActivity screen = items.get();
        screen.findViewById(R.id.title_right_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) menu.getContentView().findViewById(R.id.listview);
        entries.performItemClick(null, 0, 0);
        screen.findViewById(R.id.left_text).performClick();
        screen.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitIdle();
        if (!screen.isFinishing()) {
            throw new AssertionError("region " + iptNo + " still has unchecked items");
        }
        items.pause().stop().destroy();
        area.restart().resume();
        waitIdle();
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void waitFor(Condition condition) throws Exception {
        waitFor(condition, 10000);
    }

    public static void waitFor(Condition condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the AsyncTasks are done and nothing more is posted to it for a
     * short while (client threads post their answer when it arrives).
     */
    public static void waitIdle() throws Exception {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final long[] quietSince = {System.currentTimeMillis()};
        waitFor(new Condition() {
            @Override
            public boolean met() {
                if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                        || !shadowOf(Looper.getMainLooper()).isIdle()) {
                    quietSince[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - quietSince[0] > 300;
            }
        });
    }

    /**
     * Opens task relNo from the task list and its region iptNo, taps the item in row (0 = first) of
     * the items screen and returns the intent of the measuring screen that TaskItemActivity starts
     * for it.
     */
    public static Intent openItem(MainActivity main, String relNo, String iptNo, int row) throws Exception {
        TaskItemActivity items = openRegion(openTask(main, relNo), iptNo).get();
        list(items).performItemClick(null, row + list(items).getHeaderViewsCount(), 0);
        return shadowOf(items).getNextStartedActivity();
    }

    /**
     * On MainActivity's settings tab, taps 高级设置, types the password into its dialog and confirms;
     * the server's answer arrives later.
     */
    public static void enterAdvancedPassword(MainActivity main, String password) {
        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.gaojishezhi).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.managerEt)).setText(password);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Gives the emulated handset an IMEI, as a real one has (Robolectric's has none): the app sends
     * it as equNo, and a multipart upload cannot carry a param without a value.
     */
    public static void setImei(String imei) {
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /**
     * Drags a date wheel (an AbWheelView of layout_wheel_three) with the finger, slowly, by rows:
     * a negative count goes back (an earlier year, month or day), a positive one forward.
     */
    public static void dragWheel(View wheel, int rows) {
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // the wheel shows five rows
        int rowHeight = (wheel.getMeasuredHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5;
        float x = wheel.getMeasuredWidth() / 2f;
        float fromY = rowHeight * 6;
        float toY = fromY - rows * rowHeight;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Scrolls a laid-out pull-to-refresh list to its last row and pulls it up past the loading row,
     * as a finger does to load the next page, then waits for the page.
     */
    public static void pullUp(PullToRefreshListView view) throws Exception {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        float x = view.getWidth() / 2f;
        float fromY = view.getHeight() * 3 / 4f;
        float pull = 100 * view.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, fromY - pull / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, x, fromY - pull, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, fromY - pull, 0));
        waitIdle();
    }

    /**
     * Opens the screen that from has just started (with startActivity or for a result): checks it
     * is cls, builds it with that intent and waits for its first answers.
     */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
        Intent intent = started(from, cls);
        if (intent == null) {
            throw new AssertionError(cls.getSimpleName() + " was not started");
        }
        shadowOf(from).getNextStartedActivity();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        waitIdle();
        return screen;
    }

    /** Hands the result a finished picker set back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity picker) {
        if (!picker.isFinishing()) {
            throw new AssertionError(picker.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }
}
