/*
 * Exposes one integer query, getValue, across processes through Android Binder. Stub is the
 * receiving side: a subclass implements getValue, and onTransact unpacks transaction code 4 and
 * writes the result into the reply. Proxy is the calling side: it writes the interface token,
 * sends code 4 through a remote IBinder, then reads back an exception marker and the integer. Both
 * sides must keep the same code, token and write order. Default returns 0 and has no binder.
 */
package com.heytap.tingle.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMaster extends IInterface {

    abstract class Stub extends Binder implements IMaster {

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it directly rather than needing a Proxy.
            attachInterface(this, "com.heytap.tingle.ipc.IMaster");
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case 4: {
                    // Throws SecurityException when the caller's token differs from this
                    // descriptor, so getValue never runs for a mismatched interface.
                    data.enforceInterface("com.heytap.tingle.ipc.IMaster");
                    int _result = this.getValue();
                    // The no-exception marker must come before the value because Proxy.getValue
                    // calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.heytap.tingle.ipc.IMaster");
                    return true;
                }
            }
            // Other codes fall through to Binder's default handling, which answers standard system
            // transactions and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMaster {
            /**
             * Must be assigned before getValue is called; it is both the target of transact and
             * what asBinder returns.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.tingle.ipc.IMaster");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool in finally, so a RemoteException from
                    // transact or readException does not leak them.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public int getValue() throws RemoteException;


    class Default implements IMaster {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getValue() throws RemoteException {
            return 0;
        }
    }
}
