/*
 * Shares one piece of content to a single social platform through the social SDK, without showing
 * a share panel. The static share entry builds a fresh instance whose constructor registers the
 * WEIXIN handlers when an app id is found, and the QQ and QZONE handlers in every case.
 * shareContent checks the input and the network, configures the service, and picks a per-platform
 * builder from the content's way. Each builder loads text, image and target URL into the service
 * and calls postShare, whose listener shows a toast and then notifies the caller.
 */
package com.umeng.share;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.share.bean.ShareContent;
import com.umeng.share.bean.WXBean;
import com.umeng.share.util.AppUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {
	/**
	 * Static and read only on the SINA and TENCENT paths; while false, no sign-on handler is set
	 * for those platforms.
	 */
	private static boolean isOPenSSO = false;
	/**
	 * Assigned only in shareContent after the input and network checks, and the builders and
	 * postShare all rely on that order.
	 */
	private UMSocialService mController;
	private Activity mContext;
	/**
	 * Invoked once per finished post, after the toast, with the same ShareContent object that was
	 * passed to share.
	 */
	private ShareCallBackListener mShareListener;

	private ShareManager(Activity context, ShareCallBackListener listener) {
		mContext = context;
		mShareListener = listener;
		WXBean wxBean = ShareHelper.getWxAppId(mContext);
		Log.d("ShareManager", "wxBean:" + wxBean);
		// With no app id, neither WEIXIN handler is registered, but the QQ and QZONE handlers
		// below are still added.
		if (wxBean != null) {
			Log.d("ShareManager", "AppId:" + wxBean.getAppId());
			UMWXHandler wxHandler = new UMWXHandler(mContext, wxBean.getAppId(),
					wxBean.getAppSecret());
			wxHandler.addToSocialSDK();
			UMWXHandler wxCircleHandler = new UMWXHandler(mContext,
					wxBean.getAppId(), wxBean.getAppSecret());
			// The second handler has the same credentials but is marked as the circle target,
			// which WEIXIN_CIRCLE posts use.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
	}

	public static void share(Activity context, ShareContent shareContent,
			ShareCallBackListener shareListener) {
		// A new instance is made per call, so the handlers are registered again each time and the
		// listener belongs to this share only.
		ShareManager shareManager = new ShareManager(context, shareListener);
		shareManager.shareContent(shareContent);
	}

	private void shareContent(final ShareContent shareContent) {
		// A null content or a missing connection ends the share with a toast, and the callback is
		// never invoked.
		if (shareContent == null) {
			Toast.makeText(mContext, "未指定分享内容，分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtil.isConnected(mContext)) {
			Toast.makeText(mContext, "当前无网络，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The service is fetched by a fixed descriptor and set up again on each call; SDK toasts
		// are closed because postShare shows its own.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().setDefaultShareLocation(false);
		mController.setAppWebSite(ShareContent.DEFAULT_LOCATION_URL);
		mController.getConfig().closeToast();

		SHARE_MEDIA way = shareContent.getWay();
		// A way outside the six cases falls to default and posts nothing, so the callback is not
		// called.
		switch (way) {
		case SINA:
			if (isOPenSSO) {
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
			}
			// The user entry must be appended before setCommonShare reads the content, so these
			// two calls keep this order.
			buildUserContent(shareContent, 0);

			setCommonShare(shareContent);
			break;
		case QZONE:
			setQZONEShare(shareContent);
			break;
		case QQ:
			setQQShare(shareContent);
			break;
		case WEIXIN:
			setWxShare(shareContent);
			break;
		case WEIXIN_CIRCLE:
			setWxCircleShare(shareContent);
			break;
		case TENCENT: // 腾讯微博
			if (isOPenSSO) {
				mController.getConfig()
						.setSsoHandler(new TencentWBSsoHandler());
			}
			buildUserContent(shareContent, 1);

			setCommonShare(shareContent);
			break;
		default:
			break;
		}
	}
	private void setCommonShare(ShareContent shareContent) {
		Log.d("CommonShare", "shareContent:" + shareContent.getContent());
		mController.setShareContent(shareContent.getContent());
		// A non-empty image URL is set as media; otherwise a bundled drawable is used as the share
		// image.
		if (!TextUtils.isEmpty(shareContent.getImgUrl())) {
			mController.setShareMedia(new UMImage(mContext, shareContent
					.getImgUrl()));
		} else {
			mController.setShareImage(new UMImage(mContext,
					R.drawable.def_share_image_wb));
		}
		postShare(shareContent);
	}
	private void setQZONEShare(ShareContent shareContent) {
		Log.d("CommonShare", "shareContent:" + shareContent.getContent());
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setTargetUrl(shareContent.getJumpUrl());
		qZoneShareContent.setShareContent(shareContent.getContent());
		// Falls back to the bundled logo when there is no image URL, whereas setQQShare then sends
		// no image.
		if (!TextUtils.isEmpty(shareContent.getImgUrl())) {
			qZoneShareContent.setShareImage(new UMImage(mContext,
					shareContent.getImgUrl()));
		} else {
			qZoneShareContent.setShareImage(new UMImage(mContext,
					R.drawable.wechart_share_logo));
		}
		qZoneShareContent.setTargetUrl(shareContent.getJumpUrl());
		mController.setShareMedia(qZoneShareContent);
		postShare(shareContent);
	}

	private void setQQShare(ShareContent shareContent) {
		Log.d("CommonShare", "shareContent:" + shareContent.getContent());
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTargetUrl(shareContent.getJumpUrl());
		qqShareContent.setShareContent(shareContent.getContent());
		if (!TextUtils.isEmpty(shareContent.getImgUrl())) {
			qqShareContent.setShareImage(new UMImage(mContext,
					shareContent.getImgUrl()));
		}
		qqShareContent.setTargetUrl(shareContent.getJumpUrl());
		mController.setShareMedia(qqShareContent);
		postShare(shareContent);
	}
	private void setWxCircleShare(ShareContent shareContent) {
		// Both WEIXIN builders use the content text as the title and always send the bundled logo,
		// ignoring any image URL.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent.getContent());
		// 设置朋友圈title
		circleMedia.setTitle(shareContent.getContent());
		circleMedia.setShareImage(new UMImage(mContext,
				R.drawable.wechart_share_logo));
		circleMedia.setTargetUrl(shareContent.getJumpUrl());
		mController.setShareMedia(circleMedia);
		// 分享到朋友圈
		postShare(shareContent);

	}
	private void setWxShare(ShareContent shareContent) {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent.getContent());
		weixinContent.setTitle(shareContent.getContent());
		weixinContent.setTargetUrl(shareContent.getJumpUrl());
		weixinContent.setShareImage(new UMImage(mContext,
				R.drawable.wechart_share_logo));
		mController.setShareMedia(weixinContent);
		postShare(shareContent);
	}
	/**
	 * Every platform posts through here, so the caller's callback fires for each of them.
	 */
	private void postShare(final ShareContent content) {
		// 直接分享到指定平台，不弹出分享面板
		mController.postShare(mContext, content.getWay(),
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = "";
						// Only an eCode of exactly 200 counts as success, and the caller's
						// callback runs after either toast.
						if (eCode == 200) {
							showText = "发送成功";
							Toast.makeText(mContext, showText, Toast.LENGTH_LONG)
									.show();
						} else {
							showText = "发送失败";
							Toast.makeText(mContext, showText, Toast.LENGTH_LONG)
									.show();
						}
						mShareListener.onComplete(content);
					}
				});
	}
	/**
	 * Implemented by callers of share; for SINA and TENCENT the content passed back already
	 * carries the appended user suffix.
	 */
	public interface ShareCallBackListener {
		public void onComplete(ShareContent content);
	}

	/**
	 * Appends one entry from the ";"-separated user string to the content, in place on
	 * shareContent. Index 0 is used for SINA and 1 for TENCENT. For example, user "a;b" turns
	 * content "hi" into "hi  a" for SINA. With fewer than two entries or a null user, two spaces
	 * are still appended. Content that already ends with it is left as it is, so sharing the same
	 * object again does not append it twice.
	 */
	private void buildUserContent(ShareContent shareContent, int index) {
		String userStr = "";
		if (shareContent.getUser() != null) {
			// For example, user "x;y;z" gives three entries and index 0 picks "x", while a lone
			// "x" gives one entry and leaves userStr empty.
			String[] arr = shareContent.getUser().split(";");
			if (arr.length >= 2) {
				userStr = arr[index];
			}
		}

		String suffix = "  " + userStr;
		String content = shareContent.getContent();
		if (content == null || !content.endsWith(suffix)) {
			shareContent.setContent(content + suffix);
		}
	}

}
