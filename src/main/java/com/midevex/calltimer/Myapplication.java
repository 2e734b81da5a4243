/*
 * At startup, registers Crashlytics through Fabric, loads the AsyncTask class while ignoring any
 * failure, then initialises Mobile Ads with the App_id string resource.
 */
package com.midevex.calltimer;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class Myapplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        MobileAds.initialize(
                getApplicationContext(),
                getString(R.string.App_id));
    }
}
