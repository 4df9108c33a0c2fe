package com.bratedex.reflexwav.service;

import android.content.Context;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.SettingsDispatch;
import com.bratedex.reflexwav.utility.Utility;

/**
 * Brings the watch up to date on each new link, on its own thread: time, settings, running-app
 * info, second city time, calendar, then app command 122 (SyncCompleted). mSendFullData (set when
 * the service starts and when Bluetooth comes back on) sends the calendar even if it has not
 * changed since the last read; it is cleared once a sync completes.
 */
public class InitialSync {

    public boolean mSendFullData;
    private volatile Thread mSyncThread;

    public void InitSync(final Context context) {
        stopThread();
        final boolean fullData = mSendFullData;
        Thread syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.writeLogConnect("ConnectLog", "Initial sync started. Full:" + fullData);

                AppsCoreServices.sendCurrentTime();
                if (stopped())
                    return;
                SettingsDispatch.readSettingsDataCommands(context);
                AppsCoreServices.sendSettingUpdates(context);
                if (stopped())
                    return;
                AppsCoreServices.getRunningAppInfo();
                AppsCoreServices.sendSecondCityTime(context);
                if (stopped())
                    return;
                AppsCoreServices.sendCalendarEvent(context, !fullData);
                if (stopped())
                    return;

                mSendFullData = false;
                ServiceConnector.SendAppCommand(BluetoothCommandService.MSG_SYNC_COMPLETED);
                Utility.writeLogConnect("ConnectLog", "Initial sync completed");
            }
        });
        mSyncThread = syncThread;
        syncThread.start();
    }

    /**
     * A sync stops between steps when stopThread was called, a newer sync started, or the link
     * dropped.
     */
    private boolean stopped() {
        return Thread.currentThread() != mSyncThread || !CommonDataArea.sppConnected;
    }

    public void stopThread() {
        mSyncThread = null;
    }
}
