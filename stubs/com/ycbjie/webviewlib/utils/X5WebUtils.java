/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.utils;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class X5WebUtils {
    public static void init(Context context) {
        QbSdk.initX5Environment(context.getApplicationContext(), null);
    }
}
