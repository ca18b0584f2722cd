package com.selravel.office.wps;

import android.content.Context;
import android.content.pm.PackageManager;

public class WpsChecker {
    private static final String[] PACKAGES = {"cn.wps.moffice_eng", "cn.wps.moffice_i18n"};

    public static String getWpsPackage(Context context) {
        for (String packageName : PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public static boolean hasWps(Context context) {
        return getWpsPackage(context) != null;
    }
}
