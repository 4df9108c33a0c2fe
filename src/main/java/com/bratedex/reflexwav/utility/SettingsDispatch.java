package com.bratedex.reflexwav.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bratedex.reflexwav.CityTimeAPI;
import com.bratedex.reflexwav.ble.BluetoothCommandService;

/**
 * Builds the watch's settings commands, keeps each in the CommonDataArea field that
 * AppsCoreServices.sendSettingUpdates resends on connect, and sends it.
 * Format: "28 ii v" - BluetoothCommandService.SETTINGS, a two digit item, its value:
 * 01 wrist gesture, 02 bring to see, 03 phone lost, 04 music gesture (value 1 on, 0 off),
 * 05 weight (whole pounds), 06 notifications (six 1/0 flags: email fb twitter sms whatsapp other).
 */
public class SettingsDispatch {

    private static final String KEY_WEIGHT_LBS = "WeightLbs";

    private static String settingCommand(String item, String value) {
        return BluetoothCommandService.SETTINGS + " " + item + " " + value;
    }

    private static String onOff(String buttonText) {
        return buttonText.equalsIgnoreCase("off") ? "0" : "1";
    }

    public static void Gesture(int enable) {
        CommonDataArea.gestureCmd = settingCommand("01", String.valueOf(enable));
        ServiceConnector.Send(CommonDataArea.gestureCmd);
    }

    public static void BringTosee(int enable) {
        CommonDataArea.bringToseeCmd = settingCommand("02", String.valueOf(enable));
        ServiceConnector.Send(CommonDataArea.bringToseeCmd);
    }

    public static void phoneLost(int enable) {
        CommonDataArea.phonelostCmd = settingCommand("03", String.valueOf(enable));
        ServiceConnector.Send(CommonDataArea.phonelostCmd);
    }

    public static void musicEnable(int enable) {
        CommonDataArea.musicEnableCMD = settingCommand("04", String.valueOf(enable));
        ServiceConnector.Send(CommonDataArea.musicEnableCMD);
    }

    /**
     * The pounds are kept so that the command can be rebuilt at the next start.
     */
    public static void Weight(Context context, String pounds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ReadSettingData.PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_WEIGHT_LBS, pounds.trim());
        editor.apply();
        CommonDataArea.WeigthCmd = settingCommand("05", pounds.trim());
        ServiceConnector.Send(CommonDataArea.WeigthCmd);
    }

    public static void sendnotificationToBand(String sixFlags) {
        CommonDataArea.notificationCmd = settingCommand("06", sixFlags);
        ServiceConnector.Send(CommonDataArea.notificationCmd);
    }

    /**
     * Rebuilds every command above, and the city time command, from the saved settings without
     * sending them; sendSettingUpdates sends them.
     */
    public static void readSettingsDataCommands(Context context) {
        ReadSettingData.readSettingData(context);
        CommonDataArea.gestureCmd = settingCommand("01", onOff(CommonDataArea.Wrist_GestureButtonText));
        CommonDataArea.bringToseeCmd = settingCommand("02", onOff(CommonDataArea.Bring_To_SeeButtonText));
        CommonDataArea.phonelostCmd = settingCommand("03", onOff(CommonDataArea.phone_ButtonText));
        CommonDataArea.musicEnableCMD = settingCommand("04", onOff(CommonDataArea.phone_MUSIC_GESTURE));

        String pounds = context.getSharedPreferences(ReadSettingData.PREF_NAME, Context.MODE_PRIVATE).getString(KEY_WEIGHT_LBS, "");
        CommonDataArea.WeigthCmd = pounds.length() > 0 ? settingCommand("05", pounds) : "";

        // Same rule as NotificationActivity: a text containing "OFF" is off.
        String flags = (CommonDataArea.email_ButtonText.contains("OFF") ? "0" : "1")
                + (CommonDataArea.fb_ButtonText.contains("OFF") ? "0" : "1")
                + (CommonDataArea.twitter_ButtonText.contains("OFF") ? "0" : "1")
                + (CommonDataArea.sms_ButtonText.contains("OFF") ? "0" : "1")
                + (CommonDataArea.whatsAPP_ButtonText.contains("OFF") ? "0" : "1")
                + (CommonDataArea.other_ButtonText.contains("OFF") ? "0" : "1");
        CommonDataArea.notificationCmd = settingCommand("06", flags);

        // With no city saved (or an unknown zone) the command is null, so sendSettingUpdates
        // saves and sends the default city.
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        String zoneId = defaultPref.getString(CommonDataArea.TIMEZONE_CODE, null);
        if (zoneId == null) {
            CommonDataArea.citytime_Command = null;
        } else {
            CommonDataArea.citytime_Value = defaultPref.getString(CommonDataArea.TIMEZONE_CITY, "");
            CommonDataArea.citytime_Command = CityTimeAPI.getCityTimeCommand(zoneId, CommonDataArea.citytime_Value);
            defaultPref.edit().putString(CityTimeAPI.SECOND_CITY_TIME, CommonDataArea.citytime_Command).apply();
        }
    }
}
