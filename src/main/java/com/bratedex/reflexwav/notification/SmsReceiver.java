/*
 * Receives incoming SMS broadcasts and forwards each message in one of two ways. onReceive first
 * checks the global flags in CommonDataArea. It then joins the PDUs into one body, resolves the
 * sender's contact name and shortens and re-quotes the text. It either sends a quoted command
 * through the ServiceConnector singleton, or, in ALEXA_MODE, stores the text in
 * CommonDataArea.NotifString and saves an expiry time in default shared preferences.
 */
package com.bratedex.reflexwav.notification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsMessage;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

import java.util.HashSet;

public class SmsReceiver extends BroadcastReceiver {

	SharedPreferences sharePref;
	SharedPreferences.Editor editorMain;

	/**
	 * Static, so it is replaced by the newest context on every onReceive call.
	 */
	private static Context mContext;
	private static final String TAG = "SmsLog";
	private static final boolean DEBUG = false;
	HashSet<String> hashSet = null;

	private static final boolean GFitFlag = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String sms_from = "";
		String sms_body = "";
		String contact_name = "";

		Utility.writeLog(TAG, "SMS Received");
		mContext=context;
		sharePref = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		try {

			// These checks return before the intent is read: silent mode, no connection, or any
			// SMS button label containing "OFF".
			if (CommonDataArea.silentMode == true)
				return;

			if (CommonDataArea.connected == false)
				return;

			if (CommonDataArea.sms_ButtonText.contains("OFF")) {
				return;
			}

			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;

			if (bundle != null) { // ---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];

				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					sms_body += msgs[i].getMessageBody().toString();
					// A long SMS arrives as several PDUs whose bodies are appended in order. The
					// sender and name from the last PDU win, and an empty or null name falls back
					// to the raw number.
					contact_name = getContactName(context,
							msgs[i].getOriginatingAddress());
					sms_from = msgs[i].getOriginatingAddress();
					if (contact_name == null || contact_name.length() <= 0)
						contact_name = msgs[i].getOriginatingAddress();
				}

				Utility.writeLog(TAG, "SMS Processing. body:" + sms_body);

				if (contact_name.length() > 16) {
					contact_name = contact_name.substring(0, 16);
				}

				// Curly and straight double quotes become single quotes, because the command wraps
				// each field in double quotes.
				sms_body = sms_body.replace('\u201c', '\'');
				sms_body = sms_body.replace('\u201d', '\'');
				sms_body = sms_body.replace("\"","\'");

				sms_body += "\r";

				// For example, a 400-character body keeps only its first 379 characters.
				if (sms_body.length() > 380)
					sms_body = sms_body.substring(0, 379);

				if(CommonDataArea.ALEXA_MODE==false) {
					// For sender 123, name Shop and body Hi, this builds: 50 "123"="Shop"="Hi".
					String msg = "50 \"" + sms_from.trim() + "\"=\""
							+ contact_name.trim() + "\"=\""
							+ sms_body.trim() + "\"";

					ServiceConnector SC = ServiceConnector.getInstance();

					// If getInstance returns null, the message is dropped without a log entry.
					if(SC!=null) {
						SC.SendToService(msg);
						Utility.writeLog(TAG, "Sending SMS to band. command:"+msg);
					}
				}
				else{
					CommonDataArea.NotifString = "SMS from " + contact_name.trim()
							+ ". " + sms_body.trim();

					long expiryTime = System.currentTimeMillis() + NotificationConstants.NOTIF_EXPIRE_TIME;

					// apply() writes asynchronously; the key holds the expiry in milliseconds.
					editorMain = sharePref.edit();
					editorMain.putLong("BtTimerNotif2", expiryTime);
					editorMain.apply();
				}

			}
		} catch (Exception e) {
			Utility.writeLogException(TAG, e);
		}
	}

	/**
	 * Uses the cached Utility.hashSetApps, rebuilding it when null, and returns false if no set is
	 * available.
	 */
	boolean CheckAppSelected(String appName, Context context) {
		hashSet = Utility.hashSetApps;
		if (hashSet == null)
			hashSet = Utility.UpdateHashset(context, "CheckAppSelected");


		if (hashSet == null) {
			return (false);
		}
		if (hashSet.contains(appName))
			return (true);
		else
			return (false);
	}

	private String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		// Looks the number up through the PhoneLookup filter URI and also filters on number=?.
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
				"number=?", new String[] { phoneNumber }, null);

		if (cursor == null) {

			return "";
		}
		String contactName = "";
		// Takes the first row's display name and swaps double quotes for single ones, so the name
		// cannot break the quoted command.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			contactName = cursor.getString(nameIndex);
			if (contactName != null) contactName = contactName.replace("\"", "'");
		}
		cursor.close();

		return contactName;
	}

}
