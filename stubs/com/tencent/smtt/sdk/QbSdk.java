/* Stand-in for Tencent's browser SDK (see README). */
package com.tencent.smtt.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fakes X5 core state in static fields: installLocalTbsCore sets the version only for an existing
 * file, and every canLoad check is just version above zero.
 */
public class QbSdk {
    private static boolean coreInited;
    private static int coreVersion;
    private static TbsListener tbsListener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static boolean canLoadX5(Context context) {
        return coreVersion > 0;
    }

    public static boolean canLoadVideo(Context context) {
        return coreVersion > 0;
    }

    public static boolean canLoadX5FirstTimeThirdApp(Context context) {
        return coreVersion > 0;
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    public static int getTbsVersion(Context context) {
        return coreVersion;
    }

    public static int getTbsSdkVersion() {
        return 44199;
    }

    public static String getX5CoreLoadHelp(Context context) {
        return coreVersion > 0 ? "core " + coreVersion + " installed" : "no core installed";
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /**
     * No core is loaded; callbacks are posted to the main thread.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        coreInited = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onViewInitFinished(coreVersion > 0);
                callback.onCoreInitFinished();
            });
        }
    }

    public static void installLocalTbsCore(Context context, int version, String path) {
        boolean installed = new File(path).isFile();
        if (installed) {
            coreVersion = version;
        }
        if (tbsListener != null) {
            tbsListener.onInstallFinish(installed ? 200 : -1);
        }
    }

    public static int openFileReader(Context context, String path, HashMap<String, String> params, ValueCallback<String> callback) {
        File file = new File(path);
        new AlertDialog.Builder(context)
                .setTitle(file.getName())
                .setMessage(file.length() + " bytes")
                .setOnDismissListener(dialog -> callback.onReceiveValue("fileReaderClosed"))
                .show();
        return 0;
    }
}
