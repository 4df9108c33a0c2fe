/*
 * Pairs each setting with a preference key and a CommonDataArea field. readSettingData copies
 * every saved value into its field, and each save method sets one field and writes its key.
 * Because saves use apply, other code sees the new field value at once while the disk write
 * happens later. Age is the only value parsed into an int, and the log status is the only value
 * stored as a boolean.
 */
package com.bratedex.reflexwav.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the watch and profile settings in the "Setting_Detail" preferences (the file that
 * QuickReplyActivity and SmsSend share) and in the CommonDataArea fields the screens read.
 * readSettingData fills those fields at start. Button texts are "ON"/"OFF" ("On"/"Off" for quick
 * reply); when nothing is saved, the notification and gesture switches are ON, the log, the
 * quick reply and today's alarm are off.
 */
public class ReadSettingData {

    /**
     * Package-visible so that SettingsDispatch can keep the weight in pounds in the same
     * preference file.
     */
    static final String PREF_NAME = "Setting_Detail";
    /**
     * These key strings are what is stored on the device; renaming one loses the value saved under
     * the old name, which then reads as its default.
     */
    private static final String KEY_GENDER = "Gender";
    private static final String KEY_HEIGHT = "Height";
    private static final String KEY_WEIGHT = "Weight";
    private static final String KEY_AGE = "Age";
    private static final String KEY_GESTURE = "WristGesture";
    private static final String KEY_BRING_TO_SEE = "BringToSee";
    private static final String KEY_PHONE_LOST = "PhoneLost";
    private static final String KEY_MUSIC = "MusicGesture";
    private static final String KEY_LOG_TEXT = "LogButton";
    private static final String KEY_LOG_STATUS = "LogStatus";
    private static final String KEY_QUICK_REPLY = "QuickReply";
    private static final String KEY_TODAY_ALARM = "TodayAlarm";
    private static final String KEY_EMAIL = "NotifEmail";
    private static final String KEY_FB = "NotifFB";
    private static final String KEY_TWITTER = "NotifTW";
    private static final String KEY_SMS = "NotifSMS";
    private static final String KEY_WHATSUP = "NotifWhatsUP";
    private static final String KEY_OTHER = "NotifOther";

