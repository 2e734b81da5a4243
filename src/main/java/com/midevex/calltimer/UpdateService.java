/*
 * Times one call against the saved settings for its number. onCreate reads the call's number, ring
 * state ("ringing" or "lifted") and direction from shared preferences. It then finds the config
 * entries for that number and turns their "minutes:seconds" strings into alertSeconds and
 * rejectSeconds. If a setting applies to the current ring state, it records the start time and
 * runs checkTimeTask on the main handler. That task re-posts itself every second until it plays
 * the alert notification, ends the call or stops the service. onDestroy removes the pending check.
 */
package com.midevex.calltimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class UpdateService extends Service {
	private MediaPlayer mediaPlayer;
	/**
	 * Wall-clock start time in milliseconds; timeSpent is measured from it.
	 */
	long callStartTime ;
	boolean outgoing;
	private ArrayList<CallConfig> configs;
	/**
	 * Static, so both keep the values set by the most recent onCreate; phoneNumber is only
	 * replaced when a saved number exists.
	 */
	static String phoneNumber,ringState;
	static CallConfig currentConfig;
	/**
	 * Delays in seconds from callStartTime. A value of 0 means that no such action is pending, and
	 * checkTimeTask tests for that.
	 */
	long alertSeconds=0,rejectSeconds=0;
	Handler handler = new Handler();
	private com.android.a.a.a_2 telephony;
	private NotificationManager notificationManager;
	private Notification notification;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	// The saved number and the config numbers lose their first three characters only when they
	// start with '+', e.g. "+1234567890" becomes "4567890".
	private static String withoutCountryCode(String number) {
		// Only the '+' is checked before three characters are dropped: "+911234567890" gives
		// "1234567890", and numbers without '+' are compared unchanged.
		return number.charAt(0)=='+' ? number.substring(3) : number;
	}
	@Override
public void onCreate() {
		super.onCreate();
		Log.e("service", "service start");
		// Get settings from shared preference.
		SharedPreferences preferences = getSharedPreferences("com.midevex.calltimer",MODE_PRIVATE);
		// An empty saved number leaves phoneNumber as it was.
		String savedNumber = preferences.getString("pnumber", "");
		// Do a string manipulation if the retrieved phonenumber has a standard Phone code ( Utilized for comparing 
		// the phonenumber which is in contact list)
		if(!savedNumber.equals(""))
	       phoneNumber= withoutCountryCode(savedNumber);
		// Gets the current ringstate of the call ( Ringing / OffHook)
		ringState      = preferences.getString("ring", "");
	    // Gets the current callstatus ( incoming/outgoing )
	    outgoing       = preferences.getBoolean("outgng",false);
	    // Retrieve the call configuration from database.
		configs=CallTimerDatabase.getInstance(getApplicationContext()).retriveCallConfigInfo();
		// With an empty config list no timing starts and the service stays idle.
		if(configs.size()!=0)
		{
			for(int i=0 ; i<configs.size() ; i++)
			{
				// Every entry is examined. When several entries match the number, each later match
				// overwrites currentConfig and any times it computes.
				CallConfig cfg = configs.get(i);
				String confPhNumber = withoutCountryCode(cfg.getConfig_phonenumber());
					// Check for fall establised conditions
				if(confPhNumber.equals( phoneNumber ) && ( !cfg.getIncoming_alert().equals("Disable") ||  !cfg.getIncoming_auto_hang_up().equals("Disable")
					|| !cfg.getOutgoing_alert().equals("Disable")|| !cfg.getOut_Autoreject().equals("Disable") || !cfg.getIn_Autoreject().equals("Disable"))){
					currentConfig = cfg;
					// Alert times are only computed once the call has been answered ("lifted").
					if((!currentConfig.getIncoming_alert().equals("Disable") || !currentConfig.getOutgoing_alert().equals("Disable")) && ringState.equals("lifted"))
					{	
						// Call notification timer calculation part.This part calculates the notification time in seconds.
						if(outgoing){
							String outgoing_alert = currentConfig.getOutgoing_alert();
							// The string is split on ':' and parts equal to "Disable" are skipped.
							// The first remaining part counts as minutes and each later part adds
							// seconds: "2:30" gives 2 × 60 + 30 = 150.
							String[] val=outgoing_alert.split(":");
							int j=0;
							alertSeconds=0;
							for(String outgoing_time:val)
							{
								if(!outgoing_time.equals("Disable"))
								{
									if(j==0)
									{
										alertSeconds=(Long.parseLong(outgoing_time))*60;
										j++;
									}
									else
									{
										alertSeconds=alertSeconds+(Long.parseLong(outgoing_time));
										j++;
									}	
								}
							}
							Log.e("db time out alert","time in seconds"+alertSeconds);
						}
						else{
							String incoming_alert = currentConfig.getIncoming_alert();
							// Incoming alerts use the same "minutes:seconds" parsing as outgoing
							// ones.
							String[] val=incoming_alert.split(":");
							alertSeconds=0;
							int j=0;
							for(String incoming_time:val)
							{
								if(!incoming_time.equals("Disable"))
								{
									if(j==0)
									{ 
										alertSeconds=(Long.parseLong(incoming_time))*60;
										j++;
									}
									else
									{
										alertSeconds=alertSeconds+(Long.parseLong(incoming_time));
										j++;
									}	
								}
							}
							Log.e("db time incmg alert","time in seconds"+alertSeconds);
						}
					}

					// Call notification timer calculation part.This part calculates the rejection time in seconds.

					String incoming_reject = currentConfig.getIn_Autoreject();
					String outgoing_reject = currentConfig.getOut_Autoreject();
					// The test passes when either direction's reject is enabled, but the direction
					// decides which string is parsed. A "Disable" string for that direction parses
					// to 0, so no rejection is pending.
					if(  (!incoming_reject.equals("Disable") && ringState.equals("lifted")) || (!outgoing_reject.equals("Disable") && ringState.equals("lifted")) )
					{
						if(outgoing){
							String[] val=currentConfig.getOut_Autoreject().split(":");
							int j=0;
							rejectSeconds=0;
							for(String reject_time:val)
							{
								if(!reject_time.equals("Disable"))
								{
									if(j==0)
									{
										rejectSeconds=(Long.parseLong(reject_time))*60;
										j++;
									}
									else
									{
										rejectSeconds=rejectSeconds+(Long.parseLong(reject_time));
										j++;
									}	
								}
							}
						}
						else{
							String[] val=currentConfig.getIn_Autoreject().split(":");
							int j=0;
							rejectSeconds=0;
							for(String reject_time:val)
							{
								if(!reject_time.equals("Disable"))
								{
									if(j==0)
									{
										rejectSeconds=(Long.parseLong(reject_time))*60;
										j++;
									}
									else
									{
										rejectSeconds=rejectSeconds+(Long.parseLong(reject_time));
										j++;
									}	
								}
							}
						}
						Log.e("db_time_reject incmg","time in seconds"+rejectSeconds);
					}
					// While the call is still ringing, the incoming auto hang-up value is read as
					// plain seconds, without ':' parsing. It goes into alertSeconds, which
					// checkTimeTask treats as the hang-up time while ringing.
					if(!currentConfig.getIncoming_auto_hang_up().equals("Disable") && (ringState.equals("ringing")))
					{
						 alertSeconds =	(Long.parseLong(currentConfig.getIncoming_auto_hang_up()));
					}
				}
			}
			// If any config is enabled. enter inside.
			if(currentConfig!=null && 
					(((!currentConfig.getIncoming_alert().equals("Disable") || !currentConfig.getIn_Autoreject().equals("Disable")) && ringState.equals("lifted")) 
					|| (!currentConfig.getIncoming_auto_hang_up().equals("Disable")  && ringState.equals("ringing"))  
					|| ((!currentConfig.getOutgoing_alert().equals("Disable") || !currentConfig.getOut_Autoreject().equals("Disable")) && ringState.equals("lifted"))))
			{
				// Timing starts only when some enabled setting matches the ring state, and the
				// first check is posted with no delay.
				callStartTime = System.currentTimeMillis();
				handler.postDelayed(checkTimeTask, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	if(mediaPlayer!=null){
		  mediaPlayer.release();
		  mediaPlayer.stop();
		  }
		  // Removing the callback stops the once-a-second checks after the service ends.
		  handler.removeCallbacks(checkTimeTask);
		  stopSelf();
			Log.e("service", "service destroy");
	}
	// Checks every second whether the notification or the call rejection is due
	final Runnable checkTimeTask = new Runnable()
	{
	    @Override
	    public void run()
	    {
		      // Whole seconds since start. The checks below test for a time reached, so a run that
		      // comes late and skips a second still acts.
		      long timeSpent = (System.currentTimeMillis() - callStartTime)/1000;
		      // timeSpent is measured in whole seconds: a start 150.4 s ago gives 150, so an alert
		      // set for 150 s fires on this run.
		      if(alertSeconds!=0 && timeSpent >= alertSeconds && ringState.equals("lifted"))
		      {	     
		        // Id 215 is used for every alert, so a new one replaces an earlier one. The intent
		        // passes notify=true and that id to MainActivity.
		        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(UpdateService.this, MainActivity.class);
				intent.putExtra("notify", true);
				intent.putExtra("notification_id", 215);
				PendingIntent pendingIntent = PendingIntent. getActivity(getApplicationContext(), 0, intent, 0);
				Notification.Builder builder = new Notification.Builder(getApplicationContext()).setContentIntent(pendingIntent)
			    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Call Timer   Notification ");
				notification = builder.build();
	            notificationManager.notify(215, notification);
	            MediaPlayer player;
	            if(mediaPlayer==null){
	    			  player = MediaPlayer.create(UpdateService.this, R.raw.balloon);
	    		        }
	    		        else{
	    		            player = mediaPlayer;
	    		        }
		      	// Starts the alarm sound during notification.
	    			player.start();
	    	// Condition to reject the call 
				if(rejectSeconds>alertSeconds)
				handler.postDelayed(checkTimeTask, 1000); 
				else
				{
					// Reached when the reject time is not later than the alert time. The service
					// stops after the alert, so for example an alert at 150 s with a reject at 120
					// s never ends the call.
					handler.removeCallbacks(checkTimeTask);
					stopSelf();
				}
				// The alert fires once; later runs only wait for the rejection.
				alertSeconds=0;
		      	Log.e("notification", "notifiction");
		      }
		      else if((rejectSeconds!=0 && timeSpent >= rejectSeconds && ringState.equals("lifted")) || (alertSeconds!=0 && timeSpent >= alertSeconds && ringState.equals("ringing")))
		      {
			      // This branch handles both an answered call reaching its reject time and a
			      // ringing call reaching its hang-up time, which is held in alertSeconds.
			      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		  		try {
					 	// Gets the telephony interface through the non-public getITelephony method
					 	// by reflection and calls endCall. Any exception is only printed, and the
					 	// service still stops.
					 	Class<?> c = Class.forName(tm.getClass().getName());
						Method m = c.getDeclaredMethod("getITelephony");
						m.setAccessible(true);
						telephony = (com.android.a.a.a_2)m.invoke(tm);
						telephony.endCall();
				 }
				 catch (Exception e) {
					e.printStackTrace();
				 }
		  Log.e("Time Class ", " Time value in secinds "+timeSpent);
		  handler.removeCallbacks(checkTimeTask);
		stopSelf();
		}
	     else{
	     Log.e("Time Class ", " Time value in secinds "+timeSpent);
	     // Neither time has been reached yet, so the task checks again in one second.
	     handler.postDelayed(checkTimeTask, 1000);
	     }
	}
};
}
