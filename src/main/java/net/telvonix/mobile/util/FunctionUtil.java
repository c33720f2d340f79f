/*
 * Thin static wrappers that show a short toast, check for a connected network, or ask
 * MyApplication whether the USB cable is attached.
 */
package net.telvonix.mobile.util;

import android.content.Context;

import net.telvonix.mobile.MyApplication;

/**
 * 常用功能
 */
public class FunctionUtil {

    public static void showToast(Context context, String msg) {
        ShowToast.showToastShort(context, msg);
    }

    public static boolean isNetAvailable(Context context) {
        return NetUtils.isNetworkAvailable(context);
    }

    /**
     * USB线是否插着(BatteryReceiver 按充电插入状态记录)，插着时可经电脑端socket同步，视同有网络
     */
    public static boolean isUsbOnUse() {
        return MyApplication.isAttached();
    }
}
