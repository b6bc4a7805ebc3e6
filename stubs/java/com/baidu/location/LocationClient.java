/*
 * Stand-in for the Baidu location SDK: a client on top of Android's LocationManager. start()
 * listens to the network provider (and GPS when setOpenGps(true)); each new fix is handed to the
 * registered listeners on the main thread, with a Geocoder address when setAddrType("all") and a
 * Geocoder is present. requestLocation() hands on the last known fix if it is newer than the last
 * one delivered. Without permission or providers nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private boolean registered;
	private long lastDelivered = Long.MIN_VALUE;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void start() {
		started = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started || registered) {
					return;
				}
				registered = true;
				LocationManager lm = manager();
				long interval = option.scanSpan >= 1000 ? option.scanSpan : 1000;
				for (String provider : providers()) {
					try {
						if (lm.getProvider(provider) != null) {
							lm.requestLocationUpdates(provider, interval, 0, platformListener, Looper.getMainLooper());
						}
					} catch (RuntimeException e) {
						Log.w(TAG, provider + ": " + e);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				registered = false;
				try {
					manager().removeUpdates(platformListener);
				} catch (RuntimeException e) {
					Log.w(TAG, e.toString());
				}
			}
		});
	}

	/** @return 0 when a request was queued, 1 when the client is not started */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				Location best = null;
				for (String provider : providers()) {
					try {
						Location l = manager().getLastKnownLocation(provider);
						if (l != null && (best == null || l.getTime() > best.getTime())) {
							best = l;
						}
					} catch (RuntimeException e) {
						Log.w(TAG, provider + ": " + e);
					}
				}
				if (best != null && best.getTime() > lastDelivered) {
					deliver(best);
				}
			}
		});
		return 0;
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		list.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		return list;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void deliver(final Location location) {
		if (!started || location == null) {
			return;
		}
		lastDelivered = location.getTime();
		final BDLocation bd = new BDLocation(location);
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			new Thread(TAG) {
				@Override
				public void run() {
					try {
						List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
								bd.getLatitude(), bd.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								sb.append(a.getAddressLine(i));
							}
							bd.setAddrStr(sb.toString());
						}
					} catch (Exception e) {
						Log.w(TAG, "geocoder: " + e);
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							notifyListeners(bd);
						}
					});
				}
			}.start();
		} else {
			notifyListeners(bd);
		}
	}

	private void notifyListeners(BDLocation bd) {
		List<BDLocationListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener l : copy) {
			l.onReceiveLocation(bd);
		}
	}
}
