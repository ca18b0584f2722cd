/* Stand-in for the web-view library (see README). */
package com.ycbjie.webviewlib.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Renders no content, only file name and byte size.
 */
public class FileReaderView extends FrameLayout {
    public FileReaderView(Context context) {
        super(context);
    }

    public void show(String path) {
        File file = new File(path);
        TextView text = new TextView(getContext());
        text.setText(file.getName() + "\n" + file.length() + " bytes");
        addView(text, 0);
    }

    public void stop() {
        removeAllViews();
    }
}
