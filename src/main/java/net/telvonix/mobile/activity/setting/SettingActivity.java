/*
 * Settings screen fragment that turns each tapped entry into a sub-screen, a dialog or a
 * background action. onCreateView inflates the layout and injects it, which wires the ids in the
 * @OnClick list to onSettingClick. That switch either starts an activity or hands off to a helper.
 * The helpers are the data-clearing confirm dialog, the advanced-password dialog, and a thread
 * that runs a root shell to remove the adb key file. The password path runs showManagerDialog,
 * then checkAdvPassword, then a remote service, and opens AdvancedSettingActivity only when the
 * reply says it succeeded. checkIsUpdate maps a server-side update flag onto checkUpdate's
 * optional argument. The progress dialog used on these paths comes from BaseFragment.
 */
package net.telvonix.mobile.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import net.telvonix.app.update.AppInfoUploadListener;
import net.telvonix.app.update.AppUpdate;
import net.telvonix.app.update.AppUpdateUtil;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.AppCheckRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.SettingTrafficActivity;
import net.telvonix.mobile.activity.BaseFragment;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingActivity;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SdCardUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent and returned for the framework to attach; inject
        // must run on it before returning so the @OnClick ids below are bound.
        View view = inflater.inflate(R.layout.activity_setting, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * One handler serves every id in this list; the switch on the tapped view's id picks the
     * screen or action, and an id with no case does nothing.
     */
    @OnClick({R.id.wangluoshezhi, R.id.pingmushezhi, R.id.shengyinshezhi,
            R.id.mimashezhi, R.id.fuzhusheji, R.id.daijisheji,
            R.id.chexiaousb, R.id.guanyu, R.id.traffic, R.id.shujuqingli,
            R.id.gaojishezhi, R.id.sim, R.id.apn, R.id.auto_update, 2131493593})
    public void onSettingClick(View view) {
        switch (view.getId()) {
            case R.id.wangluoshezhi:
                startActivity(new Intent(getActivity(), NetworkActivity.class));
                break;
            case R.id.pingmushezhi:
                Intent intent1 = new Intent(getActivity(), DisplaySettingsActivity.class);
                startActivity(intent1);
                break;
            case R.id.shengyinshezhi:
                Intent intent2 = new Intent(getActivity(), SoundSettingsActivity.class);
                startActivity(intent2);
                break;
            case R.id.mimashezhi:
                // The password screen is only opened while the network is reachable; otherwise a
                // short toast is shown and nothing starts.
                if (FunctionUtil.isNetAvailable(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingPwdActivity.class));
                } else {
                    ShowToast.showToastShort(getActivity(), "网络不通!");
                }

                break;
            case R.id.fuzhusheji:
                Intent intent = new Intent(getActivity(),
                        AssistActivity.class);
                startActivity(intent);
                break;
            case R.id.daijisheji:
                Intent intent3 = new Intent(getActivity(), StandbySettingsActivity.class);
                startActivity(intent3);
                break;
            case R.id.shujuqingli:
                showInitinalDialog();
                break;
            case R.id.gaojishezhi:
                showManagerDialog();
                break;
            case R.id.chexiaousb:
                // The root shell is waited for off the UI thread; the toasts come back on it.
                final Activity activity = getActivity();
                new Thread() {
                    @Override
                    public void run() {
                        final String temp = deleteAdbKeyFile();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // deleteAdbKeyFile can return null when a caught exception has no
                                // message, so that result gets no toast, while the completion
                                // toast below is shown in every case.
                                if (temp != null) {
                                    Toast.makeText(activity, temp, Toast
                                            .LENGTH_LONG).show();
                                }
                                Toast.makeText(activity, "撤销usb授权完成",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }.start();
                break;
            case R.id.traffic:
                startActivity(new Intent(getActivity(), SettingTrafficActivity.class));
                break;
            case R.id.guanyu:
                startActivity(new Intent(getActivity(), SettingAboutActivity.class));
                break;
            case R.id.sim:
                startActivity(new Intent(getActivity(), SettingSimActivity.class));
                break;
            case R.id.apn:
                // The APN screen belongs to the system and is reached by its settings action
                // rather than by a class in this app.
                startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
                break;
            case R.id.auto_update:
                // A new AppUpdate is built on each tap and update() starts its check at once.
                AppUpdate appUpdate = new AppUpdate(getActivity(), false);
                appUpdate.update();
                break;
        }
    }

    /**
     * On confirm, the deletion runs on the UI thread between showing and closing the progress
     * dialog. An exception is only printed, which skips the success toast. The negative button's
     * listener is empty, so cancelling just leaves the dialog.
     */
    private void showInitinalDialog() {
        new AlertDialog(getActivity()).builder().setTitle("清理数据")
                .setMsg("确定清理所有的数据？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showProgressDialog("正在删除中,请稍候...");
                            SdCardUtil.deleteInTotalByDaysAgo(-1, true);
                            closeProgressDialog();
                            Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the progress dialog even when
                            // deleteInTotalByDaysAgo throws, so it is never left on screen.
                            closeProgressDialog();
                        }

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Starts a su process and writes each command to its standard input, one line at a time,
     * flushing after each. Only after the process exits are its stdout and stderr read. The method
     * blocks until the shell ends, which is why the caller runs it on its own thread.
     */
    private String deleteAdbKeyFile() {
        DataOutputStream os = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.write("adb shell".getBytes());
            os.writeBytes("\n");
            os.flush();
            os.write(("rm /data/misc/adb/adb_keys").getBytes());
            os.writeBytes("\n");
            os.flush();
            // Without the exit line the shell keeps waiting for input and waitFor below never
            // returns.
            os.writeBytes("exit\n");
            os.flush();
            int result = process.waitFor();

            StringBuilder successMsg = new StringBuilder();
            StringBuilder errorMsg = new StringBuilder();
            BufferedReader successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String s;
            // Lines are appended with no separator, so output lines "a" and "b" come back as "ab".
            while ((s = successResult.readLine()) != null) {
                successMsg.append(s);
            }
            while ((s = errorResult.readLine()) != null) {
                errorMsg.append(s);
            }

            // Every exit code except -1 returns standard output; for example, exit code 1 still
            // returns the stdout text, which may be empty.
            if (result != -1) {
                return successMsg.toString();
            } else {
                return errorMsg.toString();
            }
        } catch (Exception e) {
            // Any failure to start or talk to the process ends up here, and the message may be
            // null.
            return e.getMessage();
        }
    }

    /**
     * Builds a plain framework dialog around an inflated input field. On confirm, the dialog is
     * dismissed first and the typed text, even when empty, is passed unchanged to
     * checkAdvPassword.
     */
    private void showManagerDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog
                .Builder(getActivity());
        View view = View.inflate(getActivity(),
                R.layout.dialog_manager_input, null);

        final EditText managerEt = (EditText) view
                .findViewById(R.id.managerEt);
        builder.setView(view);
        builder.setTitle("请输入高级设置密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                String password = managerEt.getText().toString();
                checkAdvPassword(password);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the password to the SOADJ10035.AdvancedPassword service with a blank progress dialog
     * showing. renderView closes that dialog before parsing, so it closes even when the reply is
     * bad. The finally block always decides between opening advanced settings and the
     * wrong-password toast.
     */
    private void checkAdvPassword(final String password) {
        showProgressDialog("");
        String serviceName = "SOADJ10035.AdvancedPassword";
        SOAClient client = new SOAClient(serviceName);
        client.pushParam("password", password);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                boolean success = false;
                try {
                    SettingActivity.this.closeProgressDialog();
                    JSONObject object = new JSONObject(getContent());
                    // optString gives an empty string for a missing key, so a reply without
                    // isSucceed counts as failure. Both {"isSucceed":true} and
                    // {"isSucceed":"true"} become "true" and pass.
                    if (object.optString("isSucceed").equals("true")) {
                        success = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (success) {
                        startActivity(new Intent(getActivity(), AdvancedSettingActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private static final String SELECT_UPDATE = "01";// 检测到新版本，可手动选择升级
    private static final String MUST_UPDATE = "02";// 检测到新版本，必须升级应用后才能进入
    private static final String NO_UPDATE = "00";// 无需更新

    /**
     * Does nothing when the network is down. Otherwise it sends the user's org number and this
     * app's version code to SOADJ10029.findAppByVersion at the user's app service path, then reads
     * the first row of "rows". Flag "00" only shows a toast. A flag other than "01" or "02", or an
     * empty download address, does nothing. Missing rows or fields end in the catch and are only
     * printed.
     */
    private void checkIsUpdate() {
        if (FunctionUtil.isNetAvailable(getActivity())) {// 判断网络是否联通
            OnlineUser onlineUser = Session.getOnlineUser();
            String update_service = "SOADJ10029.findAppByVersion";
            SOAClient client = new SOAClient(onlineUser.getAppServicePath(), update_service);
            LogWriteUtil.saveLogInfo("app更新请求服务地址：" + onlineUser.getAppServicePath());
            AppCheckRequest request = new AppCheckRequest();
            request.setORG_NO(onlineUser.getOrgNo());
            request.setVERSION_ID(getVersionCode());
            client.addRequestEntity(request);
            client.execute(new SOAHandler() {
                @Override
                public void renderView() {
                    try {
                        JSONObject jsonObject = parseContent().getJSONArray(
                                "rows").getJSONObject(0);
                        String appFlg = jsonObject.getString("app_FLG");// 更新标识
                        if (NO_UPDATE.equals(appFlg)) {// 无需更新
                            FunctionUtil.showToast(getActivity(),
                                    getString(R.string.no_update));
                        } else {
                            String url = jsonObject.getString("downloadAddress");
                            // app_NO is parsed before the URL is checked, so a non-numeric value
                            // such as "A1" throws into the catch even when the URL is empty.
                            long app_no = Long.parseLong(jsonObject.getString("app_NO"));

                            if (!TextUtils.isEmpty(url)) {
                                if (SELECT_UPDATE.equals(appFlg)) {// 可手动选择升级
                                    checkUpdate(url, true, app_no);
                                } else if (MUST_UPDATE.equals(appFlg)) {// 必须升级应用后才能进入
                                    checkUpdate(url, false, app_no);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the installed versionCode as text, for example 42 becomes "42". If the package
     * lookup fails, the fixed fallback string set first is returned and sent as VERSION_ID
     * instead.
     */
    private String getVersionCode() {
        String code = "未知";
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            code = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 检测更新
     */
    private void checkUpdate(String url, boolean optional, long app_no) {
        AppInfoUploadListener appInfoUploadListener = new AppInfoUploadListener(getActivity());
        AppUpdateUtil appUpdateUtil = new AppUpdateUtil(getActivity(), url, optional, appInfoUploadListener, app_no);
        appUpdateUtil.checkUpdate();
    }
}
