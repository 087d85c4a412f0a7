/*
 * Exercises MainActivity and WebActivity with the shadows from Support: the page load and its
 * query, link routing, load and SSL errors, the sound script run after each load, the project
 * reload on resume, the JSON bridge, shake detection and the file chooser. setUp restarts the app
 * state, clears the scripts RecordingWebView recorded, and puts the web folder and source version
 * in place. The small helpers read the shadow WebView's client, its last loaded url, the last
 * recorded scripts and the next started activity's class.
 */
package com.misavan.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavan.utils.WebUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home page, the web bridge, shake, the second web screen, and a page's file input. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Support.RecordingWebView.class, Support.DeviceFileChooserParams.class})
public class HomePageTest {

    // The default project page: the home screen loads it, and the bridge reports it as currentUrl.
    private static final String PAGE = "/more/turntable-index.html";

    @Before
    public void setUp() throws Exception {
        Support.restart();
        Support.RecordingWebView.scripts.clear();
        // The resources are unpacked already, as after a first start.
        Context app = RuntimeEnvironment.getApplication();
        // The assertion fails if the folder is already there, since mkdirs then returns false.
        assertTrue(new File(app.getDir("webHtml", Context.MODE_PRIVATE), "web").mkdirs());
        WorkApp.setCacheSourceVersion(WebUtil.defaultVersionCode);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(Support.webView(activity)).getWebViewClient();
    }

    private static String loaded(Activity activity) {
        return shadowOf(Support.webView(activity)).getLastLoadedUrl();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when the activity started nothing, so a test can assert that no screen
        // opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static List<String> lastScripts(int count) {
        List<String> scripts = Support.RecordingWebView.scripts;
        // Returns at most count scripts from the end of the list, or the whole list when fewer
        // were recorded; Math.max keeps the start index at zero or above.
        return scripts.subList(Math.max(0, scripts.size() - count), scripts.size());
    }

    @Test
    public void thePageLoadsWithLanguageAndTimeLinksGoThroughGetUrlAndMoreOpensTheGrid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebUtil util = WebUtil.singleton(activity);
        String url = loaded(activity);
        // The loaded url is WebUtil's url for the project page, then the device language, then a t
        // parameter whose value varies, so only the prefix is checked.
        assertTrue(url, url.startsWith(util.getUrl(PAGE) + "?language="
                + Locale.getDefault().getLanguage() + "&t="));
        assertTrue(shadowOf(Support.webView(activity)).getJavascriptInterface("helper") != null);
        assertFalse(Support.webView(activity).getSettings().getAllowUniversalAccessFromFileURLs());

