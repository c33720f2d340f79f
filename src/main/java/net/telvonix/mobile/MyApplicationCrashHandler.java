/*
 * Eager singleton. init must run with a Context before a crash: it saves the current default
 * handler and installs this one. On an uncaught exception, it tries to write a log file, then
 * passes control to the saved handler, or kills the process if there was none.
 */
package net.telvonix.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.util.SdCardUtil;

/**
 * 未捕获异常处理:把崩溃信息写到存储卡的 crash 目录(由 SdCardUtil 按天数清理),
 * 再交给系统默认的处理器结束程序。
 */
public class MyApplicationCrashHandler implements Thread.UncaughtExceptionHandler {

    private static MyApplicationCrashHandler instance = new MyApplicationCrashHandler();

    private Context context;

    // 系统默认的处理器
    private Thread.UncaughtExceptionHandler defaultHandler;

    private MyApplicationCrashHandler() {
    }

    public static MyApplicationCrashHandler getInstance() {
        return instance;
    }

    /**
     * Without a prior init, context stays null and saveCrashLog throws. That exception is caught
     * in uncaughtException.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any error while writing the log is swallowed, so the crash still reaches the default
        // handling.
        try {
            saveCrashLog(thread, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 写入 crash/crash-yyyy-MM-dd-HH-mm-ss.log
     */
    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        // Without a storage card, nothing is written and no error is raised.
        if (!SdCardUtil.isSdCardExist()) {
            return;
        }
        // One Date feeds both the time line and the file name, so they always agree.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).append("\n");
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        sb.append("versionName=").append(info.versionName).append("\n");
        sb.append("versionCode=").append(info.versionCode).append("\n");
        sb.append("model=").append(Build.MODEL).append("\n");
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("thread=").append(thread.getName()).append("\n\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing the PrintWriter flushes the stack trace into the StringWriter before it is read.
        printWriter.close();
        sb.append(writer.toString());

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash");
        // If the directory cannot be made, the FileOutputStream below throws, and
        // uncaughtException catches it.
        dir.mkdirs();
        // Names have one-second resolution. A second crash in the same second overwrites the file.
        String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(now) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
        fos.write(sb.toString().getBytes("UTF-8"));
        fos.close();
    }
}
