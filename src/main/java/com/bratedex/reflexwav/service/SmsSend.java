package com.bratedex.reflexwav.service;

import android.content.Context;
import android.telephony.SmsManager;

import com.bratedex.reflexwav.utility.Utility;

import java.util.ArrayList;

/**
 * Texts the last caller (saved by the call listeners in "INCOMING_CALL_PREF"/"LATEST_CALLER").
 * Type 2 is the quick reply: the message saved by QuickReplyActivity; other types send the given
 * text.
 */
public class SmsSend {
    private static final String TAG = "SmsSend";
    Context mContext;

    public SmsSend(Context context) {
        mContext = context;
    }

    public void sendSMS(int type, String text) {
        try {
            String number = mContext.getSharedPreferences("INCOMING_CALL_PREF", Context.MODE_PRIVATE).getString("LATEST_CALLER", "");
            String message = text;
            if (type == 2) {
                message = mContext.getSharedPreferences("Setting_Detail", Context.MODE_PRIVATE).getString("messagetocaller", "I am busy. Will call later");
            }
            if (number.trim().length() < 1 || message == null || message.trim().length() < 1) {
                Utility.writeLog(TAG, "No caller number or no message. SMS not sent");
                return;
            }
            SmsManager smsManager = SmsManager.getDefault();
            // A text longer than one SMS goes out in parts.
            if (message.length() > 160) {
                ArrayList<String> parts = smsManager.divideMessage(message);
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(number, null, message, null, null);
            }
            Utility.writeLog(TAG, "SMS sent to " + number + ":" + message);
        } catch (Exception e) {
            Utility.writeLogException(TAG, e);
        }
    }
}
