/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): WeChat share content (WeiXinShareContent).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
