/*
 * Builds the TLV objects for test result reports from a running `TestService`: serving cell,
 * neighbour cells, location, and a status tag with wifi, airplane, GPS, call and network state.
 * `getTestResultUnit` puts them into one `TestResultUnit`, and `signalServiceIsStart` separately
 * checks whether a service class is running. Every call only reads from the service and builds new
 * objects.
 */
package com.rensalia.power.mobileservice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.rensalia.power.mobileservice.data.CellInfo;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.server.comm.bean.cell.CellInfoTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.TestResultApplicationAndNetworkCardTag;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp.TestResultUnit;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.TestResultSwitchStatusTag;
import com.rensalia.power.mobileservice.service.impl.TestService;

import java.util.ArrayList;
import java.util.List;

/** 从测试服务取手机状态，组装成上报用的 TLV */
public class MyPhoneUtil {
	private static final String TAG = "MyPhoneUtil";

	/** 指定类名的服务是否在运行 */
	@SuppressWarnings("deprecation")
	public static boolean signalServiceIsStart(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are checked, and the name must equal the fully qualified
		// class name.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** kind: 1 http, 2 ping, 3 ftp */
	public static TestResultUnit getTestResultUnit(TestService service, int phoneTime,
			TestResultApplicationAndNetworkCardTag speedTag, int kind) {
		TestResultUnit unit = new TestResultUnit();
		unit.setMainCellInfo(getMainCellTlv(service));
		unit.setGpsTlv(getGpsTlv(service.getLocation()));
		TestResultSwitchStatusTag status = getTestResultSwitchStatusTag(service, kind);
		// The clock time the status tag set itself is replaced by the caller's `phoneTime`.
		status.setPhoneTime(phoneTime);
		unit.setSwitchStatusTag(status);
		unit.setApplicationAndNetworkCardTag(speedTag);
		unit.setNbCellInfoList(getNebCellTlv(service.getNeighboringCellInfo()));
		return unit;
	}

	public static CellInfoTlv getMainCellTlv(TestService service) {
		return new CellInfoTlv(true, service.getLac(), service.getCid(), service.getPsc(),
				service.getRssi(), service.getNetworkType());
	}

	/** 没有定位时返回无效标记的空位置（不返回 null） */
	public static GPSTlv getGpsTlv(BDLocation location) {
		if (location == null) {
			return new GPSTlv();
		}
		// Longitude comes before latitude here, then altitude, speed and radius.
		return new GPSTlv(location.getLongitude(), location.getLatitude(), location.getAltitude(),
				location.getSpeed(), location.getRadius());
	}

	/** type: 0 空闲, 1 http, 2 ping, 3 ftp */
	public static TestResultSwitchStatusTag getTestResultSwitchStatusTag(TestService service, int type) {
		TestResultSwitchStatusTag tag = new TestResultSwitchStatusTag();
		tag.setPhoneTime((int) (System.currentTimeMillis() / 1000));
		tag.setTestType(type);
		// A failure in these reads leaves the remaining flags at the tag's defaults; call state
		// and network type below are still filled.
		try {
			tag.setWifiOpen(service.isOpenedWifi());
			tag.setWifiConnected(service.isConnectWifi());
			tag.setAirplane(service.isAirplaneModeOn());
			LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
			// GPS counts as open only when the location manager exists and its GPS provider is
			// enabled.
			tag.setGpsOpen(lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString(), e);
		}
		tag.setCallState(service.getCallState());
		tag.setNetworkType(service.getNetworkType());
		return tag;
	}

	/**
	 * Always returns a list, empty for null input; the first argument is false here and true in
	 * `getMainCellTlv`.
	 */
	public static List<CellInfoTlv> getNebCellTlv(List<CellInfo> cells) {
		List<CellInfoTlv> list = new ArrayList<CellInfoTlv>();
		if (cells != null) {
			for (CellInfo c : cells) {
				list.add(new CellInfoTlv(false, c.getLac(), c.getCid(), c.getPsc(), c.getRssi(),
						c.getNetworkType()));
			}
		}
		return list;
	}
}
