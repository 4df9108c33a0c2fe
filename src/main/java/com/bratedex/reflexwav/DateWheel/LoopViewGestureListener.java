/*
 * Gesture callbacks for a LoopView: a touch-down calls cancelFuture, and a fling passes only the
 * vertical velocity to smoothScroll. Both report the event as consumed.
 */
package com.bratedex.reflexwav.DateWheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	final LoopView loopView;
	LoopViewGestureListener(LoopView loopview) {
		this.loopView = loopview;
	}
	public final boolean onDown(MotionEvent e) {
		loopView.cancelFuture();
		return true;
	}
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		loopView.smoothScroll(velocityY);
		return true;
	}
}
