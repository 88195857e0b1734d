/*
 * Hand-written Binder interface that lets a client ask a remote service for a class name or a
 * restart. Stub runs on the service side: it unpacks each incoming transaction code and calls the
 * local method. Proxy runs on the client side: it packs the arguments, sends them with transact
 * and reads the reply in the same order. asInterface returns the local object within the same
 * process and a Proxy otherwise.
 */
package com.pelsavio.vpn.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TmVPNServiceCallback extends IInterface {
	// return the vpn ui service class name
	public String getClsName() throws RemoteException;
	// ask the vpn service to restart
	public void restartVpnService(int srvId) throws RemoteException;

	public static abstract class Stub extends Binder implements TmVPNServiceCallback {
		private static final String DESCRIPTOR = "com.pelsavio.vpn.common.TmVPNServiceCallback";

		/**
		 * Both sides must agree on these codes. The restart call is the first user code and
		 * getClsName is the next one.
		 */
		static final int TRANSACTION_restartVpnService = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getClsName = (IBinder.FIRST_CALL_TRANSACTION + 1);

		//
		// Constructor
		//

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can return it directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		//
		// Getting the interface
		//

		public static TmVPNServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process, so calls skip parceling.
			// Otherwise every call goes through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof TmVPNServiceCallback))) {
				return ((TmVPNServiceCallback) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		//
		// Handling the transaction
		//

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// A code representing the "return interface name" transaction
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// A code representing the "fuction to be called" transaction
			case TRANSACTION_restartVpnService: {
				// Throws SecurityException when the caller's token does not match DESCRIPTOR, so a
				// mismatched interface is rejected before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				restartVpnService(_arg0);
				reply.writeNoException();
				return true;
			}
			// A code representing the "fuction to be called" transaction
			case TRANSACTION_getClsName: {
				data.enforceInterface(DESCRIPTOR);
				// The reply holds the no-exception marker first and then the string.
				// Proxy.getClsName reads them back in that order.
				String _result = getClsName();
				reply.writeNoException();
				// Write the result obtained from the "function" that was called
				reply.writeString(_result);
				return true;
			}
			default: {
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side proxy that forwards calls to the remote callback binder.
		 */
		static class Proxy implements TmVPNServiceCallback {
			// the remote binder
			private IBinder mRemote;

			// local constructor
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			// return the remote binder
			public IBinder asBinder() {
				return mRemote;
			}

			// obtain the interface descriptor
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public String getClsName() throws RemoteException {
				// Parcels can be thought of as dynamically allocated structures into
				// which we can write/read primitive types. So there's a parcel for
				// writing parameters, and one for reading return values.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				// A string for returning.
				String _result;

				try {
					// Write the interface descriptor
					_data.writeInterfaceToken(getInterfaceDescriptor());

					// Identify the transaction and execute it.
					mRemote.transact(Stub.TRANSACTION_getClsName, _data, _reply, 0);

					// A transaction may signal an exception on the remote side at this
					// point.
					_reply.readException();

					// Read the return parameters.
					_result = _reply.readString();
				} finally {
					// The parcels are recycled in finally, so they go back to the pool even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}

				// Return the value of the transaction.
				return _result;
			}

			public void restartVpnService(int srvId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeInt(srvId);
					// Flags 0 makes this a two-way call that blocks until the service replies.
					// readException then rethrows any exception the service reported.
					mRemote.transact(Stub.TRANSACTION_restartVpnService, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
