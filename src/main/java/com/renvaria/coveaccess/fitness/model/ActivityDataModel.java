/*
 * Holds one day's activity record in the shape the server expects: Gson writes each field under
 * its @SerializedName key. The nested TimeLogBean and LogsBean classes carry the per-interval
 * breakdown as a list under timeLog.logs. Objects are filled through setters only and have no
 * getters, so they serve as outgoing request data.
 */
package com.renvaria.coveaccess.fitness.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One day's record: totals as strings, as the watch reported them, and the time log of intervals.
 */
public final class ActivityDataModel {
    @SerializedName("activityBaseUnit")
    @Expose
    private ActivityBaseUnit activityBaseUnit;
    @SerializedName("activityType")
    @Expose
    private ActivityType activityType;
    @SerializedName("calories")
    @Expose
    private String calories;
    @SerializedName("meters")
    @Expose
    private String meters;
    /**
     * The date's format is whatever the caller sets; this class neither checks nor converts it.
     */
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * The day's total in activityBaseUnit's unit, for example "8421" with STEPS.
     */
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Fields left unset stay null, and Gson by default leaves null fields out of the body.
     */
    @SerializedName("timeLog")
    @Expose
    private TimeLogBean timeLog;

    public void setActivityBaseUnit(ActivityBaseUnit activityBaseUnit) {
        this.activityBaseUnit = activityBaseUnit;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimeLog(TimeLogBean timeLog) {
        this.timeLog = timeLog;
    }

    public static class TimeLogBean {
        @SerializedName("logs")
        @Expose
        private List<LogsBean> logs;

        /**
         * Stores the caller's list itself, so changes made to it before sending appear in the
         * body.
         */
        public TimeLogBean(List<LogsBean> logs) {
            this.logs = logs;
        }

        /**
         * The value counted between startTime and endTime ("HH:mm:ss").
         */
        public static class LogsBean {
            @SerializedName("startTime")
            @Expose
            private String startTime;
            @SerializedName("endTime")
            @Expose
            private String endTime;
            /**
             * The amount counted in this interval alone, kept as a string like the day totals.
             */
            @SerializedName("intervalValue")
            @Expose
            private String intervalValue;

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setIntervalValue(String intervalValue) {
                this.intervalValue = intervalValue;
            }
        }
    }
}
