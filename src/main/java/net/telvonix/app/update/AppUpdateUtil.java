/*
 * Drives the install flow in order. checkUpdate shows a prompt, and its positive button calls
 * downloadApk. downloadApk opens a horizontal progress dialog and starts a DownloadTask that
 * writes the package into the external cache directory. The task streams the file on a background
 * thread and reports whole percentages to the dialog. On the main thread it then either toasts a
 * failure, or toasts success, notifies the optional listener and opens the system installer.
 * progressDialog and downloadTask are shared between the dialog callbacks and the task.
 */
package net.telvonix.app.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.telvonix.mobile.R;

/**
 * 提示有新版本,下载安装包并调起安装。
 * 强制更新时不能选择"以后再说",下载也不能取消。
 */
public class AppUpdateUtil {

    /**
     * 安装包下载完成的回调
     */
    public interface OnDownloadFinishListener {
        /**
         * @param vercode 下载到的版本号
         */
        void appCountUpload(long vercode);
    }

    /**
     * Connect and read timeout in milliseconds, 20 seconds each.
     */
    private static final int TIME_OUT = 20000;

    private Context context;
    private String apkUrl;// 安装包地址
    private boolean isMust;// 是否强制更新
    /**
     * Optional; null skips the post-download notice.
     */
    private OnDownloadFinishListener listener;
    /**
     * Used both in the saved file name and in the listener call.
     */
    private long versionCode;// 新版本号

    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;

    public AppUpdateUtil(Context context, String apkUrl, boolean isMust,
                         OnDownloadFinishListener listener, long versionCode) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.isMust = isMust;
        this.listener = listener;
        this.versionCode = versionCode;
    }

    /**
     * 提示更新
     */
    public void checkUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage(R.string.update_msg);
        // A forced prompt ignores back presses and outside taps, so only the update button closes
        // it.
        builder.setCancelable(!isMust);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt closes before the progress dialog opens.
                dialog.dismiss();
                downloadApk();
            }
        });
        if (!isMust) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    private void downloadApk() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.download_now));
        progressDialog.setMax(100);
        // Back never closes the progress dialog; only the cancel button or the end of the task
        // does.
        progressDialog.setCancelable(false);
        if (!isMust) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.download_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) makes isCancelled true, so the copy loop stops at the
                            // next chunk; onCancelled then dismisses the dialog, and onPostExecute
                            // does not run.
                            downloadTask.cancel(true);
                        }
                    });
        }
        progressDialog.show();

        // 存到外部存储的应用缓存目录,如 .../cache/update_38.apk
        File apkFile = new File(context.getExternalCacheDir(), "update_" + versionCode + ".apk");
        downloadTask = new DownloadTask();
        // execute runs doInBackground off the main thread with this file as params[0].
        downloadTask.execute(apkFile);
    }

    /**
     * 调起系统安装界面
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 下载安装包,进度为百分比;失败或取消时结果为null
     */
    private class DownloadTask extends AsyncTask<File, Integer, File> {

        @Override
        protected File doInBackground(File... params) {
            File apkFile = params[0];
            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                // Any status other than 200 returns null, which onPostExecute reports as a failed
                // download.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // -1 when the server sends no length; progress is then never published and the bar
                // stays at 0.
                int length = conn.getContentLength();
                // If the directory still cannot be written, FileOutputStream throws and the catch
                // returns null.
                apkFile.getParentFile().mkdirs();
                is = conn.getInputStream();
                os = new FileOutputStream(apkFile);
                byte[] buffer = new byte[8192];
                int count = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one 8192-byte
                    // chunk.
                    if (isCancelled()) {
                        return null;
                    }
                    os.write(buffer, 0, len);
                    count += len;
                    if (length > 0) {
                        // Long arithmetic keeps count × 100 from overflowing on large files;
                        // 3,000,000 of 12,000,000 bytes gives 25.
                        publishProgress((int) (count * 100L / length));
                    }
                }
                os.flush();
                return apkFile;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // The streams close before the connection is released; close failures are only
                    // logged and leave the result unchanged.
                    if (os != null) os.close();
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the latest published percentage.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(File apkFile) {
            progressDialog.dismiss();
            // null stands for a bad status or an exception during the download.
            if (apkFile == null) {
                Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, R.string.download_success, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                // The listener is told before the installer starts, so the new version is reported
                // even if installation is then abandoned.
                listener.appCountUpload(versionCode);
            }
            installApk(apkFile);
        }
    }
}
