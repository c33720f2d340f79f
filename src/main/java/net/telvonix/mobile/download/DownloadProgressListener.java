/*
 * Receives the Message that BusinessDataDownloader.download sends after each one-second poll.
 */
package net.telvonix.mobile.download;

import android.os.Message;

/**
 * 下载进度监听器，下载过程中调用并处理下载进度
 */
public interface DownloadProgressListener {
    public void onDownloadFinish(Message msg);
}
