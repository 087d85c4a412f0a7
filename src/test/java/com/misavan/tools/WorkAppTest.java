/*
 * Checks what WorkApp does when the app goes to the background, and how its stored settings
 * persist. The first test opens two activities, stops them one at a time, and inspects both the
 * broadcasts sent and every script that RecordingWebView recorded. The second test reads the
 * getters' defaults, sets each value, clears statics with Support.restart to stand in for a new
 * process, and reads the values back from storage.
 */
package com.misavan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The background notice and the stored settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.RecordingWebView.class)
public class WorkAppTest {

    @Before
    public void setUp() throws Exception {
        Support.restart();
        // The recorded list is static and outlives each test, so it is emptied to compare only
        // this test's scripts.
        Support.RecordingWebView.scripts.clear();
    }

    /**
     * Counts how many broadcasts with the close-voice action the application has sent so far in
     * this test.
     */
    private static long closeVoiceBroadcasts() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().filter(intent -> "com.misavan.closevoice".equals(intent.getAction())).count();
    }

    @Test
    public void whenTheLastActivityStopsCloseVoiceIsBroadcastAndOpenPagesStopTheirMusic() {
        Context app = RuntimeEnvironment.getApplication();
        // With the web tree and a stored version already present, as after an earlier unpack,
        // MainActivity's start does not begin one.
        assertTrue(new File(app.getDir("webHtml", Context.MODE_PRIVATE), "web").mkdirs());
        WorkApp.setCacheSourceVersion("1.0.3");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "/more/b.html")).setup();

        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // One activity is still started, so stopping the other must not broadcast.
        assertEquals(0, closeVoiceBroadcasts());

        web.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the last started activity sends exactly one close-voice broadcast.
        assertEquals(1, closeVoiceBroadcasts());
        // Exactly one musicStop call per open page, one for each of the two activities' WebViews.
        assertEquals(Arrays.asList("javascript:musicStop();", "javascript:musicStop();"),
                Support.RecordingWebView.scripts);
    }

    @Test
    public void settingsHaveDefaultsUntilSetAndSavedValuesEmptyIncludedComeBackAfterARestart() throws Exception {
        // With nothing saved yet, each getter returns its built-in default.
        assertEquals("1", WorkApp.getCacheSound());
        assertEquals("1", WorkApp.getCacheVibrate());
        assertEquals("/more/turntable-index.html", WorkApp.getCacheProject());
        assertEquals("幸运转盘", WorkApp.getCacheProjectName());
        assertEquals("2131492881,2131492880", WorkApp.getCacheProjectIcon());
        assertEquals("", WorkApp.getProtocal());
        assertEquals("", WorkApp.getCacheSourceVersion());

        // Empty strings are stored as real values, so after the restart they come back as "" and
        // not as the default "1".
        WorkApp.setCacheSound("");
        WorkApp.setCacheVibrate("");
        WorkApp.setCacheProject("/p/index.html");
        WorkApp.setCacheProjectName("P");
        WorkApp.setCacheProjectIcon("1,2");
        WorkApp.setProtocal("1");
        WorkApp.setCacheSourceVersion("1.0.3");
        Support.restart();

        assertEquals("", WorkApp.getCacheSound());
        assertEquals("", WorkApp.getCacheVibrate());
        assertEquals("/p/index.html", WorkApp.getCacheProject());
        assertEquals("P", WorkApp.getCacheProjectName());
        assertEquals("1,2", WorkApp.getCacheProjectIcon());
        assertEquals("1", WorkApp.getProtocal());
        assertEquals("1.0.3", WorkApp.getCacheSourceVersion());
    }
}
