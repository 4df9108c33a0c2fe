/*
 * Android started service that holds one BLE GATT link to a band and acts as its message hub. Band
 * notifications on the SPP characteristic are joined into complete lines, deduplicated and split
 * into commands. Commands it handles itself (ping, steps, sleep, camera, music, firmware acks and
 * so on) are acted on here, and all others are broadcast to the UI. Outgoing text goes through
 * Send in 20-byte GATT writes, and firmware images go through the binary service characteristics.
 * Connection state lives in fields here, in the static CommonDataArea flags and in default
 * SharedPreferences. Ping-driven timers send time, calendar and weather data and keep a foreground
 * notification's status line current.
 */
package com.bratedex.reflexwav.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.fitness.CoveActivityTracker;
import com.renvaria.coveaccess.fitness.model.ActivityBaseUnit;
import com.renvaria.coveaccess.fitness.model.ActivityData;
import com.renvaria.coveaccess.fitness.model.ActivityDataModel;
import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.fitness.model.ActivityType;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.bratedex.reflexwav.GfitApplication;
import com.bratedex.reflexwav.LocationProvider;
import com.bratedex.reflexwav.MainActivity;
import com.bratedex.reflexwav.R;
import com.bratedex.reflexwav.ble.BTEvents.ConnectionStatus;
import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.ble.HotWatchUUID;
import com.bratedex.reflexwav.ble.PhoneCallListener;
import com.bratedex.reflexwav.database.GfitDatabaseAdapter;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.SettingsDispatch;
import com.bratedex.reflexwav.utility.SleepData;
import com.bratedex.reflexwav.utility.TCPMessageSender;
import com.bratedex.reflexwav.utility.Utility;
import com.bratedex.reflexwav.weather.JSONWeatherParser;
import com.bratedex.reflexwav.weather.Weather;
import com.bratedex.reflexwav.weather.WeatherHttpClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;

/**
 * Also serves as the firmware helper's callback (the *2 methods forward to the real senders) and
 * as the location callback that feeds drive detection and long-move weather refreshes.
 */
public class BleStartedService extends Service implements FirmwareDownloadHelper.FirmwareCallback, LocationProvider.LocationCallback
{
    private static final String TAG = "BLETestAppService";
    private static final String TAG_HTTP = "BLETestAppServiceHttp";
    /**
     * Static duplicate-line detection state kept across instances: the last complete line, when it
     * arrived, and counts of repeated versus fresh lines; assembleRecvdData updates all four.
     */
    private static int duplicateCount = 0;
    private static int noDuplicateCount = 0;
    private static String prevCommand = "";

    private static double prevCommandTime = 0d;

    public static final String EXTRA_DATA = "com.phtl.reflexwav.service.EXTRA_DATA";

    public static String BLE_DEVNAME = "MSG_TO_SERVICE_DEVNAME";
    public static String BLE_DEVID = "MSG_TO_SERVICE_DEVID";

    public final static String ACTION_GATT_CONNECTED = "com.phtl.reflexwav.service.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.phtl.reflexwav.service.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.phtl.reflexwav.service.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.phtl.reflexwav.service.ACTION_DATA_AVAILABLE";
    public final static String SPP_CONNECTED = "com.phtl.reflexwav.service.SPP_CONNECTED";
    public final static String DEV_ADDRESS = "com.phtl.reflexwav.service.DEV_ADDRESS";
    public final static String DEV_NAME = "com.phtl.reflexwav.service.DEV_NAME";

    /**
     * 3*3600 = 10800 seconds, the period of the randomized weather refresh in pingBasedUpdates;
     * MIN5_SEC (300) is what each new ping minute adds to mPingSecondCount.
     */
    private static final int HOUR4_SEC = 3600*3;
    private static final int MIN5_SEC = 60*5;


    private static final boolean DEBUG = false;
    private static final boolean WEATHER_PHTL_CLOUD = true;


    SharedPreferences sharePref;
    SharedPreferences.Editor editorMain;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;

    /**
     * mConnectInit is set by connectToDevice and cleared on connect; mAutoReconnect and
     * mForceConnectPending together decide whether connectBleAutoMode may issue
     * mBluetoothGatt.connect().
     */
    private boolean mConnectInit;
    private boolean mAutoReconnect;
    private boolean mForceConnectPending;
    private String mBluetoothDeviceAddress;
    private boolean mGattConnected;
    private boolean mBtPowerOn;
    /**
     * Last GATT state seen, so a repeated state callback is ignored; -1 means none seen yet and
     * lets the first callback through.
     */
    private int mPrevBtStatus;
    private int mRepeatConnectCount;
    private String mDeviceName;
    private long lastDisconnectTime;
    /**
     * Time of the previous Send, used to keep at least 50 ms between outgoing commands.
     */
    private long mPrevSppSendTime;
    private Handler mHandler;
    private Handler mHandler2;
    private Handler mHandlerWeather;
    private Handler mHandlerWeather2;
    private Handler mHandlerDelayConnect;
    Handler handleWake1;
    Handler handleWake2;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneListener;
    InitialSync syncProcess;
    FirmwareDownloadHelper firmwareDownloadHelper;
    FirmwareDownloadHelper.FirmwareCallback firmwareCallback;
    /**
     * recvData holds the partial line built from notifications; complete lines go into
     * recvDataThread, a ring whose write index recvThreadEnd and read index recvThreadStart both
     * wrap after slot 7.
     */
    private String recvData = "";
    private String[] recvDataThread = new String[10];
    private volatile int recvThreadEnd = 0;
    private int recvThreadStart = 0;
    private Object recvThreadLock = new Object();
    /**
     * binSpeedLock pairs getBinSpeed's wait with onCharacteristicRead's notify; binSpeed holds the
     * last value read, and speedSwitchRequested makes the next disconnect trigger an immediate
     * reconnect.
     */
    private Object binSpeedLock = new Object();
    private boolean binSpeed = false;
    private boolean speedSwitchRequested = false;
    private boolean mesgSuccess = false;
    GfitApplication gfitApp;
    Context mContext;
    LocationProvider mLocationProvider;
    /**
     * Random offset (0 to 10799 s) for the periodic weather fetch and a derived delay (offset
     * modulo 300 s), set once in onCreate.
     */
    int mRandomSec4Hr = 0;
    int mRandomReminder5Min = 0;

    Weather mWeather;
    AlarmManager mMyAlarm;

    /**
     * Seconds credited to the weather schedule: 300 per new ping minute, minus 10800 after each
     * fetch that gets scheduled.
     */
    int mPingSecondCount = 0;

    static SleepData mSleepData;
    /**
     * Static so endService runs only once per service instance, whether reached from a broadcast
     * or from onDestroy.
     */
    private static boolean mServiceGettingKilled = false;

    public static final String NOTIF_CHANNEL_ID = "com.phtl.notif";
    public static final String NOTIF_CHANNEL_NAME = "Service Notification";
    public static final int NOTIFICATION_ID = 101;
    /**
     * 120*60*1000 = 7,200,000 ms; onStartCommand changes the notification text when the band has
     * been disconnected longer than this.
     */
    public static final long RECONNECT_TIME = 120*60*1000;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotificationManager;
    Location mPrevLocation;
    Location mPrevWeatherLocation;
    long mPrevTime;
    public BleStartedService()
    {
    }

    /**
     * Builds all handlers, receivers and helpers. initialize() runs first so onStartCommand can
     * test the BT fields, and editorMain is assigned before updateDisconnect, which writes to it;
     * mBuilder is still null here, so that first updateDisconnect posts no notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Utility.writeLog("AppStarting", "OnCreate Main Service");
        initialize();
        mPrevBtStatus = -1;
        mBtPowerOn = true;
        mServiceGettingKilled = false;

        CommonDataArea.serviceActivityCount = -1;

        sharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        editorMain = sharePref.edit();
        mHandler = new Handler();
        mHandler2 = new Handler();
        mHandlerWeather = new Handler();
        mHandlerWeather2 = new Handler();
        mHandlerDelayConnect = new Handler();
        this.handleWake1 = new Handler();
        this.handleWake2 = new Handler();
        updateDisconnect(false, false);

        gfitApp = (GfitApplication) getApplication();
        mContext = this;

        // From Android 13 the command receiver is registered not exported; on older versions a
        // package-specific permission string restricts which senders can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.mRecevierFromApp, new IntentFilter("com.phtl.reflexwav.service.WatchBleServiceCmd"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.mRecevierFromApp, new IntentFilter("com.phtl.reflexwav.service.WatchBleServiceCmd"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        this.registerReceiver(this.mBtOnOffReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Call state listening is set up only on Android 9 and later, and endService removes it
        // under the same version check; a null TelephonyManager is tolerated by catching the
        // NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            phoneListener = new PhoneCallListener(mContext);
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (NullPointerException npe) {
            }
        }
        CommonDataArea.lastPingMinute = -1;
        mWeather = new Weather();

        // Example: Math.random() giving 0.6966 yields 7523 s (about 125 minutes), and 7523 % 300 =
        // 23 s becomes the delay before each periodic fetch starts.
        mRandomSec4Hr = (int) (Math.random()*HOUR4_SEC);
        mRandomReminder5Min = mRandomSec4Hr % MIN5_SEC;

        CommonDataArea.weatherDataValid = false;
        CommonDataArea.weatherForcastValid = false;
        CommonDataArea.weatherUpdatedOnce = false;

        Utility.writeLogMonitors("WeatherUpdate", "Initalizing WeatherData. RandomMin:" + (mRandomSec4Hr/60) + ". RandomSec:" + mRandomSec4Hr + ". Delay Sec:" + mRandomReminder5Min);

        CommonDataArea.musicHandler = new MusicHandler(this);
        CommonDataArea.musicHandler.initPlayer();

        mSleepData = new SleepData(this);
        firmwareCallback = this;
        // mSendFullData true asks the first InitSync after creation for a full sync; the
        // Bluetooth-on receiver sets it again.
        syncProcess = new InitialSync();
        syncProcess.mSendFullData = true;
        StartAlarmService();

        // The service passes itself as the location callback, restores the last saved location,
        // then asks for a fresh one, which later arrives in handleNewLocation.
        mLocationProvider = new LocationProvider(this, null, this, 10000);
        mLocationProvider.restorePersistentLocation();
        mLocationProvider.getNewLocation();

        Utility.writeLog("Service", "OnCreate: New service created");
    }

    /**
     * Decides whether to run at all and which device to connect. Returns START_NOT_STICKY and
     * stops when Bluetooth is unavailable or the service was ended through endService; otherwise
     * returns START_STICKY so the system restarts it, possibly with a null intent.
     */
    @Override
    public int onStartCommand(Intent p_intent, int flags, int startId) {

        if ((null == mBluetoothManager) || (null == mBluetoothAdapter)) {
            // BT Adapter go null
            Utility.writeLogConnect(TAG, "BT null. Returning and stopping service");
            stopSelf();
            return START_NOT_STICKY;
        }

        if (sharePref.getBoolean("com.phtl.reflexwav.service.SERVICE_KILLED", false)) {
            Utility.writeLogConnect(TAG, "Trying to start service after it was killed. Stopping service");
            stopSelf();
            return START_NOT_STICKY;
        }

         // A zero disconnect time means "connected or never disconnected"; updateNotification does
         // nothing if setupNotification has not run yet.
         if (CommonDataArea.sppDisconnectedTime != 0l
                && (System.currentTimeMillis() - CommonDataArea.sppDisconnectedTime) > RECONNECT_TIME) {
            updateNotification("Service Disconnected touch to Restart App...");
        }

        // Clearing these lets the next GATT callback through the dedup check and lets
        // connectBleAutoMode act again.
        mPrevBtStatus = -1;
        duplicateCount = 0;
        mForceConnectPending = false;

        Utility.writeLog("AppStarting", "OnStartCommand(OnResume) Main Service");

        // The persisted flag is only a starting guess; the system-wide GATT check below overrides
        // it when no matching device is linked.
        CommonDataArea.sppConnected = sharePref.getBoolean("com.phtl.reflexwav.service.SPP_CONNECTED", false);

        if (!checkGattConnected()) {
            updateDisconnect(false, false);
        }

        // Check for previous connection status and handle connection
        if (CommonDataArea.sppConnected) {
            // Device already connected, update screen
            updateConnect();
            return START_STICKY;
        }

        // A null intent is how a START_STICKY service is restarted after being killed, so the
        // saved address is the only source of the device.
        if (p_intent == null) {
            // Service started again after kill. Try reconnecting to same device
            mBluetoothDeviceAddress = sharePref.getString(DEV_ADDRESS, null);
            if (null == mBluetoothDeviceAddress) {
                return START_STICKY;
            }
        } else {
            // An address in the intent means a new device was chosen, and it is saved; without one
            // the saved name and address are used, and with none saved the service waits idle.
            mDeviceName = p_intent.getStringExtra(BLE_DEVNAME);
            mBluetoothDeviceAddress = p_intent.getStringExtra(BLE_DEVID);

            if (null == mBluetoothDeviceAddress) {
                // Assume service started by app resume
                mDeviceName = sharePref.getString(DEV_NAME, null);
                mBluetoothDeviceAddress = sharePref.getString(DEV_ADDRESS, null);
                if (null == mBluetoothDeviceAddress) {
                    // We do not have any device added
                    return START_STICKY;
                }
            } else {
                // Save the new device
                editorMain.putString(DEV_NAME, mDeviceName);
                editorMain.putString(DEV_ADDRESS, mBluetoothDeviceAddress);
                editorMain.apply();
            }
        }

        Utility.writeLog("AppStarting", "Connecting to device");
        // connectToDevice tears down any old GATT client and starts a direct connection; its
        // outcome arrives in mGattCallback.
        connectToDevice(mBluetoothDeviceAddress);

        // Create Notification bar
        setupNotification();

        // Reset from the -1 set in onCreate; incremented for each SPP notification and each app
        // command broadcast.
        CommonDataArea.serviceActivityCount = 0;

        updateFullWeatherData();

        Utility.writeLog("AppStarting", "OnStart: Service reinitialized");
        return START_STICKY;
    }

