/*
 * Defines the binder interface a client uses to start tests, poll progress and request
 * registration, with a `Stub`/`Proxy` pair in the AIDL layout. `asInterface` returns the service's
 * `Stub` itself in the same process, otherwise a `Proxy`. The `Proxy` writes the interface token
 * and arguments into a `Parcel` and calls `transact`. `onTransact` checks the token, dispatches by
 * code to the implementation, then writes a no-exception marker before the result. `Proxy` reads
 * these back in the same order.
 */
package com.rensalia.power.mobileservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 测试服务接口（按 AIDL 生成代码的样式手写） */
public interface ITestService extends IInterface {

	/** 开始一次测试；返回命令 id(>0)，0 忙，<0 SD 卡不可用 */
	int singleTest(String commJson) throws RemoteException;

	/** 最近一条测试进度的 JSON，没有时为 null */
	String nowMessage() throws RemoteException;

	/** 向服务器注册终端（异步） */
	void registModel() throws RemoteException;

	abstract class Stub extends Binder implements ITestService {
		/**
		 * Serves both as the token checked on every call and as the key for `queryLocalInterface`;
		 * client and service must use the same string.
		 */
		private static final String DESCRIPTOR = "com.rensalia.power.mobileservice.service.ITestService";
		/**
		 * `Proxy` and `onTransact` must agree on these offsets from `FIRST_CALL_TRANSACTION`;
		 * reordering them breaks remote calls.
		 */
		static final int TRANSACTION_singleTest = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_nowMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registModel = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering under the descriptor lets `queryLocalInterface` return this object
			// in-process, so local calls skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		public static ITestService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ITestService) {
				return (ITestService) local;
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
			case INTERFACE_TRANSACTION:
				// `INTERFACE_TRANSACTION` is answered with the descriptor so the framework can ask
				// for the interface name.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_singleTest:
				data.enforceInterface(DESCRIPTOR);
				int id = singleTest(data.readString());
				// Must precede the result, because `Proxy` calls `readException` before reading
				// the value.
				reply.writeNoException();
				reply.writeInt(id);
				return true;
			case TRANSACTION_nowMessage:
				data.enforceInterface(DESCRIPTOR);
				String msg = nowMessage();
				reply.writeNoException();
				reply.writeString(msg);
				return true;
			case TRANSACTION_registModel:
				data.enforceInterface(DESCRIPTOR);
				registModel();
				reply.writeNoException();
				return true;
			default:
				// Unknown codes go to `Binder`'s default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements ITestService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int singleTest(String commJson) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(commJson);
					// Flags 0 make this a blocking two-way call that waits for the reply.
					remote.transact(TRANSACTION_singleTest, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					// Both parcels are recycled in `finally`, also when `transact` or
					// `readException` throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String nowMessage() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_nowMessage, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registModel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_registModel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
