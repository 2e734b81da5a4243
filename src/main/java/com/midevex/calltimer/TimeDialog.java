/*
 * Lets the user set minutes and seconds with two text fields and step buttons, then hands the
 * values to enteredValues, which callers override, when save passes the range check. The
 * constructor stores the starting setting, either "Disable" or minutes and seconds joined by a
 * colon, and onCreate splits it into the two fields. Each step button reads the current field
 * text, changes it by one and writes it back, so typed and stepped values mix freely. Save parses
 * the fields again rather than using the stepped numbers.
 */
package com.midevex.calltimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TimeDialog extends Dialog {

    Button minUpButton, minDownButton, secUpButton, secDownButton, saveButton, cancelButton;
    EditText minuteField, secondsField;
    Context context;
    String timeSetting;
    /**
     * Last values written by the step buttons, shared by all instances. Save reads the fields, not
     * these.
     */
    public static int minutes, seconds;

    public TimeDialog(Context context, String timeSetting) {
        super(context);
        this.context = context;
        this.timeSetting = timeSetting;
    }

    // The number a step button starts from; an empty or non-numeric field counts as 0.
    private static int stepValue(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Overridden by callers to receive the chosen minutes and seconds.
    protected void enteredValues(int minutes2, int seconds2) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_layout);
        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);
        minUpButton = (Button) findViewById(R.id.min_up_btn);
        minDownButton = (Button) findViewById(R.id.min_down_btn);
        secUpButton = (Button) findViewById(R.id.sec_up_btn);
        secDownButton = (Button) findViewById(R.id.sec_down_btn);

        minuteField = (EditText) findViewById(R.id.minute);
        secondsField = (EditText) findViewById(R.id.seconds);

        // Both fields start at 0 when the setting is "Disable".
        String mins = "0";
        String secs = "0";
        if (!timeSetting.equals("Disable")) {
            int counter = 0;
            // The first piece becomes minutes and each later piece overwrites secs: "5:30" gives 5
            // and 30, "5" leaves secs at 0, and "1:2:3" gives 1 and 3.
            for (String retval : timeSetting.split(":")) {
                if (counter == 0) {
                    mins = (retval);
                    counter++;
                } else {
                    secs = (retval);
                }
            }
        }

        minuteField.setText(mins);
        secondsField.setText(secs);

        minUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                minutes = stepValue(minuteField);
                // Steps up to 119, then wraps to 0 on the next press.
                minutes = minutes < 119 ? minutes + 1 : 0;
                minuteField.setText(String.valueOf(minutes));
            }
        });

        minDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                minutes = stepValue(minuteField);
                // Stops at 0 instead of wrapping.
                minutes = minutes > 0 ? minutes - 1 : 0;
                minuteField.setText(String.valueOf(minutes));
            }
        });

        secUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seconds = stepValue(secondsField);
                // Wraps 59 to 0 without changing the minutes field, so one more second on 3 and 59
                // shows 3 and 0.
                seconds = seconds < 59 ? seconds + 1 : 0;
                secondsField.setText(String.valueOf(seconds));

            }
        });

        secDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seconds = stepValue(secondsField);
                seconds = seconds > 0 ? seconds - 1 : 0;
                secondsField.setText(String.valueOf(seconds));
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int min, sec;
                try {
                    min = Integer.parseInt(minuteField.getText().toString());
                    sec = Integer.parseInt(secondsField.getText().toString());
                } catch (NumberFormatException e) {
                    // If either field fails to parse, both become MAX_VALUE, so the range check
                    // below fails and the message is shown.
                    min = Integer.MAX_VALUE;
                    sec = Integer.MAX_VALUE;
                }

                // Values above 119 minutes or 59 seconds, and empty or non-numeric fields, keep the
                // dialog open and show a message.
                if (min <= 119 && sec <= 59) {

                    // Reports the values before dismissing. cancel runs only on this valid path,
                    // so an invalid save leaves the fields open for correction.
                    enteredValues(min, sec);
                    cancel();
                } else {

                    // Uses the context kept by the constructor to show the message.
                    Toast.makeText(context,
                            "Please provide minute rang of(0-119) and " +
                                    "seconds range of(0-59)", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

}