    /**
     * Repeating RTC_WAKEUP alarm to AlarmReceiver: first after 30 s, then every 5 minutes, waking
     * the device if needed.
     */
    void StartAlarmService() {
        Intent alarmIntent = new Intent(getBaseContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(),12555,alarmIntent,0);
        mMyAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Alarm starts 30sec after starting and every 5min There after
        mMyAlarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ 30*1000, 5*60*1000,
                pendingIntent);
    }

    void CancelAlarmService() {
        Intent alarmIntent = new Intent(getBaseContext(), AlarmReceiver.class);
        // Rebuilds the PendingIntent with the same request code 12555 and intent so the
        // AlarmManager can match and cancel the one set in StartAlarmService.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(),12555,alarmIntent,0);
        mMyAlarm.cancel(pendingIntent);
    }

    @Override
    public void onDestroy() {
        // When endService already ran (it sets the flag), teardown is not repeated; unregistering
        // receivers twice would throw.
        if (!mServiceGettingKilled) {
            endService();
        }
        super.onDestroy();
    }

    /**
     * Started-only service; the app talks to it through the WatchBleServiceCmd broadcast and hears
     * back through "BleStartedService" broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent p_intent) {
        /* Step:We won't communicate with Activity when it start bind */
        return null;
    }

    // ================================================================ Bluetooth Init

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Reacts only to state changes: a connect starts service discovery, and a disconnect
        // updates counters, broadcasts, and schedules a reconnect.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Duplicate callbacks for the same state are dropped; the Bluetooth-off receiver
            // pre-sets DISCONNECTED so the callback after power-off is dropped too.
            if (mPrevBtStatus == newState) return;
            mPrevBtStatus = newState;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mGattConnected = true;
                mConnectInit = false;
                // The link counts as SPP-connected only later, when enableServices finds the SPP
                // characteristic or the first SPP data arrives.
                CommonDataArea.sppConnected = false;

                if (mBluetoothGatt == null) {
                    mBluetoothGatt = gatt;
                }

                publishBleEvent("Connected", ConnectionStatus.ConnectedLe);

                editorMain.putBoolean(SPP_CONNECTED, false);
                editorMain.apply();

                // Discovery results arrive in onServicesDiscovered, which enables notifications
                // and starts the connection sync.
                mBluetoothGatt.discoverServices();
                Utility.writeLogConnect("ConnectLog", "BT Connected. Discovering services");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Utility.writeLogConnect("ConnectLog", "BT Disconnected");

                // Counts disconnects that come within 6 s of the previous one. Example:
                // disconnects at 0 s and 4 s make the counter 1; the next one at 20 s resets it to
                // 0.
                if (System.currentTimeMillis() - lastDisconnectTime > 6000) {
                    // This is a disconnect when the device is stable
                    CommonDataArea.frequentConnectionCounter = 0;
                } else {
                    CommonDataArea.frequentConnectionCounter++;
                }
                lastDisconnectTime = System.currentTimeMillis();

                // Marks everything disconnected, broadcasts the event and schedules
                // connectBleAutoMode in 3 s.
                updateDisconnect(true, true);

                // A disconnect that follows setBinSpeed is answered with an immediate connect on
                // the same GATT object, and the request is cleared so later disconnects use the
                // normal path.
                if (mBluetoothGatt != null && speedSwitchRequested) {
                    mBluetoothGatt.connect();
                    speedSwitchRequested = false;
                }
            } else{
                Utility.writeLogConnect("ConnectLog", "Gatt callback. unknown:" + newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery with at least one service goes on to enableServices; a
            // failure is just logged and no retry is started here.
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getServices().size() > 0) {
                Utility.writeLogConnect("ConnectLog", "onServicesDiscovered:" + status);
                enableServices(gatt);
            } else {
               Utility.writeLogConnect("ConnectLog", "onServicesDiscovered Fail:" + status);
            }
        }

        // Records the result of a characteristic write in syncWrite and wakes any thread waiting
        // on it; a success also clears pingCounter, which the connection query compares against 5.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic charecteristic,int status) {
            syncWrite.reProgress = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                CommonDataArea.pingCounter = 0;
                syncWrite.success = true;
                syncWrite.charecteristic = charecteristic;
                syncWrite.reqCounter = 0;
            } else {
                syncWrite.success = false;
                syncWrite.charecteristic = charecteristic;
            }

            synchronized (syncWrite) {
                syncWrite.notify();
            }
            super.onCharacteristicWrite(gatt, charecteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
            UUID servUuid = characteristic.getService().getUuid();
            UUID charUuid = characteristic.getUuid();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                CommonDataArea.pingCounter = 0;
                if (servUuid.compareTo(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid()) == 0
                        && charUuid.compareTo(HotWatchUUID.HotWatchUuid.HOT_CUR_BINARY_SPEED.getUuid()) == 0) {
                    // Got binary speed
                    byte buffer[] = characteristic.getValue();
                    // Taking binSpeedLock here cannot succeed until getBinSpeed has entered wait,
                    // since it holds the lock while starting the read.
                    synchronized (binSpeedLock) {
                        if (buffer[0] == 1)binSpeed = true;
                        else binSpeed = false;
                        binSpeedLock.notify();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
            try {

                UUID servUuid = characteristic.getService().getUuid();
                UUID charUuid = characteristic.getUuid();

                if (servUuid.compareTo(HotWatchUUID.HotWatchUuid.HOT_SPP_SERVICE.getUuid()) == 0
                        && charUuid.compareTo(HotWatchUUID.HotWatchUuid.HOT_SPP.getUuid()) == 0) {
                    // Some data arrived on SPP port
                    if (!CommonDataArea.sppConnected) {
                        // Data on the SPP characteristic proves the link is up even if
                        // enableServices has not marked it yet.
                        Utility.writeLogConnect("ConnectLog", "Data received with no SPP. Updating Status to connected");
                        updateConnect();
                    }

                    CommonDataArea.pingCounter = 0;

                    byte buffer[] = characteristic.getValue();
                    assembleRecvdData(buffer);
                    CommonDataArea.serviceActivityCount++;
                }
            } catch (Exception e) {
            }
            publishBleEvent("DataAvailable", ConnectionStatus.DataAvailable);
        }
    };

    /**
     * Result slot for characteristic writes, filled by onCharacteristicWrite and used as the
     * monitor it notifies.
     */
    class SyncWrite {
        BluetoothGattCharacteristic charecteristic;
        boolean success;
        int reqID;
        boolean reProgress = false;
        int reqCounter = 0;
    }

    SyncWrite syncWrite = new SyncWrite();
    public enum BLEOpStatus {
        Success,
        Failed
    }

    /**
     * Set to Failed only by SendBinHeader after all its attempts fail and reset to Success by each
     * header or pack send; SendBinaryBlock stops its loop when it is not Success.
     */
    private BLEOpStatus bleOpStatus = BLEOpStatus.Success;


    /**
     * Follows adapter power. On ON it rereads the settings commands, requests a full sync and
     * reconnects to the saved address after 1 s; on OFF it marks everything disconnected without
     * scheduling a reconnect.
     */
    private BroadcastReceiver mBtOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_ON) {
                    mBtPowerOn = true;
                    SettingsDispatch.readSettingsDataCommands(context);
                    syncProcess.mSendFullData = true;
                    updateNotification("Bluetooth Switched On");

                    if (mBluetoothDeviceAddress == null) {
                        mBluetoothDeviceAddress = sharePref.getString(DEV_ADDRESS, null);
                    }

                    if (mBluetoothDeviceAddress != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToDevice(mBluetoothDeviceAddress);
                            }
                        }, 1000);
                    }

                    Utility.writeLogConnect("ConnectLog", "BT switched on");
                }

                if (state == BluetoothAdapter.STATE_OFF) {
                    // Pre-setting the last state makes onConnectionStateChange ignore the
                    // disconnect that follows power-off, so no reconnect is queued from there.
                    mPrevBtStatus = BluetoothProfile.STATE_DISCONNECTED;
                    mBtPowerOn = false;
                    updateDisconnect(true, false);

                    publishBleEvent("BtOff", ConnectionStatus.BTAdapterOff);
                    updateNotification("Bluetooth Switched Off");

                    Utility.writeLogConnect("ConnectLog", "BT switched off");
                }
            }
        }
    };

    /* Step: Initialize for use the local BluetoothAdapter*/
    private boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // initialize() returns false when no BluetoothManager or adapter exists, but onCreate
            // ignores the return value; onStartCommand checks the two fields instead.
            mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /* Step: call use connectGATT to connect with target device */
    public int connectToDevice(final String address) {

        // connectToDevice returns 0 when there is no adapter, address or device, 2 when already
        // SPP-connected (it only rebroadcasts that state), and 1 after starting a new direct
        // connection.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address. address:" + address);
            return 0;
        }

        if (CommonDataArea.sppConnected) {
            publishBleEvent("SppConnected", ConnectionStatus.SppDiscoveredLe);
            return 2;
        }

        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return 0;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.

        closeGatt();

        mBluetoothDeviceAddress = address;
        mConnectInit = true;
        mRepeatConnectCount = 0;

        Utility.writeLogConnect("ConnectLog",  "BLEService:Issuing connection in forced mode");
        mAutoReconnect = false;
        // autoConnect false makes a direct connection attempt to the given address.
        mBluetoothGatt = mBluetoothDevice.connectGatt(this, mAutoReconnect, mGattCallback);
        // For 30 s after a direct connect, connectBleAutoMode's delayed task will not issue its
        // own connect, leaving the direct attempt time to finish.
        mForceConnectPending = true;
        mHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                mForceConnectPending = false;
            }
        }, 30000);
        // The GATT cache refresh runs right after connectGatt so services are discovered again
        // instead of coming from a stale cache.
        refreshDeviceCache(mBluetoothGatt);

        return 1;
    }

    /**
     * Reconnects on request from the app: reuses mBluetoothDevice, opens a fresh direct GATT
     * connection, and schedules the auto-mode connect 40 s later as a fallback. It needs a device
     * from an earlier connectToDevice and Bluetooth powered on.
     */
    private void connectBleForceMode() {
        if (mBluetoothDevice == null || !mBtPowerOn) {
            Log.w(TAG, "Device not found(force mode) or BT PowerOff.  Unable to connect.");
            return;
        }
        closeGatt();

        Utility.writeLogConnect("ConnectLog", "BLEService:After Alarm Detection, reissuing connection in forced mode. address:" + mBluetoothDeviceAddress);
        mAutoReconnect = false;
        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, mAutoReconnect, mGattCallback);
        refreshDeviceCache(mBluetoothGatt);

        connectBleAutoMode(40000);
    }

    /**
     * After waitime ms, issues mBluetoothGatt.connect() only if the band is still not
     * SPP-connected, no auto connect is outstanding, no forced window is open and Bluetooth is on.
     * Setting mAutoReconnect stops repeated schedules from issuing more until a direct connect
     * clears it.
     */
    private void connectBleAutoMode(final int waitime) {
        if (mBluetoothDevice == null) {
            Log.w(TAG, "Device not found(auto mode).  Unable to connect.");
            return;
        }

        mHandlerDelayConnect.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.writeLogConnect("ConnectLog", "Before Reconnect scan mode. spp:" + CommonDataArea.sppConnected + ". auto:" + mAutoReconnect);

                if (!CommonDataArea.sppConnected && !mAutoReconnect && !mForceConnectPending && mBtPowerOn) {
                    mAutoReconnect = true;
                    Utility.writeLogConnect("ConnectLog", "BLEService:After disconnection, reissuing connection in scan mode:" + mBluetoothGatt.connect());
                }
            }
        }, waitime);
    }

    /**
     * Invokes BluetoothGatt's non-public refresh method through reflection; any failure, including
     * the method not existing, is logged and gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
            }
        }catch(Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * True when any device the system reports as GATT-connected has a name containing "FT-WAV";
     * nameless devices are skipped.
     */
    public boolean checkGattConnected(){
        List<BluetoothDevice> gattServerList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (gattServerList != null && gattServerList.size() > 0) {
            for (int i = 0; i < gattServerList.size(); i++) {
                if (gattServerList.get(i).getName() != null) {
                    if (gattServerList.get(i).getName().contains("FT-WAV")) {
                        return true; // Same device is connected
                    }
                }
            }
        }
        return false; // Connected device is not same as FT-WAV
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // Only requests a disconnect on the existing client; the client stays open, so a later
        // connect() can reuse it.
        Utility.writeLogConnect("ConnectLog", "Disconnecting Gatt");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public void closeGatt() {
        // Notifications are switched off before disconnect and close; the field is then nulled so
        // later code knows no client exists.
        if (mBluetoothGatt != null) {
            Utility.writeLogConnect("ConnectLog", "Closing GATT");
            disableServices(mBluetoothGatt);

            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mGattConnected = false;
    }

    /**
     * The firmware helper reaches the senders through these methods; SendBinaryBlock2 discards
     * SendBinaryBlock's result and returns false.
     */
    @Override
    public boolean SendBinaryBlock2(byte[] bin, boolean force) {
        SendBinaryBlock(bin,force);
        return false;
    }

    @Override
    public void publishFirmwareDownloadEvents2(int what, int percent, String mesg) {
        publishFirmwareDownloadEvents(what, percent, mesg);
    }

    @Override
    public boolean Send2(String command, boolean force) {
       return Send(command, force);
    }

    @Override
    public boolean getBinSpeed2() {
       return getBinSpeed();
    }

    @Override
    public void setBinSpeed2(byte speed) {
        setBinSpeed(speed);
    }

    /**
     * Joins notification fragments into complete lines. Text builds up in recvData until it holds
     * a newline or carriage return; the line then goes into the ring, is checked for repeats, and
     * a worker thread drains the ring. Example: "12 3" followed by "4\r\n" becomes the line "12
     * 34\r\n".
     */
    private void assembleRecvdData(byte[] recv) {
        String recvMesg = "";
        try {
            recvMesg = new String(recv, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (recvData == null) {
            recvData = "";
        }
        // A fragment containing a NUL character is logged and dropped entirely, not appended.
        if (recvMesg.contains("\0")) {
            Log.i("BLEDATA","Recvd Data is null--> " + recvMesg);
        } else {
            recvData+=recvMesg;
        }
        if(recvData.contains("\n")|| recvData.contains("\r")){
            // The ring uses slots 0 to 7; the write index wraps to 0 after slot 7. If more than
            // eight lines are queued before the worker drains, older slots are overwritten.
            recvDataThread[recvThreadEnd] = recvData;
            if (recvThreadEnd < 7) {
                recvThreadEnd++;
            } else {
                recvThreadEnd = 0;
            }
            double curTime = System.currentTimeMillis();
            // A line identical to the previous one within 600 ms counts as a duplicate. Only lines
            // longer than 5 characters raise duplicateCount, and on the seventh the UI handler is
            // asked to re-initialise; seven non-duplicate lines in a row reset the count.
            if (prevCommandTime > curTime - 600 && prevCommand.equals(recvData)) {
                noDuplicateCount = 0;
                if (recvData.length() > 5) {
                    duplicateCount++;
                    Utility.writeLogSpp("Duplicate command detected", "Count:" + duplicateCount);
                    if (duplicateCount > 6 && gfitApp.dataChangeHandler != null) {
                        // Retry request for re-init
                        gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_DUPLICATE);
                    }
                }
            } else {
                noDuplicateCount++;
               if (noDuplicateCount > 6) {
                    duplicateCount = 0;
               }
            }
            prevCommand = recvData;
            prevCommandTime = curTime;

            // Each complete line starts a worker; the recvThreadLock monitor makes the workers
            // drain the ring one at a time, so commands are handled in arrival order off the GATT
            // callback thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (recvThreadLock) {
                        while (recvThreadStart != recvThreadEnd){
                            // An empty slot is skipped by advancing the read index with the same
                            // wrap after 7; the ring array is also replaced, dropping whatever it
                            // held.
                            if(recvDataThread == null || recvDataThread[recvThreadStart] == null){
                                Utility.writeLogSpp("EXCEPTION", "Recv Thread pointer is null");
                                recvDataThread = new String[10];
                                if (recvThreadStart < 7) {
                                    recvThreadStart++;
                                } else {
                                    recvThreadStart = 0;
                                }
                                continue;
                            }
                            try {
                                // A line can hold several commands separated by the exact
                                // two-character sequence "\n\r"; the usual "\r\n" ending stays
                                // attached to its command.
                                String splitCommands[] = recvDataThread[recvThreadStart].split("\n\r");
                                if (recvThreadStart < 7) {
                                    recvThreadStart++;
                                } else {
                                    recvThreadStart= 0;
                                }
                                for(int i=0; i<splitCommands.length; i++) {
                                    // Pieces shorter than two characters carry no command code and
                                    // are skipped.
                                    if (splitCommands[i].length() < 2) {
                                       continue;
                                    }
                                    Utility.writeLogSpp("Band->App Command:", splitCommands[i]);
                                    // Commands not handled by ProcessNonUICommand are broadcast to
                                    // the UI as SPP data.
                                    if (!ProcessNonUICommand(splitCommands[i])) {
                                        publishBleSppData(splitCommands[i]);
                                    }
                                }
                            }catch(NullPointerException e){
                                Utility.writeLogException("Exception :"+recvDataThread, e);
                            } catch (Exception e){
                                Utility.writeLogException("Exception", e);
                            }
                        }
                    }
                }
            }).start();
            // The line buffer is cleared only after a complete line was queued; partial text stays
            // for the next notification.
            recvData = "";
        }
    }

    /**
     * Parses one band command and acts on it. The first two characters are the numeric code and
     * text from index 3 onward is the parameter. Returns true when handled here and false (the
     * default case) to pass it to the UI; exceptions thrown inside a case reach the worker's catch
     * in assembleRecvdData.
     */
    private boolean ProcessNonUICommand(String recvBuf) {
        int cmd = 0;
        String param = "";
        try {
            if (recvBuf.length() > 3) {
                String cmdString = recvBuf.substring(0, 2);
                // Example: "12 1\r\n" gives code 12 and parameter "1" once the CRLF is removed
                // below; index 2, the separator, is skipped.
                param = recvBuf.substring(3, recvBuf.length());

                if (param.contains("\r\n"))
                    param = param.replace("\r\n", "");
                cmd = Integer.parseInt(cmdString);
            } else {
                // A line of three characters or fewer must be a bare number; otherwise parseInt
                // throws and cmd stays 0.
                cmd = Integer.parseInt(recvBuf);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (cmd) {
            case BluetoothCommandService.KEYBD_CODE:
            case BluetoothCommandService.MOUSE_MOVE:
                duplicateCount = 0;
                Utility.writeLogPPT("PPTLOG", recvBuf);
                // Keyboard and mouse commands are relayed unchanged over TCP with a trailing
                // carriage return, and they reset the duplicate counter.
                TCPMessageSender.sendCommandInsta(recvBuf+"\r");
                break;

            case BluetoothCommandService.END_CALL:// call end from band
                // if call is in the ringing state we need to stop it , call hang
                if (CommonDataArea.callProgress) {
                    // Ends the call only while one is in progress, and sends a quick-reply SMS
                    // with parameter "02" when that option is on.
                    AppsCoreServices.CallEnd(this);
                    if (CommonDataArea.quickReplySMS) {
                        AppsCoreServices.smsParameter("02", this);
                    }
                    CommonDataArea.callRinging = false;
                }
                break;
            case BluetoothCommandService.FIND_PHONE:
                // Parameter 1 starts the find-phone beep and a 6 s timer that stops it if still
                // on; any other number stops it at once. A non-numeric parameter throws here.
                int beep = Integer.parseInt(param);
                if (beep == 1) {
                    CommonDataArea.beepingModeOn = true;
                    updateNotification("<< Beeping >> Touch to Stop");
                    AppsCoreServices.FindPhone(this, true);
                    AppsCoreServices.sendStoppedNotification(this);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonDataArea.beepingModeOn) {
                                stopBeeping();
                            }
                        }
                    }, 6000);
                } else {
                    stopBeeping();
                }
                break;
            case BluetoothCommandService.CAMERA_START: //Request for Camera App open
                // Parameter 0 selects the front lens (lensFacing 0), anything else the back. When
                // FitnessMainActivity is in front the UI handler is told directly, and a
                // tap-to-start alert is also shown if the app is in the background; otherwise only
                // the alert is shown.
                CommonDataArea.cameraFromNotif = true;
                if(CommonDataArea.activeScreen.contains("FitnessMainActivity")){//Same activity is running in foreground
                    if(gfitApp.dataChangeHandler != null){
                        try {
                            if (Integer.parseInt(param) == 0) {
                                CommonDataArea.lensFacing = 0;
                                gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_CAM_FRONT);
                                CommonDataArea.isCameraback = false;
                            } else {
                                CommonDataArea.lensFacing = 1;
                                gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_CAM_BACK);
                                CommonDataArea.isCameraback = true;
                            }
                        } catch (Exception e) {
                            Utility.writeLogException("Camera Parameter", e);
                        }
                    }
                    if (CommonDataArea.isAppbackGround) {
                        if (Integer.parseInt(param) == 0) {
                            CommonDataArea.lensFacing = 0;
                            handlerCamera.sendEmptyMessage(0);
                        } else {
                            CommonDataArea.lensFacing = 1;
                            handlerCamera.sendEmptyMessage(1);
                        }
                    }
                }else{//Fitness activity is not in foreground so notity will be shown
                    if (Integer.parseInt(param) == 0) {
                        CommonDataArea.lensFacing = 0;
                        handlerCamera.sendEmptyMessage(0);
                    } else {
                        CommonDataArea.lensFacing = 1;
                        handlerCamera.sendEmptyMessage(1);
                    }
                }
                // 10 s later the notification goes back to "Band is connected" unless
                // MSG_CAMERA_STARTED already cleared cameraFromNotif.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonDataArea.cameraFromNotif) {
                            updateNotification("Band is connected");
                            CommonDataArea.cameraFromNotif = false;
                        }
                    }
                }, 10000);
                break;
            case BluetoothCommandService.CAMERA_END1:// receiver stop Camera App close
                if(gfitApp.dataChangeHandler != null){
                    try {
                        gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_CAM_END);
                    } catch (Exception e) {
                        Utility.writeLogException("Camera Parameter", e);
                    }
                }
                break;
            case BluetoothCommandService.MUSIC_ACTION:// Music parameters
                AppsCoreServices.musicParameter(param, this);
                break;
            case BluetoothCommandService.BAND_PEDO_DATA: // recv steps on ping
                // Daily step data is saved, and the UI is told to refresh only if the four fields
                // parsed.
                if (savePedoData(param, false) && gfitApp.dataChangeHandler != null) {
                    gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_FITNESS_UPD);
                }
                break;

            case BluetoothCommandService.BAND_PEDO_DATA_PREVDAY: // Recv steps and update immediately to cloud
                // Previous-day data is saved with sendToCloud true and no UI refresh.
                savePedoData(param, true);
                break;

            case BluetoothCommandService.BAND_SLEEP_DATA_15:
            case BluetoothCommandService.BAND_SLEEP_DATA_5: // received sleep data
                duplicateCount = 0;
                try {
                    CommonDataArea.sleep_update_send = true;
                    // Expects exactly "time state"; any other field count is ignored without an
                    // error.
                    String data[] = param.split(" ");
                    if (data.length == 2) {
                        Calendar cal = Calendar.getInstance();
                        String time = data[0];
                        String sleepState = data[1];
                        // From 13:00 onward the sleep record is dated tomorrow. Example: data
                        // arriving at 22:30 on the 5th is saved under the 6th, while data at 12:45
                        // stays on the 5th.
                        if(cal.get(Calendar.HOUR_OF_DAY) >12){
                            cal.add(Calendar.DATE, 1);
                        }
                        Utility.writeSleepLog("Updated Sleep. Time:"+time
                                , " SleepState:" + sleepState);

                        mSleepData.SaveSleepDataToDb(cal, time, sleepState);

                        if (gfitApp.dataChangeHandler != null) {
                            gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_SLEEP_UPD);
                        }
                    }
                } catch (Exception e) {
                    Utility.writeLogException("PedoDataRecv", e);
                    Utility.writeSleepLog("Exception in Sleep ", String.valueOf(e));
                }
                break;

            case BluetoothCommandService.RING_MUTE: //  Mute the call from phone
                // On Android 8 and later muting goes through AppsCoreServices; older versions
                // switch the ringer to silent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    AppsCoreServices.callMute(this, true);
                } else {
                    Utility.writeLog("Telephone2", "Starting Old call mute");

                    AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // ringerModeChanged 0 guards against a second mute overwriting the saved
                    // ringer mode; the saved mode is restored after 45 s if nothing reset the flag
                    // first.
                    if (CommonDataArea.ringerModeChanged == 0 && myAudioManager != null) {
                        // Switch to silent mode
                        CommonDataArea.ringerModeChanged = 1;
                        CommonDataArea.ringerMode = myAudioManager.getRingerMode();
                        myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                        mHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommonDataArea.ringerModeChanged == 1) {
                                    CommonDataArea.ringerModeChanged = 0;

                                    AudioManager myAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                    if (myAudioManager != null) {
                                        myAudioManager.setRingerMode(CommonDataArea.ringerMode);
                                    }
                                }
                            }
                        }, 45000);
                    }
                }
                break;
            // Codes listed here are accepted and dropped so they never reach the UI.
            case BluetoothCommandService.NEW_CONNECTION:
            case BluetoothCommandService.SMS_ACK:
            case 10:
                break;

            case BluetoothCommandService.SILENT_MODE:
                // Any parameter containing the character '1' turns silent mode on; anything else
                // turns it off.
                if(param.contains("1")){
                    CommonDataArea.silentMode = true;
                }else{
                   CommonDataArea.silentMode = false;
                }
                break;

            // Firmware transfer replies move the helper's state forward: file-ready leads to the
            // header step, header ack to the block step. firmwareDownloadHelper is created by
            // MSG_SEND_FIRMWARE_START, so these replies expect that to have run.
            case BluetoothCommandService.SEND_FILE_READY: //Msg retreived from fw file ready
                firmwareDownloadHelper.cmdRetry=0;
                firmwareDownloadHelper.curStatus = BluetoothCommandService.SEND_FILE_HEADER;
                Utility.writeFirmwareLog("ProcessNonUICommand", "File header ack recvd->" + param);
                firmwareDownloadHelper.processFileReadyReply(param);
                break;
            case BluetoothCommandService.SEND_FILE_HEADER: //Msg retreived from fw header send
                firmwareDownloadHelper.cmdRetry=0;
                firmwareDownloadHelper.curStatus = BluetoothCommandService.SEND_FILE_BLOCK;
                Utility.writeFirmwareLog("ProcessNonUICommand", "File header ack recvd->" + param);
                firmwareDownloadHelper.processFileHeaderReply(param);
                break;

            case BluetoothCommandService.SEND_FILE_BLOCK: //Msg received for file block send
                // Block acks are acted on only while binary mode is on; late acks after the
                // transfer ends are ignored.
                if(CommonDataArea.binaryMode){
                    firmwareDownloadHelper.curStatus = BluetoothCommandService.SEND_FILE_BLOCK;
                    Utility.writeFirmwareLog("ProcessNonUICommand", "Block ack recvd->" + param);
                    firmwareDownloadHelper.processFileBlockAck(param);
                }
                break;

            case BluetoothCommandService.STOP_FILE_MODE: //Download related message from band
                SharedPreferences commonPref = getSharedPreferences("Commands", MODE_PRIVATE);
                SharedPreferences.Editor editor = commonPref.edit();
                Utility.writeFirmwareLog("ProcessNonUICommand", "Device cancelled donwload->73");
                int cancel = 0;
                if(param != null){
                    cancel = Integer.parseInt(param);
                } else {
                    cancel = 0;
                }
                if(CommonDataArea.binaryMode){
                    // Parameter 1 means the user cancelled on the band: the timer stops, binary
                    // mode ends, event 1 is published and FW_versionSkipTemp is copied to
                    // FW_versionSkip with a synchronous commit. Other values end the download as
                    // cancelled by the band.
                    if(cancel == 1){//Download is cancelled by User in band
                        firmwareDownloadHelper.firmwareDownloadTimer.cancel();
                        CommonDataArea.binaryMode = false;
                        publishFirmwareDownloadEvents(1, 0, null);
                        editor.putString("FW_versionSkip", commonPref.getString("FW_versionSkipTemp", null));
                        editor.commit();
                    } else{
                        if(firmwareDownloadHelper != null){
                            firmwareDownloadHelper.curStatus = BluetoothCommandService.STOP_FILE_MODE;
                            firmwareDownloadHelper.onDownloadEnd(BluetoothCommandService.FIRMWARE_DOWNLOAD_CANCELLED, "Download Canceled by Band");
                        } else{
                            publishFirmwareDownloadEvents(BluetoothCommandService.FIRMWARE_DOWNLOAD_CANCELLED, 0, null);
                        }
                    }
                }
                break;
            // receiver text message from band
            case BluetoothCommandService.DEBUG_MSG:
                Utility.WriteBandLogString(param);
                break;

            case BluetoothCommandService.FW_VERSION:

                SharedPreferences.Editor mEditor = getSharedPreferences("Commands", MODE_PRIVATE).edit();

                // Stores the band's firmware version and flags that a version check can run.
                mEditor.putString("FW_version", param);
                mEditor.apply();

                CommonDataArea.FW_VersionCheck = true;
                break;

            case BluetoothCommandService.APP_PING:
                // The ping ack goes to the UI handler only while presActivityRunning is false.
                if(!CommonDataArea.presActivityRunning){
                    if(gfitApp.dataChangeHandler != null){
                        gfitApp.dataChangeHandler.sendEmptyMessage(BluetoothCommandService.BLE_TO_MAIN_PING_ACK);
                    }
                }
                break;

            case BluetoothCommandService.PING:
                // Each band ping is answered with "30\r\n" before the periodic work runs.
                Send("30\r\n", false);
                pingBasedUpdates();
                break;

            case BluetoothCommandService.UNPAIR:
                break;

            default:
                // Command did not match return false so it can be sent to UI
                return false;
        }
        return true;
    }

    private void stopBeeping() {
        CommonDataArea.beepingModeOn = false;
        updateNotification("Band is connected");
        AppsCoreServices.FindPhone(this, false);
    }

    /**
     * Runs periodic jobs at most once per clock minute, triggered by band pings. The first ping
     * after startup sends the time; later minutes drive time sync, calendar updates, the midnight
     * weather reset and the randomized weather schedule.
     */
    private void pingBasedUpdates() {
        Calendar cal = Calendar.getInstance();

        // Minute of the day, 0 to 1439; for example 13:07 gives 787.
        int totalMinute = cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE);

        if (CommonDataArea.lastPingMinute == -1) {
            AppsCoreServices.sendCurrentTime();
            CommonDataArea.lastPingMinute = totalMinute;
        }

        // Several pings within the same minute run the jobs only once.
        if (totalMinute != CommonDataArea.lastPingMinute) {

            CommonDataArea.timUpdCounter++;
            CommonDataArea.wetherUpdCounter++;
            CommonDataArea.meetingUpdCounter++;

            CommonDataArea.lastPingMinute = totalMinute;

            // While sleep_update_send is set the time and calendar sends are held back, though
            // their counters keep rising. Time goes out on every second new minute (counter 1,
            // then 2 sends and resets) and calendar events on every third.
            if (!CommonDataArea.sleep_update_send) {
                if (CommonDataArea.timUpdCounter > 1) {
                    CommonDataArea.timUpdCounter = 0;
                    AppsCoreServices.sendCurrentTime();
                    duplicateCount = 0;
                }

                if (CommonDataArea.meetingUpdCounter % 3 == 0) {
                    Utility.writeWatchLog("BLETestAppMeeting", "Updating meetings at 15min interval");
                    AppsCoreServices.sendCalendarEvent(this, true);
                    CommonDataArea.meetingUpdCounter = 0;
                    Utility.writeWatchLog("BLETestAppMeeting", ".......Updated meetings ........");
                }
            }

            // Covers the case where the startup fetch had no location: the first ping after a
            // location appears tries again.
            if (!CommonDataArea.weatherUpdatedOnce && CommonDataArea.curLocation != null) {
                updateFullWeatherData();
                Utility.writeLogMonitors("WeatherUpdate", "First time weather is updating as location is now available");
            }

            // During 00:00–00:59 stored weather is marked stale once; from 01:00 the flag clears.
            // Periodic fetches are paused while it is set.
            if (totalMinute < 60 && !CommonDataArea.midnightResetComplete) {
                Utility.writeLogMonitors("WeatherUpdate", "Midnight Reset");
                CommonDataArea.weatherDataValid = false;
                CommonDataArea.weatherForcastValid = false;
                CommonDataArea.midnightResetComplete = true;
            }
            if (CommonDataArea.midnightResetComplete && totalMinute >= 60) {
                // Midnight weather reset complete. next time weather update is allowed
                Utility.writeLogMonitors("WeatherUpdate", "Midnight Reset is Complete for weather update to start");
                CommonDataArea.midnightResetComplete = false;
            }

            Utility.writeLogMonitors("WeatherUpdate", "PingSecondCount:" + mPingSecondCount);

            if (!CommonDataArea.midnightResetComplete) {
                // Each new minute is credited as 300 s. Example with offset 7523: after 26 minutes
                // the credit is 7800, a fetch is scheduled 23 s later and the credit drops to
                // -3000, so the next fetch comes 36 minutes on (7800 again).
                mPingSecondCount += MIN5_SEC;
                if (mPingSecondCount > mRandomSec4Hr) {
                    Utility.writeLogMonitors("WeatherUpdate", "Periodic update: current weather will be updated in seconds:" + mRandomReminder5Min);
                    // Success only means a location was available and the fetch was queued;
                    // without a location the credit is not reduced and the next minute tries
                    // again.
                    boolean success = updateWeatherPhtlCloud(mRandomReminder5Min*1000);
                    if (success)
                        mPingSecondCount -= HOUR4_SEC;
                }
            }

            // Weather fetched since the last send goes to the band at the next new minute; sending
            // clears the flag, so each fetch is sent once.
            if (CommonDataArea.weatherDataValid) {
                Utility.writeLogMonitors("WeatherUpdate", "Sending Periodic (4hr) weather to band");
                sendWeatherDataToBand();
            }
        }
    }

    private boolean updateFullWeatherData() {
        // Starts an immediate fetch. The result reports only that it was queued (a location
        // existed), not that data arrived; weatherUpdatedOnce is set on that basis.
        boolean success = updateWeatherPhtlCloud(0);

        if (success)
            CommonDataArea.weatherUpdatedOnce = true;

        Utility.writeLogMonitors("WeatherUpdate", "Initial Update of Full weather data (forecast+current). success:" + success);
        return success;
    }

    private void sendWeatherDataToBand() {
        ServiceConnector serviceConnector = ServiceConnector.getInstance();
        // Builds the band string from the shared Weather object, which the fetch threads write,
        // and sends it through the ServiceConnector singleton.
        String sendData = mWeather.getWeatherString();
        serviceConnector.SendToService(sendData);
        Utility.writeLogMonitors("WeatherUpdate", "Sending Weather String:" + sendData);
        CommonDataArea.weatherDataValid = false;
    }

    private boolean updateWeatherForecast() {

        if (CommonDataArea.curLocation == null)
            CommonDataArea.curLocation = mLocationProvider.getMyLastKnownLocation(mContext);

        if (CommonDataArea.curLocation == null) {
            Utility.writeLogMonitors("WeatherUpdate", "Location not available. Weather will be updated later");
            return false;
        }

        final String latLngStr = String.format(Locale.US, "lat=%.4f&lon=%.4f",
                (float)CommonDataArea.curLocation.getLatitude(), (float)CommonDataArea.curLocation.getLongitude());

        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherHttpClient weatherClient = new WeatherHttpClient();
                String forecastJson = weatherClient.getWeatherForecast(latLngStr);
                if (forecastJson != null) {
                    try {
                        JSONWeatherParser.getForecast(forecastJson, mWeather);
                        CommonDataArea.weatherForcastValid = true;
                        Utility.writeLogMonitors("WeatherUpdate", "Forecast Updated. Max:" + mWeather.temperature.getMaxTemp()
                                + " Min:" + mWeather.temperature.getMinTemp());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return true;
    }

    private boolean updateWeatherData(int delay) {

        if (CommonDataArea.curLocation == null)
            CommonDataArea.curLocation = mLocationProvider.getMyLastKnownLocation(mContext);

        if (CommonDataArea.curLocation == null) {
            Utility.writeLogMonitors("WeatherUpdate", "Location not available. Weather will be updated later");
            return false;
        }

        final String latLngStr = String.format(Locale.US, "lat=%.4f&lon=%.4f",
                (float)CommonDataArea.curLocation.getLatitude(), (float)CommonDataArea.curLocation.getLongitude());
        Thread weatherData = new Thread() {
            public void run() {
                super.run();
                WeatherHttpClient weatherClient = new WeatherHttpClient();
                String dataJson = weatherClient.getWeatherData(latLngStr);
                if (dataJson != null) {
                    try {
                        JSONWeatherParser.getWeather(dataJson, mWeather);
                        CommonDataArea.weatherDataValid = true;
                        Utility.writeLogMonitors("WeatherUpdate", "Current Weather Updated. Cur:" + mWeather.temperature.getTemp() + ". CloudeCode:" + mWeather.getCloudCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        mHandlerWeather.postDelayed(new Runnable() {
            @Override
            public void run() {
                weatherData.start();
            }
        },delay);
        return true;
    }

    private boolean updateWeatherPhtlCloud(int delay) {

        // Falls back to the last known location when none is cached, and gives false with no fetch
        // when still none.
        if (CommonDataArea.curLocation == null)
            CommonDataArea.curLocation = mLocationProvider.getMyLastKnownLocation(mContext);

        if (CommonDataArea.curLocation == null) {
            Utility.writeLogMonitors("WeatherUpdate", "Location not available. Weather will be updated later");
            return false;
        }

        // Locale.US keeps '.' as the decimal separator; coordinates carry four decimals, for
        // example "lat=1.2346&lon=-0.5000".
        final String latLngStr = String.format(Locale.US, "lat=%.4f&lon=%.4f",
                (float)CommonDataArea.curLocation.getLatitude(), (float)CommonDataArea.curLocation.getLongitude());
        // The network call and parsing run on their own thread; success fills mWeather and sets
        // weatherDataValid, and failures are only printed.
        Thread weatherData = new Thread() {
            public void run() {
                super.run();
                WeatherHttpClient weatherClient = new WeatherHttpClient();
               String dataJson = weatherClient.getPhtlWeatherHttp(latLngStr);
                if (dataJson != null) {
                    try {
                        JSONWeatherParser.getPhtlWeather(dataJson, mWeather);
                        CommonDataArea.weatherDataValid = true;
                        Utility.writeLogMonitors("WeatherUpdate", "PHTL Weather. Cur:" + mWeather.temperature.getTemp()
                                + ". CloudeCode:" + mWeather.getCloudCode() + ". Max:" + mWeather.temperature.getMaxTemp()
                                + " Min:" + mWeather.temperature.getMinTemp());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The thread is started by the main-thread handler after delay ms, so a periodic fetch
        // starts mRandomReminder5Min seconds after the ping that scheduled it.
        mHandlerWeather.postDelayed(new Runnable() {
            @Override
            public void run() {
                weatherData.start();
            }
        },delay);
        return true;
    }

    private boolean savePedoData(String pedoData, boolean sendToCloud) {

        try {
            // Expects four space-separated integers: steps, active minutes, calories and distance
            // in hundredths. Example: "5000 42 210 385" saves 5000 steps, 42 min, 210 kcal and
            // 3.85.
            String data[] = pedoData.split(" ");

            if (data.length == 4) {
                int total_steps= Integer.parseInt(data[0]);
                int minutes = Integer.parseInt(data[1]);
                int calories = Integer.parseInt(data[2]);
                float distance = Integer.parseInt(data[3]) / 100f;

                GfitDatabaseAdapter db = new GfitDatabaseAdapter(this);
                // The row is stored locally first; sendToCloud is passed through to the database
                // layer, and the same values are then posted through postActivityData.
                db.savePedoData(total_steps, minutes, calories, distance, sendToCloud);
                postActivityData(String.valueOf(total_steps), String.valueOf(calories), String.valueOf(minutes), String.valueOf(distance));
                return true;
            }
        } catch (Exception e) {
            Utility.writeLogException("PedoDataRecv", e);
        }

        // Any other field count or a non-numeric field gives false, so the caller does not refresh
        // the UI.
        return false;
    }

    /**
     * Wraps one day's totals into a single WALK record for CoveActivityTracker: today's date, the
     * step total as its value, and one time log that runs from midnight to now. Arguments are
     * strings in the order steps, calories, active minutes, distance.
     */
    public void postActivityData(String totalSteps, String calories,
                                 String activeMinutes, String distance) {
        List<ActivityDataModel> activityDataList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = df.format(cal.getTime());
        // One record: today's totals.
        ActivityDataModel activityDataModel = new ActivityDataModel();
        activityDataModel.setActivityBaseUnit(ActivityBaseUnit.STEPS);
        Random rand = new Random();
        String stepsInterval = String.format("%04d", rand.nextInt(10000));
        activityDataModel.setActivityType(ActivityType.WALK);
        activityDataModel.setCalories(calories);
        activityDataModel.setMeters(distance);
        activityDataModel.setDate(date);
        activityDataModel.setValue(totalSteps);
        List<ActivityDataModel.TimeLogBean.LogsBean> timeLogList = new ArrayList<>();
        ActivityDataModel.TimeLogBean.LogsBean timeLogModel = new ActivityDataModel.TimeLogBean.LogsBean();
        timeLogModel.setStartTime("00:00:00"); // the band gives the day's total so far, not each hour's
        timeLogModel.setEndTime(new SimpleDateFormat("HH:mm:ss", Locale.US).format(cal.getTime()));
        timeLogModel.setIntervalValue(totalSteps);
        timeLogList.add(timeLogModel);
        ActivityDataModel.TimeLogBean timeLogBean = new ActivityDataModel.TimeLogBean(timeLogList);
        activityDataModel.setTimeLog(timeLogBean);
        activityDataList.add(activityDataModel);


        // Success and error callbacks are empty, so the upload result is not acted on.
        CoveActivityTracker.postActivityDataToServer(new ActivityData(activityDataList), new CoveApiListener<ActivityRes, CoveApiErrorModel>() {
            @Override
            public void onSuccess(ActivityRes activityRes) {

            }

            @Override
            public void onError(CoveApiErrorModel coveApiErrorModel) {
            }
        });
    }

    /**
     * Interrupted or failed sleeps are ignored; callers simply continue.
     */
    private void mySleep(int time){
        try{
            Thread.sleep(time);
        }catch(Exception e){

        }
    }

    /**
     * Sends one text command to the band on the caller's thread and returns whether every chunk
     * was queued. It refuses while in binary mode unless force is set, for text shorter than 2
     * characters, and while not SPP-connected.
     */
    public boolean Send(String command, boolean force) {
        if (CommonDataArea.binaryMode && !force) {
            return false;
        }
        if (command.length() < 2) {
            return false;
        }

        if (!CommonDataArea.sppConnected) {
            return false;
        }

        // Sends are kept apart: if the last one was less than 50 ms ago, this call sleeps a full
        // 50 ms.
        if ((System.currentTimeMillis() - mPrevSppSendTime) < 50) {
            mySleep(50);
        }
        mPrevSppSendTime = System.currentTimeMillis();
        // Trimming removes any CRLF the caller added, and one is added back below. Example:
        // "30\r\n" becomes "30", then "30\r\n" again.
        command = command.trim();
        if(command.length()>0){
            // Text longer than 115 characters is cut to 115 and ended with CRLF, so the message is
            // at most 117 bytes.
            if(command.length()>115){
                command = command.substring(0, 115);
                command += "\r\n";
            }

            if(!command.contains("\r")) {
                command += "\r\n";
            }
        }
        try {

            // Bytes are sent in chunks of up to 20. Example: a 117-byte command is sent as five
            // 20-byte chunks and one of 17.
            byte []bytes = command.getBytes();
            int i=0;
            //Sending command in 20 bytes
            while(i<bytes.length) {
                byte []dataTosend;
                if((bytes.length-i)>20)
                    dataTosend = new byte[20];
                else
                    dataTosend = new byte[bytes.length-i];
                System.arraycopy(bytes,i,dataTosend, 0, dataTosend.length);
                i+=dataTosend.length;
                // One failed chunk ends the send with false; chunks already written stay sent, so
                // the band may get a partial command.
                if (!writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_SPP_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_SPP.getUuid(), dataTosend)) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean writeCharecteristic(UUID Serv, UUID Charec, byte[] command) {

        // Needs an open GATT client; it writes to the characteristic found by service and
        // characteristic UUID and gives false when either is missing or the value cannot be set.
        BluetoothGattService service = mBluetoothGatt.getService(Serv);
        if (service != null) {
            BluetoothGattCharacteristic charecteristic = service.getCharacteristic(Charec);
            if (charecteristic != null) {
                if (charecteristic.setValue(command)==false) {
                    return false;
                }

                // Try the write up to 3 times
                for (int i = 0; i < 3; i++) {

                    // Android GATT allows one outstanding operation, so writeCharacteristic may
                    // refuse while another is in progress. Three attempts 10 ms apart are made,
                    // and true only means the write was queued, not acknowledged.
                    if (mBluetoothGatt.writeCharacteristic(charecteristic)) {
                        return true;
                    }
                    mySleep(10);
                }
            }
        }

        return false;
    }

    /**
     * Shows a high-priority, sound-and-vibrate alert on channel "001" that opens MainActivity when
     * touched; on Android 8 and later the channel is created or updated first.
     */
    public void displayCameraAlert(String msg, int conditionNotification) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("001", "ReflexWAV", importance);
            notificationChannel.setDescription("P-ReflexWAV");
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "001")
                .setSmallIcon(R.drawable.notification_actionbar)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        Notification my_notice = builder.build();
        final NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        my_notice.contentIntent = pendingIntent;
        // The alert uses id 1, and the handler below calls cancelAll on the NotificationManager 7
        // s later to clear it.
        mNotifyMgr.notify(1, my_notice);
        final Handler handler = new Handler();
        //will hide the notification in 7 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNotifyMgr.cancelAll();
            }
        }, 7000);
    }
    /**
     * Bound to the thread that creates the service, so camera alerts from the receive worker are
     * shown through this handler; messages 0 and 1 both show the same text.
     */
    public Handler handlerCamera = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                    case 0:
                        BleStartedService.this.displayCameraAlert("Touch to Start Camera", 0);
                        break;
                    case 1:
                        BleStartedService.this.displayCameraAlert("Touch to Start Camera", 1);
                        break;
                }
            } catch (Exception e) {
                Log.w("Error due to exception", e.toString());
            }
        }};

    /**
     * Creates the low-importance status channel on Android 8 and later and puts the service in the
     * foreground with NOTIFICATION_ID; mBuilder is kept so updateNotification can change the text
     * later.
     */
    private void setupNotification() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIF_CHANNEL_ID, NOTIF_CHANNEL_NAME, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
            mBuilder = new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_actionbar)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Starting Service");

            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);

            startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    private void updateNotification(String statusLine) {
        // Without a builder (before setupNotification) status changes are silently not shown.
        if (mBuilder != null) {
            mBuilder.setContentText(statusLine);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Full shutdown in order: persist the killed flag synchronously, stop location and the alarm,
     * drop pending reconnects, close GATT, mark disconnected, remove receivers and the call
     * listener, leave the foreground, stop the sync thread, then stopSelf.
     */
    private void endService() {
        Utility.writeLogConnect(TAG, "Stopping Service");
        // Setting both flags first stops onDestroy from repeating this and makes onStartCommand
        // refuse later starts.
        mServiceGettingKilled = true;
        editorMain.putBoolean("com.phtl.reflexwav.service.SERVICE_KILLED", true);
        editorMain.commit();
        mLocationProvider.disconnect();
        CancelAlarmService();
        mHandlerDelayConnect.removeCallbacksAndMessages(null);
        closeGatt();
        updateDisconnect(false, false);
        unregisterReceiver(mBtOnOffReceiver);
        unregisterReceiver(mRecevierFromApp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        stopForeground(true);
        syncProcess.stopThread();
        // On factory reset all default preferences are cleared after the killed flag was written,
        // so that flag is wiped as well.
        if (CommonDataArea.factoryReset){
           editorMain.clear();
           editorMain.commit();
        }
        stopSelf();
    }

    void publishBleEvent(String status, ConnectionStatus connStatus) {
        Utility.writeLogService("ConnectionStstusEevent", "Con status mesg from service ->" + status);
        Intent intent = new Intent("BleStartedService");
        intent.putExtra(BluetoothCommandService.BLE_EVENT_TYPE, BluetoothCommandService.BLEEVENT_STATUS_CHANGE);
        intent.putExtra(BluetoothCommandService.BLE_STATUS_STRING, status);
        // The status is sent as the enum ordinal, so receivers must decode it with
        // ConnectionStatus in the same constant order.
        intent.putExtra(BluetoothCommandService.BLE_STATUS_NUM, connStatus.ordinal());
        sendBroadcast(intent);
        Utility.writeLogService("ConnectionStstusEevent", "Broadcasted");
    }

    private void publishBleSppData(String status) {
        // Commands not handled by the service reach the UI through the same "BleStartedService"
        // action, marked with the SPP data event type.
        Intent intent = new Intent("BleStartedService");
        intent.putExtra(BluetoothCommandService.BLE_EVENT_TYPE, BluetoothCommandService.BLEEVENT_SPP_DATA);
        intent.putExtra(BluetoothCommandService.BLE_SPP_DATA, status);
        sendBroadcast(intent);
        Log.w("code\u00a0in watechservice 2", status);

    }

    /*
    If UI is running when a broadcast is received, UI will get message through the handler
     */
    private void publishFirmwareDownloadEvents(int status, int percent, String mesg) {
        // Firmware progress goes to the application's handler as what=status, arg1=percent, with
        // the message text in the "mesg" bundle key; with no handler the event is dropped.
        if(gfitApp != null) {
            if(gfitApp.firmwareDownlodEvents != null) {
                Message msg = gfitApp.firmwareDownlodEvents.obtainMessage();
                msg.what = status;
                msg.arg1 = percent;
                Bundle bd = new Bundle();
                bd.putString("mesg",mesg);
                msg.setData(bd);
                gfitApp.firmwareDownlodEvents.sendMessage(msg);
            }
        }
    }


    /**
     * Marks the band disconnected in memory, in preferences and in the notification, and shuts the
     * TCP link on a background thread. sendEvent also records the disconnect time used by
     * onStartCommand and broadcasts; reconnect schedules an auto connect in 3 s.
     */
    private void updateDisconnect(boolean sendEvent, boolean reconnect) {

        mGattConnected = false;
        CommonDataArea.connected = false;
        CommonDataArea.sppConnected = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                TCPMessageSender.Disconnect();
            }
        }).start();

        editorMain.putBoolean(SPP_CONNECTED, false);
        editorMain.apply();
        updateNotification("Band Disconnected");

        if (sendEvent) {
            Utility.writeLogConnect("ConnectLog", "BLEService:BLE Disconnected");
            CommonDataArea.sppDisconnectedTime = System.currentTimeMillis();
            publishBleEvent("Disconnected", ConnectionStatus.DisconnectedLe);
            addLeScanStopTimer();
        }

        if (reconnect) {
            connectBleAutoMode(3000);
        }
    }
    /**
     * Opposite of updateDisconnect: sets every connection flag, clears the disconnect time and
     * alarm count, persists the state and broadcasts SppConnected.
     */
    private void updateConnect() {
        Utility.writeLogConnect("ConnectLog", "BLEService:BLE/SPP Connected");
        mGattConnected = true;
        CommonDataArea.connected = true;
        CommonDataArea.sppConnected = true;
        CommonDataArea.sppDisconnectedTime = 0;
        CommonDataArea.sppDisconnectedAlarmCount = 0;

        editorMain.putBoolean(SPP_CONNECTED, true);
        editorMain.apply();
        updateNotification("Band is connected");
        publishBleEvent("SppConnected", ConnectionStatus.SppDiscoveredLe);
        removeLeScanTimer();
    }

    private void addLeScanStopTimer() {
    }

    private void removeLeScanTimer() {
    }

    /**
     * Per-connection setup. Outside binary mode it flags a fresh connection for 5 s, starts
     * InitSync, and sends stored weather or fetches it, retrying after 120 s when no location
     * exists. In binary mode it only broadcasts, so a firmware transfer is not disturbed.
     */
    private void initConnectionData() {
        CommonDataArea.sppConnectTime= System.currentTimeMillis();
        if (!CommonDataArea.binaryMode) {
            CommonDataArea.freshConnection = true;
            mHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonDataArea.freshConnection = false;
                }
            },5000);
            syncProcess.InitSync(this);

            if (CommonDataArea.weatherDataValid) {
                sendWeatherDataToBand();
                Utility.writeLogMonitors("WeatherUpdate", "Sending Init Weather to Band");
            } else {
                // When the fetch was queued its data arrives asynchronously, so it is sent at a
                // later ping rather than here.
                boolean success = updateFullWeatherData();
                if (!success) {
                    mHandlerWeather2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFullWeatherData();
                        }
                    },120000);
                    Utility.writeLogMonitors("WeatherUpdate", "Weather could not be updated due to no location. will be updated later");
                } else
                    Utility.writeLogMonitors("WeatherUpdate", "Weather not ready during init. will send in next ping");
            }
        }else{
            publishBleEvent("Connected Binary Mode", ConnectionStatus.ConnectedLe);
        }
    }

    /**
     * Runs after discovery. For the SPP service it marks the link connected, sends the forced
     * "31\r\n" greeting, starts the connection sync and enables notifications; for the binary
     * service it enables notifications on the data and speed characteristics. Exceptions are
     * swallowed.
     */
    private void enableServices(BluetoothGatt gatt) {
        try {
            List<BluetoothGattService> supportedGattServices = gatt.getServices();
            for (BluetoothGattService gattService : supportedGattServices) {

                if(gattService ==null || gattService.getUuid() == null) continue;

                if ((HotWatchUUID.HotWatchUuid.HOT_SPP_SERVICE.getUuid().toString()
                        .equalsIgnoreCase(gattService.getUuid().toString()))) {

                    BluetoothGattCharacteristic enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_SPP.getUuid());

                    if (enableGattChar != null) {
                        Utility.writeLogConnect("ConnectLog", "Enabling SPP and Sending Ping");

                        updateConnect();
                        // force lets the greeting go out even if binary mode is still set.
                        Send("31\r\n", true); //Sending 31 when connection is established
                        initConnectionData();
                        enableCharecteristic(true, enableGattChar);
                    }
                }

                if ((HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid().toString()
                        .equalsIgnoreCase(gattService.getUuid().toString()))) {

                    BluetoothGattCharacteristic enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY.getUuid());
                    if (enableGattChar != null) {
                        enableCharecteristic(true, enableGattChar);
                    }

                    enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SPEED.getUuid());
                    if (enableGattChar != null) {
                        enableCharecteristic(true, enableGattChar);
                    }
                }
            }
        } catch (Exception e ) {
        }
    }

    /**
     * Mirror of enableServices that turns off notifications on the same three characteristics;
     * closeGatt calls it before disconnecting, and exceptions are swallowed.
     */
    private void disableServices(BluetoothGatt gatt) {
        try {
            List<BluetoothGattService> supportedGattServices = gatt.getServices();
            for (BluetoothGattService gattService : supportedGattServices) {

                if(gattService ==null || gattService.getUuid() == null) continue;

                if ((HotWatchUUID.HotWatchUuid.HOT_SPP_SERVICE.getUuid().toString()
                        .equalsIgnoreCase(gattService.getUuid().toString()))) {

                    BluetoothGattCharacteristic enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_SPP.getUuid());

                    if (enableGattChar != null) {
                        enableCharecteristic(false, enableGattChar);
                    }
                }

                if ((HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid().toString()
                        .equalsIgnoreCase(gattService.getUuid().toString()))) {

                    BluetoothGattCharacteristic enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY.getUuid());
                    if (enableGattChar != null) {
                        enableCharecteristic(false, enableGattChar);
                    }

                    enableGattChar = gattService
                            .getCharacteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SPEED.getUuid());
                    if (enableGattChar != null) {
                        enableCharecteristic(false, enableGattChar);
                    }
                }
            }
        } catch (Exception e ) {
        }
    }

    /**
     * Turns local notification delivery for one characteristic on or off on the current client;
     * gives false when there is no client or the call fails, and catches its own exceptions
     * despite declaring throws.
     */
    private boolean enableCharecteristic(boolean enable, BluetoothGattCharacteristic charecteristic) throws Exception {
        boolean bEnableNotification;
        try {
            BluetoothGatt gatt = this.mBluetoothGatt;
            if (gatt == null) {
                return false;
            }
            bEnableNotification = gatt.setCharacteristicNotification(charecteristic, enable);
        } catch (Exception e) {
            return false;
        }
        if (!bEnableNotification) {
            return false;
        }
        return true;
    }
    /**
     * Reads the band's current binary speed synchronously. The read is started from a separate
     * thread while the lock is held, so the reply cannot notify before this thread waits. It waits
     * up to 2 s; on timeout it returns the previous binSpeed value.
     */
    public boolean getBinSpeed() {

        synchronized (binSpeedLock) {
            // Started holding the lock, so the reply cannot notify before the wait
            new Thread (new Runnable() {
                @Override
                public void run() {
                    Utility.writeFirmwareLog("GetBinSpeed", "Requesting for Bin speed");
                    performCharacValueRequest(500, HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_CUR_BINARY_SPEED.getUuid());
                }
            }).start();
            try {
                binSpeedLock.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return binSpeed;
    }

    public void setBinSpeed(byte speed) {
        // The speed byte goes in position 0 of a 20-byte payload, the rest zero; the flag makes
        // the disconnect that follows trigger an immediate reconnect in onConnectionStateChange.
        byte speedValue[] = new byte[20];
        speedValue[0] = speed;
        speedSwitchRequested = true;
        writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(),HotWatchUUID.HotWatchUuid.HOT_BINARY_SPEED.getUuid(),speedValue);
    }

    public boolean performCharacValueRequest(int timeout, UUID serviceUUID, UUID charUUID) {
        // Starts an asynchronous read whose result arrives in onCharacteristicRead. It returns
        // true even when the service or characteristic is missing, and false only when the read
        // cannot be started.
        BluetoothGatt gatt = this.mBluetoothGatt;
        BluetoothGattService serv = gatt.getService(serviceUUID);
        if (serv == null) {
            // No such service exist
            return true;
        }
        BluetoothGattCharacteristic charecteristic = serv.getCharacteristic(charUUID);
        if (charecteristic == null) {
            // No such char exist
            return true;
        }

        boolean readstart = gatt.readCharacteristic(charecteristic);
        if (!readstart) {
            return false;
        }
        return true;
    }

    /**
     * Sends a firmware image over the binary service. A 16-byte header carries four ASCII length
     * characters and the first 12 image bytes; the rest follows in 20-byte packs, and the last
     * block is then written to the end characteristic. The image must be at least 12 bytes long.
     */
    public boolean SendBinaryBlock(byte[] image, boolean fatalError) {

        byte header[] = new byte[16];
        byte block[] = new byte[20];
        String length="";
        syncWrite.reqID=0;

        // Lengths under 100 get a leading zero so the prefix fills four characters: 52 gives "052
        // ", 500 gives "500 ", and 1500 gives "1500 ", of which only "1500" is copied.
        if(image.length<100){
            length=String.format("0%d ",image.length);
        }else
            length=String.format("%d ",image.length);

        System.arraycopy(length.getBytes(), 0, header, 0, 4);
        System.arraycopy(image, 0, header, 4, 12);

        String head = new String(header);

        if(!CommonDataArea.sppConnected){
           return false;
        }
        // The header result is not checked directly; a failure sets bleOpStatus, which stops the
        // loop at its first check.
        SendBinHeader(header);

        // Body bytes start at index 12 because bytes 0–11 went in the header. Example: a 52-byte
        // image sends bytes 12–31 and 32–51 as two packs; with fatalError true no body is sent.
        int i=12;
        while(i < image.length && fatalError == false)
        {
            if (bleOpStatus != BLEOpStatus.Success) {
                return false;
            }

            if((image.length-i)<20){
                block = new byte[image.length-i];
            }
            else{
                block = new byte[20];
            }

            System.arraycopy(image, i, block, 0, block.length);
            i+=block.length;
            if (!SendBinPack(block)) {
                return false;
            }
        }
        // block still holds the last pack sent, or a 20-byte zero array when no body was sent, and
        // that is what goes to the end characteristic.
        return writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_BINARY_END.getUuid(), block);
    }

    private boolean SendBinPack(byte[] pack) {
        if (!CommonDataArea.sppConnected) {
            return false;
        }

        // Each pack is tried once through writeCharecteristic, with its own three queue attempts,
        // and resets bleOpStatus to Success first.
        mesgSuccess = false;
        bleOpStatus = BLEOpStatus.Success;
        mesgSuccess = writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_BINARY.getUuid(), pack);
        return mesgSuccess;
    }

    private boolean SendBinHeader(byte[] pack) {
        if (!CommonDataArea.sppConnected) {
            return false;
        }

        // The header gets one attempt plus four retries; when all five fail bleOpStatus becomes
        // Failed.
        mesgSuccess = false;
        bleOpStatus = BLEOpStatus.Success;
        mesgSuccess = writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_BINARY_HEADER.getUuid(), pack);

        if(mesgSuccess == true){
            return true;
        }
        else {
            for(int i=0; i< 4; i++) {
                mesgSuccess = writeCharecteristic(HotWatchUUID.HotWatchUuid.HOT_BINARY_SERVICE.getUuid(), HotWatchUUID.HotWatchUuid.HOT_BINARY_HEADER.getUuid(), pack);
                if (mesgSuccess == true) {
                    return true;
                }
            }
            bleOpStatus = BLEOpStatus.Failed;
            return false;
        }
    }

    private void sendStatus(int status, int p) {
        switch (status) {
            case 6:
                Send("24 0\r\n", false);
                break;

            case 9:
                Send(String.format("%s %02d\r\n", "13", p), false);
                break;

            case 1:
                Send("34 01\r\n", false);
                break;

            case 2:
                Send("34 02\r\n", false);
                break;

            case 3:
                Send("34 02\r\n", false);
                break;

            case 4:
                Send("34 03\r\n", false);
                break;

            case 5:
                Send("34 04\r\n", false);
                break;

            case 7:
                Send("34 04\r\n", false);
                Send("24 1\r\n", false);
                break;

            case 8:
                Send("34 06\r\n", false);
                Send("24 1\r\n", false);
                break;
        }
    }

    /**
     * Called with each new location. While connected it measures speed from the distance between
     * the previous baseline and CommonDataArea.curLocation, switches the band's drive mode on and
     * off, and refreshes weather after a long move. The baseline moves on every call made while
     * connected.
     */
    @Override
    public void handleNewLocation(Location location) {

        Utility.writeLogMonitors("LocationMonitor", "Location Updated in service");
        long curTime = System.currentTimeMillis();

        if (CommonDataArea.sppConnected) {
            long timeElapsed = (curTime - mPrevTime)/1000;

            // Speed is only computed when more than 200 s passed since the previous baseline, so
            // short gaps do not give noisy values.
            if (mPrevLocation != null && timeElapsed > 200) {
                float distance = mPrevLocation.distanceTo(CommonDataArea.curLocation);
                // Metres times 1000 per second. Example: 1500 m over 300 s gives 5000, which is
                // compared against DRIVE_SPEED and DRIVE_SPEED_STOP.
                CommonDataArea.speedFromLoc = (int)(distance*1000/timeElapsed);

                if (CommonDataArea.speedFromLoc > CommonDataArea.DRIVE_SPEED) {
                    // 14.4km/hr consider as travel
                    CommonDataArea.driveModeDetected = true;
                    Send("84 1", false);
                    Utility.writeLogMonitors("LocationMonitor", "Driving detect from location change");
                }
                // The two thresholds act as hysteresis: drive mode turns on above DRIVE_SPEED and
                // turns off only once speed falls below DRIVE_SPEED_STOP.
                if (CommonDataArea.driveModeDetected && CommonDataArea.speedFromLoc < CommonDataArea.DRIVE_SPEED_STOP) {
                    CommonDataArea.driveModeDetected = false;
                    Send("84 0", false);
                    Utility.writeLogMonitors("LocationMonitor", "Stopping drive mode from location change");
                }

                Utility.writeLogMonitors("LocationMonitor", "5min Speed:" + CommonDataArea.speedFromLoc + ".Dist:" + distance + ".Time:"+timeElapsed);

                // A move of more than 50000 m between samples fetches fresh weather at once.
                if (distance > 50000) {
                    Utility.writeLogMonitors("WeatherUpdate", "LONG MOVE: Updating full weather as Moved more than distance of:" + distance);
                    updateFullWeatherData();
                }
            }
            mPrevLocation = location;
            mPrevTime = curTime;
        }
    }


    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!CommonDataArea.sppConnected) {
                    // Time to keep scanning is over -> stop scan
                    if(mBluetoothGatt!=null){
                        updateNotification("Stopped. Touch to reconnect");
                        mBluetoothGatt.disconnect();
                    }
                }
            } catch (Exception e) {
                Utility.writeLogException("BLETestAppService",e);
            }
        }
    };

    /**
     * Handles commands from the app, sent as the "MSG_CMD_FROM_APP" integer extra; a broadcast
     * without extras is ignored, and a missing key reads as 0. Each handled broadcast raises
     * serviceActivityCount.
     */
    private BroadcastReceiver mRecevierFromApp =  new BroadcastReceiver() {

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle extras = intent.getExtras();
            if(extras==null)return;

            int cmd = extras.getInt("MSG_CMD_FROM_APP");

            CommonDataArea.serviceActivityCount++;

            switch (cmd) {

                case BluetoothCommandService.MSG_STOP_SERVICE:
                    endService();
                    break;

                case BluetoothCommandService.MSG_SEND_DISCONNECT: //Connection Close
                    disconnect();
                    break;

                case BluetoothCommandService.MSG_SEND_SERVICECONNECTED: // Check whether the band is connected or not
                    // Reports connected only while SPP is up and fewer than 5 pings went
                    // unanswered by GATT activity.
                    if (CommonDataArea.sppConnected && CommonDataArea.pingCounter < 5) {
                        publishBleEvent("Already connected", ConnectionStatus.ConnectedLe);
                    } else {
                        publishBleEvent("Not connected", ConnectionStatus.DisconnectedLe);
                    }
                    break;

                case BluetoothCommandService.MSG_CONNECT_TO_DEV:
                    connectBleForceMode();
                    break;

                case BluetoothCommandService.MSG_SEND_SPP:
                    if (CommonDataArea.sppConnected) {
                        // The text comes from the "SPP_MSG" extra and is sent without force, so it
                        // is refused during a firmware transfer.
                        String mesg = (String) extras.get("SPP_MSG");
                        Send(mesg, false);
                    }
                    break;

                case BluetoothCommandService.MSG_SPEEDSWITCH_HIGH:
                    if (CommonDataArea.sppConnected) {
                        setBinSpeed((byte)1);
                    }
                    break;
                case BluetoothCommandService.MSG_SPEEDSWITCH_LOW:
                    if (CommonDataArea.sppConnected) {
                        setBinSpeed((byte)0);
                    }
                    break;

                // Blocks the receiver for up to 2 s while getBinSpeed waits for the read.
                case BluetoothCommandService.MSG_CHK_SPEED:
                    if (CommonDataArea.sppConnected) {
                        CommonDataArea.binSpeed = getBinSpeed();
                    }
                    break;

                case BluetoothCommandService.MSG_CAMERA_STARTED: // Remove notice camera process after finish..
                    if(CommonDataArea.cameraFromNotif){
                        updateNotification("Band is connected");
                        CommonDataArea.cameraFromNotif = false;
                    }
                    break;

                case BluetoothCommandService.MSG_SEND_FIRMWARE_CANCEL: //Download Cancelled by user
                    if(firmwareDownloadHelper != null){
                        firmwareDownloadHelper.onDownloadEnd(BluetoothCommandService.FIRMWARE_DOWNLOAD_USER_CANCELLED, "FIRMWAREDOWNLOAD CANCELLED BY USER");
                    }
                    break;

                case BluetoothCommandService.MSG_SEND_FIRMWARE_COMPLETED://File Not Found in transfer folder
                    break;

                case BluetoothCommandService.MSG_SEND_FIRMWARE_SPEED_SWITCHED:// File Exists and sucessfully copied to app
                    // Sent by the app once the speed switch finished; it asks the band to get
                    // ready for the file.
                    firmwareDownloadHelper.sendFileReady();
                    break;

                case BluetoothCommandService.MSG_SEND_FIRMWARE_START:
                    // Binary mode is turned on before the helper exists so ordinary Send calls are
                    // refused during the transfer. If the file check fails it is turned off again
                    // and event 0 with percent 2 is published; otherwise the helper starts the
                    // speed switch.
                    CommonDataArea.binaryMode = true;
                    firmwareDownloadHelper = new FirmwareDownloadHelper(mContext, firmwareCallback);
                    if (!firmwareDownloadHelper.checkFile(intent)) {
                        CommonDataArea.binaryMode = false;
                        publishFirmwareDownloadEvents(0, 2, null);
                    } else {
                        firmwareDownloadHelper.switchToBinarySpeed();
                    }
                    break;

                case BluetoothCommandService.MSG_STOP_BEEP:
                    if(CommonDataArea.beepingModeOn){
                        stopBeeping();
                    }
                    break;

                case BluetoothCommandService.MSG_SYNC_COMPLETED:
                    // Only forwards the sync-complete notice to the UI as DataInitCompleteLe.
                    publishBleEvent("SyncCompleted", ConnectionStatus.DataInitCompleteLe);
                    break;

            }
        }
    };

    private BroadcastReceiver mCalendarMeetingReceive2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppsCoreServices.sendCalendarEvent(context, false);
        }
    };

    private class CalendarMeetingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppsCoreServices.sendCalendarEvent(context, false);
        }
    }
}
