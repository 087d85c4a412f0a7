/*
 * Shows the currently selected project as a web page in a WebView and connects that page to native
 * features: a JavaScript bridge, file choosing, sound control and shake detection. onCreate builds
 * the start URL from the cached project. When a cached resource version differs from
 * WebUtil.defaultVersionCode, onCreate first has WebUtil copy assets to data, and initWebSetting
 * runs only once that copy reports a final step. The page turns shake detection on and off through
 * the "helper" bridge. A detected shake calls back into the page by the function name it supplied.
 * onResume reloads the WebView when another screen has switched WorkApp.currentProject.
 */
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
import com.misavan.utils.PDialogUtil;
import com.misavan.utils.StringUtils;
import com.misavan.utils.WebStepEnum;
import com.misavan.utils.WebUtil;
import com.misavan.utils.WebUtilCallBack;

import org.json.JSONObject;

public class MainActivity extends SuperActivity {
  private WebView webView;
  private boolean isFirst = true;
  /**
   * The project URL, name and icon are read from the WorkApp cache when the activity is
   * constructed, and onResume replaces them when the current project changes.
   */
  private String defalutUrl = WorkApp.getCacheProject();
  private String currentName = WorkApp.getCacheProjectName();
  private String currentIcon = WorkApp.getCacheProjectIcon();
  protected String url = "";
  /**
   * Set by onReceivedError to the address that failed, just before the local 404 page replaces it.
   */
  protected String failingUrl;
  private SensorManager sensorManager;
  private Sensor sensor;
  private float lastX;
  private float lastY;
  private float lastZ;
  /**
   * Only delayToOpenSenser sets this, when it registers the listener, so onSensorChanged drops
   * only the events that arrive within 50 ms of registration.
   */
  private long lastTime;
  private SensorEventListener listener;
  /**
   * Two request codes keep the two upload callbacks apart in onActivityResult: the single-Uri one
   * stored by openFileChooser and the Uri-array one stored by onShowFileChooser.
   */
  public static final int FILECHOOSER_RESULTCODE = 5173;
  private ValueCallback<Uri> mUploadMessage;
  public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
  private ValueCallback<Uri[]> mUploadMessage5;

