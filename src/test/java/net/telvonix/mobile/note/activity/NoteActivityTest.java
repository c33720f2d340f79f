/*
 * Exercises the notebook screens through their views. One test reaches NoteActivity from the main
 * screen after login and opens AddNoteActivity for new and existing notes. The other seeds three
 * notes through the DAO and uses delete mode on the grouped list. Each activity is built from the
 * intent its parent started. NoteActivity is refreshed by a pause and resume after every save or
 * delete.
 */
package net.telvonix.mobile.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.note.dao.impl.NoteDaoImpl;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The notebook of the quick tools tab: a note is written, edited and deleted; several are deleted at once. */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Test
    public void aNoteIsWrittenEditedAndDeleted() throws Exception {
        InspectionServer server = JobTestSupport.startServer();
        try {
            MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
            // The notebook button sits on the quick tools tab, so that tab is selected before the
            // button is clicked.
            main.findViewById(R.id.tab_btn_temp).performClick();
            main.findViewById(R.id.notebook).performClick();
            // started() returns the intent MainActivity actually fired, and the notebook is built
            // from it.
            ActivityController<NoteActivity> notebook = Robolectric.buildActivity(NoteActivity.class,
                    JobTestSupport.started(main, NoteActivity.class)).setup();
            // The count label embeds the number of notes, here 0 for an empty notebook.
            assertEquals("共有0条笔记", count(notebook));

            // new note from the title button
            notebook.get().findViewById(R.id.title_right_btn).performClick();
            AddNoteActivity add = open(notebook);
            ((EditText) add.findViewById(R.id.titleEdit)).setText("泵房巡查");
            ((EditText) add.findViewById(R.id.noteEdit)).setText("二号泵声音异常");
            add.findViewById(R.id.saveBtn).performClick();
            assertTrue(add.isFinishing());
            // A pause and resume makes NoteActivity reload its list, as a return from the editor
            // would.
            notebook.pause().resume();
            assertEquals("共有1条笔记", count(notebook));
            assertEquals("泵房巡查", title(notebook, 1));

            // edit: the row opens the note, saving changes it in place
            AddNoteActivity edit = openRow(notebook, 1);
            assertEquals("二号泵声音异常", ((EditText) edit.findViewById(R.id.noteEdit)).getText().toString());
            ((EditText) edit.findViewById(R.id.titleEdit)).setText("泵房复查");
            edit.findViewById(R.id.saveBtn).performClick();
            notebook.pause().resume();
            assertEquals("共有1条笔记", count(notebook));
            // There is still one note after saving the edited title, so the save changed the
            // existing note instead of adding one.
            assertEquals("泵房复查", title(notebook, 1));

            // delete, after confirming
            AddNoteActivity delete = openRow(notebook, 1);
            delete.findViewById(R.id.noteDeleteButton).performClick();
            // Deleting asks first, and only the positive button of the latest dialog confirms it.
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_pos).performClick();
            assertTrue(delete.isFinishing());
            notebook.pause().resume();
            assertEquals("共有0条笔记", count(notebook));
            assertEquals(0, list(notebook).getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deleteModeDeletesOnlyTheCheckedNotes() {
        // No login or server is used here. Notes go straight into the database, and NoteActivity
        // is built without an intent.
        NoteDaoImpl notes = new NoteDaoImpl(RuntimeEnvironment.getApplication());
        notes.insert(note("一号泵", "2026年03月04日 08:10:00"));
        notes.insert(note("二号泵", "2026年03月04日 09:20:00"));
        notes.insert(note("除氧器", "2026年03月05日 10:00:00"));
        ActivityController<NoteActivity> notebook = Robolectric.buildActivity(NoteActivity.class).setup();
        // newest day first: 05 header, 除氧器, 04 header, 二号泵, 一号泵
        ListView list = list(notebook);
        // Three notes on two days give five rows, one header per day.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("2026年03月04日", ((TextView) row(notebook, 2).findViewById(R.id.listHead)).getText().toString());

        // a long press turns on delete mode; a tap checks a row
        list.getOnItemLongClickListener().onItemLongClick(list, row(notebook, 3), 3, 0);
        assertEquals(View.VISIBLE, notebook.get().findViewById(R.id.deleteok).getVisibility());
        // The taps go to 3, then 1, then 1 again. 二号泵 is checked, while 除氧器 is checked and then
        // unchecked, so only 二号泵 is deleted.
        list.performItemClick(row(notebook, 3), 3, 0);
        list.performItemClick(row(notebook, 1), 1, 0);
        list.performItemClick(row(notebook, 1), 1, 0);
        notebook.get().findViewById(R.id.deleteok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        // After the delete the rows are the 05 header, 除氧器, the 04 header and 一号泵. That puts the
        // two remaining titles at positions 1 and 3, and delete mode ends by hiding the confirm
        // button.
        assertEquals("共有2条笔记", count(notebook));
        assertEquals(View.GONE, notebook.get().findViewById(R.id.deleteok).getVisibility());
        assertEquals("除氧器", title(notebook, 1));
        assertEquals("一号泵", title(notebook, 3));
    }

    /**
     * The body is the title plus a fixed suffix. createDate uses the 年月日 format whose day part
     * becomes the list header.
     */
    private static Note note(String title, String createDate) {
        Note note = new Note();
        note.setTitle(title);
        note.setNote(title + "正常");
        note.setCreateDate(createDate);
        note.setUserid("ZHANGSAN");
        return note;
    }

    /**
     * Builds the editor from the last intent the notebook started, so it must be called right
     * after the click that starts it.
     */
    private static AddNoteActivity open(ActivityController<NoteActivity> notebook) {
        return Robolectric.buildActivity(AddNoteActivity.class,
                JobTestSupport.started(notebook.get(), AddNoteActivity.class)).setup().get();
    }

    /**
     * Clicking a note row, not a header, is what starts the editor for that note.
     */
    private static AddNoteActivity openRow(ActivityController<NoteActivity> notebook, int position) {
        list(notebook).performItemClick(row(notebook, position), position, 0);
        return open(notebook);
    }

    private static ListView list(ActivityController<NoteActivity> notebook) {
        return (ListView) notebook.get().findViewById(R.id.listView);
    }

    /**
     * Binds a fresh row view from the adapter with no recycled view. It shows the current data but
     * is not the view on screen.
     */
    private static View row(ActivityController<NoteActivity> notebook, int position) {
        ListView list = list(notebook);
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ActivityController<NoteActivity> notebook, int position) {
        return ((TextView) row(notebook, position).findViewById(R.id.title)).getText().toString();
    }

    private static String count(ActivityController<NoteActivity> notebook) {
        return ((TextView) notebook.get().findViewById(R.id.listCount)).getText().toString();
    }
}
