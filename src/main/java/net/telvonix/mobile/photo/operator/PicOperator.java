/*
 * Reads images from files at reduced size. loadBitmap and loadScaleBitmap differ only in the
 * largest side they pass to decode, and mapSize reads just the file header for the size.
 */
package net.telvonix.mobile.photo.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从文件读图片：浏览用的大图、表格用的缩略图，以及图片的尺寸。
 */
public class PicOperator {

    /**
     * 浏览大图的最大边长（像素）。
     */
    private static final int VIEW_SIDE = 1280;
    /**
     * 缩略图的最大边长（像素）。
     */
    private static final int THUMB_SIDE = 200;

    public static Bitmap loadBitmap(String path) {
        return decode(path, VIEW_SIDE);
    }

    public static Bitmap loadScaleBitmap(String path) {
        return decode(path, THUMB_SIDE);
    }

    /**
     * 图片的宽*高，如 "1024*768"。
     */
    public static String mapSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // When the file can't be decoded, BitmapFactory sets both sizes to -1, giving "-1*-1".
        return opts.outWidth + "*" + opts.outHeight;
    }

    /**
     * 按 2 的倍数缩小，直到宽高都不超过 side；读不出时为 null。
     */
    private static Bitmap decode(String path, int side) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Example: a 3000x2000 image with side 1280 gives 3000 and then 1500, both too large, then
        // 750, so sample becomes 4 and decoding gives about 750x500. An unreadable file has sizes
        // of -1, so sample stays 1.
        while (opts.outWidth / sample > side || opts.outHeight / sample > side) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
