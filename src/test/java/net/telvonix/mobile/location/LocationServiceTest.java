/*
 * Follows the location logger from login to shutdown. Logging in through MainActivity must start
 * LocationService. A second service instance then receives two simulated GPS fixes, and each fix
 * is read back from PLACE in ID order. The helpers build fixes, feed them one at a time and wait
 * for the row count to grow, so rows and fixes stay paired. Finally, tearing down MainActivity
 * must stop the service.
 */
package net.telvonix.mobile.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.dao.PlaceDao;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The GPS logger that login starts: each fix goes into PLACE for the logged-in user with its
 * distance from the previous fix.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void loginStartsTheLoggerThatRecordsEachFixWithItsDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InspectionServer server = JobTestSupport.startServer();
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    JobTestSupport.login("ZHANGSAN", "123456")).setup();
            JobTestSupport.waitForTaskList();
            List<String> started = new ArrayList<>();
            // Drains every queued start request until the shadow returns null, so the order in
            // which other services were started does not matter.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i.getComponent().getClassName());
            }
            assertTrue(started.toString(), started.contains(LocationService.class.getName()));
            // with no period set, the service polls once a minute
            Robolectric.buildService(LocationService.class).create().destroy();

            // commit() writes synchronously, so the stored period is already in place before the
            // service below is built.
            app.getSharedPreferences("setting_preference_name", Context.MODE_PRIVATE)
                    .edit().putInt("period", 100).commit();
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The GPS provider is enabled so the service has it available when it asks for a fix.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            ServiceController<LocationService> service =
                    Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
            // The two fixes differ by 0.0027 degrees of latitude and 60000 ms. At about 111 km per
            // degree that is close to 300 m, which the 290 to 310 check below allows.
            Location first = fix(31.2304, 121.4737, 1765000000000L);
            Location second = fix(31.2331, 121.4737, 1765000060000L);
            fixArrives(lm, first, 1);
            fixArrives(lm, second, 2);

            Cursor c = place();
            c.moveToFirst();
            // The first row has no previous fix to measure from, so its distance is zero and its
            // time is the fix time formatted to the second.
            assertEquals(0f, Float.parseFloat(c.getString(c.getColumnIndex("DISTANCE"))), 0f);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(first.getTime())),
                    c.getString(c.getColumnIndex("TIM")));
            c.moveToNext();
            float distance = Float.parseFloat(c.getString(c.getColumnIndex("DISTANCE")));
            // The stored distance must match Location.distanceTo between the two fixes to within
            // 0.01 m.
            assertEquals(second.distanceTo(first), distance, 0.01f);
            assertTrue(distance > 290 && distance < 310);
            assertEquals("31.2331", c.getString(c.getColumnIndex("LATITUDE")));
            c.close();
            // read back through the DAO, a stored fix keeps its values
            assertEquals("31.2331", new PlaceDao(app).querySome("USR_ID = ?", new String[]{"ZHANGSAN"}).get(1).latitude);
            service.destroy();

            // Tearing MainActivity down is what stops the logger, so the next stopped-service
            // record must name LocationService.
            main.pause().stop().destroy();
            assertEquals(LocationService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds a GPS-provider fix that carries only position and time. Accuracy, speed and altitude
     * stay unset.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /** Lets a tick ask for a fix, hands it in and waits for its PLACE row. */
    private static void fixArrives(LocationManager lm, Location location, final int rows) throws Exception {
        Thread.sleep(300);
        shadowOf(lm).simulateLocation(location);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                Cursor c = place();
                int count = c.getCount();
                c.close();
                // rows is the total expected after this fix, 1 for the first and 2 for the second,
                // so the wait ends only once this fix is stored.
                return count == rows;
            }
        });
    }

    /**
     * Each call opens a new cursor that the caller must close. Rows are limited to the test user
     * and ordered by ID, which the test treats as fix order.
     */
    private static Cursor place() {
        return MyApplication.getDbHelper().open().rawQuery(
                "SELECT * FROM PLACE WHERE USR_ID = ? ORDER BY ID", new String[]{"ZHANGSAN"});
    }
}
