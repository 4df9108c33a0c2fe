/*
 * On any broadcast it receives, logs the change and resends the current calendar events to the
 * band through AppsCoreServices.sendCalendarEvent, with sendEmptyEvent set to false.
 */
package com.bratedex.reflexwav.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CalendarEventReceiver extends BroadcastReceiver {
	private static final String TAG ="BLETestAppMeeting";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Meeting change alert");
		AppsCoreServices.sendCalendarEvent(context, false);
	}

}
