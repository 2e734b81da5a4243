/*
 * Tests the contact picker and the free-number configuration screens against a phone contacts list
 * filled in setUp. They cover listing and selecting contacts, the time and seek-bar dialogs that
 * fill each rule, saving new configurations, editing or removing one from the main screen's row
 * menu, and calling from a row. Each test starts offline through AppHost.goOffline, so
 * ConnectionDetector reports no network. storeConfig writes configurations straight into
 * CallTimerDatabase without going through the screens.
 */
package com.midevex.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import phone.PhoneStandIn;
import phone.ShadowPhotoRead;

/** Picking contacts, configuring them, editing, removing and calling a configured number. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoRead.class)
public class ContactsTest {

    private AppHost host;
    private PhoneStandIn phone;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.goOffline();
        phone = new PhoneStandIn(host.app);
        // The photo is the app's own icon, read by a path relative to the working directory, so
        // the tests must run from the module directory.
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/appicon.png"));
        // One contact has a photo and two numbers, one name is lower case, and the last contact
        // has no number at all.
        phone.contacts.addContact("Zoe", photo, "+911111111111", "+912222222222");
        phone.contacts.addContact("adam", null, "+913333333333");
        phone.contacts.addContact("Bob", null, "+914444444444");
        phone.contacts.addContact("No Number", null);
    }

    /**
     * populateItems makes the ListView create its adapter's rows. Without it getChildCount is 0
     * and no row views exist to click.
     */
    private static List<View> rows(ListView list) {
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Fills the most recently opened time dialog, which is the one the last checkbox click opened,
     * and taps save. The dialog stays open if the values are out of range.
     */
    private static void setTime(String minutes, String seconds) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.minute)).setText(minutes);
        ((EditText) dialog.findViewById(R.id.seconds)).setText(seconds);
        dialog.findViewById(R.id.save).performClick();
    }

    /**
     * The rule values here are the ones the edit tests later expect to find unchanged or
     * prefilled.
     */
    private CallConfig storeConfig(String id, String name, String number) {
        CallConfig config = new CallConfig();
        config.setId(id);
        config.setConfig_contact_name(name);
        config.setConfig_phonenumber(number);
        config.setOutgoing_alert("2:30");
        config.setOut_Autoreject("Disable");
        config.setoutgoing_inclde_in_plan("Enable");
        config.setIncoming_alert("Disable");
        config.setIn_Autoreject("1:0");
        config.setIncoming_auto_hang_up("20");
        CallTimerDatabase.getInstance(host.app).addCallConfigInfo(config);
        return config;
    }

    @Test
    public void phoneContactsAreListedSortedAndPicked() {
        // The contact with no number is left out, so four contacts give three rows, and the
        // contact with two numbers gives one row showing its first number. The order is
        // case-sensitive: 'B' (66) < 'Z' (90) < 'a' (97).
        storeConfig("9", "Bob", "+914444444444");
        PhoneContactsActivity contacts = host.openContacts(host.launch());
        List<View> rows = rows((ListView) contacts.findViewById(R.id.listview_contact));
        assertEquals(3, rows.size());
        assertEquals("Bob", text(rows.get(0), R.id.name));
        assertEquals("Zoe", text(rows.get(1), R.id.name));
        assertEquals("+911111111111", text(rows.get(1), R.id.number));
        assertEquals("adam", text(rows.get(2), R.id.name));
        ListView list = (ListView) contacts.findViewById(R.id.listview_contact);
        // Only the contact with a photo gets an image; the others show the default person icon.
        assertTrue(((ContactInfo) list.getItemAtPosition(1)).getImage() != null);
        assertEquals(R.drawable.ic_person_outline_black_24dp,
                shadowOf(((ImageView) rows.get(2).findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());

        // Next with nothing selected shows a toast and starts nothing.
        shadowOf(contacts).clickMenuItem(R.id.action_next);
        assertEquals("Select atleast One Contact", ShadowToast.getTextOfLatestToast());

        // This contact was stored as a free number in this test's first step, so ticking it is
        // refused and it is not selected.
        rows.get(0).findViewById(R.id.checkbox).performClick();
        assertEquals("Already added in free number", ShadowToast.getTextOfLatestToast());
        assertTrue(PhoneContactsActivity.getSelectedContactsInfo().isEmpty());

        rows.get(1).findViewById(R.id.checkbox).performClick();
        // Ticking the same row twice unselects it, which leaves one selection.
        rows.get(2).findViewById(R.id.checkbox).performClick();
        rows.get(2).findViewById(R.id.checkbox).performClick();
        assertEquals(1, PhoneContactsActivity.getSelectedContactsInfo().size());
        shadowOf(contacts).clickMenuItem(R.id.action_next);
        // nextStarted takes the started intent without opening the screen.
        assertEquals(ConfigureFreeNumbersActivity.class.getName(),
                host.nextStarted(contacts).getComponent().getClassName());
    }

    @Test
    public void contactsAreListedOnceWhenAPhotoCannotBeRead() {
        // Empty bytes make a photo that cannot be read. The sorted list is Bob, Eve, Zoe, adam, so
        // index 2 is the contact whose photo was readable. Its null image shows that the whole
        // list was read again without photos rather than having rows added twice.
        phone.contacts.addContact("Eve", new byte[0], "+915555555555");
        ListView list = (ListView) host.openContacts(host.launch()).findViewById(R.id.listview_contact);
        assertEquals(4, list.getCount());
        assertNull("read again without photos", ((ContactInfo) list.getItemAtPosition(2)).getImage());
    }

    @Test
    public void pickedContactsAreConfiguredAndSaved() {
        MainActivity main = host.launch();
        PhoneContactsActivity contacts = host.openContacts(main);
        List<View> rows = rows((ListView) contacts.findViewById(R.id.listview_contact));
        // No contact is configured here, so rows 1 and 2 are the second and third names in sorted
        // order.
        rows.get(1).findViewById(R.id.checkbox).performClick();
        rows.get(2).findViewById(R.id.checkbox).performClick();
        shadowOf(contacts).clickMenuItem(R.id.action_next);
        ConfigureFreeNumbersActivity configure = (ConfigureFreeNumbersActivity) host.open(host.nextStarted(contacts));

        // checkbox1 opens a time dialog for the outgoing alert. 0 min 5 s is shown as text and
        // saved as "0:5".
        configure.findViewById(R.id.checkbox1).performClick();
        setTime("0", "5");
        assertEquals("0 minutes and 5 seconds", text(configure.getWindow().getDecorView(), R.id.alert1_below_text));
        configure.findViewById(R.id.checkbox3).performClick();
        // 120 is outside 0–119, so a toast appears and the same dialog stays open. It then accepts
        // 1:0.
        setTime("120", "0");
        assertEquals("Please provide minute rang of(0-119) and seconds range of(0-59)",
                ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        setTime("1", "0");
        configure.findViewById(R.id.checkbox4).performClick();
        configure.findViewById(R.id.checkbox5).performClick();
        setTime("0", "30");
        configure.findViewById(R.id.checkbox6).performClick();
        setTime("2", "15");
        // checkbox7 opens the seek-bar dialog. The short run lets it lay out, so that the width
        // and line count are real measurements.
        configure.findViewById(R.id.checkbox7).performClick();
        Dialog seekBar = ShadowDialog.getLatestDialog();
        host.run(100);
        assertTrue(seekBar.findViewById(R.id.seekbar).getWidth() > 200);
        assertEquals(1, ((TextView) seekBar.findViewById(R.id.cancel_button)).getLineCount());
        ((SeekBar) seekBar.findViewById(R.id.seekbar)).setProgress(20);
        seekBar.findViewById(R.id.accept_button).performClick();
        assertEquals("20 seconds after the alert",
                text(configure.getWindow().getDecorView(), R.id.incoming_auto_hang_up_below_text));
        // Unticking and ticking again reopens the dialog at "Disable", so the earlier 20 is not
        // carried over and has to be set again.
        configure.findViewById(R.id.checkbox7).performClick();
        configure.findViewById(R.id.checkbox7).performClick();
        seekBar = ShadowDialog.getLatestDialog();
        assertEquals("Disable", text(seekBar.getWindow().getDecorView(), R.id.seekbar_txt));
        ((SeekBar) seekBar.findViewById(R.id.seekbar)).setProgress(20);
        seekBar.findViewById(R.id.accept_button).performClick();

        // Waits up to 100 passes of 50 ms, about five seconds, for the screen to finish after
        // saving.
        shadowOf(configure).clickMenuItem(R.id.action_save);
        for (int i = 0; i < 100 && !configure.isFinishing(); i++) {
            host.run(50);
        }
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        List<CallConfig> saved = CallTimerDatabase.getInstance(host.app).retriveCallConfigInfo();
        // Both picked contacts get the same rules and are stored in the order they were picked.
        assertEquals(2, saved.size());
        for (CallConfig config : saved) {
            assertEquals("0:5", config.getOutgoing_alert());
            assertEquals("1:0", config.getOut_Autoreject());
            assertEquals("Enable", config.getoutgoing_inclde_in_plan());
            assertEquals("0:30", config.getIncoming_alert());
            assertEquals("2:15", config.getIn_Autoreject());
            assertEquals("20", config.getIncoming_auto_hang_up());
        }
        assertEquals("Zoe", saved.get(0).getConfig_contact_name());
        assertEquals("+911111111111", saved.get(0).getConfig_phonenumber());
        assertEquals("adam", saved.get(1).getConfig_contact_name());
    }

    @Test
    public void timeDialogStepsWrapMinutesPast119AndStopAtZeroAndEmptyFieldsAreRefused() {
        // Opened with no extras, so the screen holds a new, empty configuration.
        ConfigureFreeNumbersActivity configure = (ConfigureFreeNumbersActivity) host.open(
                new Intent(host.app, ConfigureFreeNumbersActivity.class));
        configure.findViewById(R.id.checkbox1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText minutes = (EditText) dialog.findViewById(R.id.minute);
        EditText seconds = (EditText) dialog.findViewById(R.id.seconds);
        // Stepping wraps at the top and stops at the bottom. 120 up gives 0 and 0 down stays 0; 59
        // seconds up gives 0 and 0 down stays 0.
        minutes.setText("120");
        dialog.findViewById(R.id.min_up_btn).performClick();
        assertEquals("0", minutes.getText().toString());
        dialog.findViewById(R.id.min_down_btn).performClick();
        assertEquals("0", minutes.getText().toString());
        seconds.setText("59");
        dialog.findViewById(R.id.sec_up_btn).performClick();
        assertEquals("0", seconds.getText().toString());
        dialog.findViewById(R.id.sec_down_btn).performClick();
        assertEquals("0", seconds.getText().toString());
        minutes.setText("");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Please provide minute rang of(0-119) and seconds range of(0-59)",
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Stepping up from an empty field gives "1", so the save that follows stores 1 min 0 s.
        dialog.findViewById(R.id.min_up_btn).performClick();
        dialog.findViewById(R.id.save).performClick();
        assertEquals("1 minutes and 0 seconds",
                text(configure.getWindow().getDecorView(), R.id.alert1_below_text));
    }

    private View mainRow(MainActivity main, int index) {
        return rows((ListView) main.findViewById(R.id.free_numbers_list)).get(index);
    }

    /**
     * The edit icon opens a two-item menu: item 0 configures the number and item 1 removes it.
     */
    private void chooseFromEditMenu(MainActivity main, int row, int item) {
        mainRow(main, row).findViewById(R.id.edit1).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Configure free numbers", menu.getListView().getAdapter().getItem(0));
        assertEquals("Remove contact", menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(item);
    }

    @Test
    public void configuredNumberIsEditedFromItsRow() {
        storeConfig("7", "Zoe", "+911111111111");
        storeConfig("8", "Bob", "+914444444444");
        MainActivity main = host.launch();
        // The main list is sorted by name, so the stored contact Bob is row 0 and Zoe is row 1.
        assertEquals("Bob", text(mainRow(main, 0), R.id.name1));

        chooseFromEditMenu(main, 1, 0);
        ConfigureFreeNumbersActivity configure = (ConfigureFreeNumbersActivity) host.open(host.nextStarted(main));
        assertTrue(((CheckBox) configure.findViewById(R.id.checkbox1)).isChecked());
        assertEquals("2 minutes and 30 seconds", text(configure.getWindow().getDecorView(), R.id.alert1_below_text));
        assertFalse(((CheckBox) configure.findViewById(R.id.checkbox5)).isChecked());
        assertEquals("20 seconds after the alert",
                text(configure.getWindow().getDecorView(), R.id.incoming_auto_hang_up_below_text));

        // Unticking checkbox1 turns the outgoing alert to "Disable", and checkbox3 sets the
        // outgoing reject to 3:0. An update finishes the screen at once. The stored id and the
        // untouched fields stay as they were, and the other row keeps its 2:30 alert.
        configure.findViewById(R.id.checkbox1).performClick();
        configure.findViewById(R.id.checkbox3).performClick();
        setTime("3", "0");
        shadowOf(configure).clickMenuItem(R.id.action_save);
        assertTrue(configure.isFinishing());
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());

        List<CallConfig> saved = CallTimerDatabase.getInstance(host.app).retriveCallConfigInfo();
        CallConfig zoe = saved.get(0);
        assertEquals("7", zoe.getId());
        assertEquals("Disable", zoe.getOutgoing_alert());
        assertEquals("3:0", zoe.getOut_Autoreject());
        assertEquals("1:0", zoe.getIn_Autoreject());
        assertEquals("20", zoe.getIncoming_auto_hang_up());
        assertEquals("2:30", saved.get(1).getOutgoing_alert());
    }

    @Test
    public void configuredNumberIsRemovedFromItsRow() {
        storeConfig("7", "Zoe", "+911111111111");
        storeConfig("8", "Bob", "+914444444444");
        MainActivity main = host.launch();

        // Row 0 is the stored contact Bob. Removing it leaves one stored configuration, and the
        // list refreshes to one row.
        chooseFromEditMenu(main, 0, 1);
        assertEquals("Contact removed successfully", ShadowToast.getTextOfLatestToast());
        List<CallConfig> saved = CallTimerDatabase.getInstance(host.app).retriveCallConfigInfo();
        assertEquals(1, saved.size());
        assertEquals("Zoe", saved.get(0).getConfig_contact_name());
        ListView list = (ListView) main.findViewById(R.id.free_numbers_list);
        assertEquals(1, list.getCount());
    }

    @Test
    public void configuredNumberIsCalledFromItsRowWithTheCallPermission() {
        storeConfig("7", "Zoe", "+911111111111");
        MainActivity main = host.launch();

        // Without CALL_PHONE the tap starts no call, since nextStarted skips permission requests,
        // and the screen stays open. Once the permission is granted, the tap starts ACTION_CALL on
        // a tel: URI and the main screen finishes.
        mainRow(main, 0).findViewById(R.id.cal1).performClick();
        assertNull(host.nextStarted(main));
        assertFalse(main.isFinishing());

        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        mainRow(main, 0).findViewById(R.id.cal1).performClick();
        Intent call = host.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+911111111111"), call.getData());
        assertTrue(main.isFinishing());
    }
}
