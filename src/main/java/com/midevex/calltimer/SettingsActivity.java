/*
 * Lets the user create or edit the single call plan: a minute allowance, a start date, an end date
 * and a call alert flag. onCreate reads the stored plan from CallTimerDatabase and fills the
 * screen from it, or with defaults when its id is 0. It then wires the checkbox, the date picker,
 * the minute dialog and the save and update buttons. The on-screen texts hold the state, and save
 * or update read them back, turn minutes into seconds and write a Plan. A banner ad is added only
 * when the network was reachable when the screen was created.
 */
package com.midevex.calltimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevex.calltimer.datepicker.DatePickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity
{
    /**
     * Plan as read in onCreate; the update handler compares its stored minute value with the text
     * shown.
     */
    Plan                        plan;
    /**
     * Mirrors the checkbox and is written to the plan as the string "true" or "false".
     */
    Boolean                     calAlert;
    Toolbar                     toolbar;
    /**
     * The same object is handed to every date picker opened here, so each new picker receives the
     * last date chosen.
     */
    Calendar                    calendar;
    Context                     context;
    TextView                    minuteText ,startDateText ,endDateText;
    ImageView                   datePicker ,clockIcon;
    Button                      saveButton ,updateButton;
    CheckBox                    checkBox;
    /**
     * Captured once in onCreate and reused by onResume.
     */
    private Boolean             connected=false;
    private ConnectionDetector connectionDetector;

    /**
     * Shows the banner area, shrinks the spacer to dpToPx(5) and adds a new AdView to the banner
     * frame before requesting an ad. Any exception is only logged, so the screen still opens
     * without a banner.
     */
    private void loadBannerAd()
    {
        try {
            LinearLayout linearLayout = (LinearLayout)   findViewById(R.id.banner_lay);
            linearLayout.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = (RelativeLayout)   findViewById(R.id.bannerspace_main);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // dpToPx reads the static context set in SplashScreen.onCreate, so this relies on the
            // splash screen having run earlier in the same process.
            layoutParams.height = SplashScreen.dpToPx(5);
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_main);
            frameLayout.addView(adView);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView.loadAd(adRequest1);
            Log.e("adview", adView.getAdUnitId());
        } catch (Exception e) {
            Log.e("Info", "MainActivity Ad Display Error" + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Connectivity is sampled only here; onResume reuses this value instead of checking again.
        connectionDetector = new ConnectionDetector(getApplicationContext());

        connected = connectionDetector.isConnectingToInternet();

        setContentView(R.layout.settings);
        if (connected) {
            loadBannerAd();
        }
        toolbar = (Toolbar)findViewById(R.id.toolbar_stng);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("EMI Calculator");
        toolbar.setTitleTextColor(Color.WHITE);
        // change the color of three dot  icon at the right
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // The up arrow closes this screen instead of navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        calendar         = Calendar.getInstance(Locale.US);
        startDateText    =(TextView) findViewById(R.id.start_date);
        endDateText      =(TextView)findViewById(R.id.end_date);
        minuteText       =(TextView)findViewById(R.id.mintext);
        saveButton       =(Button)findViewById(R.id.save11);
        updateButton     =(Button)findViewById(R.id.update11);

       datePicker        =(ImageView)findViewById(R.id.datepicker);
       clockIcon         =(ImageView)findViewById(R.id.clock);
       // visibility  of saveButton
        saveButton.setVisibility(View.VISIBLE);
        // visibility  of updateButton
        updateButton.setVisibility(View.GONE);

        checkBox=(CheckBox)findViewById(R.id.checkBox11);
        context=SettingsActivity.this;
        // An id of 0 is taken to mean that no plan has been saved yet; any other id switches the
        // screen to update mode.
        plan= CallTimerDatabase.getInstance(context).retrivePlan();
        // Dates are shown and stored as dd/MM/yyyy text; date1 is today in that form.
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        long mili = System.currentTimeMillis();
        Date dt=new Date(mili);
        String date1 = s.format(dt);
        if(plan.getId()!=0)
        {
            saveButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            if(!plan.getstartDate().equals("")) {
                Date startDate;
                try {
                    // A stored start date earlier than now is shown as today, so saving moves a
                    // past start to today. For example, a stored 01/01/2020 shows today's date.
                    // Because dt includes the current time, a stored date equal to today also
                    // counts as earlier and shows the same text.
                    startDate = s.parse(plan.getstartDate());
                    if (startDate.before(dt)) {
                        startDateText.setText(date1);
                    } else {
                        startDateText.setText(plan.getstartDate());
                    }
                } catch (ParseException e) {
                    // An unparsable start date leaves the start field unchanged.
                    e.printStackTrace();

                }
            }
            else
            {
                startDateText.setText(date1);
            }
            // An empty end date shows the "DD/MM/YYYY" placeholder, which the save button treats
            // as no date chosen.
            if(!plan.getEndDate().equals("")) {
                endDateText.setText(plan.getEndDate());
            }else{
                endDateText.setText("DD/MM/YYYY");
            }
            // Minutes are stored as seconds, so a numeric value is divided by 60 for display:
            // "5400" shows 90. Integer division drops any remainder, so "90" shows 1. An empty
            // stored value leaves the minute text unchanged.
            if(!plan.getMinute().equals("") && !plan.getMinute().equals("Not set") && !plan.getMinute().equals("unlimited")){
                long l=Long.parseLong(plan.getMinute());
                l/=60;
                minuteText.setText(Long.toString(l));
            } else if(plan.getMinute().equals("Not set")){
                minuteText.setText("Not set");
            } else if(plan.getMinute().equals("unlimited")){
                minuteText.setText("unlimited");
            }
            // Only the exact string "false" leaves the box unticked; any other stored value ticks
            // it.
            if( plan.getCalAlert().equals("false")) {
                checkBox.setChecked(false);
                calAlert=false;
            }
            else
            {
                checkBox.setChecked(true);
                calAlert=true;
            }
        }
        else
        {
            // With no saved plan the screen starts with no minutes, today as the start date, the
            // end date placeholder and the alert off.
            minuteText.setText("Not set");
            startDateText.setText(date1);
            endDateText.setText("DD/MM/YYYY");
            calAlert = false;
            // Call alert checkbox state.
            checkBox.setChecked(false);
        }
        //Click listener for checkbox.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Keeps calAlert in step with the box so that save and update read the current
                // choice.
                calAlert = isChecked;
            }
        });
        // Opens the date picker dialog to choose the end date of the plan.
        datePicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DatePickerDialog(SettingsActivity.this, calendar ,new DatePickerDialog.DateSelectListener()
                {
                    @Override
                    public void OnCancelButton(Dialog dialog) 
                    {
                        dialog.dismiss();
                    }
                    @Override
                    public void OnDoneButton(Dialog dialog, Calendar newDate)
                    {
                        dialog.dismiss();
                        // Copying the chosen day into the shared calendar makes the next picker
                        // open on it; only the year, month and day are copied.
                        calendar.set(Calendar.YEAR, newDate.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, newDate.get(Calendar.MONTH));
                        calendar.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH));
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String strDate = sdf.format(newDate.getTime());
                        // The end date is kept only as this text, which save and update read back
                        // later.
                        endDateText.setText(strDate);
                    }
                }).show();
            }
        });
        clockIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The minute dialog reports its value through enteredValue. Empty or "0" resets
                // the text to "Not set", which is later stored as that marker instead of a number.
                EditDialog cdd = new EditDialog(context)
                {
                    @Override
                    protected void enteredValue(String str) 
                    {
                        super.enteredValue(str);
                        // Any other text is shown as entered and later multiplied by 60 on save,
                        // so it has to parse as a long.
                        if(!str.equals("") && !str.equals("0")){
                            minuteText.setText(str);
                        }else{
                            minuteText.setText("Not set");
                        }
                    }
                };
                // The no-title feature is requested before show(), because window features must be
                // set before the dialog's content is created.
                cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cdd.show();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // Sizes the dialog after show() to full width and 4/7 of the screen height, using
                // integer arithmetic: a 1920 px tall display gives 7680/7 = 1097 px.
                cdd.getWindow().setLayout(width, height*4/7);

            }
        });
        // Button savebutton clicklistener
        saveButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The placeholder means no end date was picked, so nothing is saved and the screen
                // stays open.
                if(endDateText.getText().toString().equals("DD/MM/YYYY"))
                {
                    Toast.makeText(getApplicationContext(), "Please enter the EndDate", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Minutes become seconds, so "90" is stored as "5400", while the markers "Not set"
                // and "unlimited" are stored as text.
                Plan plan=new Plan();
                //minuteText.getText().toString() .. gets the total no of mins
                // set minute
                plan.setMinute(minuteText.getText().toString().equals("Not set") || minuteText.getText().toString().equals("unlimited") ? minuteText.getText().toString():
                Long.toString(Long.parseLong(minuteText.getText().toString())*60));
                // calAlert + "" gives "true" or "false", which matches the check in onCreate.
                plan.setCalAlert(calAlert + "");
                plan.setstartDate(startDateText.getText().toString());
                plan.setEndDate(endDateText.getText().toString());
                CallTimerDatabase.getInstance(context).addPlan(plan);
                Toast.makeText(getApplicationContext(), "Plan saved successfully", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // Button update clicklistener
        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // The minute text is written unchanged when it equals a non-numeric stored value or
                // is one of the two markers. Otherwise it is read as minutes and stored as seconds.
                Plan plan1=new Plan();
                // Updates always target id 1, whatever id was loaded. For example, an unchanged
                // numeric plan shown as 90 differs from its stored "5400", so it is written again
                // as 90 × 60 = "5400".
                plan1.setId(1);
                // Minute is in seconds(Long format) but user input is in Minutes so for that - multiply the value with 60.
                // Here set Minute tag

                plan1.setMinute((plan.getMinute().equals(minuteText.getText().toString()) && !plan.getMinute().matches("[0-9]+")) ||  minuteText.getText().toString().equals("Not set")|| minuteText.getText().toString().equals("unlimited") ?
                        minuteText.getText().toString() : Long.toString(Long.parseLong(minuteText.getText().toString())*60));

                // for call alert tag. if user chek the checkbox
                plan1.setCalAlert(calAlert + "");
                // Start date and end date of the plan
                plan1.setstartDate(startDateText.getText().toString());
                plan1.setEndDate(endDateText.getText().toString());
                // The screen closes right after the update, so the new values are seen the next
                // time it opens.
                CallTimerDatabase.getInstance(context).updatePlan(plan1);
                // A Prompt for user some kind of confermation message
                Toast.makeText(getApplicationContext(), "Plan updated successfully", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    /**
     * Uses the connection state captured in onCreate; connectivity is not checked again here. The
     * banner is loaded only while the banner frame holds none.
     */
    @Override
    protected void onResume() {
        if (connected && ((FrameLayout) findViewById(R.id.banner_main)).getChildCount() == 0) {
            loadBannerAd();
        }
        super.onResume();
    }

}
