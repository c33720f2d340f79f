/*
 * Drives the quick temperature tool while FtdiSensors answers over the USB device MyApplication
 * exposes. It is configured with three values, of which 36.5 and 0.95 show on screen. A reading
 * taken on the measuring screen is saved through AddNoteActivity. It is then checked in
 * NoteActivity's list and in the reopened note. setUp attaches and serves the sensors after the
 * server starts, and tearDown detaches them before stopping the server.
 */
package net.telvonix.mobile.activity.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.note.activity.AddNoteActivity;
import net.telvonix.mobile.note.activity.NoteActivity;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick tools tab: an ad-hoc reading of the temperature gun is saved to the notebook. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTemperatureTempActivityTest {

    /**
     * Robolectric's application, which the sensors are attached to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private InspectionServer server;
    private FtdiSensors sensors;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        sensors = new FtdiSensors().temperature(36.5f, 25.0f, 0.95f);
        sensors.attach(app);
        // Called after attach, on the USB device MyApplication reports.
        sensors.serve(MyApplication.getUsbDevice());
    }

    @After
    public void tearDown() {
        sensors.detach();
        server.stop();
    }

    @Test
    public void adHocTemperatureBecomesANoteTheNotebookLists() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        main.findViewById(R.id.tab_btn_temp).performClick();
        main.findViewById(R.id.meas_tmpt).performClick();
        MeasureTemperatureTempActivity gun = Robolectric.buildActivity(MeasureTemperatureTempActivity.class,
                JobTestSupport.started(main, MeasureTemperatureTempActivity.class)).setup().get();

        // opening the screen asks the gun for its emissivity
        final TextView emissivity = (TextView) gun.findViewById(R.id.task_temp_freq);
        waitForText(emissivity);
        assertEquals("测温发射率:0.95", emissivity.getText().toString());

        // start, let one measuring command go out, stop: the reading stays on screen
        gun.findViewById(R.id.run_check_button).performClick();
        // The measuring timer posts its command from another thread. The loop waits up to 5
        // seconds for the main looper to hold queued work, then idle runs it so a command goes out
        // before the second tap stops measuring.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("the measuring timer posts its command", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        gun.findViewById(R.id.run_check_button).performClick();
        TextView reading = (TextView) gun.findViewById(R.id.cur_temp_textview);
        // The gun's reply arrives asynchronously, so waitForText holds until the label is filled.
        waitForText(reading);
        assertEquals("36.5", reading.getText().toString());

        // the title's save button files the reading as a note
        gun.findViewById(R.id.title_right_btn).performClick();
        // The title's save button started AddNoteActivity with the ad-hoc title already filled in.
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class,
                JobTestSupport.started(gun, AddNoteActivity.class)).setup().get();
        assertEquals("临时测温", ((EditText) note.findViewById(R.id.titleEdit)).getText().toString());
        note.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the note screen and starts NoteActivity, which is built next from that
        // intent.
        assertTrue(note.isFinishing());

        NoteActivity notebook = Robolectric.buildActivity(NoteActivity.class,
                JobTestSupport.started(note, NoteActivity.class)).setup().get();
        assertEquals("共有1条笔记", ((TextView) notebook.findViewById(R.id.listCount)).getText().toString());
        ListView list = (ListView) notebook.findViewById(R.id.listView);
        // a date header, then the note
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built straight from the adapter to read the note's title.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("临时测温", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Clicking the note row opens it again in AddNoteActivity. Its body starts with the
        // temperature, then the measuring time.
        list.performItemClick(row, 1, 0);
        AddNoteActivity saved = Robolectric.buildActivity(AddNoteActivity.class,
                JobTestSupport.started(notebook, AddNoteActivity.class)).setup().get();
        assertTrue(((EditText) saved.findViewById(R.id.noteEdit)).getText().toString().startsWith("温度：36.5\n测量时间："));
    }

    /** The gun answers through the USB stand-in within a few seconds. */
    private static void waitForText(final TextView view) throws Exception {
        // Polls until the view holds any text at all, which is the moment the gun's reply has been
        // shown.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return view.getText().length() > 0;
            }
        });
    }
}
