/* Stand-in for Tencent's browser SDK (see README): no core is ever downloaded. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static final boolean DOWNLOAD_OVERSEA_TBS = false;

    public static boolean needDownload(Context context, boolean oversea) {
        return false;
    }

    public static void startDownload(Context context) {
    }
}
