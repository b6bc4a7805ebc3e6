/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): platform-specific share content (text, image, link, title).
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String shareContent;
	private UMImage shareImage;
	private String targetUrl;
	private String title;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
