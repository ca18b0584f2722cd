/*
 * Downloads a document or takes a video URL, makes sure the X5 (TBS) core is installed and
 * initialized, then shows the content while reporting each stage as a Status through the JS
 * callback. The constructor reads every option with defaults and then branches: a video goes
 * straight to openDocument, and a document URL first resolves its local path and runs
 * downloadDocument. openDocument calls showDocument at once when the core is already initialized;
 * otherwise it starts an offline install or online download plus initialization. tbsListener,
 * preInitCallback and handler message 0X125 then lead back into openDocument or showDocument. Each
 * stage replaces the shared progressDialog.
 */
package com.selravel.office.viewer;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selravel.office.constants.ParamKey;
import com.selravel.office.constants.ResultKey;
import com.selravel.office.constants.Status;
import com.selravel.office.utils.FileUtils;
import com.selravel.office.utils.OfficeUtils;
import com.selravel.office.utils.WaterMarkDrawable;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.ValueCallback;
import com.ycbjie.webviewlib.base.X5WebChromeClient;
import com.ycbjie.webviewlib.base.X5WebViewClient;
import com.ycbjie.webviewlib.inter.DefaultVideoListener;
import com.ycbjie.webviewlib.inter.DefaultWebListener;
import com.ycbjie.webviewlib.view.X5WebView;
import com.ycbjie.webviewlib.widget.FileReaderView;
import com.ycbjie.webviewlib.widget.WebProgress;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DocumentViewer {
    private Context context;
    private JSCallback callback;
    private FileReaderView fileReaderView;
    private String url; //文件URL地址
    private String fileName; //文件名称
    private String fileType; //文件类型
    private Boolean deleteFile; //阅读完成后是否删除文件
    private String newFileName; //新文件名称
    private String filePath; //文件本地路径

    private String initTitle; //初始化内核弹框消息标题
    private String initBody; //初始化内核弹框消息内容
    private String coreUrl; //内核URL地址
    private Boolean installOfflineCore; //是否使用离线方式安装内核，默认为false
    private String coreLocalPath; //内核本地存放路径
    /**
     * Headers sent with the core download started in downloadDocument.
     */
    private JSONObject coreRequestHeaders;

    private String docDownloadTitle;
    private String docDownloadBody;
    /**
     * Headers sent with the document download.
     */
    private JSONObject docRequestHeaders;

    private X5WebView webView;
    private WebProgress webProgress;
    private X5WebChromeClient x5ChromeClient;
    private X5WebViewClient x5ViewClient;

    private String videoUrl;

    /**
     * One dialog reference shared by download, install and init stages; each showProgressDialog
     * call receives the current one and its result replaces it.
     */
    private ProgressDialog progressDialog;

    /**
     * When true, showDocument opens filePath with QbSdk.openFileReader instead of fileReaderView;
     * null counts as false.
     */
    private Boolean useFileReader;

    private String topBarBgColor;

    private String waterMarkText; //水印文本
    private String waterMarkTextSep; //水印文本分割符号（默认是\n换行）
    private String waterMarkFontColor;
    private Integer waterMarkFontSize;
    private Integer waterMarkDegree; //水印显示角度

    /**
     * Used with an X5WebView, so a video URL is loaded into that view and page progress drives
     * webProgress.
     */
    public DocumentViewer(Context context, JSCallback callback, X5WebView webView, WebProgress webProgress, JSONObject options) {
        this(context, callback, null, webView, webProgress, options, null);
    }

    public DocumentViewer(Context context, JSCallback callback, FileReaderView fileReaderView, JSONObject options, Boolean useFileReader) {
        this(context, callback, fileReaderView, null, null, options, useFileReader);
    }

    public DocumentViewer(Context context, JSCallback callback, FileReaderView fileReaderView, JSONObject options) {
        this(context, callback, fileReaderView, null, null, options, null);
    }

    /**
     * Every public constructor ends here. Web views are bound before the options are read, and the
     * work starts at the end of this constructor. If both videoUrl and url are empty, nothing is
     * opened and no status is sent.
     */
    private DocumentViewer(Context context, JSCallback callback, FileReaderView fileReaderView, X5WebView webView, WebProgress webProgress, JSONObject options, Boolean useFileReader) {
        this.context = context;
        this.callback = callback;
        this.fileReaderView = fileReaderView;
        this.webView = webView;
        this.webProgress = webProgress;
        this.useFileReader = useFileReader;
        if (webView != null) {
            bindWebViews();
        }

        url = options.getString(ParamKey.url.name());
        fileType = options.getString(ParamKey.fileType.name());
        fileName = options.getString(ParamKey.fileName.name());
        deleteFile = options.getBoolean(ParamKey.isDeleteFile.name()); //文件阅读后删除文件
        // A missing isDeleteFile defaults to true, so cached documents are deleted after reading
        // unless the caller passes false.
        deleteFile = deleteFile == null ? true : deleteFile;

        initTitle = options.getString(ParamKey.initTitle.name());
        initTitle = initTitle == null ? "插件初始化" : initTitle;
        initBody = options.getString(ParamKey.initBody.name());
        initBody = initBody == null ? "加载中..." : initBody;

        docDownloadTitle = options.getString(ParamKey.docDownloadTitle.name());
        docDownloadTitle = docDownloadTitle == null ? "加载文档" : docDownloadTitle;
        docDownloadBody = options.getString(ParamKey.docDownloadBody.name());
        docDownloadBody = docDownloadBody == null ? "请稍后..." : docDownloadBody;
        docRequestHeaders = options.getJSONObject(ParamKey.docRequestHeaders.name());

        installOfflineCore = options.getBoolean(ParamKey.installOfflineCore.name());
        installOfflineCore = installOfflineCore == null ? Boolean.FALSE : installOfflineCore;
        coreLocalPath = options.getString(ParamKey.coreLocalPath.name());
        coreUrl = options.getString(ParamKey.coreUrl.name());
        coreRequestHeaders = options.getJSONObject(ParamKey.coreRequestHeaders.name());

        topBarBgColor = options.getString(ParamKey.topBarBgColor.name());

        waterMarkText = options.getString(ParamKey.waterMarkText.name());
        waterMarkTextSep = options.getString(ParamKey.waterMarkTextSep.name());
        waterMarkFontColor = options.getString(ParamKey.waterMarkFontColor.name());
        waterMarkFontSize = options.getInteger(ParamKey.waterMarkFontSize.name());
        // A missing watermark font size becomes 13 and a missing angle becomes -30.
        waterMarkFontSize = waterMarkFontSize == null ? 13 : waterMarkFontSize;
        waterMarkDegree = options.getInteger(ParamKey.waterMarkDegree.name());
        waterMarkDegree = waterMarkDegree == null ? -30 : waterMarkDegree;

        videoUrl = options.getString(ParamKey.videoUrl.name());

        if(!TextUtils.isEmpty(videoUrl)) { //视频文件播放方式
            openDocument(false);
        }
        else if(!TextUtils.isEmpty(url)) { //文档文件播放方式
            // buildFileInfo derives the new file name and local path from url, fileName and
            // fileType; downloadDocument uses that path to decide whether a cached copy can be
            // reused.
            Map<String, String> fileInfo = OfficeUtils.buildFileInfo(context, url, fileName, fileType);
            newFileName = fileInfo.get(ResultKey.newFileName.name());
            filePath = fileInfo.get(ResultKey.filePath.name());
            downloadDocument();
        }
    }

    /**
     * Returns a path inside getFilesDir only when a core URL is given without a local path; the
     * file name is the same one downloadDocument uses for the core download. Otherwise it returns
     * null and openDocument keeps coreLocalPath as given.
     */
    private String buildCorePath() {
        if(!TextUtils.isEmpty(coreUrl) && TextUtils.isEmpty(coreLocalPath)){
            //指定了内核URL但未指定本地路径时，使用应用内部目录下的内核文件
            return context.getFilesDir().getAbsolutePath() + File.separator + "tbs_core_045738.tbs";
        }
        return null;
    }

    private void downloadDocument() {
        File tempFile = new File(filePath);
        // An existing file at filePath is reused without downloading, and in that case the core
        // download is skipped as well.
        if (tempFile.exists()) {
            //直接打开文档
            openDocument(false);
        }
        else {
            //下载文档文件
            progressDialog = OfficeUtils.showProgressDialog(context, progressDialog, docDownloadTitle, docDownloadBody, true, false);

            // Both downloads run in order on a worker thread; the handler message afterwards calls
            // openDocument on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //下载文档文件
                    OfficeUtils.downloadFile(context, callback, url, newFileName, docRequestHeaders, progressDialog);

                    //下载TBS内核
                    if(!TextUtils.isEmpty(coreUrl) && TextUtils.isEmpty(coreLocalPath)) {
                        // The core is fetched only when coreUrl is set without coreLocalPath,
                        // under the name that buildCorePath later points to.
                        OfficeUtils.downloadFile(context, callback, coreUrl, "tbs_core_045738.tbs", coreRequestHeaders, progressDialog);
                    }

                    // Sent once both download calls have returned, whatever their outcome.
                    handler.sendEmptyMessage(0X125);
                }
            }).start();
        }
    }

    /**
     * Wires the X5WebView's chrome and view clients to this class's listeners; it runs only when a
     * webView was passed in.
     */
    private void bindWebViews() {
        x5ChromeClient = webView.getX5WebChromeClient();
        x5ViewClient = webView.getX5WebViewClient();
        x5ChromeClient.setVideoWebListener(videoListener);
        x5ViewClient.setWebListener(webListener);
        x5ChromeClient.setWebListener(webListener);
        webView.setShowCustomVideo(false);
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    private DefaultVideoListener videoListener = new DefaultVideoListener() {
        @Override
        public void showVideoFullView() {}
        @Override
        public void hindVideoFullView() {}
        @Override
        public void showWebView() {}
        @Override
        public void hindWebView() {}
    };

    /**
     * Forwards page load progress to webProgress and hides it when loading ends; other web events
     * are ignored.
     */
    private DefaultWebListener webListener = new DefaultWebListener() {
        @Override
        public void startProgress(int newProgress) {
            webProgress.setWebProgress(newProgress);
        }
        @Override
        public void showErrorView(int type) {}
        @Override
        public void showTitle(String title) {}
        @Override
        public void hindProgressBar() {
            webProgress.hide();
        }
    };

    /**
     * Overlays fileReaderView with a full-size TextView whose background draws the watermark
     * lines. The text is split on the literal separator because Pattern.quote turns off regex
     * meaning: text "A|B" with separator "|" gives lines A and B. With no separator the text is
     * split on newlines.
     */
    private void addWaterMark() {
        if (!TextUtils.isEmpty(waterMarkText)) {
            TextView label = new TextView(context);
            String divider = TextUtils.isEmpty(waterMarkTextSep) ? "\n" : waterMarkTextSep;
            List<String> content = Arrays.asList(waterMarkText.split(Pattern.quote(divider)));
            label.setBackground(new WaterMarkDrawable(context, content, waterMarkDegree,waterMarkFontSize,waterMarkFontColor));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            fileReaderView.addView(label,layoutParams);
        }
    }

    /**
     * onCoreInitFinished is the path that opens the document after initX5Environment;
     * onViewInitFinished only closes the dialog and reports E304 when X5 did not load.
     */
    QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            OfficeUtils.sendStatus(callback, Status.A1007);
            //X5内核初始化完毕，打开文档
            showDocument();
        }

        @Override
        public void onViewInitFinished(boolean isX5) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            //为true表示x5内核加载成功
            if(!isX5) {
                OfficeUtils.sendStatus(callback, Status.E304); //该错误可以忽略
            }
        }
    };

    /**
     * Message 0X125 calls openDocument(false) after the worker-thread download and after a
     * successful core install.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //收到消息后打开文档
            if (msg.what == 0X125) {
                openDocument(false);
            }
        }
    };

    /**
     * 初始化X5环境，结果通过preInitCallback回调
     */
    private void initX5Environment() {
        QbSdk.initX5Environment(context.getApplicationContext(), preInitCallback);
    }

    /**
     * A download result other than 0, 100 or 127 reports E302, shows the dialog again and restarts
     * the download. Install code 200 reports A1006 and goes back to openDocument through the
     * handler; any other install code reports E303 and calls initX5Environment again.
     */
    TbsListener tbsListener = new TbsListener() {
        @Override
        public void onDownloadFinish(int code) {
            //关闭加载对话框
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            //100、0 视为下载完成，127 视为可忽略的下载失败
            if (code == 100 || code == 0 || code == 127) {
                if (code == 127) {
                    OfficeUtils.sendStatus(callback, Status.E305); //该错误可以忽略
                } else {
                    OfficeUtils.sendStatus(callback, Status.A1005);
                }
            } else {
                OfficeUtils.sendStatus(callback, Status.E302);
                //重新显示加载框并重新下载内核
                progressDialog = OfficeUtils.showProgressDialog(context, progressDialog, initTitle, initBody,true, false);
                TbsDownloader.startDownload(context);
            }
        }
        @Override
        public void onDownloadProgress(int progress) {
            //更新下载进度
            progressDialog.setProgress(progress);
        }
        @Override
        public void onInstallFinish(int code) {
            //关闭加载对话框
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (code == 200) {
                OfficeUtils.sendStatus(callback, Status.A1006);
                handler.sendEmptyMessage(0X125);
            }
            else {
                OfficeUtils.sendStatus(callback, Status.E303);
                //重新初始化内核
                initX5Environment();
            }
        }
    };

    /**
     * With forceInit false and the core already initialized, the content is shown at once;
     * otherwise the full setup runs. The application context must be an Application, or
     * UnsupportedOperationException is thrown.
     */
    public void openDocument(boolean forceInit) {
        if (!forceInit && QbSdk.isTbsCoreInited()) {
            //X5内核初始化完毕，打开文档
            showDocument();
        } else {
            //需要Application上下文
            if (context.getApplicationContext() instanceof Application) {
                //开始初始化
                progressDialog = OfficeUtils.showProgressDialog(context, progressDialog, initTitle, initBody,true, false);
                OfficeUtils.sendStatus(callback, Status.A1002);

                //TBS内核设置
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);

                //获取内核文件路径
                String corePath = buildCorePath();
                if(!TextUtils.isEmpty(corePath)){
                    coreLocalPath = corePath;
                }

                // Offline install needs installOfflineCore true and an existing file at
                // coreLocalPath; if either is missing, the online path runs. In both cases
                // initX5Environment runs next, and its callback leads to showDocument.
                if (installOfflineCore && !TextUtils.isEmpty(coreLocalPath) && new File(coreLocalPath).exists()) {
                    //开启离线安装内核
                    OfficeUtils.sendStatus(callback, Status.A1003);
                    QbSdk.installLocalTbsCore(context, 45738, coreLocalPath);
                }
                else { //在线安装内核
                    OfficeUtils.sendStatus(callback, Status.A1004);

                    //允许非Wifi网络下载内核
                    QbSdk.setDownloadWithoutWifi(true);
                    downloadCore();
                }

                initX5Environment();
            } else {
                throw new UnsupportedOperationException("context must be application...");
            }
        }
    }

    /**
     * Chooses one presenter in this order: openFileReader when useFileReader is true, the bound
     * webView for a video URL, the TbsVideo player for a video URL without a webView, and
     * otherwise the watermarked fileReaderView for a document URL. S200 with file name and path is
     * sent only when url is set, so a video-only open sends no success status.
     */
    public void showDocument() {
        if (progressDialog != null) {
            //关闭加载对话框
            progressDialog.cancel();
        }

        if(useFileReader != null && useFileReader){
            ValueCallback<String> valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The reader reports closing with the string "fileReaderClosed"; only then,
                    // and only if deleteFile is true, is the cached file deleted.
                    if("fileReaderClosed".equals(value) && deleteFile != null && deleteFile){
                        OfficeUtils.sendStatus(callback, Status.A1008); //缓存文档删除成功
                        FileUtils.deleteFile(filePath);
                    }
                }
            };
            HashMap<String, String> params = new HashMap<>(2);
            params.put("style","1");
            params.put("topBarBgColor", topBarBgColor);
            QbSdk.openFileReader(context, filePath, params, valueCallback);
        }
        else if (webView != null && !TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl(videoUrl);
        }
        else if (!TextUtils.isEmpty(videoUrl)) {
            Bundle extraData  = new Bundle();
            extraData.putInt("screenMode", 102);
            TbsVideo.openVideo(context, videoUrl, extraData);
        }
        else if (!TextUtils.isEmpty(url)) {
            addWaterMark();
            fileReaderView.show(filePath);
        }

        if (!TextUtils.isEmpty(url)) {
            JSONObject data = new JSONObject();
            data.put(ResultKey.fileName.name(), newFileName);
            data.put(ResultKey.filePath.name(), filePath);

            OfficeUtils.sendStatusWithData(callback, Status.S200, data);
        }
    }

    /**
     * Stops the reader view if there is one, then reports A1008 and deletes the cached document
     * when deleteFile is set.
     */
    public void close(){
        if(fileReaderView != null) {
            fileReaderView.stop();
        }
        if(deleteFile) {
            OfficeUtils.sendStatus(callback, Status.A1008); //缓存文档删除成功
            FileUtils.deleteFile(filePath);
        }
    }

    /**
     * 注册内核下载监听，需要时开始下载内核
     * */
    public void downloadCore() {
        // The listener is registered before the check, so install results also reach tbsListener.
        // The dialog and download start only when TbsDownloader reports that a download is needed;
        // otherwise initialization goes on without a download.
        QbSdk.setTbsListener(tbsListener);
        if(TbsDownloader.needDownload(context, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
            //显示加载对话框
            progressDialog = OfficeUtils.showProgressDialog(context, progressDialog, initTitle, initBody, true,false);
            TbsDownloader.startDownload(context);
        }
    }
}