        WebView webView = Support.webView(activity);
        // A relative link is caught and loaded as WebUtil's full url for it, and an absolute https
        // url is also caught but loaded as it is.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "/more/b.html"));
        assertEquals(util.getUrl("/more/b.html"), loaded(activity));
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "https://a.com/"));
        assertEquals("https://a.com/", loaded(activity));

        activity.findViewById(R.id.setting).performClick();
        assertEquals(MoreActivity.class.getName(), started(activity));
    }

    @Test
    public void aLoadErrorShows404ButAnUnsupportedSchemeIsLeftAndAnSslErrorIsCancelled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = Support.webView(activity);
        String page = loaded(activity);

        // An unsupported scheme leaves the current page loaded, while a host lookup failure
        // replaces it with the bundled 404 page.
        client(activity).onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "x:y");
        assertEquals(page, loaded(activity));
        client(activity).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "http://a.com");
        assertEquals("file:///android_asset/404.html", loaded(activity));

        // A one-element array lets the anonymous handler record the call, since an inner class can
        // capture only effectively final locals; the SslError itself is passed as null.
        boolean[] cancelled = {false};
        client(activity).onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void theSoundSettingChoosesMusicOpenOrStopOnFinishAndOnResumeAfterPageReVisiable() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // After restart the sound setting is on, so a finished page runs musicOpen; an empty
        // setting turns this into musicStop.
        client(activity).onPageFinished(Support.webView(activity), loaded(activity));
        assertEquals(Arrays.asList("javascript:musicOpen();"), lastScripts(1));

        WorkApp.setCacheSound("");
        client(activity).onPageFinished(Support.webView(activity), loaded(activity));
        assertEquals(Arrays.asList("javascript:musicStop();"), lastScripts(1));

        // Pausing and resuming runs pageReVisiable first and then the sound script again, so the
        // last two recorded scripts show the order.
        controller.pause().resume();
        assertEquals(Arrays.asList("javascript:pageReVisiable();", "javascript:musicStop();"), lastScripts(2));
    }

    @Test
    public void onResumeTheHomePageReloadsTheProjectOnlyWhenItChanged() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String page = loaded(activity);
        // Resuming with the same project leaves the loaded url as it was.
        controller.pause().resume();
        assertEquals(page, loaded(activity));

        // Changing the shared current project makes the next resume load the new project's url and
        // clear the WebView history.
        WorkApp.currentProject = "/other/index.html";
        controller.pause().resume();
        assertEquals(WebUtil.singleton(activity).getUrl("/other/index.html"), loaded(activity));
        assertTrue(shadowOf(Support.webView(activity)).wasClearHistoryCalled());
    }

    @Test
    public void theBridgeOpensSettingsWithTheCurrentProjectMoreAppsAndTheSecondWebScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The bridge JSON carries cmd and an optional param object; setUp opens SettingActivity
        // with the current project's url, name and icon pair as extras.
        Support.bridge(activity, "{\"cmd\":\"toAppPage\",\"param\":{\"page\":\"setUp\"}}");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(PAGE, settings.getStringExtra("currentUrl"));
        assertEquals("幸运转盘", settings.getStringExtra("currentName"));
        // The icon extra joins the two drawable ids with a comma, home_03 first, then home_02.
        assertEquals(R.mipmap.home_03 + "," + R.mipmap.home_02, settings.getStringExtra("currentIcon"));

        Support.bridge(activity, "{\"cmd\":\"toAppPage\",\"param\":{\"page\":\"moreApp\"}}");
        assertEquals(MoreActivity.class.getName(), started(activity));

        // openurl passes the url unchanged to WebActivity, which builds the full url itself.
        Support.bridge(activity, "{\"cmd\":\"openurl\",\"param\":{\"url\":\"/more/b.html\"}}");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/more/b.html", web.getStringExtra("url"));

        Support.bridge(activity, "{\"cmd\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeJsonThatDoesNotParseOrComesFromAPageOutsideTheAppChangesNothing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The JSON lacks its closing brace, so parsing fails and the command is dropped without
        // starting or finishing anything.
        Support.bridge(activity, "{\"cmd\":\"close\"");
        assertNull(started(activity));
        assertFalse(activity.isFinishing());

        Intent web = new Intent().putExtra("url", "/more/b.html");
        // Each screen first follows a link to an outside https page; after that, the bridge must
        // ignore close on both web screens.
        for (Activity screen : Arrays.asList(activity, Robolectric.buildActivity(WebActivity.class, web).setup().get())) {
            client(screen).shouldOverrideUrlLoading(Support.webView(screen), "https://a.com/");
            Support.bridge(screen, "{\"cmd\":\"close\"}");
            assertFalse(screen.toString(), screen.isFinishing());
        }
    }

    private static ShadowSensorManager sensors(Activity activity) {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** wouldShak starts listening a second later. */
    private static void armShake(Activity activity) throws Exception {
        // cbn names the page function called back after a shake, which runs as
        // javascript:playShaked();.
        Support.bridge(activity, "{\"cmd\":\"wouldShak\",\"cbn\":\"playShaked\"}");
        // Polls until the sensor listener is registered rather than sleeping for a fixed time.
        Support.waitFor(() -> !sensors(activity).getListeners().isEmpty());
        // The listener skips events in its first 50 ms.
        Thread.sleep(60);
    }

    // Sends one accelerometer reading to every listener registered with the activity's
    // SensorManager.
    private static void move(Activity activity, float x, float y, float z) {
        sensors(activity).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void aStrongShakeVibratesCallsThePageBackAndStopsListening() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        armShake(activity);
        // A reading of 30 on each axis counts as a strong shake, while one of 1 on each axis does
        // not.
        move(activity, 30, 30, 30);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(Arrays.asList("javascript:playShaked();"), lastScripts(1));
        // One shake is enough: after calling back, no listener remains.
        assertTrue(sensors(activity).getListeners().isEmpty());
    }

    @Test
    public void aSmallMoveDoesNothingAndWithVibrateOffAShakeOnlyCallsBack() throws Exception {
        // The setting is emptied before the activity starts, so the screen sees vibration off from
        // the beginning.
        WorkApp.setCacheVibrate("");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        armShake(activity);
        int scripts = Support.RecordingWebView.scripts.size();
        move(activity, 1, 1, 1);
        assertEquals(scripts, Support.RecordingWebView.scripts.size());
        // The small move leaves the listener registered, so the later strong shake still reaches
        // it.
        assertFalse(sensors(activity).getListeners().isEmpty());

        move(activity, 30, 30, 30);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(Arrays.asList("javascript:playShaked();"), lastScripts(1));
    }

    @Test
    public void notShakStopsListening() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        armShake(activity);
        Support.bridge(activity, "{\"cmd\":\"notShak\"}");
        assertTrue(sensors(activity).getListeners().isEmpty());
    }

    @Test
    public void aScreenClosedWhileListeningForAShakeLeavesNoListener() throws Exception {
        Intent intent = new Intent().putExtra("url", "/more/b.html");
        // Each screen is armed and then destroyed while still listening; no listener may remain
        // afterwards.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, WebActivity.class)) {
            ActivityController<? extends Activity> listening = Robolectric.buildActivity(screen, intent).setup();
            armShake(listening.get());
            listening.pause().stop().destroy();
            assertTrue(screen.getName(), sensors(listening.get()).getListeners().isEmpty());
        }
    }

    /** A page's <input type="file"> through the screen's own WebChromeClient; the chooser answers. */
    private static List<Uri[]> chooseFile(Activity activity, int resultCode, Intent result) {
        List<Uri[]> received = new ArrayList<>();
        // The params' intent asks for any file type; the screen starts it, and the test then
        // answers that started intent with the given result.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }

            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[0];
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }
        };
        WebView webView = Support.webView(activity);
        // onShowFileChooser must return true to take the request; received::add collects whatever
        // the screen passes back.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, params));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, result);
        return received;
    }

    @Test
    public void aPageFileInputGetsTheChosenFileOrNullWhenCancelledOnBothWebScreens() {
        Uri photo = Uri.parse("content://media/photo/7");
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "/more/b.html");
        for (Activity activity : Arrays.asList(Robolectric.setupActivity(MainActivity.class),
                Robolectric.buildActivity(WebActivity.class, web).setup().get())) {
            List<Uri[]> chosen = chooseFile(activity, Activity.RESULT_OK, new Intent().setData(photo));
            assertEquals(activity.toString(), 1, chosen.size());
            assertArrayEquals(new Uri[] {photo}, chosen.get(0));
            // A cancel still calls back once, with null in place of an array.
            assertEquals(Collections.singletonList(null), chooseFile(activity, Activity.RESULT_CANCELED, null));
        }
    }

    @Test
    public void theSecondWebScreenOpensItsUrlIgnoresBackAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "/more/b.html?x=1");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String url = loaded(activity);
        // The url already has a query, so the language is appended with & rather than a second ?.
        assertTrue(url, url.startsWith(WebUtil.singleton(activity).getUrl("/more/b.html?x=1&language=")));
        assertFalse(Support.webView(activity).getSettings().getAllowUniversalAccessFromFileURLs());
        client(activity).onPageFinished(Support.webView(activity), url);
        assertEquals(Arrays.asList("javascript:musicOpen();"), lastScripts(1));

        // Back is ignored on this screen; only the bridge's close finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Support.bridge(activity, "{\"cmd\":\"openurl\",\"param\":{\"url\":\"/more/c.html\"}}");
        // openurl from the second screen passes the new url unchanged to the next screen.
        assertEquals("/more/c.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        Support.bridge(activity, "{\"cmd\":\"close\"}");
        assertTrue(activity.isFinishing());
    }
}
