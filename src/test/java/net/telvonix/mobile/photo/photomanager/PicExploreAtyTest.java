/*
 * Writes one JPEG into the user's picture folder and follows it through three screens: the album
 * list in PicExploreAty, the picture grid in PicGridAty and the pager in GalleryAty. Each screen
 * is built from the intent the previous one started. The album list is only read once its adapter
 * has been filled.
 */
package net.telvonix.mobile.photo.photomanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The albums of the left menu list the user's picture folder of the app; the album grid shows its
 * picture and opens it in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PicExploreAtyTest {

    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void albumListsAPictureWrittenToTheAppFolder() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // The folder path is taken after login, so the file lands in the folder of the logged-in
        // user.
        File picture = new File(FileUtils.getUserPicPath(), "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real JPEG of 40 by 30 pixels is encoded into the file, so it is a valid image rather
        // than an empty file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        main.findViewById(R.id.takephoto_layout).performClick();
        PicExploreAty explore = Robolectric.buildActivity(PicExploreAty.class,
                JobTestSupport.started(main, PicExploreAty.class)).setup().get();
        // the folder scan runs on a worker thread that hands the grid its adapter
        final GridView albums = (GridView) explore.findViewById(R.id.imgGv);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // The adapter may be set before the scan has found anything, so the wait also
                // needs a count above zero.
                return albums.getAdapter() != null && albums.getAdapter().getCount() > 0;
            }
        });
        View cell = albums.getAdapter().getView(0, null, albums);
        // The album cell shows the folder name followed by its picture count, here one.
        assertEquals("ZHANGSAN (1)", ((TextView) cell.findViewById(R.id.staTv)).getText().toString());

        albums.performItemClick(cell, 0, 0);
        PicGridAty album = Robolectric.buildActivity(PicGridAty.class,
                JobTestSupport.started(explore, PicGridAty.class)).setup().get();
        GridView pictures = (GridView) album.findViewById(R.id.picGv);
        assertEquals(1, pictures.getAdapter().getCount());
        View pictureCell = pictures.getAdapter().getView(0, null, pictures);
        assertEquals("IMG_0001.jpg", ((TextView) pictureCell.findViewById(R.id.gridTv)).getText().toString());

        pictures.performItemClick(pictureCell, 0, 0);
        // The gallery is built from the intent the picture grid fired, and its single item is the
        // picture path.
        Intent view = JobTestSupport.started(album, GalleryAty.class);
        GalleryAty gallery = Robolectric.buildActivity(GalleryAty.class, view).setup().get();
        MyGallery pager = (MyGallery) gallery.findViewById(R.id.gallery);
        assertEquals(1, pager.getAdapter().getCount());
        // Both paths are made canonical, so different spellings of the same file still match.
        assertEquals(picture.getCanonicalPath(), new File((String) pager.getAdapter().getItem(0)).getCanonicalPath());
    }
}
