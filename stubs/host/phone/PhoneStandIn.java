// Stand-in for the phone's calls, which Robolectric does not have: it sends the broadcasts that a
// phone sends for an outgoing call, a ringing call, an answered call and a call's end, and records
// each ended call in the call log with its length, timed on the phone's clock (SystemClock). It
// also puts the phone's contacts and call log (ContactsStandIn, CallLogStandIn) in place.
package phone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

public class PhoneStandIn {

    private static PhoneStandIn current;

    public final ContactsStandIn contacts;
    private final Context context;
    private String number;
    private int type;
    private long startedAt;
    private long answeredAt;

    public PhoneStandIn(Context context) {
        this.context = context;
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        current = this;
    }

    /** The phone that the telephony service ends calls on. */
    static PhoneStandIn current() {
        return current;
    }

    /** The user dials a number: the outgoing call broadcast, then off-hook. */
    public void dial(String number) {
        begin(number, CallLog.Calls.OUTGOING_TYPE);
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        context.sendBroadcast(outgoing);
        answer();
    }

    /** A call comes in from a number and rings. */
    public void ring(String number) {
        begin(number, CallLog.Calls.INCOMING_TYPE);
        Intent ringing = phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(ringing);
    }

    /** The call is picked up (or, for an outgoing call, connected). */
    public void answer() {
        answeredAt = SystemClock.elapsedRealtime();
        context.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    }

    /** Ends the current call, records it in the call log and says so; false with no call on. */
    public boolean hangUp() {
        if (number == null) {
            return false;
        }
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, startedAt);
        if (answeredAt >= 0) {
            call.put(CallLog.Calls.TYPE, type);
            call.put(CallLog.Calls.DURATION, (SystemClock.elapsedRealtime() - answeredAt) / 1000);
        } else {
            call.put(CallLog.Calls.TYPE, CallLog.Calls.REJECTED_TYPE);
            call.put(CallLog.Calls.DURATION, 0);
        }
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        number = null;
        context.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        return true;
    }

    private void begin(String number, int type) {
        this.number = number;
        this.type = type;
        startedAt = System.currentTimeMillis();
        answeredAt = -1;
    }

    private static Intent phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        return intent;
    }
}
