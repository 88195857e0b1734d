/*
 * Defines a Binder interface with seven calls: checks on connections, DNS queries, HTTP requests
 * and HTTP responses, a clientHelloParsed notification, and getters for a block server IP and a
 * log level. Proxy packs the arguments into a Parcel, transacts with a fixed code and unpacks the
 * reply. On the receiving side Stub.onTransact checks the interface token, reads the arguments in
 * the same order, calls the implementation and writes the reply. Both sides must agree on each
 * code and argument order, and a nullable IBlockRecord result travels as a 0/1 marker followed by
 * the record's fields.
 */
package com.pelsavio.trendvpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVpnService extends IInterface {
    public abstract static class Stub extends Binder implements IVpnService {
        /**
         * Every Proxy call writes this token first, and onTransact checks it with
         * enforceInterface, which rejects the call on a mismatch.
         */
        private static final String DESCRIPTOR = "com.pelsavio.trendvpn.IVpnService";

        /**
         * There is one code per method, from FIRST_CALL_TRANSACTION to +6. Proxy and onTransact
         * must use the same code for each method, so renumbering only one side routes calls to the
         * wrong method.
         */
        static final int TRANSACTION_checkConnection = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_checkDNSQuery = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_checkHttpRequest = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_checkHttpResponse = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_clientHelloParsed = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getBlockServerIp = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getLogLevel = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Client side used when the binder is not a local Stub. Each call obtains two Parcels and
         * recycles both in finally, even if transact or readException throws.
         */
        private static class Proxy implements IVpnService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean checkConnection(int uid, String connectionDst, int connectionDPort, String connectionSNI, int checkType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    // onTransact reads these back in exactly this order: int, string, int, string,
                    // int.
                    _data.writeString(connectionDst);
                    _data.writeInt(connectionDPort);
                    _data.writeString(connectionSNI);
                    _data.writeInt(checkType);
                    mRemote.transact(TRANSACTION_checkConnection, _data, _reply, 0);
                    // readException rethrows an exception the remote side reported before any
                    // result is read; the boolean then arrives as an int, where nonzero means
                    // true.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkDNSQuery(int uid, String queryDst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(queryDst);
                    mRemote.transact(TRANSACTION_checkDNSQuery, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBlockRecord checkHttpRequest(int uid, int packetSize, String headerRaw, String textRaw,
                    int connectionDPort) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBlockRecord _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(packetSize);
                    _data.writeString(headerRaw);
                    _data.writeString(textRaw);
                    _data.writeInt(connectionDPort);
                    mRemote.transact(TRANSACTION_checkHttpRequest, _data, _reply, 0);
                    _reply.readException();
                    // A 0 marker means the remote method returned null; otherwise the record's
                    // fields follow and are rebuilt through IBlockRecord.CREATOR.
                    if ((0 != _reply.readInt())) {
                        _result = com.pelsavio.trendvpn.IBlockRecord.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBlockRecord checkHttpResponse(int uid, int contentSize, String contentType,
                    int connectionSPort) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBlockRecord _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(contentSize);
                    _data.writeString(contentType);
                    _data.writeInt(connectionSPort);
                    mRemote.transact(TRANSACTION_checkHttpResponse, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = com.pelsavio.trendvpn.IBlockRecord.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clientHelloParsed(int uid, String host, String sni) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(host);
                    _data.writeString(sni);
                    mRemote.transact(TRANSACTION_clientHelloParsed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getBlockServerIp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBlockServerIp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Not part of IVpnService; returns the same token that every call writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getLogLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLogLevel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * Registers this object under DESCRIPTOR, which lets asInterface find it through
         * queryLocalInterface in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is a local Stub;
         * otherwise it wraps the binder in a Proxy so calls go through transact.
         */
        public static IVpnService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVpnService))) {
                return ((IVpnService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches each incoming code to the implementation. Every case except
         * INTERFACE_TRANSACTION checks the token first, and unknown codes go to Binder's default
         * handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query, which carries no interface token to check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Calls with no arguments still carry the token, so enforceInterface runs before the
            // method does.
            case TRANSACTION_getLogLevel: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getLogLevel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBlockServerIp: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getBlockServerIp();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_checkDNSQuery: {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the values are read in the order the
                // Proxy wrote them: uid, then queryDst.
                boolean _result = this.checkDNSQuery(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_clientHelloParsed: {
                data.enforceInterface(DESCRIPTOR);
                this.clientHelloParsed(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkConnection: {
                data.enforceInterface(DESCRIPTOR);
                // The same left-to-right reading gives uid, destination, port, SNI, then check
                // type, matching the Proxy.
                boolean _result = this.checkConnection(data.readInt(), data.readString(), data.readInt(),
                        data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_checkHttpRequest: {
                data.enforceInterface(DESCRIPTOR);
                IBlockRecord _result = this.checkHttpRequest(data.readInt(), data.readInt(), data.readString(),
                        data.readString(), data.readInt());
                reply.writeNoException();
                // Writes the 1/0 marker that the Proxy checks before reading a record, so a null
                // result sends only 0. The flag passed here is ignored by
                // IBlockRecord.writeToParcel.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_checkHttpResponse: {
                data.enforceInterface(DESCRIPTOR);
                IBlockRecord _result = this.checkHttpResponse(data.readInt(), data.readInt(), data.readString(),
                        data.readInt());
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }
    }

    /**
     * Implemented by a Stub subclass on the receiving side; through a Proxy a transport failure
     * surfaces as RemoteException.
     */
    public boolean checkConnection(int uid, String connectionDst, int connectionDPort, String connectionSNI,
            int checkType) throws RemoteException;

    public boolean checkDNSQuery(int uid, String queryDst) throws RemoteException;

    /**
     * May return null, which crosses Binder as a 0 marker and arrives as null on the Proxy side.
     */
    public IBlockRecord checkHttpRequest(int uid, int packetSize, String headerRaw, String textRaw,
            int connectionDPort) throws RemoteException;

    public IBlockRecord checkHttpResponse(int uid, int contentSize, String contentType,
            int connectionSPort) throws RemoteException;

    public void clientHelloParsed(int uid, String host, String sni) throws RemoteException;

    public String getBlockServerIp() throws RemoteException;

    public int getLogLevel() throws RemoteException;
}
