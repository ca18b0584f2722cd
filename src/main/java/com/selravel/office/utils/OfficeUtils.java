/*
 * Shared helpers for the document flows. They name a local copy, show a progress dialog, download
 * into the app's private files directory and send status results to the JS callback. buildFileInfo
 * and downloadFile both join context.getFilesDir() with the name, so the path from one is where
 * the other writes. Both status methods go through sendStatusWithData, which packs code, name,
 * message and data into one JSON object and keeps the callback alive for later calls.
 */
package com.selravel.office.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selravel.office.constants.ResultKey;
import com.selravel.office.constants.Status;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OfficeUtils {
    /** 本地名称：fileName或URL最后一段，fileType为扩展名 */
    public static Map<String, String> buildFileInfo(Context context, String url, String fileName, String fileType) {
        String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
        // The extension is added only when missing. Name "d" with type "doc" gives "d.doc", while
        // "a.doc" with "doc" stays "a.doc".
        if (!TextUtils.isEmpty(fileType) && !name.endsWith("." + fileType)) {
            name = name + "." + fileType;
        }
        Map<String, String> fileInfo = new HashMap<>(2);
        fileInfo.put(ResultKey.newFileName.name(), name);
        // Same directory and name that downloadFile writes to, so callers can check or open this
        // path after the download.
        fileInfo.put(ResultKey.filePath.name(), new File(context.getFilesDir(), name).getAbsolutePath());
        return fileInfo;
    }

    public static ProgressDialog showProgressDialog(Context context, ProgressDialog dialog, String title, String message,
                                                    boolean cancelable, boolean canceledOnTouchOutside) {
        // A passed dialog is reused and only retitled. A null one is created with a horizontal
        // bar, whose default maximum of 100 matches the percentage downloadFile sets.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static boolean downloadFile(Context context, JSCallback callback, String url, String fileName,
                                       JSONObject headers, ProgressDialog dialog) {
        // The path matches buildFileInfo's. On any IOException, including a non-200 reply before
        // the file is opened, the catch deletes whatever is at this path and sends the failure
        // status.
        File file = new File(context.getFilesDir(), fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each value is read as a string. For example, {"X-Token":"t1"} sends the header
            // X-Token: t1.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }
            // Any code other than 200, 204 and 206 included, becomes an IOException and is handled
            // as a failed download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the reply carries no length. Then no progress is shown and no
            // completeness check is made.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (dialog != null && total > 0) {
                        // The percentage is computed in long arithmetic so large sizes don't
                        // overflow. For example, 4,096 of 8,192 bytes gives 50.
                        dialog.setProgress((int) (done * 100 / total));
                    }
                }
                // A known length that the stream falls short of is rejected. For example, 5 of 9
                // bytes throws, and the catch deletes the partial file.
                if (total > 0 && done != total) {
                    throw new IOException("incomplete: " + done + " of " + total);
                }
            }
            // Sent on whichever thread runs the download, which for WpsOpener is its worker
            // thread.
            sendStatus(callback, Status.A1001);
            return true;
        } catch (IOException e) {
            Log.e("OfficeUtils", "download failed: " + url, e);
            file.delete();
            sendStatus(callback, Status.E301);
            return false;
        }
    }

    public static void sendStatus(JSCallback callback, Status status) {
        sendStatusWithData(callback, status, null);
    }

    public static void sendStatusWithData(JSCallback callback, Status status, JSONObject data) {
        // With no callback, the status is dropped and nothing is built.
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put(ResultKey.code.name(), status.getCode());
        result.put(ResultKey.name.name(), status.name());
        result.put(ResultKey.message.name(), status.getMessage());
        result.put(ResultKey.data.name(), data);
        // invokeAndKeepAlive keeps the callback usable, so one callback can receive the download
        // status and later results such as forwarded broadcasts.
        callback.invokeAndKeepAlive(result);
    }
}
