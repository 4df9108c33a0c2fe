/*
 * Reacts to phone-state broadcasts on Android versions below API 28, and only while the band is
 * connected and silent mode is off. A static lastState drops a state equal to the last one, and
 * ringing is ignored unless the last state was idle. On ringing the receiver looks up the caller's
 * contact name and sends an INCOMING_CALL command. Off-hook after ringing sends CALL_ANSWERED, and
 * the return to idle restores the ringer and sends END_CALL. Throughout, it reads and writes
 * shared flags in CommonDataArea.
 */
package com.bratedex.reflexwav.ble;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratedex.reflexwav.service.AppsCoreServices;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

public class CallInfoReceiver extends BroadcastReceiver {
	private static final String TAG = "Telephone";
    Context mContext;
    String name, incomingNumber;
    /**
     * Static, so every instance of this receiver in the process shares it and it lasts between
     * broadcasts; it starts at IDLE.
     */
    static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;
        try {
            mContext = context;
            // This early return and the one below leave lastState unchanged, so states that arrive
            // while they apply never count as the previous state.
            if (CommonDataArea.silentMode) return;
            Utility.writeLog(TAG, "Telephony event recvd");
            if (!CommonDataArea.connected) {
                Utility.writeLog(TAG, "Band not connected");
                return;
            }
            Log.i("Telephony", "Telephony event");
            {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // A state equal to the last accepted one is dropped; for example, a second RINGING
                // broadcast during the same ringing sends nothing.
                if (lastState != null && lastState.contains(state))
                    return;
                if (state == null) {
                    Log.e("Telephony", "null extra state");
                    return;
                }
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    CommonDataArea.callRinging = true;
                    CommonDataArea.callProgress = true;
                    // Ringing that does not follow idle, such as a second call while lastState is
                    // OFFHOOK, sets the flags above but sends nothing and leaves lastState at
                    // OFFHOOK.
                    if (!lastState.contains(TelephonyManager.EXTRA_STATE_IDLE))
                        return;
                    lastState = state;
                    Utility.writeLog(TAG, "Telephony event recvd-RINGING");

                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (incomingNumber == null) incomingNumber = "";
                    incomingNumber = incomingNumber.replace("RINGING", "");
                    name = getContactName(context, incomingNumber);

                    Utility.writeLog(TAG, "Transalated Number to contact->" + name);
                    if (name == null || name.isEmpty())
                        name = incomingNumber;
                    Utility.writeLog(TAG, "Telephony event ringing->" + name + " : " + incomingNumber);
                    // The name is empty only when the lookup gave nothing and the number is also
                    // empty.
                    if (name.length() < 1) CommonDataArea.callerIdNotAvailable = true;
                    else CommonDataArea.callerIdNotAvailable = false;

					// The number, or an empty string, is stored under LATEST_CALLER in a private
					// preferences file; apply writes it in the background.
					SharedPreferences prefs = context.getSharedPreferences("INCOMING_CALL_PREF",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("LATEST_CALLER", ""+incomingNumber);
					editor.apply();

                    ServiceConnector.Send(BluetoothCommandService.INCOMING_CALL + " \"" + name + "\"");
                }

                 if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    CommonDataArea.callProgress = true;
                    CommonDataArea.callRinging = false;
                     Utility.writeLog(TAG, "Call Answer");

                     // Off-hook after ringing means an incoming call was answered; off-hook after
                     // idle is an outgoing call, which is only logged.
                     if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                         ServiceConnector.Send(BluetoothCommandService.CALL_ANSWERED + "\r\n");
                     } else if (lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                         // Outgoing call
                         Log.i("Telephony","Telephony event->offhook");
                     }
                     lastState = state;
                 }
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Utility.writeLog(TAG, "Call End");
                    CommonDataArea.callRinging = false;
                    if (CommonDataArea.callProgress) {
                        CommonDataArea.callProgress = false;
                        // A ringerModeChanged value of 2 is undone through
                        // AppsCoreServices.callMute. Any other positive value is cleared, and the
                        // saved CommonDataArea.ringerMode is restored on the AudioManager.
                        if (CommonDataArea.ringerModeChanged > 0) {
                            if (CommonDataArea.ringerModeChanged == 2) {
                                AppsCoreServices.callMute(mContext, false);
                            } else {
                                Utility.writeLog(TAG, "Ending Old call mute");
                                CommonDataArea.ringerModeChanged = 0;
                                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                audioManager.setRingerMode(CommonDataArea.ringerMode);
                            }
                        }
                    }
                    CommonDataArea.callProgress = false;
                    // IDLE gets this far only after a non-idle state, because an IDLE that follows
                    // IDLE returns at the duplicate check.
                    ServiceConnector.Send(BluetoothCommandService.END_CALL + "\r\n");
                    lastState = state;
                }
            }
        } catch (Exception e) {
            Utility.writeLogException(TAG, e);
        }
    }

    /**
     * Looks up the display name for a phone number, shortens it as described below, and returns
     * null when the query gives no cursor or anything throws. When no row matches, the name stays
     * null and the length call throws, so the catch returns null then too.
     */
    public static String getContactName(final Context context, final String phoneNumber) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return null;
            } else {
                String contactName = null;
                if(cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
				// The name is cut to 15 characters, and then its spaces are replaced, so it forms
				// one token. For example, "Main Office Reception" becomes "Main-Office-Rec".
				// Double quotes become apostrophes, so the name cannot close its quoted field.
				if(contactName.length()>15)
					contactName = contactName.substring(0,15);
				contactName = contactName.replaceAll(" ","-").replace("\"", "'");
				return contactName;
            }
        }
        catch (Exception e) {
            return null;
        }
    }
}
