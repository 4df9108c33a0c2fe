/*
 * Broadcast receiver that, for any broadcast it gets, scans bonded Bluetooth devices for watches
 * and then opens the splash screen in a new task. The scan stores the default adapter in the
 * public static field, starts discovery and counts bonded devices whose name contains the watch
 * prefix.
 */
package com.bratedex.reflexwav.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bratedex.reflexwav.SplashActivity;

import java.util.Set;

public class AutoBoot_Receiver extends BroadcastReceiver {
    private static final String TAG = "BLETestAppBoot";
    public static BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Starting from Boot Activity");
        Intent myIntent = new Intent(context, SplashActivity.class);
        // A receiver's context is not an activity, so startActivity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        checkSinglePairedDevice();
        context.startActivity(myIntent);
    }

    /**
     * Matching is by substring, so a name such as "My FT-WAV 2" counts just as one that starts
     * with the prefix does, and devices with a null name are skipped. With two matching watches
     * the result is 2, and devName and devAddress hold whichever one was iterated last.
     */
    private int checkSinglePairedDevice() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
        Log.d("SinglePairedDevice", "Device found" + 0);
        int watchCount = 0;
        String devName = null, devAddress = null;
        String manufacturer = null;
        Set<BluetoothDevice> pairedDevices = null;
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        Log.d("SinglePairedDevice", "Device found No getBondedDevices" + pairedDevices);
        if (pairedDevices.size() > 0) {
            Log.d("SinglePairedDevice", "Device found No getBondedDevices" + pairedDevices.size());
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();

                if (deviceName != null && deviceName.contains(CommonDataArea.HOTWATCH_NAME_PREFIX)) {
                    watchCount = watchCount + 1;

                    devName = device.getName();
                    devAddress = device.getAddress();
                    manufacturer = Build.MANUFACTURER;
                    Log.d("BLETestAppMain", "Device found" + devName);
                }

            }
        }
        return watchCount;
    }
}
