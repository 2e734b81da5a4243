/*
 * Shows the splash layout, records the screen size and a static context, then moves on to
 * MainActivity. When online it loads an interstitial ad and polls every 500 ms. The ad is shown
 * once it has loaded, and MainActivity opens when the ad is closed; if no ad has loaded after 15
 * ticks, MainActivity opens directly. When offline, MainActivity opens after 2 seconds. The static
 * context also serves dpToPx for other screens.
 */
package com.midevex.calltimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

// Shows the splash screen, then an interstitial ad when online or waits 2 secs when offline.
public class SplashScreen extends Activity
{
    /**
     * Set in onCreate and held statically so that dpToPx can be called from other activities; it
     * refers to this activity instance.
     */
    static Context                            context;
   public static int                          screenHeight;
   public static int                          screenWidth;
   /**
    * Created only when online, and set to null once the ad is closed.
    */
   public static InterstitialAd               interstitialAd;
    Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();
    /**
     * Counts timer ticks. With a 500 ms period the 15th tick, about 7 seconds after start, ends
     * the wait for the ad.
     */
    int tickCount = 0;
    ConnectionDetector connectionDetector;
    boolean connected;

    private void loadInterstitialAd()
    {
        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        }
        catch (Exception e)
        {
             e.printStackTrace();
        }
    }

   //Open the landing page of the Main application
    private void openMainActivity()
    {
        // finish() removes the splash from the back stack, so pressing Back on the main screen
        // does not return here.
        Intent in=new Intent(SplashScreen.this, MainActivity.class);
        startActivity(in);
        finish();
    }
    public static int dpToPx(int dp)
    {
        // Converts using the horizontal physical dpi rather than the density bucket: xdpi 320 over
        // DENSITY_DEFAULT 160 turns 5 dp into 10 px. It needs context to have been set by
        // onCreate.
        DisplayMetrics displayMetrics =context.getResources().getDisplayMetrics();
        float xdpi = displayMetrics.xdpi;
        return     Math.round(dp * (xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

   // counts the number of ticks happen in the background.
  public void initializeTimerTask()
    {
        // The task runs on the Timer's background thread, so it only counts ticks and posts the ad
        // check to the main-thread handler, where the ad and activity calls are made.
        timerTask = new    TimerTask()
        { 
            @Override
            public void run()
            { 
                
                tickCount++;
                // use a handler to check the ad on the main thread
                handler.post(new Runnable() 
                { 
                    public void run() 
                    { 
                        // Once the ad is shown the timer is stopped, so the fallback does not also
                        // open MainActivity; the main screen then opens from onAdClosed.
                        if (interstitialAd.isLoaded())
                        {
                            interstitialAd.show();

                            if(timer!=null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                        }
                        else if(tickCount>14)
                        {   Log.e("splash", "hello world else if" + tickCount);
                            // The timer is stopped before MainActivity opens so that later ticks
                            // cannot open it a second time.
                            if(timer!=null) {
                                timer.cancel();

                                timer = null;
                                timerTask.cancel();

                            }
                            openMainActivity();
                        }
                        else
                        {
                            Log.e("splash", "hello world else else"+tickCount);
                        }

                    } 
                }); 
            } 
        }; 
    }

    @Override
    public void onBackPressed()
    {
        // Leaving the splash stops the ticks and the delayed start, so the main screen does not
        // open after it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removing all callbacks also drops ad checks that the timer has already posted, as well
        // as the offline 2-second start.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.splash);
            context=this;
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
            connectionDetector = new ConnectionDetector(SplashScreen.this);
            connected = connectionDetector.isConnectingToInternet();
            // Prepare the Interstitial Ad
            if (connected)
            {
                // The listener is attached after loading and the timer have started. The timer
                // checks isLoaded directly, so showing the ad does not depend on onAdLoaded.
                interstitialAd = new InterstitialAd(this);
                // Ad Unit Id ( Interstitial Ad)
                interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
                // Load the advertisement.
                loadInterstitialAd();
                startTimer();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed()
                    {   Log.e(" Ad loading ","  ========   Splashscreen  ===========   ");
                        // When the ad was shown, closing it is the only route from here to the
                        // main screen.
                        interstitialAd=null;
                        // For transition to main menu activity
                        openMainActivity();

                    }
                });
            }else
            {   // This is for a delay of 2 second.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openMainActivity();
                    }
                }, 2*1000);
            }

        }catch(Exception e)
        {

        }

    }

    public void  startTimer()
    {
                // Runs with no initial delay and a 500 ms period, so tick n runs about (n−1) × 500
                // ms after start and tick 15 runs at about 7000 ms.
                timer = new Timer();
                initializeTimerTask();
                timer.schedule(timerTask, 0, 500);
    }
}
