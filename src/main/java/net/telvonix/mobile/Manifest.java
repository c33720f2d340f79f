/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literals.
 */
package net.telvonix.mobile;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
        public static final String push = "cn.bmob.permission.push";
    }
}
