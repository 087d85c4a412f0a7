/*
 * Checks MainTabActivity: the two tabs and their bar icons, the com.misavan.tomain broadcast that
 * returns to the first tab, and the network check that shows a MyDialog when it fails. The network
 * tests match the dialog's base context to tell this activity's dialog from one posted late by an
 * earlier test.
 */
package com.misavan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The main tabs, their bar, the return-home broadcast and the network check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Before
    public void setUp() throws Exception {
        Support.restart();
    }

    private static String currentTab(MainTabActivity activity) {
        // Reads the tag of the tab the TabHost shows now, for comparing with TAB_1 and TAB_2.
        return shadowOf(activity.getTabHost()).getCurrentTabSpec().getTag();
    }

    private static int icon(MainTabActivity activity, int id) {
        // Gives the drawable resource id a bar view's background was made from, so icons compare
        // as ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theBarSwitchesTabsAndIconsAndTheBroadcastReturnsHome() {
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        assertNotNull(shadowOf(activity.getTabHost()).getSpecByTag(MainTabActivity.TAB_2));
        assertEquals(MainTabActivity.TAB_1, currentTab(activity));
        assertEquals(R.mipmap.home_03, icon(activity, R.id.main_navbar_1));
        assertEquals(R.mipmap.icon_more_grey, icon(activity, R.id.main_navbar_2));

        // Clicking the second bar item switches tabs and swaps both icons: home turns to home_02
        // and more to its light version.
        activity.findViewById(R.id.layout_navbar_2).performClick();
        assertEquals(MainTabActivity.TAB_2, currentTab(activity));
        assertEquals(R.mipmap.home_02, icon(activity, R.id.main_navbar_1));
        assertEquals(R.mipmap.icon_more_light, icon(activity, R.id.main_navbar_2));

        activity.sendBroadcast(new Intent("com.misavan.tomain"));
        // Broadcasts are delivered through the main looper, so the looper runs until idle before
        // the tab is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(MainTabActivity.TAB_1, currentTab(activity));
        assertEquals(R.mipmap.home_03, icon(activity, R.id.main_navbar_1));
    }

    @Test
    public void noNetworkShowsTheDialogWhoseOkClosesTheApp() throws Exception {
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        // The check finishes in the background, so the test polls until its dialog shows.
        Support.waitFor(() -> networkDialog(activity) != null);
        Dialog dialog = networkDialog(activity);

        assertEquals("网络不可用，请先检查网络",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // The dialog offers only the OK button, which finishes the activity.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReachableNetworkShowsNoDialog() throws Exception {
        // The JVM's proxy setting sends the check to a local server that answers 200.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The properties are set before setup, so the request made when the activity starts
            // uses them.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
            // accept waits for the check's request, and the ten-second read timeout keeps a
            // stalled request from hanging the test.
            try (Socket client = server.accept()) {
                client.setSoTimeout(10_000);
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Lines are read up to the blank line that ends the head; any body is left unread.
                while (!request.readLine().isEmpty()) {
                    // the request's head
                }
                OutputStream response = client.getOutputStream();
                response.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                response.flush();
            }
            // The sleep gives the background check time to post its result before the looper is
            // idled.
            Thread.sleep(500);
            shadowOf(activity.getMainLooper()).idle();
            assertNull(networkDialog(activity));
            assertFalse(activity.isFinishing());
        } finally {
            // Clearing both properties keeps the proxy from reaching later tests in this JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The network dialog of this activity; an earlier test's check may still post one of its own. */
    private static Dialog networkDialog(MainTabActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MyDialog
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                return dialog;
            }
        }
        return null;
    }
}
