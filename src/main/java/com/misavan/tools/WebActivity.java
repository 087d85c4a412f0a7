package com.misavan.tools;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavan.base.SuperActivity;
import com.misavan.utils.LocalDataProvider;
import com.misavan.utils.LogUtils;
import com.misavan.utils.MethodUtils;
import com.misavan.utils.StringUtils;
import com.misavan.utils.WebUtil;

import org.json.JSONObject;

public class WebActivity extends SuperActivity {

    private WebView webView;
    /**
     * Stays true until the end of the first onResume, so the revisit hook and sound sync there run
     * only on later returns, not on the first show.
     */
    private boolean isFirst = true;
    protected String url = "";

    private SensorEventListener listener;
    Vibrator vibrator;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Set by onReceivedError to the address that failed just before the bundled 404 page replaces
     * it; protected so subclasses can read it.
     */
    protected String failingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        url = getIntent().getStringExtra("url");
        // An address that already has a query part gets the "with and" suffix variant, any other
        // gets the plain one; a null extra skips both and later leads to the 404 page in
        // initWebSetting.
        if (url != null && url.contains("?")) {
            url += LocalDataProvider.getInstance().getWebSuffixWithAnd();
        } else if (url != null) {
            url += LocalDataProvider.getInstance().getWebSuffix();
        }

