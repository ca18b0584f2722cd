/* Stand-in for the image preview library (see README). */
package com.previewlibrary;

import android.widget.ImageView;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    private Loader loader;

    public interface Loader {
        void displayImage(String path, ImageView imageView);
    }

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(Loader loader) {
        this.loader = loader;
    }

    public Loader getLoader() {
        return loader;
    }
}
