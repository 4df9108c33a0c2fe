/*
 * Runnable that reads a LoopView's selected index and hands it to that view's listener; the
 * listener must be set before it runs.
 */
package com.bratedex.reflexwav.DateWheel;

final class LoopRunnable implements Runnable {
	final LoopView loopView;
	LoopRunnable(LoopView loopview) {
		this.loopView = loopview;
	}

	public final void run() {
		LoopListener loopListener = loopView.loopListener;
		int item = LoopView.getSelectedItem(loopView);
		loopView.arrayList.get(item);
		loopListener.onItemSelect(item);
	}
}
