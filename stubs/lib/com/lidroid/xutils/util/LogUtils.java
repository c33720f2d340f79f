/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: LogUtils, written from its uses
 * in this tree, which only switch info logging off (LogUtils.allowI = false).
 */
package com.lidroid.xutils.util;

public class LogUtils {

    /** 是否输出 info 级别日志 */
    public static boolean allowI = true;

    private LogUtils() {
    }
}
