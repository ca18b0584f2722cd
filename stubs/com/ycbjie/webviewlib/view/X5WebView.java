/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.view;

import android.content.Context;
import android.webkit.WebView;

import com.ycbjie.webviewlib.base.X5WebChromeClient;
import com.ycbjie.webviewlib.base.X5WebViewClient;

/**
 * Plain WebView wired to both stub clients; setShowCustomVideo does nothing here.
 */
public class X5WebView extends WebView {
    private final X5WebChromeClient x5WebChromeClient = new X5WebChromeClient();
    private final X5WebViewClient x5WebViewClient = new X5WebViewClient();

    public X5WebView(Context context) {
        super(context);
        setWebChromeClient(x5WebChromeClient);
        setWebViewClient(x5WebViewClient);
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    public X5WebViewClient getX5WebViewClient() {
        return x5WebViewClient;
    }

    public void setShowCustomVideo(boolean showCustomVideo) {
    }
}
