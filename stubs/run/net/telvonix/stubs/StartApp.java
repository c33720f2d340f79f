/*
 * Host stand-in: starts the app in Robolectric (no device here) from its launcher intent, as a device's
 * launcher would, and prints what the first screen shows. Before that it starts the inspection server
 * stand-in on a free port of this machine and writes its address as the app's server setting, so the app
 * opens at its login screen. Run it with the README's start command:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package net.telvonix.stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telvonix.mobile.MyApplication;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        InspectionServer server = InspectionServer.start();
        MyApplication.getInstance().writeConfigProp(server.url());
        System.out.println("== inspection server stand-in at " + server.url());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        System.out.println("== " + first.getClass().getSimpleName() + " shows:");
        print(first.getWindow().getDecorView());
        Intent next = Shadows.shadowOf(first).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("== and starts " + next.getComponent().getShortClassName());
        }
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
