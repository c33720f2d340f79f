/*
 * Builds the activity and checks each of its four buttons. The view found by id must be the same
 * object as the private field of the same name, read by reflection, and it must have a click
 * listener. It then clicks a button that must create nothing, then the add button, and opens the
 * resulting database file read-only to read its version.
 */
package net.telvonix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * TestDbUtilsActivity, built from its manifest entry: ViewUtils.inject sets its @ContentView layout,
 * fills its private @ViewInject buttons and binds its @OnClick handlers; the add button's handler
 * creates gis/mobile.db3 under external storage through DbUtils.create.
 */
@RunWith(RobolectricTestRunner.class)
public class TestDbUtilsActivityTest {

    @Test
    public void injectsItsButtonsAndTheAddButtonCreatesTheDatabase() throws Exception {
        TestDbUtilsActivity activity = Robolectric.buildActivity(TestDbUtilsActivity.class).setup().get();

        // Building the activity must leave LogUtils info logging turned off.
        assertFalse(LogUtils.allowI);
        // The two arrays are parallel: index i pairs a view id with the name of the field expected
        // to hold that same view.
        int[] ids = {R.id.add_button, R.id.delete_button, R.id.update_button, R.id.query_button};
        String[] fields = {"add_button", "delete_button", "update_button", "query_button"};
        for (int i = 0; i < ids.length; i++) {
            Button button = (Button) activity.findViewById(ids[i]);
            // assertSame compares identity, so the field must hold the very view inflated into the
            // layout. The field name doubles as the failure message.
            assertSame(fields[i], button, fieldValue(activity, fields[i]));
            assertTrue(fields[i], button.hasOnClickListeners());
        }

        File db = new File(Environment.getExternalStorageDirectory(), "gis/mobile.db3");
        assertFalse(db.exists());
        // The other handlers are empty: clicking them creates nothing.
        activity.findViewById(R.id.query_button).performClick();
        // Checking the parent directory rather than the file shows that the query click did not
        // even create the gis directory.
        assertFalse(db.getParentFile().exists());

        assertTrue(activity.findViewById(R.id.add_button).performClick());
        assertTrue(db.isFile());
        SQLiteDatabase opened = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // A SQLite file whose user version was never set reports 0, so the file is a real
            // database with no schema version written.
            assertEquals(0, opened.getVersion());
        } finally {
            opened.close();
        }
    }

    /**
     * getDeclaredField looks only at the target's own class. A field declared in a superclass
     * would throw NoSuchFieldException; setAccessible lets a private field be read.
     */
    private static Object fieldValue(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
