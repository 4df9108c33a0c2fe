package com.bratedex.reflexwav.utility;

import android.content.Context;
import android.content.Intent;

import com.bratedex.reflexwav.ble.BluetoothCommandService;

/**
 * Hands commands to BleStartedService through its command broadcast
 * ("com.phtl.reflexwav.service.WatchBleServiceCmd", int extra "MSG_CMD_FROM_APP"): 103 with the
 * line in "SPP_MSG" sends a line to the watch, 101 connects. It uses the context the application
 * keeps in CommonDataArea, so there is no instance until that context is set.
 */
public class ServiceConnector {

    private static ServiceConnector instance = null;
    private Context mContext;

    private ServiceConnector(Context context) {
        mContext = context;
    }

    /**
     * Null while the application has not yet set CommonDataArea's context.
     */
    public static ServiceConnector getInstance() {
        Context context = CommonDataArea.getInstance().context;
        if (context == null)
            return null;
        if (instance == null || instance.mContext != context) {
            instance = new ServiceConnector(context);
        }
        return instance;
    }

    public static void Send(String command) {
        ServiceConnector connector = getInstance();
        if (connector != null) {
            connector.SendToService(command);
        } else {
            Utility.writeLogService("ServiceConnector", "No context. Not sent:" + command);
        }
    }

    public static void ServiceConnectToDev() {
        SendAppCommand(BluetoothCommandService.MSG_CONNECT_TO_DEV);
    }

    /**
     * Sends an app command without a line, such as 101 (connect) or 122 (sync completed).
     */
    public static void SendAppCommand(int command) {
        ServiceConnector connector = getInstance();
        if (connector != null) {
            connector.mContext.sendBroadcast(connector.newCommandIntent(command));
        }
    }

    /**
     * Empty commands (settings never built) are not sent.
     */
    public void SendToService(String command) {
        if (command == null || command.trim().length() == 0)
            return;
        Intent intent = newCommandIntent(BluetoothCommandService.MSG_SEND_SPP);
        intent.putExtra(BluetoothCommandService.MSG_SPP, command);
        mContext.sendBroadcast(intent);
    }

    private Intent newCommandIntent(int command) {
        Intent intent = new Intent(BluetoothCommandService.NOTIFICATIONTOSERVICE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(BluetoothCommandService.MSG_CMD_FROM_APP, command);
        return intent;
    }
}
