/*
 * Tracks call direction, number and ring state from call broadcasts for UpdateService and
 * OutgoingCallService. A NEW_OUTGOING_CALL broadcast only records the dialled number and sets the
 * outgoing flag. A later RINGING or OFFHOOK state writes the number, the direction and a "ringing"
 * or "lifted" marker to the package-named preferences file, then starts UpdateService. IDLE after
 * an outgoing call clears the flag and restarts OutgoingCallService.
 */
package com.midevex.calltimer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CallTimerBroadCastReceiver extends BroadcastReceiver {
    int counter = 1;
    String savedNumber = "";
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    String timeStamp = "";
    String statusText = "";
    Date callDate = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stopped before any branch runs, so UpdateService is left running only after a RINGING or
        // OFFHOOK state starts it again.
        context.stopService(new Intent(context, UpdateService.class));
        SharedPreferences prfs = context.getSharedPreferences("com.midevex.calltimer", context.MODE_PRIVATE);
        SharedPreferences.Editor edt = prfs.edit();
        Bundle bundle = intent.getExtras();
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            outgoingCall = true;
            phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            callState = bundle.getString("state");
        }

        else {
            if (bundle != null) {

                callState = bundle.getString(TelephonyManager.EXTRA_STATE);

                if (!outgoingCall) {
                    outgoingCall = false;
                }

                if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    // restart the service that handles the end of an outgoing call
                    if (outgoingCall) {
                        outgoingCall = false;
                        context.stopService(new Intent(context, OutgoingCallService.class));
                        context.startService(new Intent(context, OutgoingCallService.class));
                    }

                    Log.e("rejected ", " rejected ");


                } else {
                    if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        Log.e("ring ", "ringing ");
                        phoneNumber = bundle.getString("incoming_number");

                        // Stored whatever its value, unlike the OFFHOOK branch, which writes it
                        // only when true.
                        edt.putBoolean("outgng", outgoingCall);
                        edt.putString("pnumber", phoneNumber);
                        edt.putString("ring", "ringing");
                        edt.commit();
                        Intent Sintent = new Intent(context, UpdateService.class);
                        context.startService(Sintent);

                    } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // For an outgoing call the number comes from the earlier NEW_OUTGOING_CALL
                        // broadcast; for an incoming call it comes from the RINGING broadcast.
                        edt.putString("pnumber", phoneNumber);
                        edt.putString("ring", "lifted");
                        if (outgoingCall) {
                            edt.putBoolean("outgng", outgoingCall);
                        }

                        edt.commit();
                        Log.e("lift", "lift");
                        Intent Sintent = new Intent(context, UpdateService.class);
                        context.startService(Sintent);


                    }
                }
            }


        }

    }

    /**
     * Static so the values outlive the receiver object and reach later broadcasts handled in the
     * same process.
     */
    static boolean outgoingCall;
    static String callState;
    public static String phoneNumber;
    Context context = null;

}
