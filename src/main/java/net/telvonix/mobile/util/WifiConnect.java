/*
 * Holds the enum of wifi security types that WifiAdmin uses to build configurations.
 */
package net.telvonix.mobile.util;

/**
 * wifi连接
 */
public class WifiConnect {

    /**
     * wifi的加密方式：无密码、WEP、WPA/WPA2个人版
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
    }
}
