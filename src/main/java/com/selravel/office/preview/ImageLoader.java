/*
 * Image loader handed to the preview library. Each call starts a thread that opens the path as a
 * URL stream when it begins with "http" (which also covers https) and as a local file otherwise.
 * The thread decodes the image and posts the bitmap back to the view's own thread.
 */
package com.selravel.office.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.previewlibrary.ZoomMediaLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader implements ZoomMediaLoader.Loader {
    @Override
    public void displayImage(final String path, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
                    // A stream that cannot be decoded gives a null bitmap, which leaves the view
                    // without an image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // An I/O failure is only logged. The view stays empty and no status is sent to
                    // JS.
                    Log.e("ImageLoader", "load failed: " + path, e);
                }
            }
        }).start();
    }
}
