/*
 * Shows a single text field; pressing accept passes its text to enteredValue and then dismisses
 * the dialog, while cancel dismisses without calling it. Callers subclass this and override
 * enteredValue to get the result.
 */
package com.midevex.calltimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditDialog extends Dialog {

    EditText editText;
    Button acceptButton, cancelButton;

    public EditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in the edit_dialog
        // layout that this sets.
        setContentView(R.layout.edit_dialog);
        editText = (EditText) findViewById(R.id.edit);
        cancelButton = (Button) findViewById(R.id.cancel_btn1);
        acceptButton = (Button) findViewById(R.id.accept_btn1);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes through unchecked, empty string included, before the dialog is
                // dismissed.
                enteredValue(editText.getText().toString());
                cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    // Overridden by callers to receive the entered text.
    protected void enteredValue(String enteredValue) {

    }
}
