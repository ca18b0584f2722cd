/*
 * Gets a document into local storage and hands it to the external office app whose package
 * WpsChecker finds, then relays that app's broadcasts to the JS callback. The constructor takes
 * the local path from OfficeUtils.buildFileInfo and opens a file already there at once. Otherwise
 * it shows a progress dialog and downloads on a worker thread. The worker posts back to the
 * constructing thread's Handler, which closes the dialog and opens the file only on success.
 * openWps registers the receiver before starting the view intent, so broadcasts sent after the
 * start are caught. The receiver stays registered until the close action arrives.
 */
package com.selravel.office.doc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.alibaba.fastjson.JSONObject;
import com.selravel.office.constants.ParamKey;
import com.selravel.office.constants.ResultKey;
import com.selravel.office.constants.Status;
import com.selravel.office.utils.OfficeUtils;
import com.selravel.office.wps.WpsChecker;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.util.Map;

/**
 * 下载文档并用WPS打开，WPS的广播以1021状态转发给JS
 * */
public class WpsOpener {
    /**
     * Actions listened for. The receiver stops listening only on the action at index 0, so the
     * close action must stay first.
     */
    private static final String[] ACTIONS = {"cn.wps.moffice.file.close", "cn.wps.moffice.file.save",
            "com.kingsoft.writer.back.key.down", "com.kingsoft.writer.home.key.down"};

    private final Context context;
    private final JSCallback callback;
    private final String filePath;

    public WpsOpener(Context context, JSONObject options, JSCallback callback) {
        this.context = context;
        this.callback = callback;
        String url = options.getString(ParamKey.url.name());
        Map<String, String> fileInfo = OfficeUtils.buildFileInfo(context, url,
                options.getString(ParamKey.fileName.name()), options.getString(ParamKey.fileType.name()));
        filePath = fileInfo.get(ResultKey.filePath.name());
        // A file already at this path is opened as is, with no download, no dialog and no download
        // status sent.
        if (new File(filePath).exists()) {
            openWps();
            return;
        }
        ProgressDialog dialog = OfficeUtils.showProgressDialog(context, null, options.getString(ParamKey.docDownloadTitle.name()),
                options.getString(ParamKey.docDownloadBody.name()), true, false);
        // Created on the constructor's thread, which must have a Looper. The download result is
        // posted back to it, so the dialog is closed and the app is started there.
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the constructor's thread. downloadFile itself sends the success or
                // failure status and moves the dialog's bar.
                boolean downloaded = OfficeUtils.downloadFile(context, callback, url, fileInfo.get(ResultKey.newFileName.name()),
                        options.getJSONObject(ParamKey.docRequestHeaders.name()), dialog);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed on both outcomes. After a failure, the only trace
                        // is the failure status already sent.
                        dialog.cancel();
                        if (downloaded) {
                            openWps();
                        }
                    }
                });
            }
        }).start();
    }

    private void openWps() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // The export flag exists from API 33 and lets broadcasts from another package reach this
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        //WPS按文件路径打开，允许传递file://地址
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/*");
        // When the package is not installed this is null, which leaves the intent implicit, so any
        // app handling the view action may receive it.
        intent.setPackage(WpsChecker.getWpsPackage(context));
        intent.putExtra("OpenMode", "Normal");
        intent.putExtra("SendCloseBroad", true);
        intent.putExtra("SendSaveBroad", true);
        intent.putExtra("ThirdPackage", context.getPackageName());
        context.startActivity(intent);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            JSONObject data = new JSONObject();
            data.put(ResultKey.action.name(), intent.getAction());
            // Every caught action is forwarded in the data field. For example, a save gives
            // data.action "cn.wps.moffice.file.save".
            OfficeUtils.sendStatusWithData(callback, Status.A1021, data);
            // Only the close action unregisters. Save, back and home keep the receiver for later
            // broadcasts.
            if (ACTIONS[0].equals(intent.getAction())) {
                context.unregisterReceiver(this);
            }
        }
    };
}
