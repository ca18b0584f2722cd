/* Stand-in for Tencent's browser SDK (see README). */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays nothing itself: sends an ACTION_VIEW video intent.
 */
public class TbsVideo {
    public static void openVideo(Context context, String videoUrl, Bundle extraData) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        if (extraData != null) {
            intent.putExtras(extraData);
        }
        context.startActivity(intent);
    }
}
