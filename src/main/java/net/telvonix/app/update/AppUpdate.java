/*
 * Runs one version check. update verifies the network, picks a service URL, sends the installed
 * versionCode and the user's org number, and reads the first result row in the handler. A flag of
 * 01 or 02 with a download address hands off to AppUpdateUtil, and 02 makes the update forced.
 * isAuto, fixed at construction, suppresses the offline, no-update and failure toasts.
 */
package net.telvonix.app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.AppCheckRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.FunctionUtil;

import org.json.JSONObject;

/**
 * 检查新版本(SOADJ10029.findAppByVersion),有新版本时交给 AppUpdateUtil 提示并下载。
 * 自动检查(登录页启动时)只在有新版本时提示;手动检查(设置页)还提示无更新、网络不通和检查失败。
 */
public class AppUpdate {

    /**
     * Values compared with app_FLG of the first row; any other value ends the check with no
     * message.
     */
    private static final String NO_UPDATE = "00";// 无需更新
    private static final String SELECT_UPDATE = "01";// 可选择更新
    private static final String MUST_UPDATE = "02";// 强制更新

    private Context context;
    /**
     * True skips the offline, no-update and failure toasts.
     */
    private boolean isAuto;// 是否自动检查

    public AppUpdate(Context context, boolean isAuto) {
        this.context = context;
        this.isAuto = isAuto;
    }

    public void update() {
        // Checked before anything else, so an offline start sends no request.
        if (!FunctionUtil.isNetAvailable(context)) {
            if (!isAuto) {
                FunctionUtil.showToast(context, "网络不通!");
            }
            return;
        }
        // 更新服务地址取上次登录用户的 appServicePath,还没有登录过时用配置的服务器地址
        final OnlineUser onlineUser = Session.getOnlineUser();
        String url = null;
        if (onlineUser != null) {
            // The session user may be null or its path may be empty; both cases fall through to
            // the configured address.
            url = onlineUser.getAppServicePath();
        }
        if (TextUtils.isEmpty(url)) {
            url = MyApplication.getInstance().loadConfigProp().getProperty("Url");
        }
        // With neither source set, the check ends with no message, even for a manual check.
        if (TextUtils.isEmpty(url)) {// 尚未配置服务器
            return;
        }

        SOAClient client = new SOAClient(url, "SOADJ10029.findAppByVersion");
        AppCheckRequest request = new AppCheckRequest();
        if (onlineUser != null) {
            // Without a user the org number is left unset.
            request.setORG_NO(onlineUser.getOrgNo());
        }
        // Sent as text; if the package lookup fails, the value is the literal 未知.
        request.setVERSION_ID(getVersionCode());
        client.addRequestEntity(request);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    // 只看第一行: app_FLG 更新标志, downloadAddress 安装包地址, app_NO 新版本号
                    JSONObject row = parseContent().getJSONArray("rows").getJSONObject(0);
                    String appFlg = row.getString("app_FLG");
                    // optString gives "" when the field is absent, and an empty address skips the
                    // download prompt.
                    String apkUrl = row.optString("downloadAddress");
                    if ((SELECT_UPDATE.equals(appFlg) || MUST_UPDATE.equals(appFlg)) && !TextUtils.isEmpty(apkUrl)) {
                        // A non-numeric app_NO throws NumberFormatException, which the catch below
                        // treats as a failed check.
                        long appNo = Long.parseLong(row.getString("app_NO"));
                        // 没有登录用户时无法登记更新
                        AppInfoUploadListener listener = null;
                        if (onlineUser != null) {
                            listener = new AppInfoUploadListener(context);
                        }
                        // Flag 02 makes the prompt and the download impossible to dismiss.
                        new AppUpdateUtil(context, apkUrl, MUST_UPDATE.equals(appFlg), listener, appNo)
                                .checkUpdate();
                    } else if (NO_UPDATE.equals(appFlg) && !isAuto) {
                        FunctionUtil.showToast(context, context.getString(R.string.no_update));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isAuto) {
                        FunctionUtil.showToast(context, "检查更新失败");
                    }
                }
            }
        });
    }

    /**
     * 当前版本号(versionCode)
     */
    private String getVersionCode() {
        String code = "未知";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode becomes its decimal string, so 12 is sent as "12".
            code = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
