/*
 * Lets the user set per-contact call rules and saves them as CallConfig rows. The rules are
 * outgoing alert and auto-reject times, an include-in-plan switch, incoming alert and auto-reject
 * times, and an incoming auto hang-up delay. onCreate fills the labels and minute/second fields
 * from intent extras when an existing rule is edited, or sets every label to "Disable" when there
 * are none. Checkbox listeners open TimeDialog or SeekBarDialog and write the chosen values into
 * those fields and labels. The save menu item calls saveConfig, which encodes times as
 * "minutes:seconds" or "Disable" and either updates one row or inserts one per selected contact.
 */
package com.midevex.calltimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ConfigureFreeNumbersActivity extends AppCompatActivity {
    /**
     * Values of an existing rule, taken from the intent extras. When updateMode equals "Update",
     * saveConfig updates that rule; any other value inserts rows for the selected contacts.
     * updateMode starts as an empty string, so a launch without extras takes the insert path.
     */
    String configId, configPhoneNumber, contactName, updateMode = "", outgoingAlert,
            outgoingReject, incomingReject;
    /**
     * Chosen time for each rule; a rule whose minutes and seconds are both zero is saved as
     * "Disable".
     */
    private int outgoingAlertMinutes, incomingAlertMinutes, outgoingRejectMinutes, incomingRejectMinutes;
    private int outgoingAlertSeconds, incomingAlertSeconds, outgoingRejectSeconds, incomingRejectSeconds;
    Context activityContext;
    /**
     * Hang-up delay from the extras as a bare seconds string; the label shows it with " seconds
     * after the alert" appended.
     */
    static String incomingHangUp;
    /**
     * Labels shown under each checkbox. The plan and hang-up labels are also the only store of
     * those two settings, and saveConfig reads them back.
     */
    TextView alertText, planText, rejectText, incomingAlertText, hangUpText, incomingRejectText;
    CheckBox alertCheckBox, rejectCheckBox, planCheckBox, incomingAlertCheckBox, incomingRejectCheckBox, hangUpCheckBox;
    /**
     * Contacts picked on PhoneContactsActivity; only the insert path of saveConfig uses them,
     * writing one CallConfig per entry.
     */
    ArrayList<ContactInfo> selectedContacts;
    Toolbar toolbar;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the save thread
     * run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Checked once in onCreate; isOnline decides whether a banner is shown, both here and in
     * onResume.
     */
    private ConnectionDetector connectionDetector;
    private Boolean isOnline = false;


    /**
     * Builds a CallConfig from the fields and labels. It then either updates the edited rule
     * synchronously or inserts rows on a worker thread, and closes the screen in both cases.
     */
    private void saveConfig() {
        if (updateMode.equals("Update")) {
            CallConfig callConfig = new CallConfig();
            callConfig.setId(configId);
            callConfig.setConfig_phonenumber(configPhoneNumber);
            callConfig.setConfig_contact_name(contactName);

            // Encodes the time as minutes:seconds without padding, e.g. 2 minutes 5 seconds gives
            // "2:5", which onCreate splits back on ':'. Zero minutes and zero seconds give
            // "Disable".
            callConfig.setOutgoing_alert((outgoingAlertMinutes == 0
                    && outgoingAlertSeconds == 0)
                    ? "Disable" : outgoingAlertMinutes + ":"
                    + outgoingAlertSeconds);

            callConfig.setOut_Autoreject((outgoingRejectMinutes == 0
                    && outgoingRejectSeconds == 0)
                    ? "Disable"
                    : outgoingRejectMinutes + ":"
                    + outgoingRejectSeconds);
            // Saved as the label text: "Enable" or "Disable" from the plan checkbox, or the
            // out_plan extra if the checkbox was not touched.
            callConfig
                    .setoutgoing_inclde_in_plan(planText
                            .getText().toString());


            callConfig.setIncoming_alert(incomingAlertMinutes == 0
                    && incomingAlertSeconds == 0
                    ? "Disable"
                    : incomingAlertMinutes + ":"
                    + incomingAlertSeconds);


            callConfig.setIn_Autoreject(incomingRejectMinutes == 0
                    && incomingRejectSeconds == 0
                    ? "Disable"
                    : incomingRejectMinutes
                    + ":"
                    + incomingRejectSeconds);

            // The label reads like "30 seconds after the alert". Splitting on spaces and keeping
            // only the first token stores "30", the bare form that onCreate expects for
            // in_hang_up.
            if (!hangUpText.getText().toString().equals("Disable")) {
                String[] tempStrings = hangUpText.getText().toString().split(" ");
                String tempString = hangUpText.getText().toString();
                int count = 0;
                // keep only the number of seconds
                for (String string : tempStrings) {
                    if (count == 0) {
                        count++;
                        tempString = string;
                    }
                }
                callConfig.setIncoming_auto_hang_up(tempString);
            } else {
                callConfig.setIncoming_auto_hang_up(hangUpText
                        .getText().toString());
            }


            // The update runs on the main thread, before the toast and finish.
            CallTimerDatabase.getInstance(getApplicationContext()).updateCallConfigInfo(callConfig);
            Toast.makeText(getApplicationContext(), "Updated successfully",
                    Toast.LENGTH_SHORT).show();
            finish();

        } else {
            // Inserts run on a new thread. The toast and finish are posted back through handler
            // once every contact has been written.
            new Thread() {

                public void run() {
                    // One object is reused for all contacts; each pass sets every field before the
                    // object is passed to addCallConfigInfo.
                    CallConfig callConfig = new CallConfig();


                    // An empty list inserts nothing, but the success toast is still shown and the
                    // screen still closes.
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        ContactInfo contactInfo = selectedContacts.get(i);
                        // Each row takes the contact's own id, number and name; the timing and
                        // plan fields are the same for every contact.
                        callConfig.setId(contactInfo.getId());
                        callConfig.setConfig_phonenumber(contactInfo
                                .getPhonenumber());
                        callConfig.setConfig_contact_name(contactInfo
                                .getContact_name());
                        callConfig
                                .setOutgoing_alert((outgoingAlertMinutes == 0
                                        && outgoingAlertSeconds == 0)
                                        ? "Disable"
                                        : outgoingAlertMinutes + ":"
                                        + outgoingAlertSeconds);

                        callConfig.setOut_Autoreject((outgoingRejectMinutes == 0
                                && outgoingRejectSeconds == 0)
                                ? "Disable"
                                : outgoingRejectMinutes + ":"
                                + outgoingRejectSeconds);
                        callConfig
                                .setoutgoing_inclde_in_plan(planText
                                        .getText().toString());


                        callConfig.setIncoming_alert(incomingAlertMinutes == 0
                                && incomingAlertSeconds == 0
                                ? "Disable"
                                : incomingAlertMinutes + ":"
                                + incomingAlertSeconds);


                        callConfig.setIn_Autoreject(incomingRejectMinutes == 0
                                && incomingRejectSeconds == 0
                                ? "Disable"
                                : incomingRejectMinutes
                                + ":"
                                + incomingRejectSeconds);

                        if (!hangUpText.getText().toString().equals("Disable")) {
                            String[] tempStrings = hangUpText.getText().toString().split(" ");
                            // Same first-token extraction as the update path, except that the
                            // result starts empty here instead of as the full label.
                            String tempString = "";
                            int count = 0;
                            for (String string : tempStrings) {
                                if (count == 0) {
                                    count++;
                                    tempString = string;
                                }
                            }
                            callConfig.setIncoming_auto_hang_up(tempString);
                        } else {
                            callConfig.setIncoming_auto_hang_up(hangUpText
                                    .getText().toString());
                        }


                        CallTimerDatabase.getInstance(getApplicationContext()).addCallConfigInfo(callConfig);

                    }


                    // Toast and finish must run on the main thread, so they are posted through
                    // handler instead of being called on this worker thread.
                    handler.post(new Runnable() {
                        public void run() {

                            Toast.makeText(activityContext, "Successfully saved",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Adds a banner AdView to the banner_main frame and loads one ad. Any exception while doing so
     * is logged, and the screen carries on without the banner.
     */
    private void showAd() {
        try {
            LinearLayout lay = (LinearLayout) findViewById(R.id.banner_lay);
            lay.setVisibility(View.VISIBLE);
            RelativeLayout banner_main = (RelativeLayout) findViewById(R.id.bannerspace_main);
            ViewGroup.LayoutParams params = banner_main.getLayoutParams();
            // Changes the bannerspace_main height to 5 dp through SplashScreen.dpToPx.
            params.height = SplashScreen.dpToPx(5);
            AdView mAdView = new AdView(this);
            mAdView
                    .setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(
                    R.string.Banner_Ad_id));
            FrameLayout frame = (FrameLayout) findViewById(R.id.banner_main);

            // Once the AdView is added the frame has a child, which is what onResume checks to
            // avoid adding a second banner.
            frame.addView(mAdView);
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            mAdView.loadAd(adRequest);
            Log.e("adview", mAdView.getAdUnitId());
        } catch (Exception e) {
            Log.e("Info", "MainActivity Ad Display Error" + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure);
        // Connectivity is read only here; the same result also gates the banner in onResume.
        connectionDetector = new ConnectionDetector(getApplicationContext());
        isOnline = connectionDetector.isConnectingToInternet();
        if (isOnline)
            showAd();
        // Taken now so the insert path of saveConfig has the contacts picked on the previous
        // screen.
        selectedContacts = PhoneContactsActivity.getSelectedContactsInfo();
        // Kept for the dialogs and the toast. Inside the anonymous listener, dialog and thread
        // classes, `this` would not be the activity.
        activityContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_cnfg);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Configuration");
        toolbar.setTitleTextColor(Color.WHITE);
        // Tints the overflow menu icon white to match the title.
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE,
                PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        alertCheckBox = (CheckBox) findViewById(R.id.checkbox1);
        rejectCheckBox = (CheckBox) findViewById(R.id.checkbox3);
        planCheckBox = (CheckBox) findViewById(R.id.checkbox4);
        incomingAlertCheckBox = (CheckBox) findViewById(R.id.checkbox5);
        incomingRejectCheckBox = (CheckBox) findViewById(R.id.checkbox6);
        hangUpCheckBox = (CheckBox) findViewById(R.id.checkbox7);

        alertText = (TextView) findViewById(R.id.alert1_below_text);
        planText = (TextView) findViewById(R.id.inclde_in_plan_below_text);
        rejectText = (TextView) findViewById(R.id.auto_reject_below_text);
        incomingAlertText = (TextView) findViewById(R.id.incoming_alert1_below_text);
        hangUpText = (TextView) findViewById(R.id.incoming_auto_hang_up_below_text);
        incomingRejectText = (TextView) findViewById(R.id.incoming_auto_reject_below_text);

        // Extras mean an existing rule is being edited. Each time string is split into the int
        // fields, so saving unchanged values writes them back in the same form.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            configId = extras.getString("id");
            configPhoneNumber = extras.getString("pnumber");
            contactName = extras.getString("name");
            updateMode = extras.getString("update");
            outgoingAlert = extras.getString("out_alert");

            incomingHangUp = extras.getString("in_hang_up");
            outgoingReject = extras.getString("out_reject");
            incomingReject = extras.getString("in_reject");

            // Parses "minutes:seconds". The first token goes to minutes and every later token to
            // seconds, so "2:5" gives 2 and 5, and a value with no ':' leaves seconds at 0. A
            // non-numeric token throws NumberFormatException.
            if (!outgoingAlert.equals("Disable")) {
                String[] tempStrings = outgoingAlert.split(":");
                int count = 0;
                for (String string : tempStrings) {

                    if (count == 0) {
                        outgoingAlertMinutes = Integer.parseInt(string);
                        count++;
                    } else {
                        outgoingAlertSeconds = Integer.parseInt(string);
                    }
                }
                alertText.setText(outgoingAlertMinutes + " minutes and "
                        + outgoingAlertSeconds + " seconds");
                // The checkbox listeners are attached later in onCreate, so setting the checked
                // state here does not open a dialog.
                alertCheckBox.setChecked(true);
            } else {
                alertCheckBox.setChecked(false);
                alertText.setText("Disable");


            }

            if (!outgoingReject.equals("Disable")) {
                String[] tempStrings = outgoingReject.split(":");
                int count = 0;
                for (String string : tempStrings) {

                    if (count == 0) {
                        outgoingRejectMinutes = Integer.parseInt(string);
                        count++;
                    } else {
                        outgoingRejectSeconds = Integer.parseInt(string);
                    }
                }
                rejectText.setText(outgoingRejectMinutes
                        + " minutes and " + outgoingRejectSeconds + " seconds");
                rejectCheckBox.setChecked(true);
            } else {
                rejectCheckBox.setChecked(false);
                rejectText.setText("Disable");
            }

            // The plan label holds the stored text as it is, so saveConfig writes back the same
            // value if the checkbox is left alone.
            planText.setText(extras.getString("out_plan"));

            if (!extras.getString("out_plan").equals("Disable")) {
                planCheckBox.setChecked(true);
            } else {
                planCheckBox.setChecked(false);
            }


            // Same parsing as for the outgoing alert, into the incoming alert fields.
            String incomingAlert = extras.getString("in_alert");
            if (!incomingAlert.equals("Disable")) {
                String[] tempStrings = incomingAlert.split(":");
                int count = 0;
                for (String string : tempStrings) {
                    if (count == 0) {
                        incomingAlertMinutes = Integer.parseInt(string);
                        count++;
                    } else {
                        incomingAlertSeconds = Integer.parseInt(string);
                    }
                }
                incomingAlertText.setText(incomingAlertMinutes + " minutes and "
                        + incomingAlertSeconds + " seconds");
                incomingAlertCheckBox.setChecked(true);
            } else {
                incomingAlertText.setText("Disable");
                incomingAlertCheckBox.setChecked(false);
            }


            // Same split again, this time for the incoming auto-reject time.
            if (!incomingReject.equals("Disable")) {
                String[] tempStrings = incomingReject.split(":");
                int count = 0;
                for (String string : tempStrings) {
                    if (count == 0) {
                        incomingRejectMinutes = Integer.parseInt(string);
                        count++;
                    } else {
                        incomingRejectSeconds = Integer.parseInt(string);
                    }
                }
                incomingRejectText
                        .setText(incomingRejectMinutes
                                + " minutes and "
                                + incomingRejectSeconds
                                + " seconds");
                incomingRejectCheckBox.setChecked(true);
            } else {
                incomingRejectText.setText("Disable");
                incomingRejectCheckBox.setChecked(false);
            }


            // The stored value is bare seconds. The suffix added here is stripped again by
            // saveConfig.
            if (!incomingHangUp.equals("Disable")) {
                hangUpText.setText(incomingHangUp
                        + " seconds after the alert");
                hangUpCheckBox.setChecked(true);
            } else {
                hangUpCheckBox.setChecked(false);
                hangUpText.setText("Disable");
            }


        } else {
            // Without extras every label shows "Disable", every time field stays 0 and updateMode
            // stays empty, so saving inserts rows for the selected contacts.
            alertText.setText("Disable");
            rejectText.setText("Disable");
            planText.setText("Disable");
            incomingAlertText.setText("Disable");
            hangUpText.setText("Disable");
            incomingRejectText.setText("Disable");
        }


        alertCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Checking the box opens a TimeDialog seeded with the current label text;
                        // only its enteredValues callback changes the fields and the label.
                        if (isChecked) {
                            TimeDialog dialog = new TimeDialog(
                                    activityContext,
                                    alertText.getText()
                                            .toString()) {
                                protected void enteredValues(
                                        int minutes, int seconds) {
                                    super.enteredValues(minutes,
                                            seconds);

                                    // saveConfig encodes these fields, not the label text.
                                    outgoingAlertMinutes = minutes;
                                    outgoingAlertSeconds = seconds;

                                    alertText.setText(String
                                            .valueOf(minutes)
                                            + " minutes and "
                                            + String.valueOf(seconds)
                                            + " seconds");

                                }
                            };
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {

                            // Zero minutes and zero seconds make saveConfig store "Disable" for
                            // this rule.
                            outgoingAlertMinutes = 0;
                            outgoingAlertSeconds = 0;
                            alertText.setText("Disable");
                        }

                    }
                });

        rejectCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            TimeDialog dialog = new TimeDialog(
                                    activityContext,
                                    rejectText.getText()
                                            .toString()) {
                                protected void enteredValues(
                                        int minutes, int seconds) {
                                    super.enteredValues(minutes,
                                            seconds);

                                    outgoingRejectMinutes = minutes;
                                    outgoingRejectSeconds = seconds;

                                    rejectText
                                            .setText(String
                                                    .valueOf(outgoingRejectMinutes)
                                                    + " minutes and "
                                                    + String.valueOf(outgoingRejectSeconds)
                                                    + " seconds");

                                }
                            };
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            outgoingRejectMinutes = 0;
                            outgoingRejectSeconds = 0;
                            rejectText.setText("Disable");
                        }

                    }
                });

        planCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The label text is itself the stored plan value.
                        if (isChecked) {
                            planText.setText("Enable");
                        } else {
                            planText.setText("Disable");
                        }

                    }
                });

        incomingAlertCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            TimeDialog dialog = new TimeDialog(
                                    activityContext,
                                    incomingAlertText
                                            .getText()
                                            .toString()) {
                                protected void enteredValues(
                                        int minutes, int seconds) {
                                    super.enteredValues(minutes,
                                            seconds);

                                    incomingAlertMinutes = minutes;
                                    incomingAlertSeconds = seconds;

                                    incomingAlertText
                                            .setText(String
                                                    .valueOf(incomingAlertMinutes)
                                                    + " minutes and "
                                                    + String.valueOf(incomingAlertSeconds)
                                                    + " seconds");

                                }
                            };
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            incomingAlertMinutes = 0;
                            incomingAlertSeconds = 0;
                            incomingAlertText.setText("Disable");
                        }

                    }
                });


        incomingRejectCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            TimeDialog dialog = new TimeDialog(
                                    activityContext,
                                    incomingRejectText
                                            .getText()
                                            .toString()) {
                                protected void enteredValues(
                                        int minutes, int seconds) {
                                    super.enteredValues(minutes,
                                            seconds);

                                    incomingRejectMinutes = minutes;
                                    incomingRejectSeconds = seconds;

                                    incomingRejectText
                                            .setText(String
                                                    .valueOf(incomingRejectMinutes)
                                                    + " minutes and "
                                                    + String.valueOf(incomingRejectSeconds)
                                                    + " seconds");

                                }
                            };
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            incomingRejectMinutes = 0;
                            incomingRejectSeconds = 0;
                            incomingRejectText.setText("Disable");
                        }

                    }
                });

        hangUpCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Unlike the time rules, the delay has no int field. The label is its only
                        // store, and saveConfig parses the number back out of it.
                        if (isChecked) {
                            String hangUpTextString = hangUpText.getText()
                                    .toString();
                            SeekBarDialog dialog = new SeekBarDialog(
                                    activityContext,
                                    hangUpTextString) {
                                protected void timeInSeconds(int seconds) {
                                    super.timeInSeconds(seconds);
                                    hangUpText.setText(seconds
                                            + " seconds after the alert");

                                }
                            };
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            // Resetting the label is enough to make saveConfig store "Disable".
                            hangUpText.setText("Disable");
                        }

                    }
                });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Adds the save action from main_save; onOptionsItemSelected handles its selection.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_save, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The save item writes the configuration; any other item falls through to the default
        // handling.
        if (id == R.id.action_save) {
            saveConfig();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        // Colours each item title black by wrapping it in a SpannableString whose
        // ForegroundColorSpan covers the whole title, e.g. 0 to 4 for a four-letter title.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            SpannableString spanString = new SpannableString(title);
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    title.length(), 0);
            item.setTitle(spanString);

        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Uses the connectivity result from onCreate. It is not checked again here. The banner is
        // loaded only while the banner frame holds none.
        if (isOnline && ((FrameLayout) findViewById(R.id.banner_main)).getChildCount() == 0)
            showAd();
        super.onResume();
    }
}
