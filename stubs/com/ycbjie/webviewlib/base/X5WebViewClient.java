/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ycbjie.webviewlib.inter.DefaultWebListener;

/**
 * Forwards only page-finished, as hindProgressBar, to the listener.
 */
public class X5WebViewClient extends WebViewClient {
    private DefaultWebListener webListener;

    public void setWebListener(DefaultWebListener webListener) {
        this.webListener = webListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webListener != null) {
            webListener.hindProgressBar();
        }
    }
}
