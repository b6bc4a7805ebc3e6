/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the share service. postShare hands the text, title and
 * link to the system share sheet (ACTION_SEND), for every platform (registered handlers are only recorded).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	public static final int CODE_OK = 200;
	public static final int CODE_NO_SHARE_APP = 40002;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String appWebSite;
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	/**
	 * The image is stored, but send never reads it, so no picture is shared, unlike the Umeng SDK.
	 */
	public void setShareImage(UMImage image) {
		shareMedia = image;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		int code = platform == null ? CODE_NO_SHARE_APP : send(context, platform);
		if (code == CODE_OK) {
			entity.incrementShareCount();
		}
		if (config.isShowToast()) {
			Toast.makeText(context, code == CODE_OK ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		}
		if (listener != null) {
			listener.onComplete(platform, code, entity);
		}
	}

	private int send(Context context, SHARE_MEDIA platform) {
		String text = shareContent;
		String title = null;
		String link = appWebSite;
		if (shareMedia instanceof BaseShareContent) {
			BaseShareContent media = (BaseShareContent) shareMedia;
			if (!TextUtils.isEmpty(media.getShareContent())) {
				text = media.getShareContent();
			}
			title = media.getTitle();
			if (!TextUtils.isEmpty(media.getTargetUrl())) {
				link = media.getTargetUrl();
			}
		}
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		if (!TextUtils.isEmpty(link) && body.indexOf(link) < 0) {
			body.append(' ').append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body.toString().trim());
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// Every platform goes to the system chooser, and the result counts as success once it
		// opens, whereas the Umeng SDK posts through the chosen platform and reports that
		// platform's answer.
		Intent chooser = Intent.createChooser(send, platform.name());
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
			return CODE_OK;
		} catch (ActivityNotFoundException e) {
			return CODE_NO_SHARE_APP;
		}
	}
}
