/*
 * Drives the app end to end through simulated phone events. PhoneStandIn sends dial, ring, answer
 * and hang-up broadcasts, and AppHost runs the main looper on the real clock and starts or stops
 * the services the app asks for. The tests then read back the app's shared preferences, its
 * notification with id 215, the MediaPlayers it created and the call log. setUp builds a fresh
 * AppHost for each test, so the app's static fields start cleared.
 */
package com.midevex.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import phone.PhoneStandIn;
import phone.ShadowTelephonyEndCall;

/** The phone's call broadcasts, alerts and ended calls, plan counting, the tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTelephonyEndCall.class)
public class CallTest {

    private static final String ZOE = "+911111111111";

    private AppHost host;
    private PhoneStandIn phone;
    /**
     * Filled by the create listener registered in setUp with every MediaPlayer made during the
     * test, so assertSoundPlayed can inspect them afterwards.
     */
    private final List<MediaPlayer> played = new ArrayList<>();

    @Before
    public void setUp() {
        host = new AppHost();
        phone = new PhoneStandIn(host.app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
    }

    /**
     * As the tests use it, the alert and auto-reject values are "minutes:seconds" or "Disable" and
     * the hang-up value is plain seconds. Including calls in the plan is always enabled here.
     */
    private void configure(String number, String outAlert, String outReject, String inAlert,
                           String inReject, String hangUp) {
        CallConfig config = new CallConfig();
        config.setConfig_contact_name("Zoe");
        config.setConfig_phonenumber(number);
        config.setOutgoing_alert(outAlert);
        config.setOut_Autoreject(outReject);
        config.setoutgoing_inclde_in_plan("Enable");
        config.setIncoming_alert(inAlert);
        config.setIn_Autoreject(inReject);
        config.setIncoming_auto_hang_up(hangUp);
        CallTimerDatabase.getInstance(host.app).addCallConfigInfo(config);
    }

    /**
     * Null while the app shows no alert under this id.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(215);
    }

    private void assertSoundPlayed() {
        boolean balloon = false;
        for (MediaPlayer player : played) {
            ShadowMediaPlayer sound = shadowOf(player);
            // The balloon sound counts whether it is still playing or has finished. AppHost gives
            // it a 300 ms length, so it may have completed before the check.
            balloon |= sound.getSourceResId() == R.raw.balloon
                    && (sound.getState() == ShadowMediaPlayer.State.STARTED
                    || sound.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        }
        assertTrue("the balloon sound played", balloon);
    }

    private List<long[]> callLog() {
        List<long[]> calls = new ArrayList<>();
        // Sorting by DATE returns the calls in the order they were logged. Each entry is {TYPE,
        // DURATION in seconds}.
        Cursor cursor = host.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,
                null, CallLog.Calls.DATE);
        while (cursor.moveToNext()) {
            calls.add(new long[]{cursor.getLong(cursor.getColumnIndex(CallLog.Calls.TYPE)),
                    cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))});
        }
        cursor.close();
        return calls;
    }

    @Test
    public void callBroadcastsAreRecordedAndStartTheServices() {
        SharedPreferences preferences = host.app.getSharedPreferences("com.midevex.calltimer", 0);
        phone.dial(ZOE);
        // run(0) still makes one full pass, because its loop runs at least once. That pass idles
        // the looper and starts any service the broadcast asked for.
        host.run(0);
        assertEquals(ZOE, preferences.getString("pnumber", null));
        assertEquals("lifted", preferences.getString("ring", null));
        assertTrue(preferences.getBoolean("outgng", false));
        assertNotNull(host.service(UpdateService.class));

        phone.hangUp();
        host.run(0);
        assertNull(host.service(UpdateService.class));
        assertNotNull(host.service(OutgoingCallService.class));

        phone.ring("+912222222222");
        host.run(0);
        assertEquals("+912222222222", preferences.getString("pnumber", null));
        assertEquals("ringing", preferences.getString("ring", null));
        assertFalse(preferences.getBoolean("outgng", true));
        assertNotNull(host.service(UpdateService.class));
    }

    @Test
    public void outgoingCallAlertsThenIsEndedAtTheAutoRejectTime() {
        // The alert comes at 2 s and the reject at 4 s. The looper runs 300 ms behind the real
        // clock, so at 1.5 s nothing has fired yet and at 2.5 s the alert has. At 4.5 s the call
        // has ended with a logged duration of 4.
        configure(ZOE, "0:2", "0:4", "Disable", "Disable", "Disable");
        phone.dial(ZOE);
        host.run(1500);
        assertNull(notification());

        host.run(1000);
        assertEquals("Call Timer   Notification ",
                title(notification()));
        assertSoundPlayed();
        assertTrue(callLog().isEmpty());

        host.run(2000);
        List<long[]> calls = callLog();
        assertEquals(1, calls.size());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, calls.get(0)[0]);
        assertEquals(4, calls.get(0)[1]);
        assertNull(host.service(UpdateService.class));
    }

    @Test
    public void alertStillComesWhenTheMainThreadFallsBehindPastItsSecond() throws Exception {
        configure(ZOE, "0:2", "0:4", "Disable", "Disable", "Disable");
        phone.dial(ZOE);
        // The thread sleeps 2 s after 1.3 s of running, so the main looper misses the 2 s check
        // and catches up only at about 3.3 s. The alert must still be posted then. The later 1.5 s
        // carries the call past its 4 s reject.
        host.run(1300);
        Thread.sleep(2000);
        host.run(0);
        assertNotNull("alert at 3 s, its check at 2 s skipped", notification());
        host.run(1500);
        assertEquals(1, callLog().size());
    }

    @Test
    public void ringingCallIsHungUpAfterTheSetSeconds() {
        // A ringing call is hung up after 2 s and logged as rejected, with no alert because every
        // alert is disabled. The second number has no country code and is hung up in the same way.
        configure(ZOE, "Disable", "Disable", "Disable", "Disable", "2");
        phone.ring(ZOE);
        host.run(1500);
        assertTrue(callLog().isEmpty());

        host.run(1000);
        List<long[]> calls = callLog();
        assertEquals(1, calls.size());
        assertEquals(CallLog.Calls.REJECTED_TYPE, calls.get(0)[0]);
        assertNull(notification());

        configure("3333333333", "Disable", "Disable", "Disable", "Disable", "2");
        phone.ring("3333333333");
        host.run(2500);
        assertEquals("a local number is hung up too", 2, callLog().size());
    }

    /**
     * idleFor moves the main looper's clock forward by the whole call length at once, without
     * waiting in real time. The run(0) before it lets the dial broadcast reach the app first, and
     * the one after it handles the hang-up.
     */
    private void call(long seconds) {
        host.run(0);
        phone.dial(ZOE);
        host.run(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.hangUp();
        host.run(0);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void outgoingCallsWithinThePlanDatesAreCountedWithReachedAndExceededAlerts() {
        configure(ZOE, "Disable", "Disable", "Disable", "Disable", "Disable");
        Plan plan = new Plan();
        plan.setMinute("60");
        plan.setCalAlert("true");
        plan.setstartDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        plan.setEndDate("31/12/2099");
        CallTimerDatabase.getInstance(host.app).addPlan(plan);

        call(60);
        assertEquals("60", CallTimerDatabase.getInstance(host.app).retrivePlan().getrecentMinutes());
        assertTrue(title(notification()).endsWith("CallTimer of plan Reached "));
        assertSoundPlayed();

        call(30);
        assertEquals("90", CallTimerDatabase.getInstance(host.app).retrivePlan().getrecentMinutes());
        assertTrue(title(notification()).endsWith("CallTimer of plan Exceeded "));

        plan = CallTimerDatabase.getInstance(host.app).retrivePlan();
        plan.setstartDate("01/01/2020");
        plan.setEndDate("31/01/2020");
        CallTimerDatabase.getInstance(host.app).updatePlan(plan);
        call(45);
        assertEquals("90", CallTimerDatabase.getInstance(host.app).retrivePlan().getrecentMinutes());
        assertEquals(3, callLog().size());
    }

    @Test
    public void tapOnTheNotificationOpensTheMainScreenWhichClearsIt() {
        // The incoming alert is due 1 s after answering. The 1.5 s run covers that plus the
        // looper's 300 ms lag.
        configure(ZOE, "Disable", "Disable", "0:1", "Disable", "Disable");
        phone.ring(ZOE);
        host.run(0);
        phone.answer();
        host.run(1500);
        Notification alert = notification();
        assertNotNull(alert);

        // getSavedIntent returns the intent that the notification's tap would start. Opening it as
        // the phone would must clear the notification and finish the main screen.
        MainActivity main = (MainActivity) host.open(shadowOf(alert.contentIntent).getSavedIntent());
        assertNull(notification());
        assertTrue(main.isFinishing());
    }
}
