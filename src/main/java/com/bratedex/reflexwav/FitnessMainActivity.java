/*
 * Shows today's step count and the current night's sleep, read from the local database, and
 * refreshes them on every resume and whenever the watch service reports new data. onCreate
 * installs two handlers on the application object, one for watch events and one for firmware
 * progress. onDestroy removes them, together with the static reference in CommonDataArea. Watch
 * events can also open and close the phone camera, and CommonDataArea.cameraOnFlag marks it open
 * from openCamera until onActivityResult or the watch's end command. The other buttons open other
 * screens, list saved images for the gallery, show the account fragment or start a firmware send.
 */
package com.bratedex.reflexwav;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.camera.BitmapUtils;
import com.bratedex.reflexwav.database.GfitDatabaseAdapter;
import com.bratedex.reflexwav.service.FirmwareDownloadHelper;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dashboard: today's steps and sleep, the watch's camera remote, and a way to every screen.
 * The watch service reaches it through gfitApp.dataChangeHandler.
 */
public class FitnessMainActivity extends AppCompatActivity implements MyAccount_Fragment.OnUpdateFragmentInteractionListener {

    /**
     * Request code that lets finishActivity close the camera and lets onActivityResult recognise
     * its return.
     */
    static final int CAMERA_REQUEST = 1888;
    GfitApplication gfitApp;
    TextView stepsText, sleepText, watchText, firmwareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_main);
        setTitle("Dashboard");
        // Static reference for other code, cleared in onDestroy.
        CommonDataArea.fitnessMainActivity = this;
        gfitApp = (GfitApplication) getApplication();
        stepsText = (TextView) findViewById(R.id.steps_text);
        sleepText = (TextView) findViewById(R.id.sleep_text);
        watchText = (TextView) findViewById(R.id.watch_text);
        firmwareText = (TextView) findViewById(R.id.firmware_text);

        // Built on the main thread with no Looper given, so every message is handled on the UI
        // thread.
        gfitApp.dataChangeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BluetoothCommandService.BLE_TO_MAIN_FITNESS_UPD:
                        // Each update re-reads the database instead of taking values from the
                        // message.
                        refreshSteps();
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_SLEEP_UPD:
                        refreshSleep();
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_PING_ACK:
                        watchText.setText("Watch alive");
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_CAM_FRONT:
                        openCamera(0);
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_CAM_BACK:
                        openCamera(1);
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_CAM_END:
                        // Closes the camera activity started with CAMERA_REQUEST if it is still
                        // open.
                        finishActivity(CAMERA_REQUEST);
                        CommonDataArea.cameraOnFlag = false;
                        break;
                    case BluetoothCommandService.BLE_TO_MAIN_DUPLICATE:
                        new AlertDialog.Builder(FitnessMainActivity.this).setTitle("Watch")
                                .setMessage("The watch keeps connecting again and again. Check that no other phone is linked to it.")
                                .setPositiveButton("OK", null).show();
                        break;
                }
            }
        };
        gfitApp.firmwareDownlodEvents = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // getData never returns null, so a message without a bundle gives a null mesg,
                // shown as an empty string; arg1 is shown as a percentage.
                String mesg = msg.getData().getString("mesg");
                firmwareText.setText("Firmware: " + msg.what + " " + msg.arg1 + "% " + (mesg == null ? "" : mesg));
            }
        };

        setOpener(R.id.steps_graph_button, new Intent(this, GraphActivity.class));
        // Opens the same graph screen, switched to sleep mode by the extra.
        setOpener(R.id.sleep_graph_button, new Intent(this, GraphActivity.class).putExtra(GraphActivity.SLEEP_MODE_STR, true));
        setOpener(R.id.notification_button, new Intent(this, NotificationActivity.class));
        setOpener(R.id.gesture_button, new Intent(this, GestureAndMiscActivity.class));
        setOpener(R.id.quick_reply_button, new Intent(this, QuickReplyActivity.class));
        setOpener(R.id.presentation_button, new Intent(this, PresentationActivity.class));
        // Lists every file in the folder of the image save path; a missing or unreadable folder
        // gives a null array and so an empty list.
        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> images = new ArrayList<>();
                File[] files = BitmapUtils.getOutputMediaFile(BitmapUtils.MEDIA_TYPE_IMAGE).getParentFile().listFiles();
                if (files != null) {
                    for (File file : files) {
                        images.add(file.getAbsolutePath());
                    }
                }
                startActivity(new Intent(FitnessMainActivity.this, GalleryActivity.class).putExtra(GalleryActivity.IMAGE_NAME, images));
            }
        });
        findViewById(R.id.account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack so that Back removes the fragment and returns to the
                // dashboard.
                getSupportFragmentManager().beginTransaction().replace(R.id.account_container, new MyAccount_Fragment())
                        .addToBackStack(null).commit();
            }
        });
        findViewById(R.id.firmware_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The firmware file is put in the app's files folder as firmware.bin.
                File firmware = new File(getFilesDir(), "firmware.bin");
                Intent cmd = new Intent("com.phtl.reflexwav.service.WatchBleServiceCmd");
                cmd.putExtra(BluetoothCommandService.MSG_CMD_FROM_APP, BluetoothCommandService.MSG_SEND_FIRMWARE_START);
                cmd.putExtra(FirmwareDownloadHelper.MSG_PARAM_FILEPATH, firmware.getAbsolutePath());
                // The broadcast carries the start command and the file path; the app command sent
                // next depends only on whether the file exists.
                sendBroadcast(cmd);
                ServiceConnector.SendAppCommand(firmware.exists()
                        ? BluetoothCommandService.MSG_SEND_FIRMWARE_SPEED_SWITCHED : BluetoothCommandService.MSG_SEND_FIRMWARE_COMPLETED);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both totals are re-read on every resume, so data stored while another screen was open
        // shows on return.
        refreshSteps();
        refreshSleep();
        // The "Touch to Start Camera" notification leads here through MainActivity.
        if (CommonDataArea.cameraFromNotif && !CommonDataArea.cameraOnFlag) {
            // cameraOnFlag keeps a second camera from opening while one is already up.
            openCamera(CommonDataArea.lensFacing);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the handlers and the static reference so they stop pointing at this destroyed
        // activity.
        gfitApp.dataChangeHandler = null;
        gfitApp.firmwareDownlodEvents = null;
        CommonDataArea.fitnessMainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST) {
            // Any result, whether a photo was taken or not, clears the flag.
            CommonDataArea.cameraOnFlag = false;
        }
    }

    @Override
    public void onUpdateSuccess() {
        // The fragment stays (it disables Update after success) until Back: its fitness config
        // reply, which comes later, shows a toast through its activity.
    }

    /**
     * The same Intent object is started on every click.
     */
    private void setOpener(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Lens 0 is the front camera, 1 the back one, as the watch's "45" command gives it.
     */
    void openCamera(int lens) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lens 0 puts 1 in the CAMERA_FACING extra and lens 1 puts 0; the lens-facing extra is set
        // only for the side asked for.
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", lens == 0 ? 1 : 0);
        if (lens == 0) {
            cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        } else {
            cameraIntent.putExtra("android.intent.extras.LENS_FACING_BACK", 1);
        }
        // The photo goes to the file that BitmapUtils gives, in the folder the gallery button
        // lists.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(BitmapUtils.getOutputMediaFile(BitmapUtils.MEDIA_TYPE_IMAGE)));
        // Set before the camera starts, so onResume and the watch handler treat the camera as open
        // until it returns or is ended.
        CommonDataArea.cameraOnFlag = true;
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
        // The service clears cameraFromNotif, else onResume opens the camera again on return.
        ServiceConnector.SendAppCommand(BluetoothCommandService.MSG_CAMERA_STARTED);
    }

    void refreshSteps() {
        Calendar from = Calendar.getInstance();
        // From and to are both the current time. The first row's StepCount is shown, or 0 when the
        // cursor is null or empty.
        Calendar to = Calendar.getInstance();
        Cursor cursor = new GfitDatabaseAdapter(this).getPedoData(from, to);
        int steps = 0;
        if (cursor != null && cursor.moveToFirst()) {
            steps = cursor.getInt(cursor.getColumnIndex("StepCount"));
        }
        if (cursor != null) cursor.close();
        stepsText.setText("Steps today: " + steps);
    }

    void refreshSleep() {
        // The night the watch records now, dated as BleStartedService dates 97/98: after noon,
        // the night that ends tomorrow morning.
        Calendar night = Calendar.getInstance();
        // From 13:00 on, the coming night is read: 22:00 on the 5th reads the 6th, while 07:00 or
        // 12:30 on the 6th also reads the 6th.
        if (night.get(Calendar.HOUR_OF_DAY) > 12) {
            night.add(Calendar.DATE, 1);
        }
        Cursor cursor = new GfitDatabaseAdapter(this).getSleepgraphData(night);
        int light = 0, deep = 0, awake = 0;
        if (cursor != null && cursor.moveToFirst()) {
            light = cursor.getInt(cursor.getColumnIndex("lightSleep"));
            deep = cursor.getInt(cursor.getColumnIndex("deepSleep"));
            awake = cursor.getInt(cursor.getColumnIndex("awakeTime"));
        }
        if (cursor != null) cursor.close();
        // The total is light plus deep; awake time is shown separately.
        sleepText.setText("Sleep: " + (light + deep) + " min (deep " + deep + ", light " + light + ", awake " + awake + ")");
    }
}
