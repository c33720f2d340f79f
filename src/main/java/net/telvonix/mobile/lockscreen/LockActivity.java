/*
 * Locks the screen in one tap. If the LockReceiver admin is active, it locks at once and finishes.
 * Otherwise it opens the system request to activate that admin. On return it locks only if the
 * admin is now active, and it finishes in either case.
 */
package net.telvonix.mobile.lockscreen;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 一键锁屏:已激活设备管理器(LockReceiver)时直接锁屏,否则先请求激活,激活后锁屏,然后关闭本页。
 */
public class LockActivity extends Activity {

    private static final int REQUEST_ADMIN = 1;

    private DevicePolicyManager policyManager;
    private ComponentName componentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(this, LockReceiver.class);

        // Without active admin rights the lockNow call would not be allowed, so the request comes
        // first.
        if (policyManager.isAdminActive(componentName)) {
            policyManager.lockNow();
            finish();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活后才能使用一键锁屏");
            startActivityForResult(intent, REQUEST_ADMIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the admin state again instead of resultCode, so locking follows the real
        // activation state.
        if (requestCode == REQUEST_ADMIN && policyManager.isAdminActive(componentName)) {
            policyManager.lockNow();
        }
        // Runs whatever the outcome, so a refused request still closes this page.
        finish();
    }
}
