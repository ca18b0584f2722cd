/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.inter;

public interface DefaultVideoListener {
    void showVideoFullView();

    void hindVideoFullView();

    void showWebView();

    void hindWebView();
}
