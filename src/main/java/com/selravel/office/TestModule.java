/*
 * Exposes JavaScript-callable methods of a uni-app module that report X5 core state, check for WPS
 * and open videos, images or documents. openFile picks one route from the options: a non-empty
 * videoUrl goes to DocumentViewer, and a non-empty imageUrls array opens a gallery preview.
 * Anything else starts FileDisplayActivity for result, with the whole options object serialized as
 * JSON in the "params" extra. Before that launch the JS callback is stored in the static
 * CallbackHolder.callback so the activity side can reach it, and destroy clears that slot. Every
 * open method acts only when the instance context is an Activity.
 */
package com.selravel.office;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.selravel.office.constants.ParamKey;
import com.selravel.office.preview.ImageLoader;
import com.selravel.office.preview.ImagePreviewFragment;
import com.selravel.office.preview.model.ImageItem;
import com.selravel.office.utils.CallbackHolder;
import com.selravel.office.viewer.DocumentViewer;
import com.selravel.office.doc.FileDisplayActivity;
import com.selravel.office.doc.WpsOpener;
import com.selravel.office.wps.WpsChecker;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.ycbjie.webviewlib.utils.X5WebUtils;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;

public class TestModule extends UniDestroyableModule {
    /**
     * Runs off the UI thread and returns a snapshot of QbSdk queries made against the instance
     * context, so the caller can see whether the X5 core can load, whether it is initialized and
     * which core and SDK versions are present.
     */
    @JSMethod(uiThread = false)
    public JSONObject getX5CoreInfo(){
        JSONObject result = new JSONObject();
        result.put("canLoadX5",QbSdk.canLoadX5(mWXSDKInstance.getContext()));
        result.put("isCoreInited",QbSdk.isTbsCoreInited());
        result.put("coreVersion",QbSdk.getTbsVersion(mWXSDKInstance.getContext()));
        result.put("sdkVersion",QbSdk.getTbsSdkVersion());
        result.put("canLoadX5FirstTimeThirdApp",QbSdk.canLoadX5FirstTimeThirdApp(mWXSDKInstance.getContext()));
        //判断X5内核是否启用了视频播放功能。
        result.put("canLoadVideo",QbSdk.canLoadVideo(mWXSDKInstance.getContext()));
        result.put("X5CoreLoadHelp",QbSdk.getX5CoreLoadHelp(mWXSDKInstance.getContext()));
        return result;
    }

    /**
     * Returns an object whose single key, hasWps, holds WpsChecker's answer for the current
     * context.
     */
    @JSMethod(uiThread = false)
    public JSONObject checkWps(){
        JSONObject result = new JSONObject();
        result.put("hasWps",WpsChecker.hasWps(mWXSDKInstance.getContext()));
        return result;
    }

    @JSMethod(uiThread = true)
    public void x5CoreInit(JSONObject options, JSCallback callback){
        // Initializes the X5 web environment through X5WebUtils with the instance context; nothing
        // is sent back through the callback here.
        X5WebUtils.init(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void openFileWPS(JSONObject options, JSCallback callback){
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // The WpsOpener constructor does all the work, so no reference to it is kept.
            new WpsOpener(mWXSDKInstance.getContext(), options, callback);
        }
    }

    @JSMethod(uiThread = true)
    public void openFile(JSONObject options, JSCallback callback){
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            String videoUrl = options.getString(ParamKey.videoUrl.name());
            JSONArray imageUrls = options.getJSONArray(ParamKey.imageUrls.name()); //String[]
            // A video URL takes precedence, so images and documents in the same options are
            // ignored whenever videoUrl is set.
            if(!TextUtils.isEmpty(videoUrl)){
                new DocumentViewer(mWXSDKInstance.getContext(), callback, null, options);
            }
            else if(imageUrls != null && imageUrls.size() > 0){
                // A missing index falls back to 0 below, and any imageIndexType other than
                // "number" gives dot indicators.
                Integer imageCurrentIndex = options.getInteger(ParamKey.imageCurrentIndex.name());
                String imageIndexType = options.getString(ParamKey.imageIndexType.name());

                ZoomMediaLoader.getInstance().init(new ImageLoader()); //初使化图片加载器
                ArrayList<ImageItem> images = new ArrayList<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    images.add(new ImageItem(imageUrls.getString(i)));
                }
                // The gallery is started only while the host activity is not finishing.
                if(!((Activity)mWXSDKInstance.getContext()).isFinishing()) {
                    GPreviewBuilder.IndicatorType type = "number".equals(imageIndexType) ? GPreviewBuilder.IndicatorType.Number : GPreviewBuilder.IndicatorType.Dot;
                    GPreviewBuilder.from((Activity) mWXSDKInstance.getContext())
                            .setData(images)
                            .setCurrentIndex(imageCurrentIndex != null ? imageCurrentIndex : 0)
                            .setType(type)
                            .setUserFragment(ImagePreviewFragment.class)
                            .start();
                }
            }
            else {
                CallbackHolder.callback = callback; //保存回调对象
                Intent intent = new Intent(mWXSDKInstance.getContext(), FileDisplayActivity.class);
                intent.putExtra("params", JSONObject.toJSONString(options));
                ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, 1000);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void openFileBS(JSONObject options, JSCallback callback){
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // The trailing true sets useFileReader, so showDocument hands the file to
            // QbSdk.openFileReader instead of a FileReaderView, which is null here.
            new DocumentViewer(mWXSDKInstance.getContext(), callback, null, options, true);
        }
    }

    @Override
    public void destroy() {
        // Clears the stored callback so the static slot does not keep this module's JS callback
        // after the module is destroyed.
        CallbackHolder.callback = null;
    }
}
