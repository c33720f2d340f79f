/*
 * Tests defect management in the query tab against an InspectionServer, checking both the screens
 * and the records the server holds. One test creates a defect on the detail form, with a device
 * chosen by search, a description and a camera photo. It then checks the saved record and its
 * attachment, the reloaded list and the download of the file into the gallery. The other checks
 * that a defect found by another account opens without the save button, while the user's own
 * defect can be edited and saved. The list's controller is paused and stopped while a detail is
 * open, then restarted so the list reloads.
 */
package net.telvonix.mobile.activity.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.DetectListBean;
import net.telvonix.mobile.activity.attachment.AttachmentActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.query.item.DefectDeviceSelectActivity;
import net.telvonix.mobile.photo.photomanager.GalleryAty;
import net.telvonix.stubs.phone.CameraApp;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Defect management of the query tab: the defect list, a new defect with a photo, its attachment. */
@RunWith(RobolectricTestRunner.class)
public class DefectManagerTest {

    /**
     * Started fresh for each test, so a defect saved by one test is not seen by another.
     */
    private InspectionServer server;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the controller, not the activity, so tests can drive the list's lifecycle while a
     * detail form is open.
     */
    private static ActivityController<DefectManagerResultActivity> openList(String user, String password)
            throws Exception {
        MainActivity main = JobTestSupport.loginToMain(user, password);
        main.findViewById(R.id.tab_btn_count).performClick();
        main.findViewById(R.id.defect_manager).performClick();
        return JobTestSupport.open(main, DefectManagerResultActivity.class);
    }

