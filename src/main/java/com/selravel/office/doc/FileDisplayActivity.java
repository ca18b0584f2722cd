/*
 * Hosts a document reader. It makes a FileReaderView the whole content view and parses the JSON
 * string in the "params" extra. It hands both to a DocumentViewer, together with the callback left
 * in CallbackHolder. onDestroy closes that viewer before the activity goes.
 */
package com.selravel.office.doc;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.selravel.office.utils.CallbackHolder;
import com.selravel.office.viewer.DocumentViewer;
import com.ycbjie.webviewlib.widget.FileReaderView;

public class FileDisplayActivity extends Activity {
    private DocumentViewer documentViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileReaderView fileReaderView = new FileReaderView(this);
        setContentView(fileReaderView);
        JSONObject options = JSONObject.parseObject(getIntent().getStringExtra("params"));
        documentViewer = new DocumentViewer(this, CallbackHolder.callback, fileReaderView, options);
    }

    @Override
    protected void onDestroy() {
        documentViewer.close();
        super.onDestroy();
    }
}
