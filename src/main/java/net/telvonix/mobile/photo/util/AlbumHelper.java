/*
 * A lazily created single helper: init passes the context to Res, and getImageItemFromPath wraps a
 * file name in an ImageItem when the name is an existing file under the user picture folder.
 */
package net.telvonix.mobile.photo.util;

import android.content.Context;

import java.io.File;

/**
 * 由照片文件名生成 ImageItem。
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        Res.init(context);
    }

    /**
     * name 为图片文件夹下的文件名；文件不存在时返回 null。
     */
    public ImageItem getImageItemFromPath(String name) {
        // The folder path and name are joined as they are, with no separator added.
        File file = new File(FileUtils.getUserPicPath() + name);
        if (!file.isFile()) {
            return null;
        }
        ImageItem item = new ImageItem();
        // Only the bare name is stored, not the full path that was checked.
        item.setImagePath(name);
        return item;
    }
}
