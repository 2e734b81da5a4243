/*
 * Carries one contact's call settings between the contact table and the code that edits them, with
 * every value kept as a string, the id included. Each private field has one getter and one setter
 * that store and return it unchanged, so null or any text passes through without checks.
 */
package com.midevex.calltimer;

public class CallConfig {

    private String configContactName;
    private String configPhoneNumber;
    /**
     * Held as text although the column is an INTEGER primary key. retriveCallConfigInfo fills it
     * with cursor.getString(0), and updateCallConfigInfo joins it into its where clause.
     */
    private String id;
    private String incomingAlert;
    private String incomingAutoReject;
    private String incomingAutoHangUp;
    private String outgoingAlert;
    private String outgoingAutoReject;
    private String outgoingIncludeInPlan;

    /**
     * CallTimerDatabase maps each getter to one column of contactTableName when it adds or updates
     * a row.
     */
    public String getConfig_contact_name() {
        return configContactName;
    }

    public String getConfig_phonenumber() {
        return configPhoneNumber;
    }

    public String getId() {
        return id;
    }

    public String getIn_Autoreject() {
        return incomingAutoReject;
    }

    public String getIncoming_alert() {
        return incomingAlert;
    }

    public String getIncoming_auto_hang_up() {
        return incomingAutoHangUp;
    }

    public String getOut_Autoreject() {
        return outgoingAutoReject;
    }

    public String getOutgoing_alert() {
        return outgoingAlert;
    }

    public String getoutgoing_inclde_in_plan() {
        return outgoingIncludeInPlan;
    }


    public void setConfig_contact_name(String str) {
        this.configContactName = str;
    }

    public void setConfig_phonenumber(String str) {
        this.configPhoneNumber = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setIn_Autoreject(String str) {
        this.incomingAutoReject = str;
    }

    public void setIncoming_alert(String str) {
        this.incomingAlert = str;
    }

    public void setIncoming_auto_hang_up(String str) {
        this.incomingAutoHangUp = str;
    }

    public void setOut_Autoreject(String str) {
        this.outgoingAutoReject = str;
    }

    public void setOutgoing_alert(String str) {
        this.outgoingAlert = str;
    }

    public void setoutgoing_inclde_in_plan(String str) {
        this.outgoingIncludeInPlan = str;
    }

}
