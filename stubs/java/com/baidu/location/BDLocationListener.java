/* Stand-in for the Baidu location SDK: the listener interface the app implements. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
