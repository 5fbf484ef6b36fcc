/*
 * Controls barcode reader power through an EloPeripheralManager that the constructor creates with
 * a null second argument. The constructor also logs the layer version. turnOnLaser reads the
 * current state through isBcrOn and flips it.
 */
package com.jalmetro.payment.register2.barcodereader;

import android.content.Context;
import android.util.Log;

import com.jalmetro.library.EloPeripheralManager;

public class BarcodeReader {
	
	private static final String TAG = "SDK_API_BCR";
	private static final String VERSION = "1.0.1";
	private static final boolean USE_SDK_API = true;
	private EloPeripheralManager mEloManager;

	public BarcodeReader(Context context) {
		mEloManager = new EloPeripheralManager(context, null);
		getVersion();
	}
	
	public String getVersion() {
		Log.d(TAG, "SDK API's BCR layer version: " + VERSION);
		return VERSION;
	}

	/**
	 * Despite the name, this toggles the reader: it activates it when it is off and deactivates it
	 * when it is on.
	 */
	public void turnOnLaser() {
		Log.i(TAG, "turnOnLaser()");
		if (!isBcrOn()) {
			mEloManager.activeBcr();
		} else {
			mEloManager.disactiveBcr();
		}
	}

	public boolean isBcrOn() {
		boolean retVal = mEloManager.isBcrOn();

		Log.i(TAG, "isBcrOn(): " + retVal);
		return retVal;
	}

	private native static void setJNIBarCodeReader();
	private native static boolean getJNIBCROn();
}
