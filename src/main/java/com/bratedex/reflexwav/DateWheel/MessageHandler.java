/*
 * Maps message codes to LoopView actions: 1000 redraws the view, 2000 runs the static smoothScroll
 * step, and 3000 calls itemSelected.
 */
package com.bratedex.reflexwav.DateWheel;

import android.os.Handler;
import android.os.Message;

 final class MessageHandler extends Handler {
	 final LoopView loopView;

	 MessageHandler(LoopView loopview) {
		 // The no-argument Handler constructor uses the creating thread's Looper, so this must be
		 // built on a thread that has one.
		 super();
		 loopView = loopview;
	 }

	 public final void handleMessage(Message message) {
		 if(message.what == 1000)
			 loopView.invalidate();
		 if(message.what == 2000)
			 LoopView.smoothScroll(loopView);
		 else if(message.what == 3000)
				 loopView.itemSelected();
		 super.handleMessage(message);
	 }
}
