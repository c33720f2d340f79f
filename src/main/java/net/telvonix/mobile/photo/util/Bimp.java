/*
 * Holds static state shared by the photo screens for the current item's picks and turns those
 * picks into upload text. tempSelectBitmap holds the picks, max counts the grid entries already
 * shown and maxAllowSize caps the picks. getBitmapFileNameString joins the picked names with "@".
 * getBitmapBase64String takes such a string, shrinks each photo through reviseAndCopyBitmap into
 * the temp folder and joins the Base64 of each JPEG copy with "@".
 */
package net.telvonix.mobile.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 当前测项（或缺陷）已选照片的共享列表，以及照片的缩小、复制和编码。
 */
public class Bimp {

    /**
     * 每个测项最多的照片数。
     */
    public static int maxAllowSize = 9;
    /**
     * 照片表格已刷新到的照片数，与 tempSelectBitmap 一起清零。
     */
    public static int max = 0;
    /**
     * Each entry's image path is a file name relative to the user picture folder, since
     * getBitmapBase64String adds that folder to it.
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /**
     * 缩小后图片的最大边长（像素）。
     */
    private static final int MAX_SIDE = 1024;

    /**
     * 读出 path 处的图片，按 2 的倍数缩小到宽高都不超过 MAX_SIDE。
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        try {
            // The first pass reads only the size; the stream is then closed and opened again for
            // the real decode.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // Example: 4000x3000 gives 4000, then 2000, both over 1024, then 1000 and 750, so sample
        // is 4.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(new File(path)));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 把 path 处的照片缩小后以 JPEG 存到临时文件夹（同名），返回该文件；
     * 照片读不出时文件不存在。
     */
    public static File reviseAndCopyBitmap(String path) {
        File copy = new File(FileUtils.getTempPicPath() + new File(path).getName());
        // The old copy is deleted first so that a failed decode leaves no file, which is what the
        // exists check in getBitmapBase64String relies on.
        copy.delete();
        FileOutputStream out = null;
        try {
            Bitmap bitmap = revitionImageSize(path);
            if (bitmap != null) {
                out = new FileOutputStream(copy);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                // The bitmap is freed once written; callers get only the file.
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file is returned even when it was not written, so callers must check that it exists.
        return copy;
    }

    /**
     * 已选照片的文件名，以 "@" 连接；没有照片时为 ""。
     */
    public static String getBitmapFileNameString() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tempSelectBitmap.size(); i++) {
            if (i > 0) {
                names.append("@");
            }
            names.append(tempSelectBitmap.get(i).getImagePath());
        }
        return names.toString();
    }

    /**
     * fileNames 为 "@" 连接的照片文件名，返回各照片缩小后 JPEG 的 Base64，同样以 "@" 连接；
     * 读不出的照片跳过。
     */
    public static String getBitmapBase64String(String fileNames) throws IOException {
        StringBuilder images = new StringBuilder();
        // Splitting on "@" undoes the joining done by getBitmapFileNameString.
        String[] names = fileNames.split("@");
        for (int i = 0; i < names.length; i++) {
            File copy = reviseAndCopyBitmap(FileUtils.getUserPicPath() + names[i]);
            // Photos that could not be read or written are skipped, and no empty entry is joined
            // for them.
            if (!copy.exists()) {
                continue;
            }
            if (images.length() > 0) {
                images.append("@");
            }
            // NO_WRAP keeps each encoding free of line breaks, and "@" is not in the Base64
            // alphabet, so the joined string splits back without ambiguity.
            images.append(Base64.encodeToString(readBytes(copy), Base64.NO_WRAP));
        }
        return images.toString();
    }

    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            // Copies the file in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
