package com.bratedex.reflexwav;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Works out the second city's current time from its time zone id and sends it to the watch as
 * "29 dd/MM/yyyy HH:mm:ss "City"" (BluetoothCommandService.CITY_TIME, the date and time in the
 * same form as "21"). The command is kept in CommonDataArea.citytime_Command and in the default
 * preferences under "secondCityTime", which AppsCoreServices resends.
 */
public class CityTimeAPI implements Runnable {

    public static final String SECOND_CITY_TIME = "secondCityTime";

    private String mZoneId;
    private String mCity;
    private Context mContext;

    public CityTimeAPI(String zoneId, String city, Context context) {
        mZoneId = zoneId;
        mCity = city;
        mContext = context;
    }

    /**
     * Null when the zone id is not one java.util.TimeZone knows.
     */
    public static String getCityTimeCommand(String zoneId, String city) {
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        // An unknown id gives GMT instead of the zone asked for.
        if (!zone.getID().equals(zoneId)) {
            Utility.writeLog("CityTime", "Unknown time zone:" + zoneId);
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(zone);
        return BluetoothCommandService.CITY_TIME + " " + format.format(new Date()) + " \"" + city + "\"";
    }

    @Override
    public void run() {
        String command = getCityTimeCommand(mZoneId, mCity);
        if (command == null)
            return;
        CommonDataArea.citytime_Command = command;
        CommonDataArea.citytime_Value = mCity;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(SECOND_CITY_TIME, command);
        editor.apply();
        Utility.writeLog("CityTime", "City time for " + mCity + ":" + command);
        ServiceConnector.Send(command);
    }
}
