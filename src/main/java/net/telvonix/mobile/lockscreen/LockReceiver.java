package net.telvonix.mobile.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; every callback keeps the base class behaviour.
 */
public class LockReceiver extends DeviceAdminReceiver {

}
