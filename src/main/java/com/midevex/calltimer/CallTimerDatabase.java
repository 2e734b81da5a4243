/*
 * Keeps per-contact call settings and a plan record in a local SQLite database, built on
 * SQLiteOpenHelper and shared through getInstance. onCreate defines two tables, and the column
 * order it sets is the order in which the retrieve methods read values back by index into
 * CallConfig and Plan objects. The add methods insert a row from those objects, the update methods
 * rewrite the row that matches the object's id, and deleteCallConfigInfo removes a contact row by
 * id. Only the two add methods close the database after writing.
 */
package com.midevex.calltimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class CallTimerDatabase extends SQLiteOpenHelper {

    public static String databaseName = "CallTimerDB";
    public static String contactTableName = "contact_configure_info_table";
    public static String idColumn = "id";
    public static String contactNumberColumn = "contactNumber";
    public static String contactNameColumn = "contactName";
    public static String outgoingAlertColumn = "outgoing_alert";
    public static String outgoingAutoRejectColumn = "outgoing_auto_reject";
    public static String outgoingIncludeInPlanColumn = "outgoing_inclde_in_plan";
    public static String incomingAlertColumn = "incoming_alert";
    public static String incomingAutoRejectColumn = "incoming_auto_reject";
    public static String incomingAutoHangUpColumn = "incoming_auto_hang_up";
    public static String planTableName = "planTable";
    /**
     * Primary key of the plan table. addPlan always writes 1 into it, and updatePlan selects rows
     * by it.
     */
    public static String planIdColumn = "id3";
    public static String minutesColumn = "minutes";
    public static String calAlertColumn = "calalert";
    public static String startDateColumn = "startdate";
    public static String endDateColumn = "enddate";
    public static String newMinutesColumn = "new_Minutes";
    /**
     * Created on the first getInstance call with that caller's context, then returned to every
     * later caller whatever context they pass.
     */
    public static CallTimerDatabase instance;


    public CallTimerDatabase(Context context) {
        // Version 1. Changing this number makes SQLiteOpenHelper call onUpgrade, which drops and
        // recreates both tables.
        super(context, databaseName, null, 1);
    }


    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized CallTimerDatabase getInstance(Context context) {
        if (CallTimerDatabase.instance == null) {
            CallTimerDatabase.instance = new CallTimerDatabase(context);
        }
        return CallTimerDatabase.instance;
    }

    public void addCallConfigInfo(CallConfig callConfig) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is written explicitly. A null id lets SQLite assign the next key for the INTEGER
        // PRIMARY KEY column, while an id already in use conflicts, and insert then adds no row
        // and returns -1 rather than throwing.
        values.put(idColumn, callConfig.getId());
        values.put(contactNumberColumn, callConfig.getConfig_phonenumber());
        values.put(contactNameColumn, callConfig.getConfig_contact_name());
        values.put(outgoingAlertColumn, callConfig.getOutgoing_alert());
        values.put(outgoingAutoRejectColumn, callConfig.getOut_Autoreject());
        values.put(outgoingIncludeInPlanColumn, callConfig.getoutgoing_inclde_in_plan());
        values.put(incomingAlertColumn, callConfig.getIncoming_alert());
        values.put(incomingAutoRejectColumn, callConfig.getIn_Autoreject());
        values.put(incomingAutoHangUpColumn, callConfig.getIncoming_auto_hang_up());
        // insert row
        db.insert(contactTableName, null, values);
        db.close();
    }

    public void addPlan(Plan plan) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Fixed key 1, so once a plan row with id 1 exists, a further addPlan adds nothing;
        // updatePlan is the way to change that row.
        values.put(planIdColumn, Integer.valueOf(1));
        values.put(minutesColumn, plan.getMinute());
        values.put(calAlertColumn, plan.getCalAlert());
        values.put(startDateColumn, plan.getstartDate());
        values.put(endDateColumn, plan.getEndDate());
        values.put(newMinutesColumn, plan.getrecentMinutes());
        db.insert(planTableName, null, values);
        db.close();
    }

    /**
     * Removes the contact row whose id matches, binding the id through the ? placeholder. Deleting
     * an absent id removes nothing, and unlike the add methods this leaves the database open.
     */
    public void deleteCallConfigInfo(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // delete contact alert configure
        db.delete(contactTableName, CallTimerDatabase.idColumn + "=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are listed in the order retriveCallConfigInfo reads them, from index 0 id
        // through index 8 incoming_auto_hang_up. Inserting or moving a column here shifts those
        // indexes.
        String createTableQuery = "CREATE table "
                + contactTableName
                + "("
                + idColumn
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + contactNumberColumn
                + " TEXT,"
                + contactNameColumn
                + " TEXT,"
                + outgoingAlertColumn
                + " TEXT,"
                + outgoingAutoRejectColumn
                + " TEXT,"
                + outgoingIncludeInPlanColumn
                + " TEXT,"
                + incomingAlertColumn
                + " TEXT,"
                + incomingAutoRejectColumn
                + " TEXT,"
                + incomingAutoHangUpColumn
                + " TEXT)";


        // Plan columns in the read order retrivePlan uses: 0 id3, 1 minutes, 2 calalert, 3
        // startdate, 4 enddate, 5 new_Minutes.
        String createTableQuery1 = "CREATE table " + planTableName + "(" + planIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + minutesColumn + " TEXT,"
                + calAlertColumn + " TEXT,"
                + startDateColumn + " TEXT,"
                + endDateColumn + "  TEXT,"
                + newMinutesColumn + " TEXT)";
        db.execSQL(createTableQuery);
        db.execSQL(createTableQuery1);
    }

    /**
     * Drops both tables for any version change, which discards all stored contact settings and the
     * plan, and creates them again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        db.execSQL("DROP table IF EXISTS " + contactTableName);
        db.execSQL("DROP table IF EXISTS " + planTableName);
        onCreate(db);
    }

    /**
     * Returns one CallConfig per row of the contact table, in the order the query yields them. The
     * list is empty, never null, when the table has no rows.
     */
    public ArrayList<CallConfig> retriveCallConfigInfo() {
        ArrayList<CallConfig> callConfigList = new ArrayList<CallConfig>();
        String selectQuery = "SELECT * FROM " + contactTableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // moveToFirst on an empty result leaves the cursor after the last row, so this check skips
        // the do-while, which would otherwise read one row before testing.
        if (cursor.isAfterLast() == false) {

            do {
                CallConfig c = new CallConfig();
                // Positions follow onCreate's column order, and every column, id included, is read
                // as a string.
                c.setId(cursor.getString(0));
                c.setConfig_phonenumber(cursor.getString(1));
                c.setConfig_contact_name(cursor.getString(2));
                c.setOutgoing_alert(cursor.getString(3));
                c.setOut_Autoreject(cursor.getString(4));
                c.setoutgoing_inclde_in_plan(cursor.getString(5));
                c.setIncoming_alert(cursor.getString(6));
                c.setIn_Autoreject(cursor.getString(7));
                c.setIncoming_auto_hang_up(cursor.getString(8));
                callConfigList.add(c);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return callConfigList;

    }

    /**
     * Copies every row into the same Plan, so with several rows the last one read wins. With no
     * rows it returns a new Plan whose id is 0 and whose strings are null.
     */
    public Plan retrivePlan() {

        String selectQuery = "SELECT * FROM " + planTableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        Plan p = new Plan();
        if (cursor.isAfterLast() == false) {

            do {

                // The id column is an INTEGER primary key, so its text form parses back to an int.
                p.setId(Integer.parseInt(cursor.getString(0)));
                p.setMinute(cursor.getString(1));
                p.setCalAlert(cursor.getString(2));
                p.setstartDate(cursor.getString(3));
                p.setEndDate(cursor.getString(4));
                p.setrecentMinutes(cursor.getString(5));
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return p;

    }

    /**
     * Writes the plan fields to the row whose id equals plan.getId() and returns the count
     * changed. A Plan from an empty table has id 0 and updates nothing.
     */
    public int updatePlan(Plan plan) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(minutesColumn, plan.getMinute());
        values.put(calAlertColumn, plan.getCalAlert());
        values.put(startDateColumn, plan.getstartDate());
        values.put(endDateColumn, plan.getEndDate());
        values.put(newMinutesColumn, plan.getrecentMinutes());
        return db.update(planTableName,
                values, planIdColumn + "=" + plan.getId(), null);

    }

    /**
     * Rewrites every column except id on the row whose id equals callConfig.getId(), and returns
     * the number of rows changed. The id is joined into the where text, so a null id gives
     * id=null, which matches no row and returns 0.
     */
    public int updateCallConfigInfo(CallConfig callConfig) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(contactNumberColumn, callConfig.getConfig_phonenumber());
        values.put(contactNameColumn, callConfig.getConfig_contact_name());
        values.put(outgoingAlertColumn, callConfig.getOutgoing_alert());
        values.put(outgoingAutoRejectColumn, callConfig.getOut_Autoreject());
        values.put(outgoingIncludeInPlanColumn, callConfig.getoutgoing_inclde_in_plan());
        values.put(incomingAlertColumn, callConfig.getIncoming_alert());
        values.put(incomingAutoRejectColumn, callConfig.getIn_Autoreject());
        values.put(incomingAutoHangUpColumn, callConfig.getIncoming_auto_hang_up());
        return db.update(contactTableName, values, idColumn + "="
                + callConfig.getId(), null);
    }
}
