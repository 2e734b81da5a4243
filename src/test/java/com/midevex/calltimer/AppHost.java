package com.midevex.calltimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part, as a phone's system does it: a fresh app process, the launcher's start, the
 * activities and services that the app starts or stops, and a main looper that keeps to the real
 * clock (the app times calls with System.currentTimeMillis()).
 */
class AppHost {

    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    final Application app = RuntimeEnvironment.getApplication();
    private final long started = System.currentTimeMillis();
    private long advanced;

    /** A new process: the app's static fields start empty, and the sound can be played. */
    AppHost() {
        CallTimerDatabase.instance = null;
        SplashScreen.context = null;
        SplashScreen.interstitialAd = null;
        MainActivity.apps = null;
        PhoneContactsActivity.selectedContacts = null;
        ConfigureFreeNumbersActivity.incomingHangUp = null;
        TimeDialog.minutes = 0;
        TimeDialog.seconds = 0;
        SeekBarDialog.selectedSeconds = 0;
        CallTimerBroadCastReceiver.outgoingCall = false;
        CallTimerBroadCastReceiver.callState = null;
        CallTimerBroadCastReceiver.phoneNumber = null;
        UpdateService.phoneNumber = null;
        UpdateService.ringState = null;
        UpdateService.currentConfig = null;
        OutgoingCallService.plan = new Plan();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.balloon), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Takes the phone off the network. */
    void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Taps the launcher icon and waits for the splash screen to open the main screen. */
    MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        return (MainActivity) waitForNext(splash, 20000);
    }

    /** Runs the phone until the activity starts another one, which is then opened. */
    Activity waitForNext(Activity from, long timeoutMillis) {
        long start = System.currentTimeMillis();
        Intent next;
        while ((next = nextStarted(from)) == null) {
            if (System.currentTimeMillis() - start > timeoutMillis) {
                throw new AssertionError(from + " started no activity");
            }
            run(100);
        }
        return open(next);
    }

    /** The next activity that the app started, less the system's permission requests. */
    Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Taps Free numbers and waits for the contacts screen to list the phone's contacts. */
    PhoneContactsActivity openContacts(MainActivity main) {
        main.findViewById(R.id.freeNumbers).performClick();
        PhoneContactsActivity contacts = (PhoneContactsActivity) open(nextStarted(main));
        ListView list = (ListView) contacts.findViewById(R.id.listview_contact);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            run(50);
        }
        return contacts;
    }

    /** Opens the activity that an intent names, as the phone does for startActivity. */
    Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the phone for a while on the real clock. Like a phone's handler, which runs a message
     * a little late and never early, the main looper keeps 300 ms behind the real clock.
     */
    void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            long synced = System.currentTimeMillis();
            long behind = Math.max(0, synced - started - 300 - advanced);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
            advanced += behind;
            if (runServices()) {
                // A service posts on the looper's clock of this step; holding the looper back by
                // the time since then keeps its messages late, never early.
                advanced += System.currentTimeMillis() - synced;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Destroys the services that were stopped and starts those that were started; true if any. */
    boolean runServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stop(intent.getComponent().getClassName());
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                try {
                    running.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            running.get(name).startCommand(0, 1);
            any = true;
        }
        for (String name : running.keySet().toArray(new String[0])) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
        return any;
    }

    private void stop(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    /** The running instance of a service, or null. */
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = running.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }
}
