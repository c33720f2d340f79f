/*
 * Builds absolute paths under one folder on external storage and creates each folder on demand, so
 * callers can write into a returned path straight away. Every path getter goes through makeDir.
 * The user photo folder nests the logged-in user's name under the shared photo folder, and falls
 * back to the shared folder when Session has no online user. save2LogFile uses the same base
 * folder to append dated log lines.
 */
package net.telvonix.mobile.photo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.SOA.util.Session;

/**
 * 应用在存储卡上的文件夹：
 * telvonix/photo/ 未登录时的照片，telvonix/photo/用户名/ 登录用户的照片（相册），
 * telvonix/temp/ 上传用的压缩照片，telvonix/log/ 日志。
 * 每个取路径的方法都保证文件夹存在，路径以 "/" 结尾。
 */
public class FileUtils {

    private static final String BASE_DIR = "telvonix";

    private static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BASE_DIR + "/";
    }

    /**
     * The path is returned whether or not mkdirs succeeded, so a failed creation only shows up
     * when a caller later writes into it.
     */
    private static String makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getRootPicPath() {
        return makeDir(getBasePath() + "photo/");
    }

    /**
     * 当前登录用户的照片文件夹；没有登录用户时为 getRootPicPath()。
     */
    public static String getUserPicPath() {
        if (Session.getOnlineUser() == null) {
            return getRootPicPath();
        }
        return makeDir(getRootPicPath() + Session.getOnlineUser().getUserName() + "/");
    }

    public static String getTempPicPath() {
        return makeDir(getBasePath() + "temp/");
    }

    /**
     * fileName 是否为用户照片文件夹下的文件。
     */
    public static boolean isFileExist(String fileName) {
        return new File(getUserPicPath() + fileName).isFile();
    }

    /**
     * 在 log/ 下当天的日志文件末尾追加一行：时间 + 内容。
     */
    public static void save2LogFile(String str) {
        Date now = new Date();
        // The file name and the line timestamp come from the same Date, so a line always lands in
        // the file for the day printed on it.
        String fileName = new SimpleDateFormat("yyyyMMdd").format(now) + ".log";
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + str + "\n";
        FileWriter writer = null;
        try {
            writer = new FileWriter(makeDir(getBasePath() + "log/") + fileName, true);
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
