/*
 * Starts the app from its launcher entry through the splash screen. It checks how long the
 * hand-over to MainActivity takes online and offline, that back on the splash stops it, what a
 * fresh main screen shows, and the permission request made at start. Timing is read on two clocks:
 * System.currentTimeMillis for real time and SystemClock.uptimeMillis for the phone's clock under
 * Robolectric.
 */
package com.midevex.calltimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher, the main screen as it opens, and the permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @Test
    public void splashOpensMainScreenOnlineWithNoAdServedAndOffline() {
        long start = System.currentTimeMillis();
        assertTrue(host.launch() != null);
        // Online, the launch must take at least 7000 ms of real time. The message counts 15 ticks
        // of 500 ms, which is 7500 ms.
        assertTrue("15 ticks of 500 ms", System.currentTimeMillis() - start >= 7000);

        host.goOffline();
        start = System.currentTimeMillis();
        // Offline, the phone's clock must move on by at least 2000 ms while real time stays under
        // 7000 ms, so no real-time ticks are waited.
        long phoneClock = SystemClock.uptimeMillis();
        assertTrue(host.launch() != null);
        assertTrue("2 s offline", SystemClock.uptimeMillis() - phoneClock >= 2000);
        assertTrue("no ticks offline", System.currentTimeMillis() - start < 7000);
    }

    @Test
    public void backOnTheSplashKeepsTheMainScreenFromOpeningOnlineAndOffline() {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity online = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        online.onBackPressed();
        host.goOffline();
        Activity offline = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        offline.onBackPressed();
        // Both splash screens get back straight after setup. Running 8500 ms goes past both the
        // 7000 ms online and 2000 ms offline waits checked above, and neither splash may start an
        // activity.
        host.run(8500);
        assertNull(host.nextStarted(online));
        assertNull(host.nextStarted(offline));
    }

    @Test
    public void mainScreenOpensWithNoPlanAndNoNumbers() {
        host.goOffline();
        MainActivity main = host.launch();

        assertEquals("CallTimer", main.getSupportActionBar().getTitle().toString());
        // A fresh install shows "Not set", "0 min used" and an empty list of free numbers.
        assertEquals("Not set", ((TextView) main.findViewById(R.id.callplan)).getText().toString());
        assertEquals("0 min used", ((TextView) main.findViewById(R.id.usedcalplan)).getText().toString());
        assertEquals(0, ((ListView) main.findViewById(R.id.free_numbers_list)).getCount());
    }

    @Test
    public void refusedPermissionsBringTheDialogWhoseOkOpensTheAppSettings() {
        host.goOffline();
        MainActivity main = host.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 2 asks for eight permissions in this order, and refusing all eight must
        // bring up a dialog.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_CALL_LOG}, request.requestedPermissions);
        int[] refused = new int[8];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);

        main.onRequestPermissionsResult(2, request.requestedPermissions, refused);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        Intent settings = host.nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());

        // A second refusal brings the dialog back, and its negative button finishes the main
        // screen.
        main.onRequestPermissionsResult(2, request.requestedPermissions, refused);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(0);
        assertTrue(main.isFinishing());
    }
}
