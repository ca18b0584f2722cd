/* Stand-in for the image preview library (see README). */
package com.previewlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs only each image's URL string, the start index, the indicator style name and the fragment
 * class name into the preview Intent.
 */
public class GPreviewBuilder {
    public static final String KEY_URL = "url";

    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<? extends PreviewImage> images) {
        ArrayList<String> urls = new ArrayList<>();
        for (PreviewImage image : images) {
            urls.add(image.getUrl());
        }
        intent.putStringArrayListExtra("urls", urls);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra("index", index);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra("type", type.name());
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends Fragment> fragment) {
        intent.putExtra("fragment", fragment.getName());
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
