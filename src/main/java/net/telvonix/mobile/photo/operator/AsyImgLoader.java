/*
 * Loads bitmaps by path through PicOperator and caches them in a map of soft references keyed by
 * path, so a repeat request returns the cached bitmap while memory allows. On a miss, a background
 * thread loads the image (scaled when isScale is set), stores it and posts it to a Handler. The
 * Handler passes it to a CallBackLoadImg, which fits it into its ImageView. preBitmaps fills the
 * same cache on one background thread, and recycleBitmaps frees every cached bitmap and empties
 * the map.
 */
package net.telvonix.mobile.photo.operator;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.telvonix.mobile.photo.photomanager.MyImageView;

/**
 * 图片加载 可对加载的图片进行缩放处理
 */
@SuppressWarnings("ALL")
public class AsyImgLoader {

    /**
     * A concurrent map, because loader threads write it while the calling thread reads it.
     */
    private Map<String, SoftReference<Bitmap>> sr = null;
    private boolean isScale = false;

    public AsyImgLoader(boolean isScale) {
        this.isScale = isScale;
        sr = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    }

    public void recycleBitmaps() {

        Collection<SoftReference<Bitmap>> softMaps = sr.values();
        Iterator<SoftReference<Bitmap>> iterator = softMaps.iterator();
        while (iterator.hasNext()) {
            SoftReference<Bitmap> softmap = iterator.next();
            Bitmap map = softmap.get();
            // Entries whose bitmap was already collected return null and are skipped, and bitmaps
            // already recycled are not recycled again.
            if (map != null && !map.isRecycled())
                map.recycle();
        }

        // Clearing after recycling keeps later lookups from handing out recycled bitmaps.
        sr.clear();
    }

    public String getMapSize(String mapUrl) {
        return PicOperator.mapSize(mapUrl);
    }

    public Bitmap LoadWallBitmap(String imgUrl) {
        return PicOperator.loadBitmap(imgUrl);
    }

    public Bitmap loadBitmap(final String imgUrl, final CallBackLoadImg imgCaller) {

        // A cache hit returns the bitmap directly and the callback is not called; a null url or a
        // collected bitmap falls through to a fresh load.
        if (imgUrl != null && sr.containsKey(imgUrl)) {
            SoftReference<Bitmap> sb = sr.get(imgUrl);
            if (sb.get() != null)
                return sb.get();
        }

        // The no-argument Handler binds to the calling thread's looper, so setImage runs on that
        // thread, not on the loader thread.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imgCaller.setImage((Bitmap) msg.obj);
            }
        };

        new Thread() {
            private Bitmap bm = null;

            @Override
            public void run() {
                if (isScale)
                    bm = PicOperator.loadScaleBitmap(imgUrl);
                else
                    bm = PicOperator.loadBitmap(imgUrl);

                // A failed load caches nothing and never calls back.
                if (bm != null) {
                    sr.put(imgUrl, new SoftReference<Bitmap>(bm));
                    Message msg = h.obtainMessage(0, bm);
                    h.sendMessage(msg);
                }
            }
        }.start();

        // Null tells the caller the image will arrive later through imgCaller.
        return null;
    }

    /**
     * 图片缩放回调.
     */
    public class CallBackLoadImg {
        private ImageView iv = null;

        public CallBackLoadImg(ImageView iv) {
            this.iv = iv;
        }

        public void setImage(Bitmap bm) {

            // Example: a 300x600 bitmap gives min 300 and max 600, a ratio of 2.0 > 1.5, so the
            // view is tagged '1' and set to CENTER_INSIDE; a 400x500 bitmap gives 1.25 and keeps
            // the view's current scale type.
            if (isScale) {//对bitmap进行拉伸
                int min = bm.getWidth();
                int max = 0;
                int temp = bm.getHeight();
                if (min < temp) {
                    max = temp;
                } else {
                    max = min;
                    min = temp;
                }

                float mf = (float) min;

                if ((float) max / mf > 1.5F) {
                    iv.setTag(Character.valueOf('1'));
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);// 长宽比例较大时CENTER_INSIDE
                }
            } else {
                // Without scaling, the view passed to the constructor must be a MyImageView or
                // this cast throws.
                MyImageView myView = (MyImageView) iv;
                //自定义ImageView
                myView.initImg(bm.getWidth(), bm.getHeight());
            }

            iv.setImageBitmap(bm);
        }
    }

    private Bitmap[] preBm = new Bitmap[7];
    public void preBitmaps(final String[] url) {//预加载

        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < url.length; i++)
                    prepareRefMap(url[i], i);
            }

            private Bitmap bm = null;

            public void prepareRefMap(String pre, int pos) {
                bm = null;
                if (sr.containsKey(pre)) {
                    bm = sr.get(pre).get();
                    if (bm == null) {
                        bm = PicOperator.loadBitmap(pre);
                        if (bm != null) {
                            sr.put(pre, new SoftReference<Bitmap>(bm));
                        }
                    }
                } else {
                    bm = PicOperator.loadBitmap(pre);
                    if (bm != null) {
                        sr.put(pre, new SoftReference<Bitmap>(bm));
                    }
                }
                // Stores bm, which may be null, in slot pos of the seven-slot preBm array.
                preBm[pos] = bm;
            }
        }.start();
    }

}
