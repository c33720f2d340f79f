/*
 * Exercises MainActivity after a login. logIn starts the server, builds the activity from the
 * login intent, waits for the task list and caches the ViewPager that every check reads. Tab
 * switching is driven three ways: by the tab buttons, by the left menu's 设置 entry, and by a
 * tabIndex extra delivered through newIntent. Left-menu entries are checked by the intent each one
 * starts. The exit button is followed through its confirmation dialog back to LoginActivity. The
 * server is stopped after every test.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bmob.im.BmobUserManager;

import java.time.Duration;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.temp.LightActivity;
import net.telvonix.mobile.activity.temp.MeasureShakeTempActivity;
import net.telvonix.mobile.activity.temp.MeasureTemperatureTempActivity;
import net.telvonix.mobile.chat.ui.ChatMainActivity;
import net.telvonix.mobile.chat.ui.ChatSplashActivity;
import net.telvonix.mobile.note.activity.NoteActivity;
import net.telvonix.mobile.photo.photomanager.PicExploreAty;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main shell: MainActivity after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private InspectionServer server;
    /**
     * Kept alongside main so a new intent can be delivered to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void logIn() throws Exception {
        server = JobTestSupport.startServer();
        controller = Robolectric.buildActivity(MainActivity.class, JobTestSupport.login("zhangsan", "123456")).setup();
        main = controller.get();
        // Every test starts with the task list already fetched.
        JobTestSupport.waitForTaskList();
        pager = (ViewPager) main.findViewById(R.id.viewpager);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheTaskTabAndSwitchesToEachOtherByTabBarMenuAndTabIndex() throws Exception {
        // Right after login the task page is current and its button is checked; the title shows
        // the display name, not the login id.
        assertEquals(MainActivity.TAB_TASK, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_btn_task)).isChecked());
        assertEquals("张三", ((TextView) main.findViewById(R.id.man_textview)).getText().toString());

        assertTab(R.id.tab_btn_temp, MainActivity.TAB_TEMP, R.id.meas_tmpt);
        assertTab(R.id.tab_btn_count, MainActivity.TAB_COUNT, R.id.atd_query);
        assertTab(R.id.tab_btn_set, MainActivity.TAB_SET, R.id.wangluoshezhi);
        // Checking the task tab last returns the pager to the page it started on.
        assertTab(R.id.tab_btn_task, MainActivity.TAB_TASK, R.id.listview);

        // the left menu's "设置" entry and the float ball's tabIndex extra (singleTask: a new intent)
        main.findViewById(R.id.set_layout).performClick();
        assertEquals(MainActivity.TAB_SET, pager.getCurrentItem());
        // newIntent goes through the running activity's new-intent path, so the pager must move
        // from TAB_SET to TAB_COUNT in place.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("tabIndex", MainActivity.TAB_COUNT));
        assertEquals(MainActivity.TAB_COUNT, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_btn_count)).isChecked());
    }

    /**
     * Clicks a tab button, then checks the pager page, the button's checked state, and that a view
     * from that page can be found, which shows the page's content was inflated.
     */
    private void assertTab(int button, int page, int viewOfPage) {
        main.findViewById(button).performClick();
        assertEquals(page, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(button)).isChecked());
        assertNotNull(main.findViewById(viewOfPage));
    }

    @Test
    public void leftMenuEntriesOpenTheirScreens() {
        assertOpens(R.id.measure_temp_layout, MeasureTemperatureTempActivity.class);
        assertOpens(R.id.measure_shark_layout, MeasureShakeTempActivity.class);
        assertOpens(R.id.takephoto_layout, PicExploreAty.class);
        assertOpens(R.id.chatrom_layout, ChatSplashActivity.class);
        assertOpens(R.id.note_layout, NoteActivity.class);
        assertOpens(R.id.shoudiant_layout, LightActivity.class);
    }

    @Test
    public void chatEntrySignsTheUserIntoChatAndOpensTheChatScreen() throws Exception {
        main.findViewById(R.id.chatrom_layout).performClick();
        ChatSplashActivity splash = JobTestSupport.open(main, ChatSplashActivity.class).get();
        // Runs two seconds of main-looper time so the splash's delayed work can finish before the
        // chat screen is opened from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ChatMainActivity chat = JobTestSupport.open(splash, ChatMainActivity.class).get();
        // The chat account name is the login id in upper case, although the login used lower case.
        assertEquals("ZHANGSAN", BmobUserManager.getInstance(chat).getCurrentUser().getUsername());
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so consecutive calls each see only
     * the screen started by the latest click.
     */
    private void assertOpens(int entry, Class<?> screen) {
        main.findViewById(entry).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAsksThenGoesBackToLogin() throws Exception {
        // Here title_right_btn is the exit button, and nothing is started until its dialog is
        // confirmed with btn_pos.
        main.findViewById(R.id.title_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Besides starting LoginActivity, the main screen must finish itself so that it is not
        // left under the login screen.
        assertTrue(main.isFinishing());
    }
}
