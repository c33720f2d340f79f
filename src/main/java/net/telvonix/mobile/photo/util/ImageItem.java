/*
 * Holds one photo's file name and, on first request, loads a reduced bitmap of it through Bimp
 * from the current user's photo folder.
 */
package net.telvonix.mobile.photo.util;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 一张已拍的照片：imagePath 只存文件名，文件在 FileUtils.getUserPicPath() 下。
 */
public class ImageItem {

    private String imagePath;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 第一次取时按文件名读出缩小的图片并缓存；文件读不出时给占位图。
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            try {
                bitmap = Bimp.revitionImageSize(FileUtils.getUserPicPath() + imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The placeholder is returned but not cached, so each later call tries to read the
            // file again. It is null if Res.init has not run.
            if (bitmap == null) {
                return Res.getNoPicBitmap();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
