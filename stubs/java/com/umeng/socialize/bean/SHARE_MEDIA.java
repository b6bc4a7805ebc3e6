/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: the share platforms the app uses.
 */
package com.umeng.socialize.bean;

/**
 * Only six platforms here, whereas the SDK's enum has more, such as SMS and EMAIL.
 */
public enum SHARE_MEDIA {
	SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, TENCENT
}
