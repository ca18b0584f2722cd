/*
 * Gives the fixed package name of the external office app when the package manager knows it, and
 * null otherwise. hasWps is that null check.
 */
package com.selravel.office.wps;

import android.content.Context;
import android.content.pm.PackageManager;

public class WpsChecker {
    private static final String PACKAGE = "cn.wps.moffice_eng";

    public static String getWpsPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return PACKAGE;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasWps(Context context) {
        return getWpsPackage(context) != null;
    }
}