        // Adds a time value as "&t=<current millis>" unless a "t" parameter is already present;
        // the "&" form is used in every case.
        if (url != null && !url.contains("&t=") && !url.contains("?t=")) {
            url += "&t=" + System.currentTimeMillis();
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // sensor stays null when there is no sensor manager; delayToOpenSenser registers with
            // whatever value is here.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        initSenserListener();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.misavan.closevoice");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(receiver, intentFilter);

        // Runs last because it loads the page and chooses between the real address and the 404
        // asset, so url must already be final.
        initWebSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return after the first, the page's pageReVisiable function is called and any
        // exception from the call is ignored; then sound is synced again.
        if (!isFirst && webView != null) {
            try {
                webView.evaluateJavascript("javascript:pageReVisiable();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } catch (Exception e) {
            }

            // A null or empty sound setting means muted; getCacheSound falls back to "1" when
            // nothing is stored, so sound is on by default.
            if (StringUtils.isEmptyOrNull(WorkApp.getCacheSound())) {
                closeVoice();
            } else {
                openVoice();
            }

        }
        isFirst = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each pending callback is answered once and then cleared; the array callback gets the
        // parsed chooser result, the single-Uri one gets null when cancelled or when no data came
        // back.
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && mUploadMessage5 != null) {
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadMessage5 = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sound is stopped before the sensor listener and receiver are released.
        closeVoice();
        sensorManager.unregisterListener(listener);
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Exposed to page script as "helper" only when a URL is present. bridgeCmd is invoked off the
     * UI thread, so its work is posted to the UI thread where webView.getUrl can be read.
     */
    private class JsOperation {
        @JavascriptInterface
        public void bridgeCmd(final String content) {
            LogUtils.i( "bridgeCmd-->" + content);
            if (webView == null) return;
            WebActivity.this.runOnUiThread(() -> {
                // 只有本地页面可以调用桥接命令
                if (webView.getUrl() == null || !webView.getUrl().startsWith("file://")) return;
                try {
                    // Expected shape, for example {"cmd":"openurl","param":{"url":"..."}}; bad
                    // JSON or a missing "param" object throws and is only printed by the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(content);
                    String command = jsonObject.optString("cmd");
                    // "notShak" disarms the shake listener; "wouldShak" stores the callback name
                    // from "cbn" and arms the listener after a delay.
                    if (command.equals("notShak")) {
                        sensorManager.unregisterListener(listener);
                    } else if (command.equals("wouldShak")) {
                        String callbackName = jsonObject.optString("cbn");
                        shakCbn = callbackName;
                        delayToOpenSenser();
                    } else if (command.equals("toAppPage")) {
                        JSONObject paramObject = jsonObject.optJSONObject("param");
                        String page = paramObject.optString("page");
                        if (page.equals("setUp")) {
                            Intent intent = new Intent(WebActivity.this, SettingActivity.class);
                            startActivity(intent);
                        }
                    } else if (command.equals("close")) {
                        finish();
                    } else if (command.equals("openurl")) {
                        JSONObject param = jsonObject.optJSONObject("param");
                        String openUrl = param.optString("url");
                        // Opens a new WebActivity on top instead of reloading this view; the new
                        // one adds its own suffix and time value to the given address.
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("url", openUrl);
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }


    private void initWebSetting() {
        // Clears the cache, including disk files, each time the screen is created.
        webView.clearCache(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            // These overloads carry no @Override; all funnel into the three-argument form, which
            // ignores acceptType and capture and asks for any file type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("*/*");
                WebActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);

            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                // A still-pending earlier request is answered with null before the new callback
                // replaces it.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = uploadMsg;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // If no app can handle the chooser intent, the callback is dropped and false
                    // tells WebView the request was not handled.
                    WebActivity.this.startActivityForResult(intent, WebActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }

        };
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSetting = webView.getSettings();
        // Text zoom is held at 100 percent so the system font scale does not change page layout.
        webSetting.setTextZoom(100);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDatabaseEnabled(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);


        // canZoom returns false here; a subclass can override it to enable zoom controls and the
        // wide viewport.
        if (canZoom()) {
            webSetting.setSupportZoom(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setUseWideViewPort(true);
        }
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("shouldOverrideUrlLoading -->" + url);
                view.loadUrl(WebUtil.singleton(WebActivity.this).getUrl(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, the new page's music is started or stopped from the
                // stored sound setting.
                if (StringUtils.isEmptyOrNull(WorkApp.getCacheSound())) {
                    closeVoice();
                } else {
                    openVoice();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.e("webview错误-->" + errorCode + "," + description);
                // Unsupported-scheme errors are ignored; any other error stops the load, blanks
                // the view, shows the bundled 404 page and stores the failing address.
                if (errorCode == ERROR_UNSUPPORTED_SCHEME) return;
                view.stopLoading();//停止加载
                view.clearView();//清空页面
                view.loadUrl("file:///android_asset/404.html");
                WebActivity.this.failingUrl = failingUrl;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load.
                handler.cancel();
            }
        });
        // With an empty URL a toast and the 404 asset are shown, zoom is switched off and the
        // bridge is not attached.
        if (StringUtils.isEmpty(url)) {
            MethodUtils.showToast(this, MethodUtils.getString(R.string.open_web_fail));
            webView.loadUrl("file:///android_asset/404.html");
            webSetting.setSupportZoom(false);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setUseWideViewPort(false);
        } else {
            webView.addJavascriptInterface(new JsOperation(), "helper");
            webView.loadUrl(WebUtil.singleton(this).getUrl(url));
        }

    }

    protected boolean canZoom() {
        return false;
    }

    /**
     * Request codes that tell onActivityResult which file-chooser callback to answer; they must
     * differ.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> mUploadMessage5;// 表单的数据信息


    /**
     * Fired by WorkApp when its count of started activities reaches zero, and stops page sound.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //在应用的UI界面做在退到后台的操作
            closeVoice();
        }
    };

    private void initSenserListener() {
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    // Readings within 50 ms of lastTime are dropped; lastTime is set only when the
                    // listener is registered, so this skips just the first 50 ms after arming.
                    if (50 > (System.currentTimeMillis() - lastTime)) {
                        return;
                    }
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    if (Math.abs(z) > 11 || Math.abs(x) > 5 || Math.abs(y) > 3) {
                        Log.i("TAG","x:"+x);
                        Log.i("TAG","y:"+y);
                        Log.i("TAG","z:"+z);
                    }
                    // Deltas are taken against the previous reading; lastX, lastY and lastZ start
                    // at 0 and are not reset when re-arming, so the first reading compares with
                    // the last run's values.
                    float dx = x - lastX;
                    float dy = y - lastY;
                    float dz = z - lastZ;
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    // Change length divided by 50 then times 100, which is twice the length.
                    // Example: dx=30, dy=20, dz=0 gives sqrt(1300) about 36.06, so s about 72.1
                    // exceeds 70; any change longer than 35 triggers.
                    double s = Math.sqrt(dx * dx + dy * dy + dz * dz) / 50 * 100;
                    if (s > 70.0D) {
                        if (!StringUtils.isEmptyOrNull(WorkApp.getCacheVibrate())) {
                            vibrate();
                        }
                        if (!StringUtils.isEmptyOrNull(shakCbn)) {
                            shakCallBack();
                        }
                        // One shot: after a trigger the listener unregisters and the page must
                        // send "wouldShak" again.
                        sensorManager.unregisterListener(listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
    }

    private void vibrate() {
        // Waits 100 ms, vibrates 100 ms, pauses 100 ms, vibrates 1000 ms; -1 means no repeat.
        long[] pattern = {100, 100, 100, 1000};
        vibrator.vibrate(pattern, -1);
    }


    /**
     * Builds "javascript:musicOpen();" and runs it in the page; the result is only logged.
     */
    private void openVoice() {
        StringBuilder content = new StringBuilder();
        content.append("javascript:");
        content.append("musicOpen").append("(").append(");");
        LogUtils.d("openVoice " + content.toString());
        webView.evaluateJavascript(content.toString(), value -> LogUtils.i("openVoice value=" + value));
    }

    /**
     * Same as openVoice but calls musicStop, with the same log labels.
     */
    private void closeVoice() {
        StringBuilder content = new StringBuilder();
        content.append("javascript:");
        content.append("musicStop").append("(").append(");");
        LogUtils.d("openVoice " + content.toString());
        webView.evaluateJavascript(content.toString(), value -> LogUtils.i("openVoice value=" + value));
    }

    /**
     * Callback name from the page's "cbn" field; empty means no callback is run on shake.
     */
    private String shakCbn = "";

    private void shakCallBack() {
        StringBuilder content = new StringBuilder();
        content.append("javascript:");
        // The stored name is placed into the script text as given and called with no arguments.
        content.append(shakCbn).append("(").append(");");
        LogUtils.d("hasShaked " + content.toString());
        webView.evaluateJavascript(content.toString(), value -> LogUtils.i("hasShaked value=" + value));
    }

    private void delayToOpenSenser() {
        // Sleeps one second off the UI thread, then registers on the UI thread; the isDestroyed
        // check avoids registering after the screen has closed, and lastTime is reset so the first
        // 50 ms of readings are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    WebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) return;
                            lastTime = System.currentTimeMillis();
                            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