    /**
     * Fills every CommonDataArea setting field from the saved settings (or the defaults).
     */
    public static void readSettingData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        CommonDataArea.Gender = pref.getString(KEY_GENDER, "");
        CommonDataArea.Height = pref.getString(KEY_HEIGHT, "");
        CommonDataArea.Weight = pref.getString(KEY_WEIGHT, "");
        // Age is saved as text and parsed here; an empty or non-numeric saved value gives 0, the
        // same as no value at all.
        CommonDataArea.age_Value = parseAge(pref.getString(KEY_AGE, "0"));
        CommonDataArea.Wrist_GestureButtonText = pref.getString(KEY_GESTURE, "ON");
        CommonDataArea.Bring_To_SeeButtonText = pref.getString(KEY_BRING_TO_SEE, "ON");
        CommonDataArea.phone_ButtonText = pref.getString(KEY_PHONE_LOST, "ON");
        CommonDataArea.phone_MUSIC_GESTURE = pref.getString(KEY_MUSIC, "ON");
        CommonDataArea.logEnabled_txt = pref.getString(KEY_LOG_TEXT, "OFF");
        // The log text and the log flag are separate keys, written by saveLogButtonText and
        // saveLogstatus respectively.
        CommonDataArea.logEnabled = pref.getBoolean(KEY_LOG_STATUS, false);
        CommonDataArea.QiuckReplyTXT = pref.getString(KEY_QUICK_REPLY, "Off");
        // quickReplySMS is derived here rather than stored: any case of "on" counts, so both "On"
        // and "ON" turn it on. saveQuickReplyTxt changes only the text, so this flag follows a new
        // text at the next readSettingData call.
        CommonDataArea.quickReplySMS = CommonDataArea.QiuckReplyTXT.equalsIgnoreCase("on");
        CommonDataArea.TodayalarmbtnTxT = pref.getString(KEY_TODAY_ALARM, "OFF");
        CommonDataArea.email_ButtonText = pref.getString(KEY_EMAIL, "ON");
        CommonDataArea.fb_ButtonText = pref.getString(KEY_FB, "ON");
        CommonDataArea.twitter_ButtonText = pref.getString(KEY_TWITTER, "ON");
        CommonDataArea.sms_ButtonText = pref.getString(KEY_SMS, "ON");
        CommonDataArea.whatsAPP_ButtonText = pref.getString(KEY_WHATSUP, "ON");
        CommonDataArea.other_ButtonText = pref.getString(KEY_OTHER, "ON");
    }

    /**
     * Trims first, so " 30 " gives 30; empty, decimal or out-of-int-range text throws
     * NumberFormatException and yields 0.
     */
    private static int parseAge(String age) {
        try {
            return Integer.parseInt(age.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * callers neither block nor learn of a failed write.
     */
    private static void save(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveGenderSettingData(Context context, String gender) {
        CommonDataArea.Gender = gender;
        save(context, KEY_GENDER, gender);
    }

    public static void saveHeightSettingData(Context context, String height) {
        CommonDataArea.Height = height;
        save(context, KEY_HEIGHT, height);
    }

    public static void saveWeightSettingData(Context context, String weight) {
        CommonDataArea.Weight = weight;
        save(context, KEY_WEIGHT, weight);
    }

    public static void saveAgeSettingData(Context context, String age) {
        // The field holds the parsed number while the preference keeps the text as given, so "abc"
        // is stored as "abc" but held as 0, and readSettingData parses it again to the same 0.
        CommonDataArea.age_Value = parseAge(age);
        save(context, KEY_AGE, age);
    }

    public static void saveGestureText(Context context, String text) {
        CommonDataArea.Wrist_GestureButtonText = text;
        save(context, KEY_GESTURE, text);
    }

    public static void saveBringToseeText(Context context, String text) {
        CommonDataArea.Bring_To_SeeButtonText = text;
        save(context, KEY_BRING_TO_SEE, text);
    }

    public static void savephoneButtonText(Context context, String text) {
        CommonDataArea.phone_ButtonText = text;
        save(context, KEY_PHONE_LOST, text);
    }

    public static void saveMusicGestureButtonText(Context context, String text) {
        CommonDataArea.phone_MUSIC_GESTURE = text;
        save(context, KEY_MUSIC, text);
    }

    public static void saveLogButtonText(Context context, String text) {
        CommonDataArea.logEnabled_txt = text;
        save(context, KEY_LOG_TEXT, text);
    }

    /**
     * Stored with putBoolean, so it must be read with getBoolean; reading this key as a string
     * would throw ClassCastException.
     */
    public static void saveLogstatus(Context context, boolean enabled) {
        CommonDataArea.logEnabled = enabled;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_LOG_STATUS, enabled);
        editor.apply();
    }

    public static void saveQuickReplyTxt(Context context, String text) {
        CommonDataArea.QiuckReplyTXT = text;
        save(context, KEY_QUICK_REPLY, text);
    }

    public static void saveTodayalarmText(Context context, String text) {
        CommonDataArea.TodayalarmbtnTxT = text;
        save(context, KEY_TODAY_ALARM, text);
    }

    /**
     * SettingsDispatch treats a notification text as off only when it contains upper-case "OFF",
     * whereas it treats the gesture texts as off for "off" in any case.
     */
    public static void saveNotificationEmailButtonText(Context context, String text) {
        CommonDataArea.email_ButtonText = text;
        save(context, KEY_EMAIL, text);
    }

    public static void saveNotificationFBButtonText(Context context, String text) {
        CommonDataArea.fb_ButtonText = text;
        save(context, KEY_FB, text);
    }

    public static void saveNotificationTWButtonText(Context context, String text) {
        CommonDataArea.twitter_ButtonText = text;
        save(context, KEY_TWITTER, text);
    }

    public static void saveNotificationSMSButtonText(Context context, String text) {
        CommonDataArea.sms_ButtonText = text;
        save(context, KEY_SMS, text);
    }

    public static void saveNotificationWhatsUPbuttonText(Context context, String text) {
        CommonDataArea.whatsAPP_ButtonText = text;
        save(context, KEY_WHATSUP, text);
    }

    /**
     * This is the last of the six notification switches; SettingsDispatch reads them in the order
     * email, fb, twitter, sms, whatsapp, other to build its flag string.
     */
    public static void saveNotificationOTHERButtonText(Context context, String text) {
        CommonDataArea.other_ButtonText = text;
        save(context, KEY_OTHER, text);
    }
}
