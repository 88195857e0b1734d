/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Made by `aidl -Isrc/main/aidl -o src/main/java` from src/main/aidl/com/pelsavio/androidmup/aidl/IMupAgentService.aidl
 */
package com.pelsavio.androidmup.aidl;
public interface IMupAgentService extends android.os.IInterface
{
  /** Default implementation for IMupAgentService. */
  public static class Default implements com.pelsavio.androidmup.aidl.IMupAgentService
  {
    @Override public java.lang.String getMupAccountType() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getAccountInfo(java.lang.String packageName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getJBDeviceInfo() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void sendAccountTypeInfo(java.lang.String accountInfo) throws android.os.RemoteException
    {
    }
    @Override public void sendChangedPasswordInfo(java.lang.String passwordInfo) throws android.os.RemoteException
    {
    }
    @Override public void notifyMupServerError(java.lang.String errorInfo) throws android.os.RemoteException
    {
    }
    @Override public void startActivation(java.lang.String appInfo, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void startGetLicense(java.lang.String packageName, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void syncProductDeviceInfo(java.lang.String deviceInfo) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.pelsavio.androidmup.aidl.IMupAgentService
  {
    private static final java.lang.String DESCRIPTOR = "com.pelsavio.androidmup.aidl.IMupAgentService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.pelsavio.androidmup.aidl.IMupAgentService interface,
     * generating a proxy if needed.
     */
    public static com.pelsavio.androidmup.aidl.IMupAgentService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.pelsavio.androidmup.aidl.IMupAgentService))) {
        return ((com.pelsavio.androidmup.aidl.IMupAgentService)iin);
      }
      return new com.pelsavio.androidmup.aidl.IMupAgentService.Stub.Proxy(obj);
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
        case TRANSACTION_getMupAccountType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getMupAccountType();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getAccountInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getAccountInfo(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getJBDeviceInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getJBDeviceInfo();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_sendAccountTypeInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.sendAccountTypeInfo(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_sendChangedPasswordInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.sendChangedPasswordInfo(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyMupServerError:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.notifyMupServerError(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startActivation:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.pelsavio.androidmup.aidl.IProductCallback _arg1;
          _arg1 = com.pelsavio.androidmup.aidl.IProductCallback.Stub.asInterface(data.readStrongBinder());
          this.startActivation(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startGetLicense:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.pelsavio.androidmup.aidl.IProductCallback _arg1;
          _arg1 = com.pelsavio.androidmup.aidl.IProductCallback.Stub.asInterface(data.readStrongBinder());
          this.startGetLicense(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_syncProductDeviceInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.syncProductDeviceInfo(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.pelsavio.androidmup.aidl.IMupAgentService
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
      @Override public java.lang.String getMupAccountType() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMupAccountType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMupAccountType();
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
      @Override public java.lang.String getAccountInfo(java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAccountInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAccountInfo(packageName);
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
      @Override public java.lang.String getJBDeviceInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getJBDeviceInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getJBDeviceInfo();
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
      @Override public void sendAccountTypeInfo(java.lang.String accountInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(accountInfo);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendAccountTypeInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().sendAccountTypeInfo(accountInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void sendChangedPasswordInfo(java.lang.String passwordInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(passwordInfo);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendChangedPasswordInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().sendChangedPasswordInfo(passwordInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyMupServerError(java.lang.String errorInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(errorInfo);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyMupServerError, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyMupServerError(errorInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startActivation(java.lang.String appInfo, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appInfo);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_startActivation, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startActivation(appInfo, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startGetLicense(java.lang.String packageName, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_startGetLicense, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startGetLicense(packageName, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void syncProductDeviceInfo(java.lang.String deviceInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceInfo);
          boolean _status = mRemote.transact(Stub.TRANSACTION_syncProductDeviceInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().syncProductDeviceInfo(deviceInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.pelsavio.androidmup.aidl.IMupAgentService sDefaultImpl;
    }
    static final int TRANSACTION_getMupAccountType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getAccountInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getJBDeviceInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_sendAccountTypeInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_sendChangedPasswordInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_notifyMupServerError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_startActivation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_startGetLicense = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_syncProductDeviceInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    public static boolean setDefaultImpl(com.pelsavio.androidmup.aidl.IMupAgentService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.pelsavio.androidmup.aidl.IMupAgentService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public java.lang.String getMupAccountType() throws android.os.RemoteException;
  public java.lang.String getAccountInfo(java.lang.String packageName) throws android.os.RemoteException;
  public java.lang.String getJBDeviceInfo() throws android.os.RemoteException;
  public void sendAccountTypeInfo(java.lang.String accountInfo) throws android.os.RemoteException;
  public void sendChangedPasswordInfo(java.lang.String passwordInfo) throws android.os.RemoteException;
  public void notifyMupServerError(java.lang.String errorInfo) throws android.os.RemoteException;
  public void startActivation(java.lang.String appInfo, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException;
  public void startGetLicense(java.lang.String packageName, com.pelsavio.androidmup.aidl.IProductCallback callback) throws android.os.RemoteException;
  public void syncProductDeviceInfo(java.lang.String deviceInfo) throws android.os.RemoteException;
}
