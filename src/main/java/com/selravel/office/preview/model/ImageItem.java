/*
 * Wraps one image address so it can be passed as a preview item.
 */
package com.selravel.office.preview.model;

import com.previewlibrary.PreviewImage;

public class ImageItem implements PreviewImage {
    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
