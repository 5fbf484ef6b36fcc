/*
 * Wraps the system binder service published as "zebra_bcr" for barcode reader control, decoding,
 * firmware update, decoder parameters and scan profiles. Each public call forwards to the service
 * only when the constructor found it. A RemoteException is logged, and the call then returns a
 * fallback: false, -1, null, or nothing for void calls. Events reach the app through one private
 * binder stub, which the service registers once. Each stub callback hands the event to whichever
 * app listener is stored at that moment. So registerListener must come after construction, and
 * unregisterListener resets the state so that a later registerListener registers with the service
 * again.
 */
package com.jalmetro.library;

import android.content.Context;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.IZebraBCRServiceListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public final class ZBCRManager {
    private static final String TAG = "ZBCRManager";
    private static final String VERSION = "1.1.1";

    public static final String DEFAULT_PROFILE_NAME = "Default";

    public static final int BCR_SUCCESS = 0;
    public static final int BCR_ERROR = -1;

    public static final int BCRDR_ERROR_UNKNOWN = 1;
    public static final int BCRDR_ERROR_SERVER_DIED = 100;
    public static final int BCRDR_EVENT_SCAN_MODE_CHANGED = 5;
    public static final int BCRDR_EVENT_MOTION_DETECTED = 6;
    public static final int BCRDR_EVENT_SCANNER_RESET = 7;

    public static final int INPUT_MODE_KEYBOARD = 0;
    public static final int INPUT_MODE_HID = 1;
    public static final int TRIGGER_MODE_MANUAL = 0;
    public static final int TRIGGER_MODE_HANDSFREE = 7;
    public static final int TRIGGER_MODE_AUTOAIM = 9;

    public static final int DECODE_STATUS_TIMEOUT        = 0;
    public static final int DECODE_STATUS_CANCELED       = -1;
    public static final int DECODE_STATUS_ERROR          = -2;
    public static final int DECODE_STATUS_MULTI_DEC_COUNT = -3;

    private static final String PROP_SDK_VERSION = "ro.vendor.sdk.api.zbcr.version";

    /**
     * Read by the stub's callbacks, which arrive on binder threads. It is volatile so that a swap
     * or clear by registerListener or unregisterListener is seen there without locking.
     */
    private volatile ZBCREventListener mListener;
    /**
     * The single stub held by the service. Null means nothing is registered, and registerListener
     * checks this so it never registers a second stub.
     */
    private ZBCRBinderListener mBinderListener;
    /**
     * Null when the lookup failed. Every public method then skips the remote call and returns its
     * fallback.
     */
    private IZebraBCRService mService;
    private Context mContext;
    private ArrayList<ScanProfile> mScanProfiles;
    private ScanProfile mEnabledProfile;
    
    private EloPeripheralManager mEloMgr;

    public ZBCRManager(Context context) {

        mScanProfiles   = new ArrayList<ScanProfile>();
        mEnabledProfile = null;
        mContext = context;

        // A missing service does not make the constructor fail. The manager is still built, and
        // each later call just returns its fallback value.
        IBinder binder = ServiceManager.getService("zebra_bcr");
        if (binder == null) {
            Log.e(TAG, "Get Zebra BCR service fail!");
            mService = null;
        } else {
            mService = IZebraBCRService.Stub.asInterface(binder);
        }
        checkVersion();
    }

    public void checkVersion() {
        Log.d(TAG, "ZBCR SDK API's middle layer version: " + VERSION);
        Log.d(TAG, "ZBCR SDK API CORE layer version: " + SystemProperties.get(PROP_SDK_VERSION, "NULL"));
    }

    /**
     * False covers a missing service, a remote failure and a refusal by the service, so callers
     * cannot tell these apart.
     */
    public boolean open() {
        try {
            if (mService != null)
                return mService.open();
        } catch (RemoteException e) {
            Log.e(TAG, "open BCR failed", e);
        }
        return false;
    }
    
    public void release() {
        try {
            if (mService != null)
                mService.release();
        } catch (RemoteException e) {
            Log.e(TAG, "release BCR failed", e);
        }
    }

    public void setInputMode(int mode) {
        try {
            if (mService != null)
                mService.setInputMode(mode);
        } catch (RemoteException e) {
            Log.e(TAG, "set BCR input mode failed", e);
        }
    }

    public int getInputMode() {
        try {
            if (mService != null)
                return mService.getInputMode();
        } catch (RemoteException e) {
            Log.e(TAG, "get BCR input mode failed", e);
        }
        return TRIGGER_MODE_MANUAL;
    }

    /**
     * Returns the service's result unchanged, or -1 when there is no service or the remote call
     * throws.
     */
    public int startDecode(int triggerMode) {
        try {
            if (mService != null)
                return mService.startDecode(triggerMode);
        } catch (RemoteException e) {
            Log.e(TAG, "start decode failed", e);
        }
        return -1;
    }

    public void stopDecode() {
        try {
            if (mService != null)
                mService.stopDecode();
        } catch (RemoteException e) {
            Log.e(TAG, "stop decode failed", e);
        }
    }

    /**
     * Without a service it returns without storing the listener, so no events will arrive. The
     * stub is registered only on the first call, and later calls just replace mListener with no
     * remote call. If registration throws, the stub is dropped and mListener keeps its old value.
     */
    public void registerListener(ZBCREventListener listener) {
        if (mService == null)
            return;
        if(mBinderListener == null) {
            try {
                mBinderListener = new ZBCRBinderListener();
                mService.registerListener(mBinderListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Register mBinderListener failed");
                mBinderListener = null;
                return;
            }
        }
        mListener = listener;
    }

    /**
     * Does nothing when no stub is registered. If the remote call throws, both fields keep their
     * values, so the current listener still receives events.
     */
    public void unregisterListener() {
        try {
            if (mService != null && mBinderListener != null) {
                mService.unregisterListener(mBinderListener);
                mListener = null;
                // Allow a later registerListener() to register with the service again
                mBinderListener = null;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "unregister listener failed", e);
        }
    }
    
    /**
     * The path is passed to the service as given. The result is the service's value, or -1 when
     * there is no service or the call fails.
     */
    public int updateFW(String filePath) {
        try {
            if (mService != null)
                return mService.updateFW(filePath);
        } catch (RemoteException e) {
            Log.e(TAG, "update FW failed", e);
        }
        return -1;
    }
    
    public byte[] getLastDecImage() {
        try {
            if (mService != null)
                return mService.getLastDecImage();
        } catch (RemoteException e) {
            Log.e(TAG, "get last decode image failed ", e);
        }
        return null;
    }

    public int getParameter(int decoderParam) {
        try {
            if (mService != null)
                return mService.getParameter(decoderParam);
        } catch (RemoteException e) {
            Log.e(TAG, "get parameter failed", e);
        }
        return -1;
    }

    public int setParameter(int decoderParam, int value) {
        try {
            if (mService != null)
                return mService.setParameter(decoderParam, value);
        } catch (RemoteException e) {
            Log.e(TAG, "set parameter failed", e);
        }
        return -1;
    }

    /**
     * Returns the service's names sorted, with DEFAULT_PROFILE_NAME always first. Every copy of it
     * in the service list is skipped during the copy, so it appears exactly once. Example: the
     * service returns ["Zeta","Default","Alpha"]. Sorting gives ["Alpha","Default","Zeta"], and
     * the method returns ["Default","Alpha","Zeta"].
     */
    public String[] getAllScanProfiles() {
        Log.d(TAG, "getAllScanProfiles()");
        try {
            if (mService != null) {
                
                String [] tmp = mService.getAllScanProfiles();
                // The extra slot makes room for the inserted default name when the service list
                // does not contain it.
                String [] arrayNames = new String [tmp.length + 1];
                
                Arrays.sort(tmp);
                arrayNames [0] = DEFAULT_PROFILE_NAME;
                int count = 1;
                for(int i=0; i<tmp.length; i++)
                {
                    if (DEFAULT_PROFILE_NAME.equals(tmp[i]))
                    	continue;
                    
                    arrayNames [count++] = tmp[i];
                }
                // Trims the slots left empty by skipped default names. With one "Default" among
                // three names, count ends at 3 and the fourth slot is dropped.
                return Arrays.copyOf(arrayNames, count);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "apply scan profile failed", e);
        }
        return null;
    }

    /**
     * Wraps whatever bundle the service returns in a ScanProfile bound to the same service. The
     * method returns null only when there is no service or the call throws.
     */
    public ScanProfile getScanProfileByName(String name) {

        try {
        	
            if (mService != null) {
            	Bundle b = mService.getProfileByName(name);
            	
                return new ScanProfile(mService, b);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get  scan profile info failed", e);
        }
        return null;
    }

    public int addNewScanProfile(String profileName) {
        Log.i(TAG, "addNewScanProfile() - " + profileName);
        try {
            if (mService != null) {
                return mService.addNewScanProfile(profileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "new profile failed", e);
        }
        return -1;
    }

    /**
     * Only the destination name is logged. The result is the service's value, or -1 on a missing
     * service or a remote failure.
     */
    public int copyScanProfile(String srcProfileName, String destProfileName) {
        Log.i(TAG, "copyScanProfile() - " + destProfileName);
        try {
            if (mService != null) {
                return mService.copyScanProfile(srcProfileName, destProfileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "copy profile failed", e);
        }
        return -1;
    }

    public void deleteScanProfile(String profileName) {
        Log.i(TAG, "deleteScanProfile() - " + profileName);
        try {
            if (mService != null) {
                mService.deleteScanProfile(profileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "delete profile failed", e);
        }
    }

    public void applyProfileToApp(String profileName, String packageName, boolean apply) {
        try {
            if (mService != null) {
                mService.applyProfileToApp(profileName, packageName, apply);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "apply scan profile failed", e);
        }
    }

    /**
     * False is also returned when the service is missing or the call fails, which looks the same
     * as "not applied".
     */
    public boolean isProfileAppliedToApp(String profileName, String packageName ) {
        try {
            if (mService != null) {
                return mService.isProfileAppliedToApp(profileName, packageName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "check applied scan profile failed", e);
        }
        return false;
    }
    
    public int exportScanProfile(String profileName, String fileName) {
        try {
            if (mService != null) {
                return mService.exportScanProfile(profileName, fileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "export scan profile failed", e);
        }
        return -1;
    }
    
    /**
     * The file name goes to the service as given. The result is the service's status, or -1 on a
     * missing service or a remote failure.
     */
    public int importScanProfile(String fileName) {
        try {
            if (mService != null) {
                return mService.importScanProfile(fileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "import scan profile failed", e);
        }
        return -1;
    }
    
    /**
     * Each callback copies mListener into a local variable before its null check. A concurrent
     * unregisterListener between the check and the call therefore cannot cause a
     * NullPointerException; it can only let one last event through.
     */
    private class ZBCRBinderListener extends IZebraBCRServiceListener.Stub {
    	
        public void onDecodeComplete(int status, int symbology, byte decodeData[]) {
            Log.i(TAG, "onDecodeComplete()");
            ZBCREventListener listener = mListener;
            if (listener != null) {
                listener.onDecodeComplete(status, symbology, decodeData);
            }    
        }
        
        public void onEvent(int event, int info, byte[] arg) {
            Log.i(TAG, "onEvent()");
            ZBCREventListener listener = mListener;
            if (listener != null) {
                listener.onEvent(event, info, arg);
            }
        }
        
        public void onError(int status) {
        	Log.i(TAG, "onError()");
            ZBCREventListener listener = mListener;
            if (listener != null) {
                listener.onError(status);
            }   
        }
    }
}
