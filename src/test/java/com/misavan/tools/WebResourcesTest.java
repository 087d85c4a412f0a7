/*
 * Checks, under Robolectric, how the app unpacks its bundled web resources into the private
 * "webHtml" directory, and what WebUtil's public helpers return. Every test first clears static
 * state with Support.restart, so a WebUtil singleton or cached setting from an earlier test cannot
 * leak in. The unpack runs on its own thread and posts its steps to the main looper, so those
 * tests start it through MainActivity or copyAssetToData and then poll with Support.waitFor.
 * filesWiped describes what a failed unpack must leave behind, and the deleteAllFile test pins
 * that same state down.
 */
package com.misavan.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

import com.misavan.utils.WebStepEnum;
import com.misavan.utils.WebUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking the bundled web resources, and WebUtil's public calls. */
@RunWith(RobolectricTestRunner.class)
public class WebResourcesTest {

    /**
     * The app's private "webHtml" directory, fetched again before each test; every unpacked file,
     * zip and URL the tests check sits under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Restart must come first, because WebUtil.singleton would otherwise hand back an instance
        // built for an earlier test's context or zip.
        Support.restart();
        root = RuntimeEnvironment.getApplication().getDir("webHtml", Context.MODE_PRIVATE);
    }

    /**
     * True only when the unpacked tree, both zips and the stored source version are all gone; the
     * version has to read back as "", not as a stale value.
     */
    private boolean filesWiped() {
        return !new File(root, "web").exists() && !new File(root, "web.zip").exists()
                && !new File(root, "webcache.zip").exists() && "".equals(WorkApp.getCacheSourceVersion());
    }

    @Test
    public void aFirstStartUnpacksVerifiesAndLoadsThePageAndALaterStartSkipsTheUnpack() throws Exception {
        // Creating and resuming the activity is what starts the unpack, and a ProgressDialog is
        // shown while it runs.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        WebView webView = Support.webView(activity);
        // After the page loads, the unpack's thread keeps the zip as webcache.zip.
        Support.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null
                && new File(root, "webcache.zip").isFile() && !new File(root, "web.zip").exists());

        // The unpack's last step must dismiss the dialog it opened.
        assertFalse(progress.isShowing());
        assertEquals("1.0.3", WorkApp.getCacheSourceVersion());
        assertTrue(new File(root, "web/verification.txt").isFile());
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = url.substring("file://".length(), url.indexOf('?'));
        assertEquals(new File(root, "web/more/turntable-index.html"), new File(page));
        assertTrue(new File(page).isFile());
        // The URL is passed as the message so that a failure prints it.
        assertTrue(url, url.contains("?language=" + Locale.getDefault().getLanguage() + "&t="));

