/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Made by `aidl --lang=java -Isrc/main/aidl -o src/main/java` from src/main/aidl/com/pelsavio/vpn/common/IRemoteTmVPNService.aidl
 */
package com.pelsavio.vpn.common;
/** The product VPN service (TmVpnCommService) as its clients bind it. */
public interface IRemoteTmVPNService extends android.os.IInterface
{
  /** Default implementation for IRemoteTmVPNService. */
  public static class Default implements com.pelsavio.vpn.common.IRemoteTmVPNService
  {
    @Override public int getLatestVersion() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String getTmCommVersionInfo(java.lang.String pkgName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void updateTmVPNVersionInfo(com.pelsavio.vpn.common.TmVPNVersionInfo info) throws android.os.RemoteException
    {
    }
    @Override public void updateVersion(int version) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getCurrentVpnServiceOwner() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void switchVpnService(java.lang.String currPkg) throws android.os.RemoteException
    {
    }
    @Override public boolean isVpnConnected() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setVpnConnect(boolean isConnect, boolean isBindNewVPN, int reason) throws android.os.RemoteException
    {
    }
    @Override public void registerCallback(java.lang.String packageName, com.pelsavio.vpn.common.TmVPNStateCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(java.lang.String packageName) throws android.os.RemoteException
    {
    }
    @Override public void enableWhiteList(boolean enable) throws android.os.RemoteException
    {
    }
    @Override public void register(java.lang.String pkg_name, com.pelsavio.vpn.common.TmVPNServiceCallback cb) throws android.os.RemoteException
    {
    }
    @Override public boolean isProductVPNEnable(java.lang.String productPackage) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void enableProductVPN(java.lang.String productPackage, boolean isEnable, java.lang.String version) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getRootCA() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void startYamatoLocalVPN() throws android.os.RemoteException
    {
    }
    @Override public void reloadNGX() throws android.os.RemoteException
    {
    }
    @Override public void stopVpn() throws android.os.RemoteException
    {
    }
    @Override public void setVpnServiceOwner(java.lang.String packageName) throws android.os.RemoteException
    {
    }
    @Override public boolean isTmCommInstalled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void addToRuntimeTrustManager() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.pelsavio.vpn.common.IRemoteTmVPNService
  {
    private static final java.lang.String DESCRIPTOR = "com.pelsavio.vpn.common.IRemoteTmVPNService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.pelsavio.vpn.common.IRemoteTmVPNService interface,
     * generating a proxy if needed.
     */
    public static com.pelsavio.vpn.common.IRemoteTmVPNService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.pelsavio.vpn.common.IRemoteTmVPNService))) {
        return ((com.pelsavio.vpn.common.IRemoteTmVPNService)iin);
      }
      return new com.pelsavio.vpn.common.IRemoteTmVPNService.Stub.Proxy(obj);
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
        case TRANSACTION_getLatestVersion:
        {
          data.enforceInterface(descriptor);
          int _result = this.getLatestVersion();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getTmCommVersionInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getTmCommVersionInfo(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_updateTmVPNVersionInfo:
        {
          data.enforceInterface(descriptor);
          com.pelsavio.vpn.common.TmVPNVersionInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.pelsavio.vpn.common.TmVPNVersionInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateTmVPNVersionInfo(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateVersion:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.updateVersion(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCurrentVpnServiceOwner:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getCurrentVpnServiceOwner();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_switchVpnService:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.switchVpnService(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isVpnConnected:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isVpnConnected();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setVpnConnect:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          int _arg2;
          _arg2 = data.readInt();
          this.setVpnConnect(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.pelsavio.vpn.common.TmVPNStateCallback _arg1;
          _arg1 = com.pelsavio.vpn.common.TmVPNStateCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_enableWhiteList:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.enableWhiteList(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_register:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.pelsavio.vpn.common.TmVPNServiceCallback _arg1;
          _arg1 = com.pelsavio.vpn.common.TmVPNServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.register(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isProductVPNEnable:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.isProductVPNEnable(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_enableProductVPN:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          java.lang.String _arg2;
          _arg2 = data.readString();
          this.enableProductVPN(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getRootCA:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getRootCA();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_startYamatoLocalVPN:
        {
          data.enforceInterface(descriptor);
          this.startYamatoLocalVPN();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_reloadNGX:
        {
          data.enforceInterface(descriptor);
          this.reloadNGX();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopVpn:
        {
          data.enforceInterface(descriptor);
          this.stopVpn();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setVpnServiceOwner:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setVpnServiceOwner(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isTmCommInstalled:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isTmCommInstalled();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_addToRuntimeTrustManager:
        {
          data.enforceInterface(descriptor);
          this.addToRuntimeTrustManager();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.pelsavio.vpn.common.IRemoteTmVPNService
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
      @Override public int getLatestVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getLatestVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getLatestVersion();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getTmCommVersionInfo(java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTmCommVersionInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getTmCommVersionInfo(pkgName);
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
      @Override public void updateTmVPNVersionInfo(com.pelsavio.vpn.common.TmVPNVersionInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateTmVPNVersionInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateTmVPNVersionInfo(info);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateVersion(int version) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(version);
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateVersion(version);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getCurrentVpnServiceOwner() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentVpnServiceOwner, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCurrentVpnServiceOwner();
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
      @Override public void switchVpnService(java.lang.String currPkg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(currPkg);
          boolean _status = mRemote.transact(Stub.TRANSACTION_switchVpnService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().switchVpnService(currPkg);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isVpnConnected() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isVpnConnected, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isVpnConnected();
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
      @Override public void setVpnConnect(boolean isConnect, boolean isBindNewVPN, int reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((isConnect)?(1):(0)));
          _data.writeInt(((isBindNewVPN)?(1):(0)));
          _data.writeInt(reason);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setVpnConnect, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setVpnConnect(isConnect, isBindNewVPN, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void registerCallback(java.lang.String packageName, com.pelsavio.vpn.common.TmVPNStateCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(packageName, cb);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(packageName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void enableWhiteList(boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_enableWhiteList, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().enableWhiteList(enable);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void register(java.lang.String pkg_name, com.pelsavio.vpn.common.TmVPNServiceCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(pkg_name);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().register(pkg_name, cb);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isProductVPNEnable(java.lang.String productPackage) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(productPackage);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isProductVPNEnable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isProductVPNEnable(productPackage);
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
      @Override public void enableProductVPN(java.lang.String productPackage, boolean isEnable, java.lang.String version) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(productPackage);
          _data.writeInt(((isEnable)?(1):(0)));
          _data.writeString(version);
          boolean _status = mRemote.transact(Stub.TRANSACTION_enableProductVPN, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().enableProductVPN(productPackage, isEnable, version);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getRootCA() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRootCA, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getRootCA();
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
      @Override public void startYamatoLocalVPN() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startYamatoLocalVPN, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startYamatoLocalVPN();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void reloadNGX() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_reloadNGX, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().reloadNGX();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopVpn() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopVpn, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopVpn();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setVpnServiceOwner(java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setVpnServiceOwner, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setVpnServiceOwner(packageName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isTmCommInstalled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isTmCommInstalled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isTmCommInstalled();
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
      @Override public void addToRuntimeTrustManager() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_addToRuntimeTrustManager, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().addToRuntimeTrustManager();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.pelsavio.vpn.common.IRemoteTmVPNService sDefaultImpl;
    }
    static final int TRANSACTION_getLatestVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getTmCommVersionInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_updateTmVPNVersionInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_updateVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getCurrentVpnServiceOwner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_switchVpnService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_isVpnConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setVpnConnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_enableWhiteList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_isProductVPNEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_enableProductVPN = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getRootCA = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_startYamatoLocalVPN = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_reloadNGX = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_stopVpn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_setVpnServiceOwner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_isTmCommInstalled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_addToRuntimeTrustManager = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    public static boolean setDefaultImpl(com.pelsavio.vpn.common.IRemoteTmVPNService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.pelsavio.vpn.common.IRemoteTmVPNService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int getLatestVersion() throws android.os.RemoteException;
  public java.lang.String getTmCommVersionInfo(java.lang.String pkgName) throws android.os.RemoteException;
  public void updateTmVPNVersionInfo(com.pelsavio.vpn.common.TmVPNVersionInfo info) throws android.os.RemoteException;
  public void updateVersion(int version) throws android.os.RemoteException;
  public java.lang.String getCurrentVpnServiceOwner() throws android.os.RemoteException;
  public void switchVpnService(java.lang.String currPkg) throws android.os.RemoteException;
  public boolean isVpnConnected() throws android.os.RemoteException;
  public void setVpnConnect(boolean isConnect, boolean isBindNewVPN, int reason) throws android.os.RemoteException;
  public void registerCallback(java.lang.String packageName, com.pelsavio.vpn.common.TmVPNStateCallback cb) throws android.os.RemoteException;
  public void unregisterCallback(java.lang.String packageName) throws android.os.RemoteException;
  public void enableWhiteList(boolean enable) throws android.os.RemoteException;
  public void register(java.lang.String pkg_name, com.pelsavio.vpn.common.TmVPNServiceCallback cb) throws android.os.RemoteException;
  public boolean isProductVPNEnable(java.lang.String productPackage) throws android.os.RemoteException;
  public void enableProductVPN(java.lang.String productPackage, boolean isEnable, java.lang.String version) throws android.os.RemoteException;
  public java.lang.String getRootCA() throws android.os.RemoteException;
  public void startYamatoLocalVPN() throws android.os.RemoteException;
  public void reloadNGX() throws android.os.RemoteException;
  public void stopVpn() throws android.os.RemoteException;
  public void setVpnServiceOwner(java.lang.String packageName) throws android.os.RemoteException;
  public boolean isTmCommInstalled() throws android.os.RemoteException;
  public void addToRuntimeTrustManager() throws android.os.RemoteException;
}
