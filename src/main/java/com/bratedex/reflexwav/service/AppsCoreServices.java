/*
 * Carries out phone-side actions for commands from a connected band, and pushes phone settings,
 * time, alarms and calendar events back to it as text commands through ServiceConnector.Send.
 * Several methods share static state. FindPhone uses a cached ringtone and a saved alarm volume.
 * callMute sets ringer-mode fields in CommonDataArea, and CallEnd reads them so that a mute
 * applied during a call is undone before hanging up. sendSettingUpdates replays the cached command
 * strings from CommonDataArea in a fixed order, then decides whether today's alarm is still valid.
 */
package com.bratedex.reflexwav.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.util.Log;

import com.bratedex.reflexwav.CityTimeAPI;
import com.bratedex.reflexwav.MainActivity;
import com.bratedex.reflexwav.R;
import com.bratedex.reflexwav.utility.CalendarEvent;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppsCoreServices {
	/**
	 * These builder and preference objects are static and are overwritten by each call that uses
	 * them, so they only hold the values from the most recent call.
	 */
	static NotificationCompat.Builder notification;
	static Intent resultIntent;
	static TaskStackBuilder stackBuilder;
	static NotificationManager notificationmanager;
	static SharedPreferences command;
	static SharedPreferences.Editor editor;
	/**
	 * Created on the first FindPhone call and kept afterwards, so a disable stops the same
	 * instance that an earlier enable started.
	 */
	private static Ringtone ringtone;
	
	
	Context mContext;
	 static Context activity;
	 private static final boolean DEBUG = true;
	 // volume of ringtone, -1 while none is saved
	 static int defaultvolume = -1;
	
	public AppsCoreServices(Context context){
		mContext=context;
	}

	/**
	 * Plays the default alarm sound at full alarm-stream volume when enable is true, and undoes
	 * that when it is false; any exception is logged and swallowed.
	 */
	public static void FindPhone(Context context, boolean enable) {
		try {
			Utility.writeLog2("FindPhone", "Find phone command recvd");
			if (ringtone == null) {
				Utility.writeLog2("FindPhone","Rigg tone obj null-> creating");
				ringtone = RingtoneManager.getRingtone(context,RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM));
				// If no alarm sound can be obtained, nothing plays and the next call tries to
				// create it again.
				if (ringtone == null){
					Utility.writeLog2("FindPhone","Failed to create ring tone");
					return;
				}else
				ringtone.setStreamType(AudioManager.STREAM_ALARM);
			}

			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am == null)
				return;
			if (enable) {
				// Saved before raising the alarm stream to maximum so that disable can restore it.
				// A second enable keeps the volume saved by the first.
				if (defaultvolume < 0) defaultvolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
				am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
				ringtone.play();		
			} else {
				// A disable with no saved volume leaves the alarm stream as it is.
				if (defaultvolume >= 0) am.setStreamVolume(AudioManager.STREAM_ALARM, defaultvolume, 0);
				defaultvolume = -1;
				// The stop command goes to the band only when a ringtone was actually playing, so
				// a repeated disable sends nothing.
				if (ringtone.isPlaying()) {
					ringtone.stop();
					ServiceConnector.Send("06 00\r\n");
				}
			}
		} catch (Exception  e) {
			Utility.writeLogException("FindPhone", e);
		}
	}

	/**
	 * Posts notification id 0, so each call replaces the previous one; tapping it opens
	 * MainActivity with NotificationMessage set to alarmSound, reusing an existing instance at the
	 * top.
	 */
	public static void sendStoppedNotification(Context context) {
		notification = new NotificationCompat.Builder(context);
		notification.setContentTitle("WAV");
		notification.setContentText("Click to stop Beep");
		notification.setSmallIcon(R.drawable.notification_actionbar);
		stackBuilder = TaskStackBuilder.create(context);
		resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("NotificationMessage", "alarmSound");
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(resultPendingIntent);
		notification.setAutoCancel(true);

		notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(0, notification.build());
	}

	public static void musicParameter(String Parameter, Context context) {
		// Parameter must be a plain decimal number, otherwise parseInt throws
		// NumberFormatException; codes outside 1 to 6 do nothing. For example, "5" moves to the
		// next song.
		int musicCode = Integer.parseInt(Parameter.substring(0, Parameter.length()));
		MusicHandler musicHandler = CommonDataArea.musicHandler;

		switch (musicCode) {
		case 1://play
			musicHandler.Play();
			break;
		case 2://pause  
			musicHandler.Pause();
			break;
		case 3://increase
			musicHandler.ChangeVolume("increase");
			break;
		case 4://decrease
			musicHandler.ChangeVolume("decrease");
			break;
		case 5://next
			musicHandler.NextSong();
			break;
		case 6://previous
			musicHandler.PreviousSong();
			break;
		default:
			break;
		}

	}

	/**
	 * Parameter is not read, so every call sends the same SMS request, on a new thread that keeps
	 * the work off the caller's thread.
	 */
	public static void smsParameter(String Parameter, Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SmsSend smsSend = new SmsSend(context);
				smsSend.sendSMS(2, "");
			}
		}).start();

	}

	public static void sendCurrentTime() {
		// Sends the current time after command code 21, ended by CRLF.
		ServiceConnector.Send("21 " + Utility.getCurrentTime() + "\r\n");
	}

	public static void sendSettingUpdates(Context context) {
		// The band receives these in this order; the comment on bringToseeCmd asks for it to
		// follow the gesture command.
		ServiceConnector.Send(CommonDataArea.HAndModeCmd);
		ServiceConnector.Send(CommonDataArea.weatherUnitCmd);
		ServiceConnector.Send(CommonDataArea.targetGoalCmd);
		ServiceConnector.Send(CommonDataArea.DistanceFormateCmd);
		ServiceConnector.Send(CommonDataArea.timeFormateCmd);
		ServiceConnector.Send(CommonDataArea.DateFormateCmd);
		ServiceConnector.Send(CommonDataArea.gestureCmd);
		ServiceConnector.Send(CommonDataArea.bringToseeCmd);//send after gesture App supports
		ServiceConnector.Send(CommonDataArea.phonelostCmd);
		ServiceConnector.Send(CommonDataArea.musicEnableCMD);
		ServiceConnector.Send(CommonDataArea.sleepEnableCmd);
		ServiceConnector.Send(CommonDataArea.HeightCmd);
		ServiceConnector.Send(CommonDataArea.WeigthCmd);
		ServiceConnector.Send(CommonDataArea.minWithoutActivityCmd);
		ServiceConnector.Send(CommonDataArea.sleepGoalCmd);
		ServiceConnector.Send(CommonDataArea.notificationCmd);
		
		//send alarm
		ServiceConnector.Send(CommonDataArea.alarmCmdWeek);
		ServiceConnector.Send(CommonDataArea.alarmCmdWeekEnds);
		// The saved check date is compared with today's local midnight, down to the millisecond. A
		// value saved as today 00:00:00.000 sends today's alarm; anything else, including the
		// default 0, switches today's alarm off.
		command=context.getSharedPreferences("Commands", Context.MODE_PRIVATE);
		long checkDate=command.getLong("alarm_TodaycheckDate", 0);
		
		Date savedDate=new Date(checkDate);
		Calendar today=Calendar.getInstance();
		int year=today.get(Calendar.YEAR);
		int Month=today.get(Calendar.MONTH);
		int day = today.get(Calendar.DATE);
		today.set(year, Month,day, 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		if(savedDate.compareTo(today.getTime()) == 0){
			//send today Alarm
			ServiceConnector.Send(CommonDataArea.alarmCmdToday);
			
		}else{
			//don't send Today Alarm, turn it OFF
			ReadSettingData.saveTodayalarmText(context, "OFF");
			// The off form reuses the stored hour, minute and awake time and ends with 2.
			ServiceConnector.Send("38 "+CommonDataArea.TodayalarmTimehr+":"+CommonDataArea.TodayalarmTimemin+" "+CommonDataArea.todayawaketime+" 2");
			
		}
		
		// When no city time command is cached, New York is saved as the default zone and its time
		// is fetched on a background thread; nothing is sent to the band in this call.
		if(CommonDataArea.citytime_Command == null){
			
			CityTimeAPI citytime_api=new CityTimeAPI("America/New_York", "NewYork", context);
			command = PreferenceManager. getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = command. edit();
			editor.putString(CommonDataArea.TIMEZONE_CODE, "America/New_York");
			editor.putString(CommonDataArea.TIMEZONE_CITY, "NewYork");
			editor.apply();
			
			Thread citytimeThread = new Thread(citytime_api);
			citytimeThread.start();
			
			CommonDataArea.citytime_Value = "NewYork";
		}
		else{
			ServiceConnector.Send(CommonDataArea.citytime_Command);
		}
		
	}
	
	public static void sendSecondCityTime(Context context) {
		command= PreferenceManager.getDefaultSharedPreferences(context);
		// Sends an empty string when no second city time has been saved.
		ServiceConnector.Send(command.getString("secondCityTime", ""));
	}
	
	//Reads calendar events and sends them to the device
		public static void sendCalendarEvent(Context context,boolean sendEmptyEvent) {
		
		// A null list sends nothing and an empty list sends the NIL placeholder under code 27.
		// Otherwise the event strings are joined with no separator after "27 ".
		CalendarEvent calendarEvent=new CalendarEvent();
		String meetingEventArray="";
		ArrayList<String> calendarData = calendarEvent.readCalendarEvent(context,sendEmptyEvent);
		if(calendarData==null){
			return;
		}
			for (int i = 0; i < calendarData.size(); i++) {
				meetingEventArray+= calendarData.get(i);
			}
			String data="27" + " " + meetingEventArray;
			if(calendarData.size()==0){
				// No calendar event. send special command
				data= "27" + " " + "00:00=\"NIL\"" ;
			}
			
			//just to be sure no junk characters
			try{
				// If cleaning throws, the uncleaned text is sent.
				data = Utility.getInstance().removeJunkValues(data);
			}catch(Exception e){
				
			}
			
			ServiceConnector.Send(data);
		}
		
		
		public static void CallEnd(Context context){
			try {
			      Log.d("TestMute","Call End from band");
			      // A mute applied by callMute for this call is restored before the call is ended.
			      if(CommonDataArea.ringerModeChanged==2 ){
			    	  //ringer mode set after phone call
			    	  callMute(context, false);
			      }
			      
			      // From Android P onward, endCall is looked up by reflection on the
			      // TelecomManager instance.
			      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			    	  //P or above
			    	  TelecomManager tsm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			    	  if (tsm != null) {
			    		  @SuppressWarnings("unchecked")
			    		  Class<TelecomManager> clazz = (Class<TelecomManager>) tsm.getClass();
			    		  Method method= clazz.getMethod("endCall");
			    		  method.invoke(tsm);
			    	  }
			      }else{
			    	  // Below P, on models whose name does not contain lowercase "pixel", the
			    	  // phone service binder is fetched through ServiceManager by reflection and
			    	  // wrapped as ITelephony so that endCall can be invoked; any failure is
			    	  // logged.
			    	  if(!Build.MODEL.contains("pixel")){
			    		  Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
			    		  Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
			    		  Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			    		  Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
			    		  Method getService = serviceManagerClass.getMethod("getService", String.class);
			    		  Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
			    		  Binder tmpBinder = new Binder();
			    		  tmpBinder.attachInterface(null, "fake");
			    		  Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
			    		  IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
			    		  Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
			    		  Object telephonyObject = serviceMethod.invoke(null, retbinder);
			    		  Method telephonyEndCall = telephonyClass.getMethod("endCall");
			    		  telephonyEndCall.invoke(telephonyObject);
			    	  }
			      }

			} catch (Exception e) {
				e.printStackTrace();
				Utility.writeLogException("Exception", e);
			}
		}
		
		/**
		 * Mute device on call
		 * @param status : true to mute, false to restore
		 */
		public static void callMute(Context context,Boolean status){
			// Does nothing below Android O; a NullPointerException inside is swallowed.
			NotificationManager nm = (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION. SDK_INT >= android.os.Build.VERSION_CODES.O) {
				try{
					// A ringerModeChanged value of 2 marks a mute in effect. The current filter is
					// saved only on the first mute, so a repeated mute does not overwrite it with
					// NONE.
					if(status){
						// mute, update field to restore when call ends
						if (CommonDataArea.ringerModeChanged != 2) CommonDataArea.ringerMode = nm.getCurrentInterruptionFilter();
						Utility.writeLog("Telephone2","Starting New call mute. state:"+ CommonDataArea.ringerMode);
						CommonDataArea.ringerModeChanged = 2;
						nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
					}else{
						if(CommonDataArea.ringerMode==0){
							//No valid filter was saved, restore to ALL
							CommonDataArea.ringerMode =NotificationManager.INTERRUPTION_FILTER_ALL;	
						}
						Utility.writeLog("Telephone2","Ending New call mute. state:"+ CommonDataArea.ringerMode);
						nm.setInterruptionFilter(CommonDataArea.ringerMode);
						// Clearing the marker stops a later CallEnd from restoring again.
						CommonDataArea.ringerModeChanged = 0;
					}//end else
				}catch(NullPointerException ne){

				}
			}
		}
		
		public static void NewConnection(Context context){
			
		}
		public static void getRunningAppInfo(){
			String make="";
			int sdkLevel=20;
			try {
				make = Build.MANUFACTURER;
				sdkLevel=android.os.Build.VERSION.SDK_INT;
				if(sdkLevel<20)
					sdkLevel=20;
				// SDK levels below 20 are raised to 20 and then shifted so that 20 maps to 30: SDK
				// 28 sends "32 38" and SDK 19 sends "32 30". On an exception, the stack trace is
				// printed and nothing is sent.
				int levelCode=sdkLevel-20+30;
				String command="32 "+levelCode;
				ServiceConnector.Send(command);
			}catch(Exception e ){
				e.printStackTrace();
			}
			
		}

}