        // A simulated new process: statics are cleared, but the unpacked files and the stored
        // version stay on disk.
        Support.restart();
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        // No new dialog was shown, so a start that finds the files and the version already present
        // skips the unpack.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(Support.webView(later)).getLastLoadedUrl().startsWith("file://" + page + "?"));
    }

    @Test
    public void aZipThatWontUnzipWipesTheFilesClosesTheDialogAndStillLoadsThePage() throws Exception {
        // This has to run before the activity: it installs the shared singleton with an asset
        // manager that serves these bytes as default_res.zip, and the activity then picks up that
        // same instance.
        Support.webUtilWithBundledZip("not a zip".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Both conditions are needed, because closing the dialog and wiping the files may not
        // happen in the same step.
        Support.waitFor(() -> !progress.isShowing() && filesWiped());

        // The page is missing, so a device's WebView reports the load error and shows 404.html.
        String url = shadowOf(Support.webView(activity)).getLastLoadedUrl();
        // Even with nothing unpacked, the activity still asks for the default project page.
        assertTrue(url, url.contains("/more/turntable-index.html?"));
    }

    @Test
    public void aFileThatFailsVerificationEndsInTheVerifyErrorStepWithTheFilesWiped() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("verification.txt"));
            // One listed file of size 5 whose recorded digest does not match the MD5 of "hello",
            // so unzipping succeeds and only the check fails.
            out.write(("version:1.0.3 versioncode:103 files:1\n"
                    + "more/a.html 5 00000000000000000000000000000000\n").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("more/a.html"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        List<WebStepEnum> steps = new ArrayList<>();
        // Called directly, with no activity, so that the listener records every step the unpack
        // reports.
        Support.webUtilWithBundledZip(zip.toByteArray())
                .copyAssetToData((step, text, total, progress, percent) -> steps.add(step));
        Support.waitFor(() -> steps.contains(WebStepEnum.WEBSTEP_VERIFIERROR) && filesWiped());

        // Reaching the verify step shows that the failure came from the digest check and not from
        // unzipping.
        assertTrue(steps.contains(WebStepEnum.WEBSTEP_VERIFI));
        assertFalse(steps.contains(WebStepEnum.WEBSTEP_SUCCESS));
    }

    @Test
    public void md5AndHexGiveLowerCaseHexAndNullForWhatTheyCantRead() throws Exception {
        File file = new File(root, "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", WebUtil.getFileMD5(file));
        // A directory can't be read as a file's content, so the result is null rather than an
        // exception.
        assertNull(WebUtil.getFileMD5(root));
        // Each byte becomes two lowercase hex digits with a leading zero kept: 0x0a gives "0a" and
        // 0xff gives "ff".
        assertEquals("0aff", WebUtil.bytesToHexString(new byte[] {0x0a, (byte) 0xff}));
        // An empty array gives null, not "".
        assertNull(WebUtil.bytesToHexString(new byte[0]));
    }

    @Test
    public void copyFileCopiesAndGivesFalseForAMissingSource() throws Exception {
        WebUtil util = WebUtil.singleton(RuntimeEnvironment.getApplication());
        File source = new File(root, "a.bin");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        File target = new File(root, "b.bin");

        assertTrue(util.copyFile(source.getPath(), target.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
        // Both a missing source and a directory source make copyFile return false instead of
        // throwing.
        assertFalse(util.copyFile(new File(root, "missing").getPath(), target.getPath()));
        assertFalse(util.copyFile(root.getPath(), target.getPath()));
    }

    @Test
    public void deleteAllFileWipesTheUnpackedFilesAndTheStoredVersion() throws Exception {
        // Lays out everything a successful unpack leaves behind, so the test can check that each
        // piece is removed.
        assertTrue(new File(root, "web/more").mkdirs());
        Files.write(new File(root, "web/more/a.html").toPath(), new byte[] {1});
        Files.write(new File(root, "web.zip").toPath(), new byte[] {1});
        Files.write(new File(root, "webcache.zip").toPath(), new byte[] {1});
        WorkApp.setCacheSourceVersion("1.0.3");

        WebUtil.singleton(RuntimeEnvironment.getApplication()).deleteAllFile();
        assertTrue(filesWiped());
    }

    @Test
    public void getUrlKeepsWebAndFileUrlsAndPutsOthersUnderTheUnpackedFiles() {
        // Gives getUrl an unpacked tree to resolve against, as it would find after an unpack.
        assertTrue(new File(root, "web").mkdirs());
        WebUtil util = WebUtil.singleton(RuntimeEnvironment.getApplication());
        assertEquals("http://a.com/x", util.getUrl("http://a.com/x"));
        assertEquals("www.a.com/x", util.getUrl("www.a.com/x"));
        assertEquals("file:///a/b.html", util.getUrl("file:///a/b.html"));
        String url = util.getUrl("/more/a.html");
        assertEquals(new File(root, "web/more/a.html"), new File(url.substring("file://".length())));
    }

    @Test
    public void formateMapsEachCodeToItsStepAndUnknownCodesToNormal() {
        assertEquals(WebStepEnum.WEBSTEP_VERIFIERROR, WebStepEnum.formate(7));
        assertEquals(WebStepEnum.WEBSTEP_VERIFIERROR_RETRY, WebStepEnum.formate(12));
        // Codes with no matching step, such as 13 and -1, fall back to WEBSTEP_NORMAL rather than
        // null.
        assertEquals(WebStepEnum.WEBSTEP_NORMAL, WebStepEnum.formate(13));
        assertEquals(WebStepEnum.WEBSTEP_NORMAL, WebStepEnum.formate(-1));
    }
}
