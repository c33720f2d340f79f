/*
 * Passes the storage card check on to SdCardUtil.
 */
package net.telvonix.mobile.cropimage.utils;

import net.telvonix.mobile.util.SdCardUtil;

public class OSUtils {

    /**
     * 存储卡是否可用。
     */
    public static boolean ExistSDCard() {
        return SdCardUtil.isSdCardExist();
    }
}
