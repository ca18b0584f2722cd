/* Stand-in for the image preview library (see README). */
package com.previewlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows only the image at the start index, with no swiping to other images, unlike the library's
 * preview screen, which pages between them.
 */
public class PreviewActivity extends Activity {
    private ArrayList<String> urls;
    private FrameLayout page;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra("urls");
        page = new FrameLayout(this);
        page.setId(View.generateViewId());
        indicator = new TextView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(indicator);
        setContentView(root);
        show(getIntent().getIntExtra("index", 0));
    }

    private void show(int position) {
        Bundle args = new Bundle();
        args.putString(GPreviewBuilder.KEY_URL, urls.get(position));
        getFragmentManager().beginTransaction()
                .replace(page.getId(), Fragment.instantiate(this, getIntent().getStringExtra("fragment"), args)).commit();
        String text = (position + 1) + "/" + urls.size();
        if (!GPreviewBuilder.IndicatorType.Number.name().equals(getIntent().getStringExtra("type"))) {
            text = "○".repeat(position) + "●" + "○".repeat(urls.size() - position - 1);
        }
        indicator.setText(text);
    }
}
