/* Stand-in for Tencent's browser SDK (see README). */
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onDownloadProgress(int progress);

    void onInstallFinish(int code);
}
