/*
 * Adds the duration of the newest outgoing call to a stored plan total, and posts a notification
 * with a sound when that total reaches or passes the plan's limit. All the work happens in
 * onCreate. It reads the dialled number from shared preferences and loads the plan and the
 * configured numbers from CallTimerDatabase. Only when the plan is set and the number is
 * configured does it read the call log, write the new total back and call setnotification.
 * onDestroy stops the sound and removes the notification that setnotification posted, both under
 * id 215.
 */
package com.midevex.calltimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OutgoingCallService  extends Service {
    ArrayList<CallConfig> callConfigs;
    SharedPreferences preferences;
    /**
     * dd/MM/yyyy keeps only the day, so call dates and plan dates are compared per day; the plan's
     * stored start and end strings must use this pattern or parsing fails.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
    String duration="",dateMillis,formattedDate;
    NotificationManager notificationManager;
    MediaPlayer mediaPlayer;
    Date callDate=null;
    /**
     * Static, so one plan is shared by every instance of the class; each onCreate replaces it with
     * the row loaded from the database.
     */
    static Plan plan=new Plan();
    /**
     * Becomes true when any stored configuration carries the dialled number; the loop does not
     * stop at the first match.
     */
    boolean matchesConfig=false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

         preferences = getSharedPreferences("com.midevex.calltimer", MODE_PRIVATE);
            // With nothing stored the number is "0", which then matches only a configuration whose
            // number is literally "0".
            String calledNumber = preferences.getString("pnumber", "0");
            plan = CallTimerDatabase.getInstance(getApplicationContext()).retrivePlan();
            callConfigs = CallTimerDatabase.getInstance(getApplicationContext()).retriveCallConfigInfo();

            for (int i=0;i<callConfigs.size();i++){
                if (callConfigs.get(i).getConfig_phonenumber().equals(calledNumber)){
                    matchesConfig=true;
                }else{
                    continue;
                }
            }

        // Three gates: a plan row exists (id not 0), its limit is not the "Not set" placeholder,
        // and the dialled number is configured; otherwise the call log is never read.
        if (plan.getId() != 0 && !plan.getMinute().equals("Not set") && matchesConfig == true) {
         try {
         //for retrieving the latest call duration in seconds of a call made to a phone number which is configured by user.
             Thread.sleep(2000);
         } catch (InterruptedException e) {
                e.printStackTrace();
           }
           // Outgoing calls only, newest first, so the first row is the latest outgoing call in
           // the log; the query itself does not filter by number.
           Cursor callCursor = getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DATE + " DESC");
           // Counter that limits the loop to one row: it is 1 on the first pass, becomes 2 after
           // it, and the check at the top of the next pass breaks out.
           int recentDuration = 1;
           callCursor.moveToFirst();
           // An empty log leaves the cursor after the last row, so nothing is read and the cursor
           // is only closed.
           if (callCursor.isAfterLast() == false) {
           do {
              if(recentDuration!=1){
                   break;
              }
                 duration = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DURATION));
                 dateMillis = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DATE));
                 callDate = new Date(Long.parseLong(dateMillis));
                 formattedDate = dateFormat.format(callDate);
                 Log.e("duration", "recent duration " + duration +" of "+calledNumber+" date "+formattedDate);
                 recentDuration++;
                 // A duration of "0" adds nothing, and the plan is left unchanged.
                 if (!duration.equals("0")) {
                     String startDate = plan.getstartDate();
                     String endDate = plan.getEndDate();
                     // checks whether this service start between the plan duration otherwise it does not add the recent call duration to the plan.
                 Log.e("str date",""+startDate);
                 Log.e("end date",""+endDate);
                 try {
                     Date planStartDate = dateFormat.parse(startDate);
                     Date planEndDate = dateFormat.parse(endDate);
                     // | binds tighter than &&, so this reads (call day equals start, or call
                     // after start) and (call before end, or call day equals end); plan dates
                     // parse to midnight, so a call at midday on the end day is not before
                     // planEndDate and is admitted only by the string equality.
                     if (formattedDate.equals(startDate) | callDate.after(planStartDate) && (callDate.before(planEndDate) || formattedDate.equals(endDate))) {
                         long modifiedMins;
                         long minutesFromConfig=0;
                         // With no stored total, the call duration alone becomes the total;
                         // otherwise the two are added, e.g. duration "120" plus stored "300"
                         // gives 420, which against a limit of "420" posts the Reached notice.
                         if(plan.getrecentMinutes() != null) {
                             modifiedMins = Long.parseLong(duration) +Long.parseLong(plan.getrecentMinutes());
                             minutesFromConfig = Long.parseLong(plan.getMinute());
                             // The alert runs only when the plan's alert flag is the exact string
                             // "true".
                             if(plan.getCalAlert().equals("true")){
                             setnotification(minutesFromConfig, modifiedMins);
                         }}else{
                           modifiedMins= Long.parseLong(duration);
                             minutesFromConfig=Long.parseLong(plan.getMinute());
                             if(plan.getCalAlert().equals("true")){
                                  setnotification(minutesFromConfig, modifiedMins);
                               }
                         }

                         //to update the recent duration of the plan.

                         Plan plan1 = new Plan();
                         Log.e("minute",""+plan.getMinute());
                         Log.e("ModifiedMinutes",""+Long.toString((modifiedMins)));
                         // The row is always written back with id 1, copying every other field and
                         // replacing only the running total.
                         plan1.setId(1);
                         plan1.setMinute(plan.getMinute());
                         plan1.setCalAlert(plan.getCalAlert());
                         plan1.setrecentMinutes(Long.toString(modifiedMins));
                         plan1.setstartDate(plan.getstartDate());
                         plan1.setEndDate(plan.getEndDate());
                         CallTimerDatabase.getInstance(getApplicationContext()).updatePlan(plan1);
                         // After one update the loop ends; this break and the counter both keep
                         // the update to a single call.
                         break;
                     }
                 }catch (ParseException e) {
                     e.printStackTrace();
                 }

             }
             }
           while (callCursor.moveToNext());
        }
           callCursor.close();
    }}
    /**
     * Releases the player created in setnotification and removes notification 215, so neither
     * outlives the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
            if(mediaPlayer!=null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        if(notificationManager!=null){
        notificationManager.cancel(215);
            }
        Log.e("service","service destroy from outgng service");
    }

    /**
     * Posts "Reached" when the total equals the limit and "Exceeded" when it is larger; both use
     * id 215, so a later post replaces an earlier one, and both play the balloon sound.
     */
    public void setnotification(long newMinutesFromConfig,long modifiedMinutesFromAdding){
        if(newMinutesFromConfig == modifiedMinutesFromAdding) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent noti = new Intent(this, MainActivity.class);
                noti.putExtra("notification_id", 215);
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, noti, 0);
            Notification notification1 = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingNotificationIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Notification of CallTimer " +
                            "   CallTimer of plan Reached ")

                    .build();
            notificationManager.notify(215,notification1);
                // The player is created once per service instance and reused for later alerts.
                if(mediaPlayer==null){
                    mediaPlayer=MediaPlayer.create(getApplicationContext(), R.raw.balloon);
                }
        }else{
            if(newMinutesFromConfig < modifiedMinutesFromAdding) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Intent noti = new Intent(this, MainActivity.class);
                    noti.putExtra("notification_id", 215);
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, noti, 0);
                    Notification notification1 = new Notification.Builder(getApplicationContext())
                            .setContentIntent(pendingNotificationIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Notification of CallTimer " +
                                    "   CallTimer of plan Exceeded ")

                            .build();
                    notificationManager.notify(215, notification1);
                    if(mediaPlayer==null){
                        mediaPlayer=MediaPlayer.create(getApplicationContext(), R.raw.balloon);
                    }
            }else {
                // Below the limit the method returns before mediaPlayer.start, so no sound plays
                // and mediaPlayer may still be null.
                return;
            }
        }
                 mediaPlayer.start();
    }
}
