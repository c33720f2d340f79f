package net.telvonix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOADownFileClient;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        waitIdle();
        return main;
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
}
