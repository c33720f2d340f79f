/*
 * Saves a bitmap that a crop result carried inside its intent as a PNG file, used as the avatar.
 * The constructor creates the target file's folder, so it must run before savePhoto writes there.
 */
package net.telvonix.mobile.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存系统裁剪（return-data）带回的图片，用于头像。
 */
public class CropHelper {

    private Context context;

    /**
     * photoPath 为裁剪结果要存的文件，这里先建好它所在的文件夹。
     */
    public CropHelper(Context context, String photoPath) {
        this.context = context;
        File dir = new File(photoPath).getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 把 data 中 "data" 的裁剪图以 PNG 存到 path，已有的文件被覆盖。
     */
    public void savePhoto(Intent data, String path) {
        Bitmap photo = data.getParcelableExtra("data");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The toast covers failures to open or write the file; a failure to close is only
            // logged.
            Toast.makeText(context, "头像保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
