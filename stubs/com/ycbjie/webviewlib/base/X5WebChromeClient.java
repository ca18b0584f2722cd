/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ycbjie.webviewlib.inter.DefaultVideoListener;
import com.ycbjie.webviewlib.inter.DefaultWebListener;

/**
 * Forwards only page progress to the web listener; video listener ignored.
 */
public class X5WebChromeClient extends WebChromeClient {
    private DefaultWebListener webListener;

    public void setWebListener(DefaultWebListener webListener) {
        this.webListener = webListener;
    }

    public void setVideoWebListener(DefaultVideoListener videoListener) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (webListener != null) {
            webListener.startProgress(newProgress);
        }
    }
}