  /**
   * A "com.misavan.closevoice" broadcast stops the page's music by calling musicStop() in the
   * page.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      closeVoice();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mainpage);

    webView = findViewById(R.id.webView);

    // Publishes the cached project as the current one, so onResume can later detect a switch by
    // comparing defalutUrl with WorkApp.currentProject.
    WorkApp.currentProject = defalutUrl;
    WorkApp.cacheProjectName = currentName;
    WorkApp.currentBottomIcon = currentIcon;

    // MainTabActivity listens for this action and switches back to its first tab.
    sendBroadcast(new Intent("com.misavan.tomain"));

    // A URL that already has a query gets the "with and" suffix variant, and any other URL gets
    // the plain suffix.
    url = defalutUrl;
    if (url != null && url.contains("?")) {
      url += LocalDataProvider.getInstance().getWebSuffixWithAnd();
    }else{
      url += LocalDataProvider.getInstance().getWebSuffix();
    }
    // A timestamp parameter is added only when neither "?t=" nor "&t=" is present, so an existing
    // t value is kept.
    if ((!url.contains("&t=")&&!url.contains("?t="))) {
      url = url + "&t=" + System.currentTimeMillis();
    }

    findViewById(R.id.setting).setOnClickListener(view -> {
      startActivity(new Intent(MainActivity.this, MoreActivity.class));
    });

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
    if (sensorManager != null) {
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    initSenserListener();

    // unzip returns false when no asset copy is needed, and the WebView is then set up at once.
    // Otherwise the copy callback calls initWebSetting later.
    if (!unzip()) {
      initWebSetting();
    }

    // The receiver stays registered until onDestroy unregisters it.
    IntentFilter filter = new IntentFilter("com.misavan.closevoice");
    registerReceiver(receiver, filter);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The first resume follows onCreate, which has already loaded the page, so the page is
    // notified and reloaded only on later resumes.
    if (!isFirst) {
      if(webView!=null){
        try {
          webView.evaluateJavascript("javascript:pageReVisiable();", value -> {
          });
        }catch (Exception e){}

        if (StringUtils.isEmptyOrNull(WorkApp.getCacheSound())) {
          closeVoice();
        } else {
          openVoice();
        }

        // Another screen can change WorkApp.currentProject. History is cleared first so back
        // navigation does not return to the previous project.
        if (!defalutUrl.equals(WorkApp.currentProject)) {
          defalutUrl = WorkApp.currentProject;
          currentName = WorkApp.currenetProjectName;
          currentIcon = WorkApp.currentBottomIcon;
          url = defalutUrl;
          webView.clearHistory();
          webView.loadUrl(WebUtil.singleton(MainActivity.this).getUrl(url));
        }
      }
    }

    isFirst = false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each callback is answered once and then cleared. parseResult gives null when the chooser was
    // cancelled, and the older path passes null for a cancel or a missing result.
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
    sensorManager.unregisterListener(listener);
    unregisterReceiver(receiver);
  }

  private void initWebSetting() {
    // Runs once, either straight from onCreate or from the unzip callback after the copy finishes.
    webView.clearCache(true);
    WebChromeClient webChromeClient = new WebChromeClient() {

      @Override
      public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.openFileChooser(uploadMsg, "*/*");
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, null);
      }

      // The shorter overloads pass their arguments down to this one, which ignores acceptType and
      // capture and always asks for any file type.
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
          Intent.createChooser(i, "File Browser"),
          FILECHOOSER_RESULTCODE);
      }

      // For 5.0
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean onShowFileChooser(WebView webView,
                                       ValueCallback<Uri[]> filePathCallback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        // An earlier request that is still pending is answered with null before the new callback
        // is stored, so that request is completed first.
        if (mUploadMessage5 != null) {
          mUploadMessage5.onReceiveValue(null);
          mUploadMessage5 = null;
        }
        mUploadMessage5 = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
          startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        } catch (ActivityNotFoundException e) {
          mUploadMessage5 = null;
          return false;
        }
        return true;
      }

    };
    webView.setWebChromeClient(webChromeClient);

    WebSettings webSettings = webView.getSettings();
    webSettings.setTextZoom(100);// 设置字体大小
    webSettings.setJavaScriptEnabled(true);// 设置支持javascript
    webSettings.setSupportMultipleWindows(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
    webSettings.setDatabaseEnabled(true);// 启用数据库存储
    webSettings.setDomStorageEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");// 设置字符编码
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setAllowFileAccess(true);

    // canZoom returns false here, so zoom stays off unless a subclass overrides it.
    if (canZoom()) {
      webSettings.setSupportZoom(true);// 设置可以支持缩放
      webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
      webSettings.setUseWideViewPort(true);// 扩大比例的缩放
    }
    webSettings.setAllowFileAccess(true);//允许WEBVIEW加载访问文件数据
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 使用默认缓存策略
    webSettings.setAppCacheEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    webView.setWebViewClient(new WebViewClient() {
      // 在webview中跳转网页
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        LogUtils.e("shouldOverrideUrlLoading -->" + url);
        // Every navigation is rewritten by WebUtil.getUrl and loaded in this same WebView, and
        // returning true stops WebView's own handling.
        view.loadUrl(WebUtil.singleton(MainActivity.this).getUrl(url));

        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // Sound is synchronised after every page load: an empty cached sound setting calls
        // musicStop(), and any other value calls musicOpen().
        if (StringUtils.isEmptyOrNull(WorkApp.getCacheSound())) {
          closeVoice();
        } else {
          openVoice();
        }
      }

      @Override
      public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
        LogUtils.e("webview错误-->" + errorCode + "," + description);
        // An unsupported scheme is only logged. For any other error the local 404 asset replaces
        // the page.
        if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
          // 不支持的scheme不需再处理
          return;
        }
        // 加载错误页面
        view.stopLoading();
        view.clearView();
        view.loadUrl("file:///android_asset/404.html");
        MainActivity.this.failingUrl = failingUrl;
      }

      // On any certificate error the load is cancelled and no page is shown.
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书异常时不继续加载
        handler.cancel();
      }

    });

    // With an empty URL the 404 page is shown with zoom turned off, and the method returns before
    // the "helper" bridge is added.
    if (StringUtils.isEmpty(url)) {
      MethodUtils.showToast(MainActivity.this, MethodUtils.getString(R.string.open_web_fail));
      // 加载错误页面
      webView.loadUrl("file:///android_asset/404.html");
      webSettings.setSupportZoom(false);// 设置不支持缩放
      webSettings.setBuiltInZoomControls(false);// 设置不出现缩放工具
      webSettings.setUseWideViewPort(false);
      return;
    }
    webView.addJavascriptInterface(new JsOperation(), "helper");
    webView.loadUrl(WebUtil.singleton(MainActivity.this).getUrl(url));
  }

  /**
   * Subclasses can override this to turn on the zoom settings in initWebSetting.
   */
  protected boolean canZoom() {
    return false;
  }

  private void initSenserListener() {
    listener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent sensorEvent) {
        try {
          // Events within 50 ms of the listener's registration are skipped.
          if (System.currentTimeMillis() - lastTime < 50) {
            return;
          }

          float x = sensorEvent.values[0];
          float y = sensorEvent.values[1];
          float z = sensorEvent.values[2];

          if (Math.abs(z) > 11f || Math.abs(x) > 5f || Math.abs(y) > 3f) {
            Log.i("TAG", "x:" + x);
            Log.i("TAG", "y:" + y);
            Log.i("TAG", "z:" + z);
          }

          // Change since the previous reading on each axis. lastX/Y/Z keep their values across
          // registrations and start at zero. Example: changes of (30, 15, 10) give sqrt(1225) =
          // 35, and 35 / 50 * 100 = 70, which is not above 70, so a shake needs a total change
          // above 35.
          float sub_x = x - lastX;
          float sub_y = y - lastY;
          float sub_z = z - lastZ;

          lastX = x;
          lastY = y;
          lastZ = z;

          // 加速度变化足够大时视为一次摇一摇
          if (Math.sqrt(sub_x * sub_x + sub_y * sub_y + sub_z * sub_z) / 50 * 100 > 70) {
            if (!StringUtils.isEmptyOrNull(WorkApp.getCacheVibrate())) {
              vibrate();
            }
            if (!StringUtils.isEmptyOrNull(shakCbn)) {
              shakCallBack();
            }
            // One shake ends detection, and the page must send "wouldShak" again to detect
            // another.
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

  /**
   * 供网页JS调用的桥接对象
   */
  private class JsOperation {

    /**
     * 网页通过JS发送命令给本app（如摇一摇开关、跳转页面、关闭等）<br>
     * 调用方式：window.helper.bridgeCmd(JSON.stringify({ "cmd": "wouldShak", "cbn":
     * this.playShaked }));
     */
    @android.webkit.JavascriptInterface
    public void bridgeCmd(final String phoneInfo) {
      LogUtils.i("bridgeCmd-->" + phoneInfo);
      // JavascriptInterface methods run off the UI thread, so the command is handled on the UI
      // thread, where the WebView and activities can be used.
      if(webView==null){
        return;
      }
      runOnUiThread( () -> {
          // 只有本地页面可以调用桥接命令
          if (webView.getUrl() == null || !webView.getUrl().startsWith("file://")) return;
          try {
            JSONObject jsonObject = new JSONObject(phoneInfo);
            String cmd = jsonObject.optString("cmd");
            // An unknown cmd is ignored. For "toAppPage" and "openurl", a missing "param" object
            // makes optJSONObject return null, and the exception that follows is caught and
            // printed.
            if (cmd.equals("notShak")) {
              sensorManager.unregisterListener(listener);
            } else if (cmd.equals("wouldShak")) {
              String cbn = jsonObject.optString("cbn");
              shakCbn = cbn;
              delayToOpenSenser();
            } else if (cmd.equals("toAppPage")) {
              JSONObject parmJson = jsonObject.optJSONObject("param");
              String page = parmJson.optString("page");
              if (page.equals("setUp")) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("currentUrl", defalutUrl);
                intent.putExtra("currentName", currentName);
                intent.putExtra("currentIcon", currentIcon);
                startActivity(intent);
              } else if (page.equals("moreApp")) {
                Intent intent = new Intent(MainActivity.this, MoreActivity.class);
                startActivity(intent);
              }
            } else if (cmd.equals("close")) {
              finish();
            } else if (cmd.equals("openurl")) {
              JSONObject parmJson = jsonObject.optJSONObject("param");
              String newUrl = parmJson.optString("url");
              Intent intent = new Intent(MainActivity.this, WebActivity.class);
              intent.putExtra("url", newUrl);
              startActivity(intent);
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        });

    }

  }
  /**
   * Name of the page function to call after a shake, set by the "wouldShak" command. It is empty
   * until then, and shakCallBack is not called while it is empty.
   */
  private String shakCbn = "";

  private void vibrate() {
    // The pattern alternates off and on times in milliseconds: wait 100, vibrate 100, wait 100,
    // vibrate 1000.
    vibrator.vibrate(new long[]{100, 100, 100, 1000}, -1); // 第一个｛｝里面是节奏数组，
    // 第二个参数是重复的起始下标，-1为不重复，0为一直震动
  }

  Vibrator vibrator;

  /**
   * 解压
   */
  private boolean unzip() {
    // 实现从zip里面解压到内部存储
    if(WorkApp.getCacheSourceVersion().equals(WebUtil.defaultVersionCode)){
      // The cached resource version already equals the default version, so no copy is needed and
      // the caller sets up the WebView itself.
      return false;
    }
    PDialogUtil.startProgress(this);
    // The four final steps, three errors and success, each close the progress dialog and set up
    // the WebView, and any other step is ignored.
    WebUtil.singleton(this).copyAssetToData((enumStep, text, maxTotal, progress, percent) -> {
        if (enumStep == WebStepEnum.WEBSTEP_COPYERROR) { // 复制损坏
          PDialogUtil.stopProgress();
          initWebSetting();
        } else if (enumStep == WebStepEnum.WEBSTEP_UNZIPINGERROR) { // 解压失败
          PDialogUtil.stopProgress();
          initWebSetting();
        } else if (enumStep == WebStepEnum.WEBSTEP_VERIFIERROR) { // 校验出错
          PDialogUtil.stopProgress();
          initWebSetting();
        } else if (enumStep == WebStepEnum.WEBSTEP_SUCCESS) { // 成功
          PDialogUtil.stopProgress();
          initWebSetting();
        }
      });
      // The copy has started, and initWebSetting will run from the callback.
      return  true;
  }

  private void openVoice() {
    // Builds "javascript:musicOpen();" and evaluates it in the current page.
    StringBuilder builder = new StringBuilder();
    builder.append("javascript:");
    builder.append("musicOpen").append("(").append(");");
    LogUtils.d("openVoice " + builder.toString());
    webView.evaluateJavascript(builder.toString(), value -> LogUtils.i("openVoice value=" + value));
  }

  private void closeVoice() {
    StringBuilder builder = new StringBuilder();
    builder.append("javascript:");
    builder.append("musicStop").append("(").append(");");
    LogUtils.d("openVoice " + builder.toString());
    webView.evaluateJavascript(builder.toString(), value -> LogUtils.i("openVoice value=" + value));
  }

  private void shakCallBack() {
    StringBuilder builder = new StringBuilder();
    builder.append("javascript:");
    // The stored callback name is inserted as is, giving for example "javascript:playShaked();".
    builder.append(shakCbn).append("(").append(");");
    LogUtils.d("hasShaked " + builder.toString());
    webView.evaluateJavascript(builder.toString(), value -> LogUtils.i("hasShaked value=" + value));
  }

  /**
   * Waits one second on a background thread, then registers the accelerometer listener on the UI
   * thread at SENSOR_DELAY_UI rate.
   */
  private void delayToOpenSenser() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(1000);
          MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Skips registering if the activity was destroyed during the delay. Resetting
              // lastTime starts the 50 ms skip window.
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
