/*
 * Starts BleStartedService for the paired watch, shows the link status that the service broadcasts
 * and opens FitnessMainActivity once that status reports SppDiscoveredLe. onCreate registers the
 * status receiver and publishes the activity in CommonDataArea.mainActivity; onDestroy undoes
 * both. An intent whose "NotificationMessage" is "alarmSound", whether it starts the activity or
 * arrives later, sends MSG_STOP_BEEP to the service.
 */
package com.bratedex.reflexwav;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratedex.reflexwav.ble.BTEvents.ConnectionStatus;
import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.service.BleStartedService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

/**
 * The watch screen. Starts BleStartedService with the bonded watch, shows the link status that the
 * service broadcasts and opens the dashboard once the watch is linked.
 */
public class MainActivity extends AppCompatActivity {

    TextView statusText;
    Button dashboardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonDataArea.mainActivity = this;
        statusText = (TextView) findViewById(R.id.status_text);
        dashboardButton = (Button) findViewById(R.id.dashboard_button);
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FitnessMainActivity.class));
            }
        });

        // Registered before startWatchService, so status broadcasts sent after the service starts
        // reach statusText.
        registerReceiver(mStatusReceiver, new IntentFilter(BluetoothCommandService.NOTIFICATIONTOAPP));
        // The launching intent may itself be the find-phone notification, so it is checked as
        // onNewIntent checks later ones.
        handleNotification(getIntent());
        startWatchService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
        // The receiver opens the dashboard only on the SppDiscoveredLe change. If the activity is
        // reopened while the link is already up, the dashboard opens here instead.
        if (CommonDataArea.sppConnected) {
            openDashboard();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. The static reference is cleared so
        // CommonDataArea does not hold a destroyed activity.
        unregisterReceiver(mStatusReceiver);
        CommonDataArea.mainActivity = null;
        super.onDestroy();
    }

    /**
     * The find-phone notification (AppsCoreServices.sendStoppedNotification) carries "alarmSound":
     * the service stops the find-phone tone.
     */
    private void handleNotification(Intent intent) {
        if ("alarmSound".equals(intent.getStringExtra("NotificationMessage"))) {
            ServiceConnector.SendAppCommand(BluetoothCommandService.MSG_STOP_BEEP);
        }
    }

    private void startWatchService() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            statusText.setText("Bluetooth not available");
            return;
        }
        BluetoothDevice watch = null;
        // The loop does not break, so with several matching watches the last one in the bonded
        // set's iteration order is used.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().contains(CommonDataArea.HOTWATCH_NAME_PREFIX)) {
                watch = device;
            }
        }
        // A user start clears the stop that endService saved, else no start or alarm reconnects.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(CommonDataArea.SERVICE_KILLED, false).commit();

        Intent serviceIntent = new Intent(this, BleStartedService.class);
        // Without a matching watch the service is still started, just with no device extras.
        if (watch != null) {
            serviceIntent.putExtra(BleStartedService.BLE_DEVNAME, watch.getName());
            serviceIntent.putExtra(BleStartedService.BLE_DEVID, watch.getAddress());
            statusText.setText("Connecting to " + watch.getName());
        } else {
            statusText.setText("No paired " + CommonDataArea.HOTWATCH_NAME_PREFIX + " watch");
        }
        Utility.writeLog("MainActivity", "Starting service for " + (watch == null ? "saved device" : watch.getAddress()));
        startService(serviceIntent);
    }

    private void openDashboard() {
        // Skipped when stopLaunchFitnessMain is set or a FitnessMainActivity is already recorded,
        // so repeated link changes do not stack dashboards.
        if (!CommonDataArea.stopLaunchFitnessMain && CommonDataArea.fitnessMainActivity == null) {
            startActivity(new Intent(this, FitnessMainActivity.class));
        }
    }

    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing event type reads as 0, so only status-change events pass.
            if (intent.getIntExtra(BluetoothCommandService.BLE_EVENT_TYPE, 0) != BluetoothCommandService.BLEEVENT_STATUS_CHANGE) {
                return;
            }
            String status = intent.getStringExtra(BluetoothCommandService.BLE_STATUS_STRING);
            // -1 matches no ConnectionStatus ordinal, so a missing number just updates the text.
            int statusNum = intent.getIntExtra(BluetoothCommandService.BLE_STATUS_NUM, -1);
            // DataAvailable events leave the shown link status unchanged.
            if (statusNum == ConnectionStatus.DataAvailable.ordinal()) {
                return;
            }
            statusText.setText(status);
            if (statusNum == ConnectionStatus.SppDiscoveredLe.ordinal()) {
                openDashboard();
            }
        }
    };
}
