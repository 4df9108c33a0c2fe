package com.bratedex.reflexwav.interfaces;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Handler;
import android.os.Message;

/**
 * Subclasses supply the Handler and the three sendMessage forms; this base class only tracks the
 * back-button flag.
 */
public abstract class HotWatchActivity extends Activity
{
	AlarmManager mAlarmManager;
	public abstract Handler getHandler();
	public abstract void sendMessage(int what);
	public abstract void sendMessage(Message msg);
	public abstract void sendMessage();

	private boolean isbackground = false; 
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	
	/**
	 * Gets whether the activity was sent into the background.
	 * This flag will be set to true after the user invokes the back button and onBackPressed() is invoked.
	 */
	public boolean isIsbackground(){
		return isbackground;
	}

	
	/**
	 * Sets whether the activity was sent into the background.
	 * This flag will be set to true after the user invokes the back button and onBackPressed() is invoked.
	 */
	public void setIsbackground(boolean isbackground){
		this.isbackground = isbackground;
	}

	@Override

	protected void onDestroy() {

		super.onDestroy();

	}

	@Override

	public void onBackPressed() {

		super.onBackPressed();

	// Set after super.onBackPressed(). It stays true until setIsbackground(false) is called,
	// because nothing else here clears it.
	this.isbackground=true;

	}

}
