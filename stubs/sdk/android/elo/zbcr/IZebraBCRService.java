// Stand-in for the Elo M50 "zebra_bcr" system service's binder interface (part of the device
// firmware, not served by any registry). Written from com.jalmetro.library.ZBCRManager, which
// gets it with ServiceManager.getService("zebra_bcr") and Stub.asInterface. Stub is a plain
// in-process binder: no Parcel marshalling.
package android.elo.zbcr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZebraBCRService extends IInterface {

    boolean open() throws RemoteException;

    void release() throws RemoteException;

    void setInputMode(int mode) throws RemoteException;

    int getInputMode() throws RemoteException;

    int startDecode(int triggerMode) throws RemoteException;

    void stopDecode() throws RemoteException;

    void registerListener(IZebraBCRServiceListener listener) throws RemoteException;

    void unregisterListener(IZebraBCRServiceListener listener) throws RemoteException;

    int updateFW(String filePath) throws RemoteException;

    byte[] getLastDecImage() throws RemoteException;

    int getParameter(int decoderParam) throws RemoteException;

    int setParameter(int decoderParam, int value) throws RemoteException;

    String[] getAllScanProfiles() throws RemoteException;

    Bundle getProfileByName(String profileName) throws RemoteException;

    int addNewScanProfile(String profileName) throws RemoteException;

    int copyScanProfile(String srcProfileName, String destProfileName) throws RemoteException;

    void deleteScanProfile(String profileName) throws RemoteException;

    void applyProfileToApp(String profileName, String packageName, boolean apply) throws RemoteException;

    boolean isProfileAppliedToApp(String profileName, String packageName) throws RemoteException;

    int exportScanProfile(String profileName, String fileName) throws RemoteException;

    int importScanProfile(String fileName) throws RemoteException;

    abstract class Stub extends Binder implements IZebraBCRService {
        private static final String DESCRIPTOR = "android.elo.zbcr.IZebraBCRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZebraBCRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Unlike AIDL-generated code, which wraps a binder with no local interface in a Proxy,
            // this stub only casts the local interface, so a binder from another process gives
            // null here.
            return (IZebraBCRService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
