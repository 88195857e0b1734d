/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Made by `aidl --lang=java -Isrc/main/aidl -o src/main/java` from src/main/aidl/com/pelsavio/vpn/common/TmVPNStateCallback.aidl
 */
package com.pelsavio.vpn.common;
/** State callback of the product VPN service (TmVpnCommService) to its client screens. */
public interface TmVPNStateCallback extends android.os.IInterface
{
  /** Default implementation for TmVPNStateCallback. */
  public static class Default implements com.pelsavio.vpn.common.TmVPNStateCallback
  {
    @Override public void onAllowKeychain() throws android.os.RemoteException
    {
    }
    @Override public void onShowCaInstall() throws android.os.RemoteException
    {
    }
    @Override public void onStatusChange(boolean isVPNEnable, boolean product) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.pelsavio.vpn.common.TmVPNStateCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.pelsavio.vpn.common.TmVPNStateCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.pelsavio.vpn.common.TmVPNStateCallback interface,
     * generating a proxy if needed.
     */
    public static com.pelsavio.vpn.common.TmVPNStateCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.pelsavio.vpn.common.TmVPNStateCallback))) {
        return ((com.pelsavio.vpn.common.TmVPNStateCallback)iin);
      }
      return new com.pelsavio.vpn.common.TmVPNStateCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onAllowKeychain:
        {
          data.enforceInterface(descriptor);
          this.onAllowKeychain();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onShowCaInstall:
        {
          data.enforceInterface(descriptor);
          this.onShowCaInstall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStatusChange:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          this.onStatusChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.pelsavio.vpn.common.TmVPNStateCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onAllowKeychain() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAllowKeychain, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onAllowKeychain();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onShowCaInstall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onShowCaInstall, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onShowCaInstall();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStatusChange(boolean isVPNEnable, boolean product) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((isVPNEnable)?(1):(0)));
          _data.writeInt(((product)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStatusChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStatusChange(isVPNEnable, product);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.pelsavio.vpn.common.TmVPNStateCallback sDefaultImpl;
    }
    static final int TRANSACTION_onAllowKeychain = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onShowCaInstall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onStatusChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    public static boolean setDefaultImpl(com.pelsavio.vpn.common.TmVPNStateCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.pelsavio.vpn.common.TmVPNStateCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onAllowKeychain() throws android.os.RemoteException;
  public void onShowCaInstall() throws android.os.RemoteException;
  public void onStatusChange(boolean isVPNEnable, boolean product) throws android.os.RemoteException;
}
