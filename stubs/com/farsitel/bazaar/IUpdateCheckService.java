// Stand-in for Cafe Bazaar's update-check AIDL interface (com.farsitel.bazaar.IUpdateCheckService).
package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateCheckService extends IInterface {

    /** The version code Bazaar offers for the package, or -1 when it has none. */
    long getVersionCode(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateCheckService {
        static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";
        static final int TRANSACTION_getVersionCode = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateCheckService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpdateCheckService) return (IUpdateCheckService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getVersionCode) {
                data.enforceInterface(DESCRIPTOR);
                long result = getVersionCode(data.readString());
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IUpdateCheckService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getVersionCode(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_getVersionCode, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
