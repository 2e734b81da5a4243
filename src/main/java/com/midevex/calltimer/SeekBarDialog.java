/*
 * Lets the user pick a number of seconds with a seek bar and hands the choice to timeInSeconds,
 * which callers override, when accept is pressed. The constructor seeds the static selectedSeconds
 * from a text value, onCreate shows it, and the slider overwrites it as it moves; accept passes
 * whatever it holds at that moment. Because the value is static, every instance shares it, so
 * constructing another dialog changes what an open one will report.
 */
package com.midevex.calltimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarDialog extends Dialog {

    TextView valueText;
    SeekBar seekBar;
    Button acceptButton, cancelButton;
    static int selectedSeconds;
    String initialValue;

    public SeekBarDialog(Context context, String textValue) {
        super(context);

        // "Disable" is the only non-numeric value accepted, and it clears the seconds left by an
        // earlier dialog. Any other text must parse as an int, or the constructor throws
        // NumberFormatException.
        if (!textValue.equals("Disable")) {
            selectedSeconds = Integer.parseInt(textValue);
        } else {
            selectedSeconds = 0;
            // Only this branch sets initialValue, which onCreate shows when the seconds are 0.
            initialValue = textValue;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seekbar);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        valueText = (TextView) findViewById(R.id.seekbar_txt);
        acceptButton = (Button) findViewById(R.id.accept_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        // A nonzero value is shown as seconds, and zero shows initialValue instead. The seek bar
        // itself is not moved to the starting value, so its first change replaces it.
        if (selectedSeconds != 0) {
            valueText.setText("" + selectedSeconds
                    + " seconds after the alert");
        } else {
            valueText.setText("" + initialValue);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, a dialog built with "15" and accepted without touching the slider
                // calls timeInSeconds(15).
                timeInSeconds(selectedSeconds);
                cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // progress runs from 0 up to the seek bar's maximum.
                selectedSeconds = progress;
                valueText.setText(selectedSeconds + " seconds after the alert");

            }
        });

    }

    // Overridden by callers to receive the chosen number of seconds.
    protected void timeInSeconds(int selectedSeconds) {

    }

}
