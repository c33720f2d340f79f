/*
 * Static helpers that show a toast with the given text for the short or the long system duration.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ShowToast {

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
