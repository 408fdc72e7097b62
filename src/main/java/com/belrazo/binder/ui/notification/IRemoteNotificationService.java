/*
 * Defines a one-method Binder interface for handing an IBinder to a notification service, along
 * with both sides of that call. A caller turns a received IBinder into this interface with
 * Stub.asInterface. That yields the local Stub when it lives in the same process, or a Proxy2
 * otherwise. Proxy2.setBinder packs the interface token and the binder into a Parcel and transacts
 * with TRANSACTION_setBinder. Stub.onTransact checks the token, unpacks the binder and calls the
 * concrete setBinder.
 */
package com.belrazo.binder.ui.notification;

import android.os.IBinder;

public interface IRemoteNotificationService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IRemoteNotificationService {
        private static final String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return this same instance to callers in the same process, instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.belrazo.binder.ui.notification.IRemoteNotificationService
         * interface, generating a proxy if needed.
         */
        public static IRemoteNotificationService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a local Stub, so calls go straight to it
            // without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteNotificationService))) {
                return ((IRemoteNotificationService) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread for each incoming call. Codes other than the two handled here
         * fall through to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setBinder: {
                    // Throws SecurityException unless the Parcel starts with the token Proxy2
                    // writes through writeInterfaceToken, so the reads below must follow the
                    // proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    this.setBinder(_arg0);
                    // Marks the reply as successful, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Class implementing the IRemoteNotificationService interface.
         */
        static final class Proxy2 implements IRemoteNotificationService {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public final void setBinder(android.os.IBinder binderID) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The token must come first and the binder second, mirroring the read order in
                    // onTransact.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binderID);
                    // Flags 0 makes this a blocking two-way call, so reply holds the outcome when
                    // transact returns.
                    remote.transact(Stub.TRANSACTION_setBinder, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels come from the shared pool through obtain, so they are returned
                    // in finally even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is the lowest code available to user methods, and this
         * interface's only method uses it directly.
         */
        static final int TRANSACTION_setBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void setBinder(android.os.IBinder binderID) throws android.os.RemoteException;


}
