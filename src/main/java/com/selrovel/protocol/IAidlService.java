package com.selrovel.protocol;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of the LWP host service (another app), in the shape the AIDL compiler gives.
 */
public interface IAidlService extends IInterface {

    void send(Bundle bundle) throws RemoteException;

    void logout() throws RemoteException;

    abstract class Stub extends Binder implements IAidlService {
        static final String DESCRIPTOR = "com.selrovel.protocol.IAidlService";
        static final int TRANSACTION_SEND = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_LOGOUT = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAidlService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAidlService) {
                return (IAidlService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_SEND || code == TRANSACTION_LOGOUT) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_SEND) {
                    send(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                } else {
                    logout();
                }
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IAidlService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(Bundle bundle) throws RemoteException {
                transact(TRANSACTION_SEND, bundle);
            }

            @Override
            public void logout() throws RemoteException {
                transact(TRANSACTION_LOGOUT, null);
            }

            private void transact(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_SEND) {
                        if (bundle != null) {
                            data.writeInt(1);
                            bundle.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
