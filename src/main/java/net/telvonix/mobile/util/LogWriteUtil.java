/*
 * Appends timestamped lines to per-day text files. The three public methods differ only in the
 * file name prefix they pass to write.
 */
package net.telvonix.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志写入存储卡的 crash 目录(与崩溃日志同目录，由 SdCardUtil 按天数一起清理)，每类日志每天一个文件
 */
public class LogWriteUtil {

    private static final String LOG_DIR = "/crash";

    /**
     * 运行日志：log_yyyy-MM-dd.txt
     */
    public static void saveLogInfo(String msg) {
        write("log_", msg);
    }

    /**
     * 与电脑端socket通信的日志：socket_yyyy-MM-dd.txt
     */
    public static void saveSocketLog(String msg) {
        write("socket_", msg);
    }

    /**
     * 下载任务时服务器返回的原始数据：task_yyyy-MM-dd.txt
     */
    public static void saveTaskData(String data) {
        write("task_", data);
    }

    /**
     * Synchronized, so calls from different threads through this class write one whole line at a
     * time.
     */
    private static synchronized void write(String prefix, String msg) {
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_DIR);
        File file = new File(dir, prefix + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt");
        Writer writer = null;
        try {
            // mkdirs does nothing when the folder already exists, so running it on every call
            // makes sure the folder is there before the file opens. Append mode keeps the earlier
            // lines of the same day.
            dir.mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(now) + " " + msg + "\n");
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
