package com.jalmetro.library.usb;

import android.os.Message;

public interface UsbPortSwitcher {
	
	// Port role flags
	int ROLE_FLAG_DATA 		   	= 0x01;
	int ROLE_FLAG_POWER			= 0x02;
	/**
	 * Equals ROLE_FLAG_DATA | ROLE_FLAG_POWER (0x01 | 0x02 = 0x03).
	 */
	int ROLE_FLAG_DATA_POWER	= 0x03;
	
	// HUB identifiers
	int HUB_BUILT_IN			= 1;
	int HUB_EXT_POS_HUB			= 2;
	int HUB_EXT_IO_HUB			= 3;
	int HUB_EXT_LITE_POS		= 4;
	
	/**
	 * Enable/disable all USB ports at once.
	 */
	void enableAllUsbPorts(boolean enable, int roleFlags, Message message);
	
	/**
	 * Enable/disable a single USB port.
	 */
	void enableUsbPort(int portNumber, boolean enable, int roleFlags, Message message);	
	
	/**
	 * Applies an enable state to several ports in one call, using the same role flags for all of
	 * them.
	 */
	void enableDisableUsbPortList(int[] ports, boolean[] enables, int roleFlags, Message message);
	
	/**
	 * Returns enabled ports - boolean array.
	 */
	boolean[] getUsbPortStatus(int hubId);
	
	boolean isUsbPortEnabled(int portNumber, int hubId);

}