    /**
     * The defect rows live in the refreshable ListView inside the PullToRefreshListView.
     */
    private static ListView rows(DefectManagerResultActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    /** Taps the defect limNo in the list and opens its detail; the list stops meanwhile. */
    private static DefectManagerDetailActivity openDefect(ActivityController<DefectManagerResultActivity> list,
                                                          long limNo) throws Exception {
        // Searches every data position between the header and footer views, by the item's number
        // rather than its place in the list.
        ListView rows = rows(list.get());
        for (int pos = rows.getHeaderViewsCount(); pos < rows.getCount() - rows.getFooterViewsCount(); pos++) {
            if (((DetectListBean) rows.getItemAtPosition(pos)).getLim_NO() == limNo) {
                rows.performItemClick(null, pos, 0);
                // The list is paused and stopped after the tap to follow it leaving the screen.
                // The caller later restarts it, which reloads the rows.
                list.pause().stop();
                return JobTestSupport.open(list.get(), DefectManagerDetailActivity.class).get();
            }
        }
        // Reached when no data row has that number.
        throw new AssertionError("defect " + limNo + " is not listed");
    }

    /**
     * Looks through the server's "defects" array for the first record whose field equals value as
     * a string, and returns null when none does.
     */
    private static JSONObject defect(InspectionServer server, String field, String value) {
        for (Object o : server.data().getJSONArray("defects")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Gathers every record in the server's "attachments" array whose OWNER is the given defect
     * number, so an empty list means no file.
     */
    private static List<JSONObject> attachmentsOf(InspectionServer server, String owner) {
        List<JSONObject> files = new ArrayList<JSONObject>();
        for (Object o : server.data().getJSONArray("attachments")) {
            if (owner.equals(((JSONObject) o).getString("OWNER"))) {
                files.add((JSONObject) o);
            }
        }
        return files;
    }

    /**
     * Reads a TextView's text as a String for asserts.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewDefectWithAPhotoIsSavedListedAndItsAttachmentDownloads() throws Exception {
        CameraApp camera = CameraApp.install();
        JobTestSupport.setImei("865372020012345");
        ActivityController<DefectManagerResultActivity> list = openList("zhangsan", "123456");
        // The count includes one header and one footer, so 14 defects are listed at the start.
        assertEquals(14, rows(list.get()).getCount() - 2);

        // 新建: the device from the device search, a description and a photo
        list.get().findViewById(R.id.title_right_btn).performClick();
        // The 新建 button opens the empty detail form, and the list is stopped as it would be behind
        // it.
        list.pause().stop();
        DefectManagerDetailActivity form = JobTestSupport.open(list.get(), DefectManagerDetailActivity.class).get();
        // The new form fills the finder with the display name of the logged-in user.
        assertEquals("张三", text(form, R.id.defectdetail_funper_edt));
        form.findViewById(R.id.defectdetail_elc_edt).performClick();
        DefectDeviceSelectActivity devices = JobTestSupport.open(form, DefectDeviceSelectActivity.class).get();
        ((EditText) devices.findViewById(R.id.deviceNameEt)).setText("除氧");
        devices.findViewById(R.id.devicesearchbt).performClick();
        // The device search completes only after the pending work has run, so the list is read
        // after waiting.
        JobTestSupport.waitIdle();
        ListView found = ((PullToRefreshListView) devices.findViewById(R.id.deviceLv)).getRefreshableView();
        // With one header and one footer, a count of 3 means exactly one device matches the search
        // text.
        assertEquals(1, found.getCount() - 2);
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        JobTestSupport.returnResult(form, devices);
        assertEquals("一号除氧器", text(form, R.id.defectdetail_elc_edt));
        // Choosing the device also fills the process field.
        assertEquals("机务", text(form, R.id.skl_name));
        ((EditText) form.findViewById(R.id.defectdetail_limsht_edt)).setText("除氧器安全阀漏汽");
        form.findViewById(R.id.defectdetail_take_photo).performClick();
        // The camera helper returns a picture to the form, and after waiting the photo area
        // becomes visible.
        camera.takePicture(form);
        JobTestSupport.waitIdle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.defectdetail_photo_layout).getVisibility());

        form.findViewById(R.id.defectdetail_bc_bt).performClick();
        JobTestSupport.waitIdle();
        // Saving shows the toast and finishes the form, so the form's activity is left with
        // isFinishing true.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JSONObject saved = defect(server, "LIM_SHT", "除氧器安全阀漏汽");
        assertNotNull(saved);
        assertEquals("E03", saved.getString("ELC_NO"));
        // The server stores the finder as the account in upper case, not the display name the form
        // showed.
        assertEquals("ZHANGSAN", saved.getString("FUN_PER"));
        String limNo = saved.getString("LIM_NO");
        // The photo is stored as one attachment owned by the new defect's number.
        assertEquals(1, attachmentsOf(server, limNo).size());

        // back on the list, which reloads: the new defect comes first
        list.restart().start().resume();
        JobTestSupport.waitIdle();
        DetectListBean first = (DetectListBean) rows(list.get()).getItemAtPosition(1);
        assertEquals(Long.parseLong(limNo), first.getLim_NO());
        assertEquals("除氧器安全阀漏汽", first.getLim_SHT());

        // its detail offers the attachment, whose file downloads and opens in the gallery
        DefectManagerDetailActivity detail = openDefect(list, Long.parseLong(limNo));
        // The detail shows its attachment count in the title only when the defect has files.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.defectdetail_title_right_layout).getVisibility());
        assertEquals("1", text(detail, R.id.defectdetail_title_right_tv));
        detail.findViewById(R.id.defectdetail_title_right_layout).performClick();
        AttachmentActivity attachments = JobTestSupport.open(detail, AttachmentActivity.class).get();
        GridView grid = (GridView) attachments.findViewById(R.id.defect_manager_detail_fujian_listview);
        assertEquals(1, grid.getCount());
        // Tapping the grid's only file downloads it and starts the gallery with its local path.
        grid.performItemClick(null, 0, 0);
        JobTestSupport.waitIdle();
        Intent gallery = JobTestSupport.started(attachments, GalleryAty.class);
        assertNotNull(gallery);
        File downloaded = new File(gallery.getStringArrayListExtra("picUrls").get(0));
        // The file is stored under a folder named after the defect number.
        assertEquals(limNo, downloaded.getParentFile().getName());
        // The downloaded bytes must equal the server's base64 "data" of that attachment, decoded.
        assertArrayEquals(Base64.getDecoder().decode(attachmentsOf(server, limNo).get(0).getString("data")),
                Files.readAllBytes(downloaded.toPath()));
        // Opening the gallery from the started intent checks that it can start with these extras.
        JobTestSupport.open(attachments, GalleryAty.class);
    }

    @Test
    public void onlyItsFinderChangesAnOpenDefect() throws Exception {
        ActivityController<DefectManagerResultActivity> list = openList("zhangsan", "123456");

        // 2002 was found by LISI: shown as it is, without 保存
        DefectManagerDetailActivity other = openDefect(list, 2002);
        // On another user's defect the save button is hidden but keeps its space, as INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.defectdetail_bc_bt).getVisibility());
        assertEquals("运行二值",
                ((Spinner) other.findViewById(R.id.defectdetail_funcrw_sp)).getSelectedItem().toString());
        other.findViewById(R.id.defectdetail_title_left_btn).performClick();
        // Leaving the detail and restarting the list reloads it before the next defect is opened.
        list.restart().start().resume();
        JobTestSupport.waitIdle();

        // 2001 is ZHANGSAN's own and still open: changed and saved
        DefectManagerDetailActivity own = openDefect(list, 2001);
        // The user's own open defect shows the save button and loads its fields into the form.
        assertEquals(View.VISIBLE, own.findViewById(R.id.defectdetail_bc_bt).getVisibility());
        assertEquals("一号给水泵轴承温度偏高", text(own, R.id.defectdetail_limsht_edt));
        assertEquals("运行一值",
                ((Spinner) own.findViewById(R.id.defectdetail_funcrw_sp)).getSelectedItem().toString());
        ((EditText) own.findViewById(R.id.defectdetail_limsht_edt)).setText("一号给水泵轴承温度持续偏高");
        own.findViewById(R.id.defectdetail_bc_bt).performClick();
        JobTestSupport.waitIdle();
        assertTrue(own.isFinishing());
        // The server record is looked up by number as a string, because the "defect" helper
        // compares string values.
        JSONObject defect = defect(server, "LIM_NO", "2001");
        assertEquals("一号给水泵轴承温度持续偏高", defect.getString("LIM_SHT"));
        // The spinner was left as loaded, so the save keeps the crew code C01.
        assertEquals("C01", defect.getString("FUN_CRW"));
    }
}
