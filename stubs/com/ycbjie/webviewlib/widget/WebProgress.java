/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Horizontal ProgressBar; each progress update also shows it.
 */
public class WebProgress extends ProgressBar {
    public WebProgress(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void setWebProgress(int progress) {
        setVisibility(View.VISIBLE);
        setProgress(progress);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
