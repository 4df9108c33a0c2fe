/*
 * Callback base for Bluetooth connection progress: an implementer receives each ConnectionStatus
 * value together with an error text and the device concerned.
 */
package com.bratedex.reflexwav.ble;

import android.bluetooth.BluetoothDevice;

public abstract class BTEvents {
	public static  enum ConnectionStatus {
		ScanningLe,BondingLe,BondedLe,BondRemovedLe,BondingErrorLe,ConnectingLe,ConnectedLe,DisconnectedLe,
		SppDiscoveredLe, SppDiscoveredLeUnstable, DataInitCompleteLe, DataAvailable,
		ConnetionRetryTimeOut, Stop,OutboundCall, BTAdapterOff, BTAdapterON,
		BinFileTransOnGo, ShowScreens, ConnectedSpp, FWModeActive
	};
	public abstract void BleStatus(ConnectionStatus bleStatus, String errorMessage, BluetoothDevice device);
}
