package com.midevex.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import catalog.CatalogServer;
import phone.PhoneStandIn;

/** The menu's store links, the exit dialog with the maker's apps, banner ads. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private AppHost host;
    private CatalogServer catalog;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The catalog server starts before each test. pointProxyHere sets http.proxyHost and
        // http.proxyPort to its loopback port, so the app's plain HTTP requests for
        // catalog.example reach it. tearDown stops it, so each test has its own server.
        catalog = new CatalogServer();
        catalog.pointProxyHere();
    }

    @After
    public void tearDown() {
        catalog.stop();
    }

    /**
     * Takes the latest AlertDialog Robolectric recorded and checks that it is showing with the
     * exact message. It then dismisses the dialog, so that a later call whose click made no new
     * dialog fails on isShowing instead of passing on this stale one.
     */
    private static void assertNoInternetDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry No Internet Connection please try again later",
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    @Test
    public void menuOpensTheStoreOnlineAndSaysNoInternetOffline() {
        MainActivity main = host.launch();
        shadowOf(main).clickMenuItem(R.id.action_more);
        Intent more = host.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("market://search?q=pub:Sample+Publisher"), more.getData());
        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        assertEquals(Uri.parse("market://details?id=com.midevex.calltimer"), host.nextStarted(main).getData());

        host.goOffline();
        main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertNoInternetDialog();
        shadowOf(main).clickMenuItem(R.id.action_rate_us);
        assertNoInternetDialog();
        assertNull(host.nextStarted(main));
    }

    @Test
    public void backShowsTheMakersAppsFromTheCatalogOnlineAndClosesOffline() {
        MainActivity main = host.launch();
        // Polls in up to 100 rounds of host.run(50) until the static MainActivity.apps list holds
        // four entries, as many as CatalogServer.NAMES. The loop itself never fails, so a catalog
        // that never arrives shows up in the name checks below.
        for (int i = 0; i < 100 && MainActivity.apps.size() < 4; i++) {
            host.run(50);
        }
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        int[] names = {R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText};
        for (int i = 0; i < 4; i++) {
            assertEquals(CatalogServer.NAMES[i], ((TextView) exit.findViewById(names[i])).getText().toString());
        }
        ImageView third = (ImageView) exit.findViewById(R.id.thirdImage);
        for (int i = 0; i < 100 && shadowOf(third.getDrawable()).getCreatedFromResId() == R.drawable.ic_stub; i++) {
            host.run(50);
        }
        int shown = shadowOf(third.getDrawable()).getCreatedFromResId();
        assertTrue("the catalog's image", shown != R.drawable.ic_stub && shown != R.mipmap.ic_launcher);
        assertTrue("second row fits", exit.findViewById(R.id.linear22).getBottom()
                <= exit.findViewById(R.id.exitlinear).getHeight());
        assertEquals(1, ((TextView) exit.findViewById(R.id.cancelImage)).getLineCount());
        // Clicking the third app opens its catalog link. CatalogServer numbers its apps from 0, so
        // the third link is com.example.app2.
        third.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.app2"), host.nextStarted(main).getData());

        exit.findViewById(R.id.cancelImage).performClick();
        assertTrue(!exit.isShowing() && !main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());

        host.goOffline();
        main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Checks that the banner container is visible and that banner_main holds exactly one child, an
     * AdView. A banner added both on create and again on resume would fail this count.
     */
    private static void assertBanner(Activity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.banner_lay).getVisibility());
        FrameLayout banner = (FrameLayout) screen.findViewById(R.id.banner_main);
        assertEquals("one banner after create and resume", 1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void onlineScreensPlaceABanner() {
        PhoneStandIn phone = new PhoneStandIn(host.app);
        phone.contacts.addContact("Zoe", null, "+911111111111");
        MainActivity main = host.launch();
        assertBanner(main);

        main.findViewById(R.id.plan).performClick();
        assertBanner(host.open(host.nextStarted(main)));
        Activity contacts = host.openContacts(main);
        assertBanner(contacts);

        ListView list = (ListView) contacts.findViewById(R.id.listview_contact);
        // populateItems makes the ListView build its rows, so getChildAt(0) is Zoe's row. Zoe was
        // the only contact added, with no photo and one number. Ticking her and choosing next
        // starts the screen checked last.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        shadowOf(contacts).clickMenuItem(R.id.action_next);
        assertBanner(host.open(host.nextStarted(contacts)));
    }
}
