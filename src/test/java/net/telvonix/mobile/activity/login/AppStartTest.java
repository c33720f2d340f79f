/*
 * Resolves the launcher intent from the package manager and builds LoginActivity with it. It then
 * checks, in order, that the application is MyApplication and its database holds the four named
 * tables, that the login fields are visible, and that login started the server setup screen next.
 */
package net.telvonix.mobile.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingServerConnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app starts from its launcher intent: MyApplication opens its database, LoginActivity shows its fields. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginAndAsksForAServerFirst() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The IN list limits sqlite_master to the four named tables, so a count of 4 means each of
        // them exists.
        Cursor tables = MyApplication.getDbHelper().open().rawQuery(
                "select name from sqlite_master where type='table' and name in ('T_TASKINFO','ONLINE_USER','USER_GRP_LNK','BASE_ISD_INFO')", null);
        assertEquals(4, tables.getCount());
        tables.close();

        assertEquals(View.VISIBLE, login.findViewById(R.id.username_edittext).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_edittext).getVisibility());
        assertEquals("登录", ((TextView) login.findViewById(R.id.login_button)).getText().toString());

        // getNextStartedActivity takes the latest started intent. If none had been started it
        // would return null, and getComponent would throw.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AdvancedSettingServerConnActivity.class.getName(), next.getComponent().getClassName());
    }
}
