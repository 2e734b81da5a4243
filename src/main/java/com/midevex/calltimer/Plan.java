/*
 * Carries the single plan row between CallTimerDatabase and its callers: an int id plus five
 * strings for minutes, alert, start date, end date and the new minutes value. The fields are
 * package-private, so code in the same package can also set them directly.
 */
package com.midevex.calltimer;

public class Plan {
    String calAlert;
    String startDate;
    String endDate;
    /**
     * Stays 0 unless set, and updatePlan uses it to pick the row.
     */
    int id;
    String minute;
    String recentMinutes;


    public String getCalAlert() {
        return calAlert;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public String getMinute() {
        return minute;
    }

    public String getrecentMinutes() {
        return recentMinutes;
    }

    public String getstartDate() {
        return startDate;
    }


    public void setCalAlert(String str) {
        this.calAlert = str;
    }

    public void setEndDate(String str) {
        this.endDate = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setMinute(String str) {
        this.minute = str;
    }

    public void setrecentMinutes(String str) {
        this.recentMinutes = str;
    }

    public void setstartDate(String str) {
        this.startDate = str;
    }

}
