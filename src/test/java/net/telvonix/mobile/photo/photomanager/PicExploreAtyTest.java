package net.telvonix.mobile.photo.photomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.telvonix.mobile.R;
import net.telvonix.mobile.photo.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The albums list the app's picture folder; the album grid shows its picture and opens it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class PicExploreAtyTest {

    @Test
    public void albumListsAPictureWrittenToTheAppFolder() throws Exception {
        File picture = new File(FileUtils.getUserPicPath(), "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        PicExploreAty explore = Robolectric.buildActivity(PicExploreAty.class).setup().get();
        GridView albums = (GridView) explore.findViewById(R.id.imgGv);
        ListAdapter albumAdapter = waitForCells(albums, 1);
        View cell = albumAdapter.getView(0, null, albums);
        String folder = new File(FileUtils.getUserPicPath()).getName();
        assertEquals(folder + " (1)", ((TextView) cell.findViewById(R.id.staTv)).getText().toString());

        albums.performItemClick(cell, 0, 0);
        Intent open = shadowOf(explore).getNextStartedActivity();
        assertEquals(PicGridAty.class.getName(), open.getComponent().getClassName());

        PicGridAty album = Robolectric.buildActivity(PicGridAty.class, open).setup().get();
        GridView pictures = (GridView) album.findViewById(R.id.picGv);
        assertEquals(1, pictures.getAdapter().getCount());
        View pictureCell = pictures.getAdapter().getView(0, null, pictures);
        assertEquals("IMG_0001.jpg", ((TextView) pictureCell.findViewById(R.id.gridTv)).getText().toString());

        pictures.performItemClick(pictureCell, 0, 0);
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(GalleryAty.class.getName(), view.getComponent().getClassName());
        GalleryAty gallery = Robolectric.buildActivity(GalleryAty.class, view).setup().get();
        assertEquals(picture.getCanonicalPath(),
                new File((String) ((MyGallery) gallery.findViewById(R.id.gallery)).getAdapter().getItem(0)).getCanonicalPath());
    }

    /** The album scan runs on a worker thread that posts the grid's adapter to the main looper. */
    private static ListAdapter waitForCells(GridView grid, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = grid.getAdapter();
            if (adapter != null && adapter.getCount() >= count) {
                return adapter;
            }
            Thread.sleep(20);
        }
        assertTrue("album grid stayed empty", false);
        return null;
    }
}
