/*
 * Defines a three-call binder contract for the WLAN session and hand-builds its plumbing. Stub is
 * the service-side Binder that decodes transaction codes and calls the real methods. Proxy is the
 * client side that packs each call into a Parcel and reads the reply. asInterface chooses between
 * them. Both ends must agree on DESCRIPTOR and on the code order, or every call breaks.
 */
package com.brinetor.mobilewlan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * WLAN 上网会话接口 (手写的 AIDL 形式)。
 */
public interface IWlanService extends IInterface {
	/** 在当前已连接的运营商热点上开始上网会话; 未连接时返回 false */
	boolean doLogin() throws RemoteException;

	/** 结束上网会话并断开热点 */
	void doLogOff() throws RemoteException;

	/** 会话开始时间, 0 = 未登录 */
	long getConnStartTime() throws RemoteException;

	abstract class Stub extends Binder implements IWlanService {
		/**
		 * Interface token that Proxy writes and enforceInterface checks. The two must match
		 * exactly.
		 */
		private static final String DESCRIPTOR = "com.brinetor.mobilewlan.service.IWlanService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION and must keep this order on both ends.
		 */
		static final int TRANSACTION_doLogin = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_doLogOff = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getConnStartTime = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** null 时返回 null */
		public static IWlanService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Returns the Stub itself when the binder was created in this process, because
			// attachInterface registered it, so calls skip parceling. For a remote binder the
			// lookup yields null and a Proxy wraps it.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IWlanService) {
				return (IWlanService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_doLogin:
				data.enforceInterface(DESCRIPTOR);
				boolean ok = doLogin();
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0, and Proxy.doLogin reads any non-zero
				// value as true.
				reply.writeInt(ok ? 1 : 0);
				return true;
			case TRANSACTION_doLogOff:
				data.enforceInterface(DESCRIPTOR);
				doLogOff();
				reply.writeNoException();
				return true;
			case TRANSACTION_getConnStartTime:
				data.enforceInterface(DESCRIPTOR);
				long t = getConnStartTime();
				reply.writeNoException();
				reply.writeLong(t);
				return true;
			default:
				// Unknown codes fall to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IWlanService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Shared by all three calls. It writes the token, sends the code with no arguments,
			 * and rethrows any exception the service reported. The request parcel is always
			 * recycled here. The reply comes back open, and each caller must read its value and
			 * then recycle it.
			 */
			private Parcel call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			@Override
			public boolean doLogin() throws RemoteException {
				Parcel reply = call(TRANSACTION_doLogin);
				boolean ok = reply.readInt() != 0;
				reply.recycle();
				return ok;
			}

			@Override
			public void doLogOff() throws RemoteException {
				call(TRANSACTION_doLogOff).recycle();
			}

			@Override
			public long getConnStartTime() throws RemoteException {
				Parcel reply = call(TRANSACTION_getConnStartTime);
				long t = reply.readLong();
				reply.recycle();
				return t;
			}
		}
	}
}
