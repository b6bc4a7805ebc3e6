/*
 * Hand-built binder contract with a single call that lets a client override how the hotspot
 * watcher reacts. Stub decodes the call on the service side, and Proxy encodes it on the client
 * side. asInterface returns the local Stub when the binder is in the same process. DESCRIPTOR and
 * the transaction code must match on both ends.
 */
package com.brinetor.mobilewlan.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * WLAN 热点监听服务接口 (手写的 AIDL 形式)。
 */
public interface IWlanUtilService extends IInterface {
	/**
	 * 本次运行的热点处理方式: 1 自动登录, 2 提醒, 3 不操作; 0 = 按设置项 "wlanSettingsVal"。
	 */
	void loginControl(int code) throws RemoteException;

	abstract class Stub extends Binder implements IWlanUtilService {
		private static final String DESCRIPTOR = "com.brinetor.mobilewlan.wifi.IWlanUtilService";
		static final int TRANSACTION_loginControl = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** null 时返回 null */
		public static IWlanUtilService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IWlanUtilService) {
				return (IWlanUtilService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_loginControl) {
				data.enforceInterface(DESCRIPTOR);
				// The int is the only payload. It is read after the token check, in the order
				// Proxy wrote it.
				loginControl(data.readInt());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWlanUtilService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void loginControl(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					remote.transact(TRANSACTION_loginControl, data, reply, 0);
					// Rethrows an exception the service reported. Both parcels are recycled either
					// way, since nothing is returned.
					reply.readException();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
	}
}
