/*
 * Drives the plan screen (SettingsActivity) through its minutes dialog, end-date picker, alert
 * checkbox and save or update buttons. Each test then reads the plan back from CallTimerDatabase
 * and from the summary lines on a reopened MainActivity. Minutes typed in are stored as seconds,
 * and the summary turns the stored plan and used seconds into minutes and seconds. storePlan
 * writes the summary cases straight to the database as a single plan row with id 1. Every test
 * runs after host.goOffline().
 */
package com.midevex.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The plan, and the main screen's summary of it. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.goOffline();
    }

    private SettingsActivity openPlanScreen(MainActivity main) {
        main.findViewById(R.id.plan).performClick();
        return (SettingsActivity) host.open(host.nextStarted(main));
    }

    private void enterMinutes(SettingsActivity settings, String minutes) {
        settings.findViewById(R.id.clock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(minutes);
        dialog.findViewById(R.id.accept_btn1).performClick();
    }

    /**
     * DatePicker months count from 0, so (2031, 0, 31) shows as 31/01/2031. Done must close the
     * dialog.
     */
    private void pickEndDate(SettingsActivity settings, int year, int month, int day) {
        settings.findViewById(R.id.datepicker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dialog.findViewById(R.id.date_done).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity openMainScreen() {
        return (MainActivity) host.open(new Intent(host.app, MainActivity.class));
    }

    @Test
    public void planIsSetFromThePlanButtonAndSummedUpOnTheMainScreen() {
        SettingsActivity settings = openPlanScreen(host.launch());
        assertEquals("Not set", text(settings, R.id.mintext));

        // Saving with no end date is refused with a toast, and the screen stays open.
        settings.findViewById(R.id.save11).performClick();
        assertEquals("Please enter the EndDate", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        // Cancelling the date dialog closes it and leaves the DD/MM/YYYY placeholder in place.
        settings.findViewById(R.id.datepicker).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("DD/MM/YYYY", text(settings, R.id.end_date));
        enterMinutes(settings, "90");
        assertEquals("90", text(settings, R.id.mintext));
        pickEndDate(settings, 2031, 0, 31);
        assertEquals("31/01/2031", text(settings, R.id.end_date));
        ((CheckBox) settings.findViewById(R.id.checkBox11)).setChecked(true);
        settings.findViewById(R.id.save11).performClick();
        assertTrue(settings.isFinishing());

        Plan plan = CallTimerDatabase.getInstance(host.app).retrivePlan();
        // The 90 minutes typed in are kept as 90 × 60 = 5400 seconds and the alert flag as the
        // text "true". The start date is today in dd/MM/yyyy.
        assertEquals("5400", plan.getMinute());
        assertEquals("true", plan.getCalAlert());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), plan.getstartDate());
        assertEquals("31/01/2031", plan.getEndDate());

        MainActivity main = openMainScreen();
        assertEquals("90 min Left", text(main, R.id.callplan));
        assertEquals("0 min used", text(main, R.id.usedcalplan));
    }

    @Test
    public void storedPlanIsShownAndUpdated() {
        Plan stored = new Plan();
        stored.setMinute("3600");
        stored.setCalAlert("false");
        stored.setstartDate("01/01/2030");
        stored.setEndDate("31/01/2030");
        CallTimerDatabase.getInstance(host.app).addPlan(stored);

        SettingsActivity settings = openPlanScreen(host.launch());
        // A stored 3600 seconds shows as 60 minutes. While a plan exists, the save button is gone
        // and update11 is the button that stores changes.
        assertEquals("60", text(settings, R.id.mintext));
        assertEquals("31/01/2030", text(settings, R.id.end_date));
        assertEquals("01/01/2030", text(settings, R.id.start_date));
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBox11)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.save11).getVisibility());

        // Entering 0 minutes clears the plan, so both the screen and the stored minute read "Not
        // set".
        enterMinutes(settings, "0");
        assertEquals("Not set", text(settings, R.id.mintext));
        // Month 2 is March, so the new end date is 15/03/2030.
        pickEndDate(settings, 2030, 2, 15);
        ((CheckBox) settings.findViewById(R.id.checkBox11)).setChecked(true);
        settings.findViewById(R.id.update11).performClick();
        assertTrue(settings.isFinishing());

        Plan plan = CallTimerDatabase.getInstance(host.app).retrivePlan();
        assertEquals("Not set", plan.getMinute());
        assertEquals("true", plan.getCalAlert());
        assertEquals("15/03/2030", plan.getEndDate());
    }

    /**
     * Writes a plan with id 1. It updates the row when updatePlan changes one and adds it when it
     * changes none, so repeated calls keep a single row.
     */
    private void storePlan(String minute, String used) {
        Plan plan = new Plan();
        plan.setId(1);
        plan.setMinute(minute);
        plan.setrecentMinutes(used);
        plan.setCalAlert("false");
        plan.setstartDate("01/01/2030");
        plan.setEndDate("31/01/2030");
        CallTimerDatabase database = CallTimerDatabase.getInstance(host.app);
        if (database.updatePlan(plan) == 0) {
            database.addPlan(plan);
        }
    }

    private void assertSummary(String plan, String used) {
        MainActivity main = openMainScreen();
        assertEquals(plan, text(main, R.id.callplan));
        assertEquals(used, text(main, R.id.usedcalplan));
    }

    @Test
    public void summaryTellsTimeLeftExtraLimitReachedAndNotSet() {
        // A plan of 3600 s with 1830 s used leaves 1770 s, shown as 29 min30 sec, and the 1830 s
        // used shows as 30 min30 sec.
        storePlan("3600", "1830");
        assertSummary("29 min30 sec left", "30 min30 sec used");
        // Use beyond the plan is shown as the excess: 150 − 60 = 90 s, or 1 min30 sec extra.
        storePlan("60", "150");
        assertSummary("1 min30 sec extra", "2 min30 sec used");
        // Use equal to the plan gives "Limit Reached", and a whole 120 s shows as "2 min" with no
        // seconds part.
        storePlan("120", "120");
        assertSummary("Limit Reached", "2 min used");
        // With no plan the used time is still shown, and under a minute it is seconds alone.
        storePlan("Not set", "45");
        assertSummary("Not set", "45 sec used");

        // An app update that raises the schema version starts again from empty tables.
        CallTimerDatabase database = CallTimerDatabase.getInstance(host.app);
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertSummary("Not set", "0 min used");
    }
}
