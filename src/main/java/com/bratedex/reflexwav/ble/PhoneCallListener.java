package com.bratedex.reflexwav.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratedex.reflexwav.service.AppsCoreServices;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

/**
 * Sends phone call state to the connected band on API level 28 and above, where CallInfoReceiver
 * does nothing. BleStartedService registers it for LISTEN_CALL_STATE. The events and rules are
 * CallInfoReceiver's: ringing sends 33 "name", answering a ringing call sends 39, every change
 * into idle sends 12 and restores a ringer that the band muted.
 */
public class PhoneCallListener extends PhoneStateListener {
    private static final String TAG = "Telephone";
    Context mContext;
    /**
     * Starts idle, so the idle state reported at registration sends nothing.
     */
    int lastState = TelephonyManager.CALL_STATE_IDLE;

    public PhoneCallListener(Context context) {
        mContext = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            if (CommonDataArea.silentMode) return;
            Utility.writeLog(TAG, "Telephony event recvd");
            if (!CommonDataArea.connected) {
                Utility.writeLog(TAG, "Band not connected");
                return;
            }
            if (state == lastState) return;

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                CommonDataArea.callRinging = true;
                CommonDataArea.callProgress = true;
                if (lastState != TelephonyManager.CALL_STATE_IDLE)
                    return;
                lastState = state;
                // The number is empty when the app may not read the call log.
                if (incomingNumber == null) incomingNumber = "";
                String name = CallInfoReceiver.getContactName(mContext, incomingNumber);
                if (name == null || name.isEmpty())
                    name = incomingNumber;
                Utility.writeLog(TAG, "Telephony event ringing->" + name + " : " + incomingNumber);
                CommonDataArea.callerIdNotAvailable = name.length() < 1;

                SharedPreferences.Editor editor = mContext.getSharedPreferences("INCOMING_CALL_PREF", Context.MODE_PRIVATE).edit();
                editor.putString("LATEST_CALLER", incomingNumber);
                editor.apply();

                ServiceConnector.Send(BluetoothCommandService.INCOMING_CALL + " \"" + name + "\"");
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                CommonDataArea.callProgress = true;
                CommonDataArea.callRinging = false;
                Utility.writeLog(TAG, "Call Answer");
                // From idle it is an outgoing call and nothing is sent.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    ServiceConnector.Send(BluetoothCommandService.CALL_ANSWERED + "\r\n");
                }
                lastState = state;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Utility.writeLog(TAG, "Call End");
                CommonDataArea.callRinging = false;
                // From API 26 the band's mute (code 2) goes through callMute, which marks it 2.
                if (CommonDataArea.callProgress && CommonDataArea.ringerModeChanged == 2) {
                    AppsCoreServices.callMute(mContext, false);
                }
                CommonDataArea.callProgress = false;
                ServiceConnector.Send(BluetoothCommandService.END_CALL + "\r\n");
                lastState = state;
            }
        } catch (Exception e) {
            Utility.writeLogException(TAG, e);
        }
    }
}
