/*
 * Callback through which a listener is handed the integer index of the selected item.
 */
package com.bratedex.reflexwav.DateWheel;

public interface LoopListener {
	void onItemSelect(int item);
}
