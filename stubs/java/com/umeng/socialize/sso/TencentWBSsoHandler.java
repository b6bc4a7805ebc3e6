/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the TENCENT platform handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(null, null);
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.TENCENT;
	}
}
