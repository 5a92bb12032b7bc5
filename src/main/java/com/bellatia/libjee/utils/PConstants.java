/*
 * Caches the app's version name and code, read lazily from PackageManager through
 * PApplication.context().
 */
package com.bellatia.libjee.utils;

public class PConstants {
    private static int sAppCode = -1;
    private static String sAppVersion;

    public static void init() {
    }

    /**
     * Any failure is swallowed and leaves the null or -1 sentinel in place, so the lookup is tried
     * again on the next call.
     */
    public static String appVersion() {
        if (sAppVersion == null) {
            try {
                sAppVersion = PApplication.context().getPackageManager()
                        .getPackageInfo(PApplication.context().getPackageName(), 0).versionName;
            } catch (Throwable ignore) { }
        }
        return sAppVersion;
    }

    public static int appVersionCode() {
        if (sAppCode == -1) {
            try {
                sAppCode = PApplication.context().getPackageManager()
                        .getPackageInfo(PApplication.context().getPackageName(), 0).versionCode;
            } catch (Throwable ignore) { }
        }
        return sAppCode;
    }
}
