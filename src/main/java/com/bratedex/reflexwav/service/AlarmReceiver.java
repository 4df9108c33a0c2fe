package com.bratedex.reflexwav.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

public class AlarmReceiver extends BroadcastReceiver{
	Context cxt;
	/**
	 * Holds 80 seconds (80 * 1000 ms). A disconnect must last longer than this before any
	 * reconnect is tried.
	 */
	public static final long MIN_DISCONNECT_TIME = 80 * 1000;	
	/**
	 * Static, so the alarm count carries across receiver instances for as long as the process
	 * lives.
	 */
	static int counter=0;
	
      
	@Override
	public void onReceive(Context context, Intent intent) {
		/*
		 * Restarts the service if it is not running, otherwise checks the
		 * SPP connection and the drive mode state.
		 */
		Utility.writeLogMonitors("AlarmLog", "Alarm generated (new) ->"+counter);
		counter++;
		cxt=context.getApplicationContext();
		Utility.writeLogMonitors("AlarmLog", "Service Activity Count:" + CommonDataArea.serviceActivityCount);
		
		//if force disconnect has been issued, do not reconnect
		if(PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("com.phtl.reflexwav.service.SERVICE_KILLED", false)){
			return ;
		}
	
		// The count is reset to 0 on every alarm that finds the service alive. A restart needs
		// both no activity since then and no running service.
		if (CommonDataArea.serviceActivityCount == 0 && !isMyServiceRunning(cxt,BleStartedService.class)) {
			Utility.writeLogMonitors("AlarmLog", "Service is not running. Restarting service");
			Intent serviceIntent = new Intent(context, BleStartedService.class);
			cxt.startService(serviceIntent);
		} else {
			// Service is running fine
			if (!CommonDataArea.sppConnected){ // BT is not connected
				// A zero timestamp means no disconnect has been recorded, so no reconnect is
				// attempted.
				if(CommonDataArea.sppDisconnectedTime!=0){
					if(System.currentTimeMillis()-CommonDataArea.sppDisconnectedTime>MIN_DISCONNECT_TIME){
						Utility.writeLogMonitors("AlarmLog", "SPP Not connected");
						//Issue the connect command only on every third alarm
						if(CommonDataArea.sppDisconnectedAlarmCount==0 || CommonDataArea.sppDisconnectedAlarmCount%3==0){
							Utility.writeLogMonitors("AlarmLog", "Issuing new force connect command");
							ServiceConnector.ServiceConnectToDev();
						}
						CommonDataArea.sppDisconnectedAlarmCount++;
					}
				}
			}
		
			//If we are in drive mode, and location changed has not been called since the last alarm.
			//Stop drive mode
			if(CommonDataArea.driveModeDetected==true && CommonDataArea.locationCalled==false){
				CommonDataArea.driveModeDetected=false;
				ServiceConnector.Send("84 0");
				Utility.writeLogMonitors("LocationMonitor", "Stopping drive mode from location change");
			}
			// Cleared on every alarm so the next one can tell whether a location update arrived in
			// between.
			CommonDataArea.locationCalled=false;
			CommonDataArea.serviceActivityCount = 0;
		}

	}
	
	private boolean isMyServiceRunning(Context context,Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service. The first class name match returns true.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.getName().equals(service.service.getClassName())) {
            return true;
        }
    }
    return false;
}

}
