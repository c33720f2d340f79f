/*
 * Announces a finished update download as a broadcast carrying the service path, device id, user
 * name, current time and the new version number. AppUpdate creates it only when a user is logged
 * in. AppUpdateUtil calls appCountUpload after a successful download and before starting the
 * installer.
 */
package net.telvonix.app.update;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.DateFormatTools;

/**
 * 新版本下载完成后,发广播(PostAppUpdateBroadcast)向服务端登记本机的更新
 */
public class AppInfoUploadListener implements AppUpdateUtil.OnDownloadFinishListener {

    private Context context;
    private OnlineUser onlineUser; //当前登录用户

    public AppInfoUploadListener(Context context) {
        this.context = context;
        // The user is captured at construction, so the broadcast names the user logged in at that
        // time even if the session changes before the download ends.
        this.onlineUser = Session.getOnlineUser();
    }

    @Override
    public void appCountUpload(long vercode) {
        String time = DateFormatTools.getNowTimeH24String();//刷新时间
        // An action-only intent, so any receiver registered for this action gets it.
        Intent intent = new Intent("net.telvonix.mobile.postappupdatebroadcast");
        intent.putExtra("COUNT_URL", onlineUser.getAppServicePath());
        intent.putExtra("DEVICE_ID", getDeviceId());
        intent.putExtra("USER_ID", onlineUser.getUserName());
        intent.putExtra("REFRESH_DTM", time);
        // Stored as a long extra, so a receiver must read it with getLongExtra.
        intent.putExtra("APP_NO", vercode);//版本号（更新成功的版本）
        context.sendBroadcast(intent);
    }

    private String getDeviceId() {
        // An empty string is returned if the device id cannot be read.
        String deviceid = "";
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            deviceid = tManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceid;
    }
}
