/*
 * Watches every notification the system posts and turns it into a short text command for a paired
 * device. Global switches in CommonDataArea are checked first, then the posting app's visible
 * label picks a per-app handler. That handler reads the title and text, swaps double quotes for
 * apostrophes and builds a coded string. In normal mode SendNotificationToWatch puts the string on
 * a shared Timer and sends it after NOTIF_DELAY, and each new request cancels the one still
 * waiting; in ALEXA_MODE the string is stored in CommonDataArea.NotifString with an expiry time.
 * Static fields carry the previous title, time and send flags from one notification to the next,
 * and ExtractNotification must run before dispatch because later checks read mTitle and mText.
 */
package com.bratedex.reflexwav.notification;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WavNotificationService extends NotificationListenerService {

    private static final boolean DEBUG = false;
    private static final String TAG = "NotificationLog";
    long lastMesgWatchTime = 0;
    int notificationCount;
    int multipleFromSameApp;
    /**
     * Title of the last notification that reached the end of onNotificationPosted, which is either
     * a normal finish or a caught exception; filterWhatsAppAndSend compares the current title
     * against it.
     */
    static String mPrevTilte = "";
    /**
     * mTitle and mText are overwritten by ExtractNotification for each notification; mText is
     * "Nil" when the notification has no text.
     */
    String mTitle = "";
    String mText = "";
    /**
     * Texts longer than this are cut to CHAR_LIMIT - 1 characters by validateCharLimit and
     * processLineMessage.
     */
    private static final int CHAR_LIMIT = 380;
    public static final int MESSAGE_LIMIT = 300;
    SharedPreferences sharePref;
    SharedPreferences.Editor editorMain;
    /**
     * Filled by CheckAppSelected from Utility's cached set, or loaded when that cache is null.
     */
    HashSet<String> hashSet = null;

    /**
     * Reloads the stored selection on every call. An empty set lets every app through. Otherwise
     * the name must be in the set exactly, with case counted, so callers pass fixed lowercase
     * names such as "gmail".
     */
    private boolean isSelectedApp(String appName) {
        Set<String> selectedApps = Utility.UpdateHashset(this, "SendNotificationToWatch");
        if (selectedApps.size() > 0) {
            if (selectedApps.contains(appName))
                return true;
            else
                return false;
        } else
            return true;    //An empty selection allows every app
    }

    /**
     * Clears the connected flag while the service is created; onListenerConnected sets it once the
     * system binds the listener.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Utility.writeLog(TAG, "OnCreate");
        CommonDataArea.notifListnerConnected = false;
        super.onCreate();
    }

    @Override
    public void onListenerConnected() {
        CommonDataArea.notifListnerConnected = true;
        super.onListenerConnected();
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The whole dispatch is in one try, so an exception in any handler is logged and not
        // thrown. Early returns inside the try skip the bookkeeping at the end of the method.
        try {

            Utility.writeLog(TAG, "Notification received. Time->>>>:" + sbn.getPostTime());

            //Checks
            //Check if data not needed to be sent
            if (!CommonDataArea.ALEXA_MODE) {

                //Transmission switch off
                if (CommonDataArea.silentMode)
                    return;

                // Only outside ALEXA_MODE: silent mode, a missing connection or a running pres
                // activity each drop the notification. In ALEXA_MODE none of these checks apply.
                if(!CommonDataArea.connected)
                    return;

                if (CommonDataArea.presActivityRunning)
                    return;
            }




            sharePref = PreferenceManager.getDefaultSharedPreferences(this);

            String pack = sbn.getPackageName();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo ai = null;
            // getApplicationInfo throws NameNotFoundException for a package it cannot resolve; ai
            // is then left null.
            try {
                ai = packageManager.getApplicationInfo(pack, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Routing below uses this user-visible label, e.g. "WhatsApp", and not the package
            // name.
            final String appName = packageManager.getApplicationLabel(ai).toString();

            Utility.writeLog(TAG, "Processing notification type:" + appName + ". ID:" + sbn.getId() + ". key:" + sbn.getKey() + ". time:" + sbn.getPostTime());

            // Must run before the check below and before the WhatsApp filter, which both read
            // mTitle and mText.
            ExtractNotification(sbn);
            //for multiple repeated null notif
            if (mNotifScheduled && (mText == null || mText.equals("Nil"))) {
                // While a send is still pending and this notification has no text, it is dropped
                // so that it cannot cancel and replace the pending message.
                Utility.writeLog(TAG, "Returning from repeated null notification");
                return;
            }

            // Recorded before dispatch, so these are set even when the chosen handler later
            // returns without sending.
            mPrevAppName = appName;
            mPrevAppId = sbn.getId();

            // Each branch first tests its own button text; text containing "OFF" turns that
            // category off. Gmail, Email, Facebook and Twitter must also pass isSelectedApp.
            // WhatsApp and the apps in the final branch never check the selection.
            if (appName.equalsIgnoreCase("WhatsApp")) {
                if (CommonDataArea.whatsAPP_ButtonText.contains("OFF"))
                    return;
                processWatsappMessage(sbn);
            } else if (appName.equalsIgnoreCase("Gmail") || appName.equalsIgnoreCase("Email")) {
                if (CommonDataArea.email_ButtonText.contains("OFF"))
                    return;
                // Selecting either "gmail" or "email" enables both the Gmail and the Email app.
                if (isSelectedApp("gmail") || isSelectedApp("email"))
                    processGmailEmailMessage(sbn);
            } else if (appName.equalsIgnoreCase("Facebook")) {
                if (CommonDataArea.fb_ButtonText.contains("OFF"))
                    return;
                if (isSelectedApp("facebook"))
                    processFacebookMessage(sbn);
            } else if (appName.equalsIgnoreCase("Twitter")) {
                if (CommonDataArea.twitter_ButtonText.contains("OFF"))
                    return;
                if (isSelectedApp("twitter"))

                    processTwitterMessage(sbn);
            } else {
                // One switch covers every app in this branch. A label that matches none of the
                // names below sends nothing.
                if (CommonDataArea.other_ButtonText.contains("OFF"))
                    return;
                if (appName.equalsIgnoreCase("Messenger"))
                    processMessengerMessage(sbn);
                else if (appName.equalsIgnoreCase("hike"))
                    processHikeMessage(sbn);
                else if (appName.equalsIgnoreCase("Line"))
                    processLineMessage(sbn);
                else if (appName.equalsIgnoreCase("linkedin"))
                    processLinkednMessage(sbn);
                else if (appName.equalsIgnoreCase("viber"))
                    processViberMessage(sbn);
                else if (appName.equalsIgnoreCase("WeChat"))
                    processWeChatMessage(sbn);
                else if (appName.equalsIgnoreCase("yahoo mail"))
                    processYahooMail(sbn);
                else if (appName.equalsIgnoreCase("hangouts"))
                    processHangoutMessage(sbn);
                else if (appName.equalsIgnoreCase("skype"))
                    processSkypeMessage(sbn);
                else if (appName.equalsIgnoreCase("google+")) {
                    processGooglePlusMessage(sbn);
                }
            }

        } catch (Exception e) {
            Utility.writeLogException("Notification", e);
        }
        // Reached after a normal finish or a caught exception, but not after an early return.
        // Filtered notifications therefore do not move the previous time or title that the
        // WhatsApp repeat check uses.
        mPrevNotifTime = System.currentTimeMillis();
        mPrevTilte = mTitle;
    }

    /**
     * Returns 2 when the message looks like a call and the title has a letter, 1 when it looks
     * like a call without a lettered title, and 0 otherwise. A message looks like a call if it
     * contains "incoming" in any case, or if it consists only of digits, '+', '-', brackets and
     * whitespace. Example: msg "+1 555-0100" with a title containing letters gives 2. An empty msg
     * also matches, since every part of the repeated group is optional.
     */
    private int confirmCallerInfo(String title, String msg) {
        Pattern phoneBook = Pattern.compile("([0-9+-]*\\)*\\(*\\s*)+");
        Matcher match = phoneBook.matcher(msg);
        boolean checkNum = match.matches();

        Pattern phoneBookName = Pattern.compile("[a-zA-Z]");
        Matcher matchName = phoneBookName.matcher(title);
        boolean checkName = matchName.find();

        if (msg.toLowerCase().contains("incoming") || checkNum) {
            if (checkName)
                return 2;
            else
                return 1;
        }
        return 0;
    }

    /**
     * Example: a 400-character text comes back as its first 379 characters. A text of exactly 380
     * is returned unchanged.
     */
    @NonNull
    private String validateCharLimit(String text) {
        if (text.length() > CHAR_LIMIT)
            text = text.substring(0, CHAR_LIMIT - 1);
        return text;
    }

    /**
     * Straight and curly double quotes become apostrophes because the outgoing formats use '"' as
     * the field delimiter. A missing "android.text" yields the marker "Nil" and not an empty
     * string.
     */
    @NonNull
    private String readTextfromExtras(Bundle extras) {
        String text = "";
        CharSequence cs = extras.getCharSequence("android.text");
        if (cs != null) {
            text = cs.toString()
                    .replaceAll("\"", "'")
                    .replace('\u201c', '\'').replace('\u201d', '\'');
        } else {
            text = "Nil";
        }
        return text;
    }

    /**
     * A missing title becomes "Unknown". "New message: " is removed, " new messages:" becomes
     * "new" (so "3 new messages:" turns into "3new"), quotes become apostrophes, and the result is
     * cut to its first 16 characters.
     */
    private String readTitleFromExtras(Bundle extras) {
        String title = extras.getString("android.title");
        if (title == null)
            title = "Unknown";
        title = title.replace("New message: ", "")
                .replace(" new messages:", "new").replace("\"", "'");
        if (title.length() > 16)
            title = title.substring(0, 16);
        return title;
    }

    /**
     * Builds the same string in both modes. Because preFix is false, SendNotificationToWatch adds
     * the "59" wrapper outside ALEXA_MODE.
     */
    private void processGooglePlusMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "G+\"=\":" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "G+\"=\":" + title.trim() + "\"=\"" + str.trim();

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * Same extras-based flow as the other simple handlers. Only the Alexa form drops the ' : "="'
     * separator after the app name.
     */
    private void processSkypeMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "Skype : \"=\"" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "Skype " + title.trim() + "\"=\"" + str.trim();

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * The Alexa form joins title and text with ". " to be read aloud; the normal form keeps the
     * '"="' field separators.
     */
    private void processHangoutMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "HngOut\"=\":" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "Hangouts " + title.trim() + ". " + str.trim();

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * The text gets one more pass of quote replacement after readTextfromExtras, and then the
     * character limit.
     */
    private void processYahooMail(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);

        str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');

        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            rawString = "Yahoo\"=\"" + title.trim() + "\"=\"" + str.trim();
        } else
            rawString = "Yahoo Mail " + title.trim() + ". " + str.trim();

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * Title and text come from the ticker and not from extras. The ticker is split on ':' and only
     * the first two pieces are used, so "Team: hi: there" gives title "Team" and text " hi". A
     * ticker with no colon makes mesg[1] throw, and the outer catch in onNotificationPosted logs
     * it, so nothing is sent.
     */
    private void processWeChatMessage(StatusBarNotification sbn) {

        String tickerText = sbn.getNotification().tickerText.toString();
        Bundle extras = sbn.getNotification().extras;
        String title, str;

        if (tickerText != null) {
            String[] mesg = tickerText.split(":");
            title = mesg[0].replace("\"", "'");
            str = mesg[1];
        } else {
            title = "WeChat";
            str = "Notification";
        }

        if (str != null)
            str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');
        else
            str = "";

        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "WeChat : \"=\"" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "We Chat " + title.trim() + ". " + str.trim();

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);

    }

    /**
     * Same ticker split as WeChat: the text before the first ':' is the title and the piece after
     * it is the message. Text after a second colon is dropped.
     */
    private void processViberMessage(StatusBarNotification sbn) {
        String tickerText = sbn.getNotification().tickerText.toString();
        Bundle extras = sbn.getNotification().extras;
        String[] mesg = tickerText.split(":");
        String title = mesg[0].replace("\"", "'");
        String str = mesg[1];
        if (str != null)
            str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');
        else
            str = "";
        str = validateCharLimit(str);
        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "viber : \"=\"" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "viber " + title.trim() + ". " + str.trim();
        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * In ALEXA_MODE the character limit is applied again to the whole combined string, not just to
     * the text.
     */
    private void processGlobalMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "GLOBAL\"=\"" + title + "\"=\"" + str;
        else
            rawString = validateCharLimit("GLOBAL " + title + ". " + str);

        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * Keeps only the part of the text before the first ':'. No character limit is applied in this
     * handler.
     */
    private void processLinkednMessage(StatusBarNotification sbn) {

        Bundle extras = sbn.getNotification().extras;
        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);

        String[] split = str.split(":");
        str = split[0];

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "LnkIn : \"=\"" + title.trim() + "\"=\"" + str.trim() + " ";
        else
            rawString = "Linked In" + title.trim() + ". " + str.trim() + " .";
        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * A ticker containing ':' supplies the title and text. Otherwise known phrases in the text are
     * turned into a tag such as STICKER or IMAGE. If no phrase matches, only the prefix is sent.
     * The character limit is applied to the whole string, prefix included.
     */
    private void processLineMessage(StatusBarNotification sbn) {
        String tickerText = sbn.getNotification().tickerText.toString();
        Bundle extras = sbn.getNotification().extras;
        String str = readTextfromExtras(extras);
        String title;

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "Line : \"=\"";
        else
            rawString = "Line message ";

        // Only the first two colon-separated pieces are used, as in the WeChat handler.
        if (tickerText.contains(":")) {
            String[] mesg = tickerText.split(":");
            title = mesg[0].replace("\"", "'");
            str = mesg[1];

            if (str != null)
                str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');
            else
                str = "";

            if (!CommonDataArea.ALEXA_MODE)
                rawString += title.trim() + " : \"=\"" + str.trim();
            else
                rawString += title.trim() + ". " + str.trim();
            SendNotificationToWatch(rawString, false, sbn.getNotification().when);
        } else if (str.contains("sent a sticker")) {
            if (!CommonDataArea.ALEXA_MODE)
                rawString += "STICKER\"=\"" + str.trim();
            else
                rawString += "STICKER " + str.trim();

        } else if (str.contains("sent you their contact info")) {
            if (!CommonDataArea.ALEXA_MODE)
                rawString += "CONTACT\"=\"" + str.trim();
            else
                rawString += "CONTACT " + str.trim();
        } else if (str.contains("sent a photo")) {
            if (!CommonDataArea.ALEXA_MODE)
                rawString += "IMAGE\"=\"" + str.trim();
            else
                rawString += "IMAGE " + str.trim();
        } else if (str.contains("sent a voice message")) {
            if (!CommonDataArea.ALEXA_MODE)
                rawString += "VOICE MESSAGE\"=\"" + str.trim();
            else
                rawString += "VOICE MESSAGE " + str.trim();
        } else if (str.contains("sent a Location")) {
            if (!CommonDataArea.ALEXA_MODE)
                rawString += "LOCATION\"=\"" + str.trim();
            else
                rawString += "LOCATION " + str.trim();
        }

        // Example: a 390-character combined string is cut to its first 379 characters.
        if (rawString.length() > CHAR_LIMIT)
            rawString = rawString.substring(0, CHAR_LIMIT - 1);
        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * Splits the ticker on '-'. "Ann - hello" gives title "Ann" and text "hello" after trimming,
     * and text after a second '-' is lost. A ticker with no '-' makes mesg[1] throw, which the
     * outer catch logs.
     */
    private void processHikeMessage(StatusBarNotification sbn) {

        String tickerText = sbn.getNotification().tickerText.toString();
        String[] mesg = tickerText.split("-");
        String title = mesg[0].replace("\"", "'");
        String str = mesg[1];
        if (str != null)
            str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');
        else
            str = "";

        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "Hike : \"=\"" + title.trim() + "\"=\"" + str.trim();
        else
            rawString = "Hike " + title.trim() + ". " + str.trim();
        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }

    /**
     * Notifications titled "Chat heads" are skipped. The limit is applied before that check, and
     * the text is not trimmed.
     */
    private void processMessengerMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);

        str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');

        str = validateCharLimit(str);

        if (title.contains("Chat heads"))
            return;

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            rawString = "Msngr : \"=\"" + title.trim() + "\"=\"" + str;
        } else
            rawString = "Messenger " + title.trim() + ". " + str;
        SendNotificationToWatch(rawString, false, sbn.getNotification().when);
    }


    /**
     * Titles that are purely numeric, such as "12345" or "-3.5", and any title containing '+' are
     * shown as "Unknow No". The string carries its own "50" code, so preFix is true and no "59"
     * wrapper is added.
     */
    private void processSmsMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        if (title.matches("-?\\d+(\\.\\d+)?") || title.contains("+")) {
            title = "Unknow No";
        }

        String str = readTextfromExtras(extras);

        str = str.replaceAll("\"", "'").replace('\u201c', '\'').replace('\u201d', '\'');

        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            rawString = "50 \"\"=\"" + title.trim() + "\"=\"" + str + "\"";
        } else
            rawString = "SMS from " + title.trim() + ". " + str.trim();

        SendNotificationToWatch(rawString, true, sbn.getNotification().when);
    }

    /**
     * Titles containing '+' become "Unknow No". The coded "55" string goes through
     * filterWhatsAppAndSend and is not sent directly.
     */
    private void processWatsappMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        if (title.contains("+")) {
            title = "Unknow No";
        }

        String str = readTextfromExtras(extras);

        str = str.replaceAll("\"", "'")
                .replaceAll("\"", "'")
                .replace('\u201c', '\'').replace('\u201d', '\'');
        str = validateCharLimit(str);
        String rawString;
        if (!CommonDataArea.ALEXA_MODE)
            rawString = "55 \"WhatsApp\"=\"" + title.trim() + "\"=\"" + str + "\"";
        else
            rawString = "WhatsApp from " + title.trim() + ". " + str;

        filterWhatsAppAndSend(rawString, title, sbn.getNotification().when);
    }


    /**
     * Returns false without sending for WhatsApp status and summary notifications, such as calls,
     * backups, deletions and "messages from" summaries. A true result only means the string was
     * handed on; SendNotificationToWatch can still drop it while another send is running.
     */
    private boolean filterWhatsAppAndSend(String rawString, String title, long postedTime) {
        if (title.contains("WhatsApp"))
            return false;
        if (rawString.contains("messages from"))
            return false;
        if (rawString.contains("WhatsApp Web is currently active"))
            return false;
        if (rawString.contains("Sending video to"))
            return false;
        if (rawString.contains("Ongoing voice call"))
            return false;
        if (rawString.contains("Ongoing video call"))
            return false;
        if (rawString.contains("Calling…"))
            return false;
        if (rawString.contains("Ringing…"))
            return false;
        if (rawString.contains("Preparing backup"))
            return false;
        if (title.contains("Restoring media"))
            return false;
        if (rawString.contains("Deleting message"))
            return false;
        if (title.contains("Deleting message"))
            return false;
        if (title.contains("Backup in"))
            return false;
        // Drops a near-duplicate: it arrives within 500 ms of the last processed notification, the
        // previous title contains the current title, and the text starts with a digit. Example:
        // the previous title was "Family", and 300 ms later "Family" arrives with text "2 new
        // messages", so it is dropped.
        if (System.currentTimeMillis() - mPrevNotifTime < 500 && mPrevTilte.contains(mTitle) && !mText.isEmpty() && Character.isDigit(mText.charAt(0)))
            return false;

        SendNotificationToWatch(rawString, true, postedTime);
        return true;
    }

    private void processTwitterMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);

        String str = readTextfromExtras(extras);
        str = str.substring(str.indexOf(" ") + 1).replaceFirst("@", " ");

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            str = title.trim() + " : " + str.trim();
            rawString = "53 \"" + str + "\"";
        } else
            rawString = "Twitter " + title.trim() + ". " + str.trim();

        // A failure in removeJunkValues is ignored and the unfiltered string is kept.
        // SendNotificationToWatch runs the same filter again.
        try {
            rawString = Utility.getInstance().removeJunkValues(rawString);
        } catch (Exception e) {
        }

        SendNotificationToWatch(rawString, true, sbn.getNotification().when);
    }

    /**
     * Coded "52" with the title and text joined by " : ". preFix is true, so it is sent as built.
     */
    private void processFacebookMessage(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            str = title.trim() + " : " + str.trim();
            rawString = "52 \"" + str + "\"";
        } else
            rawString = "Facebook " + title.trim() + ". " + str.trim();

        try {
            rawString = Utility.getInstance().removeJunkValues(rawString);
        } catch (Exception e) {
        }

        SendNotificationToWatch(rawString, true, sbn.getNotification().when);
    }


    private void processGmailEmailMessage(StatusBarNotification sbn) {

        Bundle extras = sbn.getNotification().extras;

        String title = readTitleFromExtras(extras);
        String str = readTextfromExtras(extras);

        // The title can be empty here, for example when it was only "New message: " before that
        // prefix was removed. The text can be empty when "android.text" holds an empty value.
        if (title.length() < 1 || str.length() < 1)
            return;

        str = str.replace('\u201c', '\'')
                .replace('\u201d', '\'')
                .replace("\"", "'");
        str = validateCharLimit(str);

        String rawString;
        if (!CommonDataArea.ALEXA_MODE) {
            str = title.trim() + " : " + str.trim();
            rawString = "51 \"" + str + "\"";
        } else
            rawString = "Email " + title.trim() + ". " + str.trim();

        try {
            rawString = Utility.getInstance().removeJunkValues(rawString);
        } catch (Exception e) {
        }

        SendNotificationToWatch(rawString, true, sbn.getNotification().when);

        try {
            // Blocks the thread that delivered this notification for one second after the send is
            // scheduled. The Timer task still fires after NOTIF_DELAY on its own thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * True only for text like "12 new messages": the first word must be shorter than 3 characters
     * and parse as an int, the second must contain "new" and the third "messages". "100 new
     * messages" is false because its first word is too long. A short numeric first word with fewer
     * than three words makes msg[1] or msg[2] throw.
     */
    boolean CheckIfTextConatinsNewMessagesText(String text) {
        String[] msg = text.split(" ");
        boolean format = false;
        if (msg[0].length() < 3)
            try {
                Integer.parseInt(msg[0]);
                format = true;
            } catch (NumberFormatException nfe) {
                return false;
            }
        if (format && msg[1].contains("new") && msg[2].contains("messages"))
            return true;
        return false;
    }

    /**
     * If reading the extras throws, the exception is logged and mTitle and mText keep their values
     * from the previous notification.
     */
    void ExtractNotification(StatusBarNotification sbn) {
        try {
            Bundle extras = sbn.getNotification().extras;

            mTitle = readTitleFromExtras(extras);
            mText = readTextfromExtras(extras);

            Utility.writeLog(TAG, "Notifications Title:" + mTitle + ". Text:" + mText);
        } catch (Exception e) {
            Utility.writeLogException("Notification", e);
        }
    }

    static String mPrevAppName = "";
    static int mPrevAppId = 0;

    /**
     * Static, so the timing survives across service instances. It is written at the end of
     * onNotificationPosted and read by the WhatsApp repeat check.
     */
    static long mPrevNotifTime = 0;

    /**
     * Uses Utility's cached app set and loads it only when the cache is null. Lookup uses the
     * lowercased name. Unlike isSelectedApp, an empty or unloadable set means false and not "all
     * apps".
     */
    boolean CheckAppSelected(String appName) {
        hashSet = Utility.hashSetApps;
        if (hashSet == null)
            hashSet = Utility.UpdateHashset(this, "CheckAppSelected");
        if (hashSet == null)
            return false;
        else if (hashSet.contains(appName.toLowerCase()))
            return true;
        else
            return false;
    }

    /**
     * Debounced the same way as notifications: each call cancels the pending caller-ID timer, so
     * among calls made within NOTIF_DELAY only the last name is sent, coded "33". Calls made while
     * another send is running are dropped.
     */
    public void SendCallerIDToWatch(final String name) {
        if (mNotifBeingSent)
            return;
        CommonDataArea.postPhoneDelay.cancel();
        CommonDataArea.postPhoneDelay = new Timer();
        CommonDataArea.postPhoneDelay.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mNotifBeingSent = true;
                        Utility.writeLog("Telephone3", "Sending Caller ID from Notification Access");
                        ServiceConnector.Send("33 \"" + name + "\"");
                        mNotifBeingSent = false;
                    }

                }, NOTIF_DELAY);
    }

    /**
     * Delay in milliseconds before a scheduled send fires. A newer request arriving within this
     * window replaces the older one.
     */
    public static final long NOTIF_DELAY = 400;
    public static final long TIMER_DELAY = 3000;
    /**
     * True from scheduling until a timer task runs. A cancelled task leaves it true until its
     * replacement fires.
     */
    static boolean mNotifScheduled = false;

    /**
     * Set only while a timer task is sending. While it is true, new notifications and caller-ID
     * requests are discarded, not queued.
     */
    static boolean mNotifBeingSent = false;

    /**
     * preFix false means the caller passed an unprefixed string: a blank one is dropped, and
     * outside ALEXA_MODE it is wrapped as 59 "text". preFix true means the string already carries
     * its code and is used as is.
     */
    public void SendNotificationToWatch(String rawString, boolean preFix, long postedTime) {
        if (mNotifBeingSent) {
            Utility.writeLog(TAG, "Returning as message being sent:" + rawString + ". Posted Time: " + postedTime);
            return;
        }

        Utility.writeLog(TAG, "Message to be sent:" + rawString + ". Posted Time: " + postedTime);

        try {
            if (!preFix) {
                if (rawString.trim().length() == 0)
                    return;
                if (!CommonDataArea.ALEXA_MODE)
                    rawString = "59 \"" + rawString.trim() + "\"";
                else
                    rawString = rawString.trim();
            }

            try {
                // As in the handlers, a failure in removeJunkValues leaves the string unfiltered
                // and does not stop the send.
                rawString = Utility.getInstance().removeJunkValues(rawString);
            } catch (Exception e){

            }

            if (!CommonDataArea.ALEXA_MODE) {
                // Cancelling and replacing the shared Timer means only the newest string is sent.
                // Example: notifications 100 ms apart cancel the first send, and only the second
                // goes out about 500 ms after the first arrived.
                CommonDataArea.postMultipleEvents.cancel();
                CommonDataArea.postMultipleEvents = new Timer();

                final String cmdToSend = rawString;
                mNotifScheduled = true;
                CommonDataArea.postMultipleEvents.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                mNotifBeingSent = true;
                                ServiceConnector.getInstance().SendToService(cmdToSend);
                                Utility.writeLog(TAG, "Sending Notification to band:" + cmdToSend);
                                mNotifBeingSent = false;
                                mNotifScheduled = false;
                            }
                        }, NOTIF_DELAY);
                Utility.writeLog(TAG, "Scheduling command to be sent:" + rawString);
            } else {
                // Each call overwrites the previous stored string. The expiry is now plus 18000 ms
                // (6 * 3 * 1000) and is saved under "BtTimerNotif2"; apply() writes it without
                // waiting.
                CommonDataArea.NotifString = rawString;

                long expiryTime = System.currentTimeMillis() + 6 * 3 * 1000;
                sharePref = PreferenceManager.getDefaultSharedPreferences(this);
                editorMain = sharePref.edit();

                editorMain.putLong("BtTimerNotif2", expiryTime);
                editorMain.apply();
                Utility.writeLog(TAG, "Saving Notif message:" + rawString + ". Expiry Time:" + expiryTime);
            }
        } catch (Exception e) {
            Utility.writeLogException("Notification", e);
        }
    }
}
