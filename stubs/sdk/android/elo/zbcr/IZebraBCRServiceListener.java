// Stand-in for the Elo M50 "zebra_bcr" system service's listener binder interface (part of the
// device firmware, not served by any registry). Written from com.jalmetro.library.ZBCRManager,
// which subclasses Stub. Stub is a plain in-process binder: no Parcel marshalling.
package android.elo.zbcr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZebraBCRServiceListener extends IInterface {

    void onDecodeComplete(int status, int symbology, byte[] data) throws RemoteException;

    void onEvent(int event, int info, byte[] arg) throws RemoteException;

    void onError(int status) throws RemoteException;

    abstract class Stub extends Binder implements IZebraBCRServiceListener {
        private static final String DESCRIPTOR = "android.elo.zbcr.IZebraBCRServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
