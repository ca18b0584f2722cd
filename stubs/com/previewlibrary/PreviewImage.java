/* Stand-in for the image preview library (see README). */
package com.previewlibrary;

public interface PreviewImage {
    String getUrl();
}
