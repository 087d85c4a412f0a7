package com.misavan.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.misavan.utils.PDialogUtil;
import com.misavan.utils.WebUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helpers: the state a new process starts with, waits for the app's threads, the bridge. */
final class Support {

    private Support() {
    }

    /** Static fields live across tests and across a simulated restart: clear them. */
    static void restart() throws ReflectiveOperationException {
        // These caches are nulled so the next getter cannot answer from memory; WorkAppTest
        // expects the stored values back after this call.
        WorkApp.currenetProjectName = "";
        WorkApp.currentProject = "";
        WorkApp.protocal = "";
        WorkApp.currentBottomIcon = "";
        WorkApp.cacheProject = null;
        WorkApp.cacheProjectName = null;
        WorkApp.cacheProjectIcon = null;
        WorkApp.cacheSound = null;
        WorkApp.cacheVibrate = null;
        WorkApp.cacheSourceVersion = null;
        // With the singletons gone, the next WebUtil.singleton call builds a new one from the
        // context it is given, which webUtilWithBundledZip depends on.
        clearStatic(WebUtil.class, "util");
        clearStatic(PDialogUtil.class, "dialog");
    }

    /**
     * Fields are found by name, so renaming them in WebUtil or PDialogUtil makes this throw
     * NoSuchFieldException.
     */
    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until done says so; the app's own threads post their steps to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds, as a long literal; nanoTime is used because it does not jump when the wall
        // clock changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Posted steps run only here, and done is checked after idle so work posted just
            // before is seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Gives the app's background threads time to post their next step.
            Thread.sleep(20);
        }
    }

    /** Makes WebUtil, which the activities share, read default_res.zip with the given content. */
    static WebUtil webUtilWithBundledZip(byte[] zip) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // AssetManager serves an apk's assets from its "assets/" folder, so this entry is read
            // as default_res.zip.
            out.putNextEntry(new ZipEntry("assets/default_res.zip"));
            out.write(zip);
        }
        // The constructor and addAssetPath are hidden from the SDK, hence reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Must run after restart and before any activity asks for WebUtil, or the activity keeps a
        // singleton that reads the real asset.
        return WebUtil.singleton(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** What the page does: window.helper.bridgeCmd(json). */
    static void bridge(Activity activity, String json) throws ReflectiveOperationException {
        // "helper" is the name the page reaches as window.helper.
        Object helper = shadowOf(webView(activity)).getJavascriptInterface("helper");
        Method bridgeCmd = helper.getClass().getMethod("bridgeCmd", String.class);
        // The interface object's class need not be public, and invoke would then throw
        // IllegalAccessException.
        bridgeCmd.setAccessible(true);
        // Runs on the test thread, whereas a device calls JavaScript interfaces on a WebView
        // background thread.
        bridgeCmd.invoke(helper, json);
    }

    /** Keeps every script a WebView evaluates, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView, so it lasts across tests until cleared.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // super keeps ShadowWebView's own record of the last script.
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Stand-in for the device's WebView, which Robolectric lacks and which parseResult asks for the
     * chosen files: a chooser that returns RESULT_OK with a Uri chose that file, else none.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class DeviceFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            Uri uri = data == null ? null : data.getData();
            // A cancelled chooser gives null, not an empty array.
            return resultCode == Activity.RESULT_OK && uri != null ? new Uri[] {uri} : null;
        }
    }
}
