/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.inter;

public interface DefaultWebListener {
    void startProgress(int newProgress);

    void showErrorView(int type);

    void showTitle(String title);

    void hindProgressBar();
}
