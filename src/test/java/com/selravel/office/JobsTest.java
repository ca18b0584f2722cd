/*
 * Robolectric tests that drive the module through TestModule and check the results that reach the
 * JS callback. A lazily started local HttpServer serves byte arrays registered per path and
 * records the X-Token header of the last request. Every callback result is collected in statuses,
 * so codes() can compare the sequence of status codes. settle() idles the main looper in bounded
 * rounds with real sleeps so download threads can post back, and dismisses any alert dialog left
 * showing. The start test is a configurable runner: system properties choose a module method, its
 * JSON options, an activity to start and a broadcast to send.
 */
package com.selravel.office;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevan.agoil2005.wxapi.WXEntryActivity;
import com.previewlibrary.PreviewActivity;
import com.selravel.office.doc.FileDisplayActivity;
import com.selravel.office.utils.CallbackHolder;
import com.selravel.office.utils.OfficeUtils;
import com.selravel.office.utils.WaterMarkDrawable;
import com.selravel.office.viewer.DocumentViewer;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.ycbjie.webviewlib.view.X5WebView;
import com.ycbjie.webviewlib.widget.WebProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Bodies served by path. The server is static, so these are shared by all tests, and serving
     * the same name again replaces the body.
     */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer server;
    /**
     * X-Token header of the most recent request, or null when absent. It is written on the server
     * thread and read after settle().
     */
    private static String token;
    /**
     * Copy-on-write list, because results can arrive from download threads while a test reads
     * them.
     */
    private final List<JSONObject> statuses = new CopyOnWriteArrayList<>();
    /**
     * Prints each result as well as keeping it, so a run of the start test shows the status
     * sequence on the console.
     */
    private final JSCallback callback = data -> {
        System.out.println("callback: " + data);
        statuses.add((JSONObject) data);
    };
    private final TestModule module = new TestModule();
    private Activity page;
    /**
     * Controller of the activity last opened by launch, kept so tests can drive its teardown.
     */
    private ActivityController<? extends Activity> screen;

    private static synchronized String serve(String name, byte[] body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Unknown paths get an empty 404, which downloadFile treats as a failure.
                byte[] file = FILES.getOrDefault(path, new byte[0]);
                token = exchange.getRequestHeaders().getFirst("X-Token");
                // A length of 0 makes this server use chunked transfer, so an empty body is sent
                // with no content length.
                exchange.sendResponseHeaders(FILES.containsKey(path) ? 200 : 404, file.length);
                exchange.getResponseBody().write(file);
                exchange.close();
            });
            server.start();
        }
        FILES.put("/" + name, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Before
    public void setUp() throws Exception {
        // Sets each declared field of QbSdk to false, 0 or null according to its type, so state
        // left by an earlier test does not carry over.
        for (Field field : QbSdk.class.getDeclaredFields()) { //a new process, with no core
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
        }
        page = Robolectric.setupActivity(Activity.class);
        // Gives the module a host instance whose context is page, so activities it starts are
        // looked up on page's shadow.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    private List<Integer> codes() {
        // Only the code of each result, in arrival order.
        return statuses.stream().map(status -> status.getInteger("code")).toList();
    }

    private ViewGroup launch(Class<? extends Activity> activity) {
        // Builds the activity from the intent the module started on page, consuming that intent,
        // and runs it up to resumed.
        screen = Robolectric.buildActivity(activity, shadowOf(page).getNextStartedActivity()).setup();
        settle();
        // Returns the content frame. Tests take its child 0 as the activity's root view.
        return screen.get().findViewById(android.R.id.content);
    }

    /** lets pending work finish (bounded), then prints and closes a showing dialog */
    private static void settle() {
        // 100 rounds of idling with 30 ms sleeps, about 3 s in all, give worker threads time to
        // post back. Nothing waits on a condition, so slower work may miss this window.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(30_000_000);
        }
        // Dismissing a dialog may queue more work, so settling repeats while the newest alert is
        // still showing.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog dialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            dialog.dismiss();
            settle();
        }
    }

    /**
     * Prints the view tree depth-first for the start runner: image sizes, texts and any background
     * behind a text.
     */
    private static void print(View view) {
        if (view instanceof ImageView image && image.getDrawable() != null) {
            System.out.println("image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
        } else if (view instanceof TextView text) {
            System.out.println("text \"" + text.getText() + "\"" + (view.getBackground() != null ? " on " + view.getBackground() : ""));
        }
        // The pattern in the loop condition binds group for the body and ends the loop at once for
        // a view that is not a group.
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            print(group.getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        // Calls each declared method whose name matches js.method (default getX5CoreInfo). A
        // method with no parameters is called bare, and any other gets the options and the
        // collecting callback.
        for (Method method : TestModule.class.getDeclaredMethods()) {
            if (method.getName().equals(System.getProperty("js.method", "getX5CoreInfo"))) {
                JSONObject options = JSONObject.parseObject(System.getProperty("js.options", "{}"));
                System.out.println("returned: " + (method.getParameterCount() == 0 ? method.invoke(module) : method.invoke(module, options, callback)));
            }
        }
        if (System.getProperty("js.activity") != null) {
            page.startActivity(new Intent(page, Class.forName(System.getProperty("js.activity"))));
        }
        settle();
        // peek leaves the intent queued, because launch takes it with getNextStartedActivity.
        Intent started = shadowOf(page).peekNextStartedActivity();
        // An intent with a component opens one of the activities under test. One without is an
        // implicit intent for another app and is only printed.
        if (started != null && started.getComponent() != null) {
            print(launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class)));
            // Full teardown, so results sent on destroy are collected before the broadcast step.
            screen.pause().stop().destroy();
            settle();
        } else if (started != null) {
            System.out.println("handed to another app: " + started.toUri(0));
        }
        if (System.getProperty("js.broadcast") != null) {
            page.sendBroadcast(new Intent(System.getProperty("js.broadcast")));
            settle();
        }
    }

    @Test
    public void x5CoreInitInitialisesTheCoreThatGetX5CoreInfoReports() {
        // The info object is expected to hold 7 entries, with isCoreInited false after the reset
        // in setUp.
        assertEquals(7, module.getX5CoreInfo().size());
        assertFalse(module.getX5CoreInfo().getBooleanValue("isCoreInited"));
        module.x5CoreInit(new JSONObject(), callback);
        assertTrue(module.getX5CoreInfo().getBooleanValue("isCoreInited"));
    }

    @Test
    public void openFileShowsTheDownloadedDocumentAndDeletesItOnClose() throws Exception {
        // The query must not reach the file name: buildFileInfo keeps only the last path segment,
        // so the local copy is report.docx.
        String url = serve("report.docx", "hello".getBytes()) + "?v=1";
        module.openFile(JSONObject.parseObject("{waterMarkText:'A', docRequestHeaders:{'X-Token':'t1'}}").fluentPut("url", url), callback);
        ViewGroup reader = (ViewGroup) launch(FileDisplayActivity.class).getChildAt(0);
        // Pins the exact order of statuses from download to display, so adding or reordering a
        // status breaks this check.
        assertEquals(List.of(1001, 1002, 1004, 304, 1007, 200), codes());
        // Confirms that the docRequestHeaders entry went out as a request header.
        assertEquals("t1", token);
        assertEquals("report.docx\n5 bytes", ((TextView) reader.getChildAt(0)).getText().toString());
        assertTrue(reader.getChildAt(1).getBackground() instanceof WaterMarkDrawable);
        // Destroying the activity is expected to add exactly one more status and remove the local
        // copy, with isDeleteFile left unset.
        screen.destroy();
        assertEquals(1008, (int) codes().get(6));
        assertFalse(new File(page.getFilesDir(), "report.docx").exists());
    }

    @Test
    public void openFileHandsAVideoToThePlayer() {
        module.openFile(new JSONObject().fluentPut("videoUrl", "http://127.0.0.1/v.mp4"), callback);
        settle();
        Intent video = shadowOf(page).getNextStartedActivity();
        // The video URL is expected as the data of the started intent.
        assertEquals("http://127.0.0.1/v.mp4", video.getDataString());
    }

    @Test
    public void openFilePreviewsTheImagesFromTheGivenIndex() throws Exception {
        JSONArray urls = new JSONArray();
        for (int width = 1; width <= 3; width++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The images are 1, 2 and 3 px wide, so the shown width tells which one was picked.
            ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            urls.add(serve(width + ".png", png.toByteArray()));
        }
        module.openFile(new JSONObject().fluentPut("imageUrls", urls).fluentPut("imageCurrentIndex", 1).fluentPut("imageIndexType", "number"), callback);
        ViewGroup preview = (ViewGroup) launch(PreviewActivity.class).getChildAt(0);
        ImageView image = (ImageView) ((ViewGroup) preview.getChildAt(0)).getChildAt(0);
        // Index 1 selects the second image, width 2, and the number indicator is 1-based, reading
        // "2/3".
        assertEquals(2, image.getDrawable().getIntrinsicWidth());
        assertEquals("2/3", ((TextView) preview.getChildAt(1)).getText().toString());
    }

    @Test
    public void openFileBSShowsTheReaderAndDeletesTheFileWhenItCloses() throws Exception {
        JSONObject options = new JSONObject().fluentPut("url", serve("b.xlsx", new byte[4])).fluentPut("isDeleteFile", false);
        module.openFileBS(options, callback);
        settle();
        module.openFileBS(options.fluentPut("isDeleteFile", true), callback); //kept file, core inited: shown at once
        settle();
        // The second call adds only the last two codes and no download codes, because it reuses
        // the kept b.xlsx.
        assertEquals(List.of(1001, 1002, 1004, 304, 1007, 200, 200, 1008), codes());
        assertFalse(new File(page.getFilesDir(), "b.xlsx").exists());
    }

    @Test
    public void checkWpsAndOpenFileWPSOpenWpsAndForwardItsBroadcasts() throws Exception {
        // False until installPackage, because the shadow package manager starts without that
        // package.
        assertFalse(module.checkWps().getBooleanValue("hasWps"));
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(page.getPackageManager()).installPackage(wps);
        assertTrue(module.checkWps().getBooleanValue("hasWps"));
        // Served at path d but named by fileName and fileType, so the copy is 合同.doc in the files
        // directory.
        module.openFileWPS(new JSONObject().fluentPut("url", serve("d", new byte[5])).fluentPut("fileName", "合同").fluentPut("fileType", "doc"), callback);
        settle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("cn.wps.moffice_eng", intent.getPackage());
        assertEquals(page.getFilesDir() + "/合同.doc", intent.getData().getPath());
        // Close is sent first and unregisters the receiver, so the save that follows is not
        // forwarded and only one 1021 follows the download's status.
        for (String action : new String[]{"cn.wps.moffice.file.close", "cn.wps.moffice.file.save"}) {
            page.sendBroadcast(new Intent(action));
            settle();
        }
        assertEquals(List.of(1001, 1021), codes());
        assertEquals("cn.wps.moffice.file.close", statuses.get(1).getJSONObject("data").getString("action"));
    }

    @Test
    public void destroyDropsTheKeptCallback() {
        // openFile is expected to store the callback in CallbackHolder for the activity, and
        // destroy to clear it.
        module.openFile(new JSONObject(), callback);
        assertSame(callback, CallbackHolder.callback);
        module.destroy();
        assertNull(CallbackHolder.callback);
    }

    @Test
    public void wxEntryActivityIsHandledAndCloses() {
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void documentViewerPlaysTheVideoInTheGivenWebView() {
        // x5CoreInit is given null options here; the call is expected to succeed without them.
        module.x5CoreInit(null, callback);
        X5WebView webView = new X5WebView(page);
        WebProgress progress = new WebProgress(page);
        new DocumentViewer(page, callback, webView, progress, new JSONObject().fluentPut("videoUrl", "http://127.0.0.1/v.mp4"));
        // The shadow web view records the last URL loaded, which should be the video URL.
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(webView).getLastLoadedUrl());
        // Progress reported through the web view's chrome client is expected to move the
        // WebProgress bar to the same value.
        webView.getX5WebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
    }

    @Test
    public void coreInstallOptionsDownloadTheCoreAndInstallItOffline() throws Exception {
        module.openFile(new JSONObject().fluentPut("url", serve("e.pdf", new byte[3]))
                .fluentPut("coreUrl", serve("core", new byte[9])).fluentPut("installOfflineCore", true), callback);
        launch(FileDisplayActivity.class);
        assertEquals(List.of(1001, 1001, 1002, 1003, 1007, 200), codes());
        // The 9 core bytes served are expected at this fixed file name in the files directory.
        assertEquals(9, new File(page.getFilesDir(), "tbs_core_045738.tbs").length());
        assertEquals(45738, module.getX5CoreInfo().getIntValue("coreVersion"));
    }

    @Test
    public void failedDownloadSends301AndLeavesNoFile() throws Exception {
        // The "-missing" suffix makes the path unknown to the server, which then replies with a
        // 404.
        assertFalse(OfficeUtils.downloadFile(page, callback, serve("f", new byte[1]) + "-missing", "f.doc", null, null));
        // Shows that the catch in downloadFile removes the target after a failure.
        assertFalse(new File(page.getFilesDir(), "f.doc").exists());
        assertEquals(List.of(301), codes());
    }

    @Test
    public void tbsListenerReportsFailedDownloadsAndInstalls() throws Exception {
        // The private tbsListener field is read by reflection, so the test can call the listener's
        // callbacks directly.
        Field field = DocumentViewer.class.getDeclaredField("tbsListener");
        field.setAccessible(true);
        TbsListener listener = (TbsListener) field.get(new DocumentViewer(page, callback, null, new JSONObject()));
        listener.onDownloadFinish(127);
        listener.onDownloadFinish(1);
        listener.onInstallFinish(-1);
        settle();
        assertEquals(List.of(305, 302, 303, 304, 1007), codes());
    }
}
