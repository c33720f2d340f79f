/*
 * Keeps the application Resources passed to init and decodes the placeholder bitmap once, on the
 * first request after init.
 */
package net.telvonix.mobile.photo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.telvonix.mobile.R;

/**
 * 照片模块使用的资源，由拍照界面在 onCreate 中初始化。
 */
public class Res {

    private static Resources resources;
    private static Bitmap noPic;

    public static void init(Context context) {
        // Taking resources from the application context means the stored object does not depend on
        // the activity that called init.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * 照片文件读不出时显示的占位图，未初始化时为 null。
     */
    static Bitmap getNoPicBitmap() {
        if (noPic == null && resources != null) {
            noPic = BitmapFactory.decodeResource(resources, R.drawable.nopic);
        }
        return noPic;
    }
}
