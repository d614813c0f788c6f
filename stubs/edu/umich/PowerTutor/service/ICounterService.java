package edu.umich.PowerTutor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for PowerTutor's counter service binder interface (not served by any registry), with
 * only the two calls that the app makes: getNoUidMask() gives the component mask that getUidInfo
 * takes, getUidInfo(windowType, ignoreMask) the serialized per-uid usage. The Stub is implemented by the app's own
 * PowerStatisticsService, which runs in the app's process.
 */
public interface ICounterService extends IInterface {
    int getNoUidMask() throws RemoteException;

    byte[] getUidInfo(int windowType, int ignoreMask) throws RemoteException;

    abstract class Stub extends Binder implements ICounterService {
        private static final String DESCRIPTOR = "edu.umich.PowerTutor.service.ICounterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder; null when there is none. */
        public static ICounterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL-generated asInterface
            // returns a proxy for it.
            return local instanceof ICounterService ? (ICounterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
