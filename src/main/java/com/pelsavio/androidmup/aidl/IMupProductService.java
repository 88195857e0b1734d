/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Made by `aidl -Isrc/main/aidl -o src/main/java` from src/main/aidl/com/pelsavio/androidmup/aidl/IMupProductService.aidl
 */
package com.pelsavio.androidmup.aidl;
public interface IMupProductService extends android.os.IInterface
{
  /** Default implementation for IMupProductService. */
  public static class Default implements com.pelsavio.androidmup.aidl.IMupProductService
  {
    @Override public java.lang.String getProductInitInfo() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void pushCommand(java.lang.String command) throws android.os.RemoteException
    {
    }
    @Override public boolean syncAccountInfo(java.lang.String content) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void syncAuthkey(java.lang.String content) throws android.os.RemoteException
    {
    }
    @Override public void syncHashedPassword(java.lang.String content) throws android.os.RemoteException
    {
    }
    @Override public void syncOmegaError(java.lang.String content) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.pelsavio.androidmup.aidl.IMupProductService
  {
    private static final java.lang.String DESCRIPTOR = "com.pelsavio.androidmup.aidl.IMupProductService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.pelsavio.androidmup.aidl.IMupProductService interface,
     * generating a proxy if needed.
     */
    public static com.pelsavio.androidmup.aidl.IMupProductService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.pelsavio.androidmup.aidl.IMupProductService))) {
        return ((com.pelsavio.androidmup.aidl.IMupProductService)iin);
      }
      return new com.pelsavio.androidmup.aidl.IMupProductService.Stub.Proxy(obj);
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
        case TRANSACTION_getProductInitInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getProductInitInfo();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_pushCommand:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.pushCommand(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_syncAccountInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.syncAccountInfo(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_syncAuthkey:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.syncAuthkey(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_syncHashedPassword:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.syncHashedPassword(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_syncOmegaError:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.syncOmegaError(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.pelsavio.androidmup.aidl.IMupProductService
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
      @Override public java.lang.String getProductInitInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getProductInitInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getProductInitInfo();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void pushCommand(java.lang.String command) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(command);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pushCommand, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pushCommand(command);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean syncAccountInfo(java.lang.String content) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          boolean _status = mRemote.transact(Stub.TRANSACTION_syncAccountInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().syncAccountInfo(content);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void syncAuthkey(java.lang.String content) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          boolean _status = mRemote.transact(Stub.TRANSACTION_syncAuthkey, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().syncAuthkey(content);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void syncHashedPassword(java.lang.String content) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          boolean _status = mRemote.transact(Stub.TRANSACTION_syncHashedPassword, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().syncHashedPassword(content);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void syncOmegaError(java.lang.String content) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(content);
          boolean _status = mRemote.transact(Stub.TRANSACTION_syncOmegaError, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().syncOmegaError(content);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.pelsavio.androidmup.aidl.IMupProductService sDefaultImpl;
    }
    static final int TRANSACTION_getProductInitInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_pushCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_syncAccountInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_syncAuthkey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_syncHashedPassword = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_syncOmegaError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    public static boolean setDefaultImpl(com.pelsavio.androidmup.aidl.IMupProductService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.pelsavio.androidmup.aidl.IMupProductService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public java.lang.String getProductInitInfo() throws android.os.RemoteException;
  public void pushCommand(java.lang.String command) throws android.os.RemoteException;
  public boolean syncAccountInfo(java.lang.String content) throws android.os.RemoteException;
  public void syncAuthkey(java.lang.String content) throws android.os.RemoteException;
  public void syncHashedPassword(java.lang.String content) throws android.os.RemoteException;
  public void syncOmegaError(java.lang.String content) throws android.os.RemoteException;
}
