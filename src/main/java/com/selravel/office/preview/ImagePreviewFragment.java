/*
 * Page for one image. It creates a bare ImageView and asks the loader registered with
 * ZoomMediaLoader to fill it from the URL stored under KEY_URL in the fragment's arguments.
 */
package com.selravel.office.preview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;

public class ImagePreviewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        ZoomMediaLoader.getInstance().getLoader().displayImage(getArguments().getString(GPreviewBuilder.KEY_URL), imageView);
        return imageView;
    }
}
