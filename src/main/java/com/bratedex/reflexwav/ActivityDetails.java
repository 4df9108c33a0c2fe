package com.bratedex.reflexwav;

/**
 * One bar of the sleep chart in minutes: a day, or the average day of a week or month.
 * totalSleep is light plus deep; awake time is kept apart.
 */
public class ActivityDetails {
    public int ligthSeep;
    public int deepSleep;
    public int totalSleep;
    public int awakeTime;

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getLigthSeep() {
        return ligthSeep;
    }
}
