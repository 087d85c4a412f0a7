/*
 * Checks LoadingActivity's first-run consent dialog: agreeing stores "1" under "protocal" and
 * opens MainTabActivity, declining finishes without storing anything, and the two links open
 * ProtocalActivity on bundled asset pages. Each test begins from Support.restart(). launch() keeps
 * the activity it started so that assertions can read what that activity started next.
 */
package com.misavan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first-run consent dialog and the policy pages it links to. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Before
    public void setUp() throws Exception {
        Support.restart();
    }

    private LoadingActivity activity;

    /** Launches the app's first screen; gives the dialog it shows, or null. */
    private Dialog launch() {
        // Counting the dialogs shown before setup tells a new dialog from one left by an earlier
        // launch; when none is added, launch returns null.
        int shown = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.setupActivity(LoadingActivity.class);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void agreeStoresConsentAndOpensTheTabsAndALaterLaunchSkipsTheDialog() throws Exception {
        Dialog dialog = launch();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_done).performClick();

        assertEquals("1", WorkApp.getShare().getDao("protocal", String.class));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // After a restart, the stored consent alone must send the launch straight to
        // MainTabActivity with no dialog.
        Support.restart();
        assertNull(launch());
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineClosesAndStoresNothingSoTheNextLaunchAsksAgain() throws Exception {
        launch().findViewById(R.id.btn_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A decline leaves the key unsaved, so getDao gives null rather than an empty string.
        assertNull(WorkApp.getShare().getDao("protocal", String.class));

        Support.restart();
        assertTrue(launch().isShowing());
    }

    @Test
    public void theLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        Dialog dialog = launch();

        dialog.findViewById(R.id.protocal1).performClick();
        // openPolicy checks that the link started ProtocalActivity, then builds that activity from
        // the same intent so its page and title can be read.
        ProtocalActivity policy = openPolicy(shadowOf(activity).getNextStartedActivity());
        assertEquals("file:///android_asset/PrivacyPolicy.html",
                shadowOf(Support.webView(policy)).getLastLoadedUrl());
        assertEquals("兔司多多隐私政策", ((TextView) policy.findViewById(R.id.title)).getText().toString());

        // The second link is clicked on the same dialog, so both links work while it stays open.
        dialog.findViewById(R.id.protocal2).performClick();
        ProtocalActivity agreement = openPolicy(shadowOf(activity).getNextStartedActivity());
        assertEquals("file:///android_asset/UserAgreement.html",
                shadowOf(Support.webView(agreement)).getLastLoadedUrl());
        assertEquals("兔司多多用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());

        agreement.findViewById(R.id.back).performClick();
        assertTrue(agreement.isFinishing());
        // The dialog stays until the user decides.
        assertTrue(dialog.isShowing());
    }

    private static ProtocalActivity openPolicy(Intent intent) {
        assertEquals(ProtocalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProtocalActivity.class, intent).setup().get();
    }
}
