/*
 * Looks up the share text and links for a screen position and a share platform. The constructor
 * reads two JSON sources once: the copy saved in storage by update and the bundled default asset,
 * each wrapped in a ShareMsgResBean. getShareContent searches the saved copy first and falls back
 * to the default copy. update only rewrites the stored file, so an existing instance keeps the
 * content it read at construction. toShareContent maps one JSON entry to a ShareContent, and the
 * menu-ID helpers map a platform to its position ID.
 */
package com.brinetor.mobile.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.brinetor.mobile.wom.bean.comm.ShareMsgResBean;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取分享的内容
 * 
 */
public class ShareContentUtils {

	private static final String TAG = ShareContentUtils.class.getSimpleName();

	public static final String SHARE_MSG_FILE_STOREGE = "share_msg.txt";

	private static final String DEFAULT_SHARE_MSG = "default_share_msg.txt";

	/**
	 * Each six-entry array is indexed by platform in the order getMenuId reads it: 0 WeChat
	 * moments, 1 Sina, 2 Tencent, 3 QZone, 4 QQ, 5 WeChat friend.
	 */
	public static final String[] SET_SHARE = { "1.1.1.4.1", "1.1.1.4.2",
			"1.1.1.4.3", "1.1.1.4.4", "1.1.1.4.5", "1.1.1.4.6" };

	public static final String[] MY_GIFT_SHARE = { "1.6.3.1", "1.6.3.2",
			"1.6.3.3", "1.6.3.4", "1.6.3.5", "1.6.3.6" };

	public static final String[] G3_TEST_SHARE = { "", "", "", "", "", "" };

	public static final String[] TEST_DETAIL_SHARE = { "1.11.2.1", "1.11.2.2",
			"1.11.2.3", "1.11.2.4", "1.11.2.5", "1.11.2.6" };

	public static final String[] GIFT_EXCHANGE_SHARE = { "1.6.4.1.1",
			"1.6.4.1.2", "1.6.4.1.3", "1.6.4.1.4", "1.6.4.1.5", "1.6.4.1.6" };

	public static final String[] JOB_SHARE = { "1.7.4.1", "1.7.4.2",
			"1.7.4.3", "1.7.4.4", "1.7.4.5", "1.7.4.6" };

	public static final String[] JOB_REWARD_SHARE = { "1.7.5.1", "1.7.5.2",
			"1.7.5.3", "1.7.5.4", "1.7.5.5", "1.7.5.6" };

	public static final String[] BROADBAND_SHARE = { "2.0.3.1.1",
			"2.0.3.1.2", "2.0.3.1.3", "2.0.3.1.4", "2.0.3.1.5", "2.0.3.1.6", };

	public static final String[] HOT_JOB_SHARE = { "", "", "", "", "", "" };

	public static final String[] GET_RED_BAG_SHARE = { "1.1.8.2.2", "1.1.8.2.2",
			"1.1.8.2.2", "1.1.8.2.2", "1.1.8.2.2", "1.1.8.2.2" };

	public static final String[] SEND_RED_BAG_SHARE = { "1.1.8.1.2.3",
			"1.1.8.1.2.3", "1.1.8.1.2.3", "1.1.8.1.2.3", "1.1.8.1.2.3",
			"1.1.8.1.2.3" };

	public static final String[] INVITE_FRIENDS = { "1.1.10.1.1",
			"1.1.10.1.2", "1.1.10.1.3", "1.1.10.1.4", "1.1.10.1.5",
			"1.1.10.1.6" };

	public static final String[] JOB_DAILY_SHARE = { "1.7.3.1.1", "1.7.3.1.2",
			"1.7.3.1.3", "1.7.3.1.4", "1.7.3.1.5", "1.7.3.1.6" };

	public static final String[] JOB_DAILY_OK_SHARE = { "1.7.3.2.1", "1.7.3.2.2",
			"1.7.3.2.3", "1.7.3.2.4", "1.7.3.2.5", "1.7.3.2.6" };

	private Context context;

	private ShareMsgResBean contentBean;

	private ShareMsgResBean defaultBean;

	public ShareContentUtils(Context context) {
		this.context = context;
		// Both beans are built here and never reassigned, so the lookups read only what existed
		// when this object was created.
		init();
	}

	private void init() {
		String contentStr = getContentFromExternal();
		String defaultStr = getDefaultContentStream();
		MLog.d(TAG, "defaultShareStr:" + defaultStr);
		contentBean = new ShareMsgResBean(contentStr);
		defaultBean = new ShareMsgResBean(defaultStr);
	}

	/**
	 * 从外部存储中获取分享内容
	 * 
	 * @return 读取的内容,读取失败时为<code>null</code>
	 */
	private String getContentFromExternal() {
		String result = null;
		try {
			// The bytes are decoded with the platform default charset; on an IOException result
			// stays null and is still passed to ShareMsgResBean.
			result = new String(FileStoregeUtils.read(context,
					SHARE_MSG_FILE_STOREGE));
		} catch (IOException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		}
		return result;
	}

	/**
	 * 向外部存储更新信息
	 */
	public void update(String response) {
		try {
			// Writes the raw response for the next instance to read; contentBean in this instance
			// is not refreshed.
			FileStoregeUtils.write(context, SHARE_MSG_FILE_STOREGE,
					response.getBytes());
		} catch (IOException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取默认的分享的数据流
	 * 
	 * @return 默认分享内容,读取失败时为""
	 */
	private String getDefaultContentStream() {
		AssetManager am = context.getAssets();
		// try-with-resources closes the asset stream on both the normal and the error path.
		try (InputStream in = am.open(DEFAULT_SHARE_MSG)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i;
			// Reads one byte at a time until read returns -1 at end of stream.
			while (-1 != (i = in.read())) {
				baos.write(i);
			}
			return baos.toString();
		} catch (IOException e) {
			MLog.e(TAG, e.getLocalizedMessage(), e);
		}
		// Reached only after an IOException, since the loop path returns above.
		MLog.e(TAG, "没有设置分享的默认值");
		return "";
	}

	/**
	 * 获取某个位置某个平台的分享内容
	 * 
	 * @param type
	 * @param way
	 * @return "",如果没有,反之,返回内容
	 */
	public String getContent(int type, SHARE_MEDIA way) {
		ShareContent sc = getShareContent(type, way);
		// A missing entry and an entry with empty text both give "", so callers never get null.
		if (sc == null || StringUtils.isEmpty(sc.getContent())) {
			return "";
		}
		return sc.getContent();
	}

	public ShareContent getShareContent(int type, SHARE_MEDIA way) {
		// A saved bean that loaded but has no entry for this type and platform still falls through
		// to the defaults.
		if (contentBean.isSuccess()) {
			ShareContent content = getShareContent(contentBean, type, way);
			if (content != null) {
				return content;
			}
		}
		if (defaultBean.isSuccess()) {
			return getShareContent(defaultBean, type, way);
		}
		return null;
	}

	private ShareContent getShareContent(ShareMsgResBean bean, int type,
			SHARE_MEDIA way) {
		List<ShareContent> scs = bean.getShareContent();
		ShareContent sc;
		// Linear scan; with duplicate entries the first match in list order wins.
		for (int i = 0; i < scs.size(); i++) {
			sc = scs.get(i);
			if (sc.getType() == type && sc.getWay() == way) {
				return sc;
			}
		}
		return null;
	}

	/**
	 * 将JSONObject 转换成 Share Content
	 */
	public static ShareContent toShareContent(JSONObject obj) {
		ShareContent sc = new ShareContent();
		// optInt gives 0 when "way" is absent or not a number; a value matching no case leaves the
		// way unset.
		int way = obj.optInt("way");
		switch (way) {
		case ShareContent.WAY_WEIXIN_CIRCLE:
			sc.setWay(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case ShareContent.WAY_SINA_WEIBO:
			sc.setWay(SHARE_MEDIA.SINA);
			break;
		case ShareContent.WAY_TX_WEIBO:
			sc.setWay(SHARE_MEDIA.TENCENT);
			break;
		case ShareContent.WAY_QZONE:
			sc.setWay(SHARE_MEDIA.QZONE);
			break;
		case ShareContent.WAY_QQ:
			sc.setWay(SHARE_MEDIA.QQ);
			break;
		case ShareContent.WAY_WEIXIN:
			sc.setWay(SHARE_MEDIA.WEIXIN);
			break;

		default:
			break;
		}
		// Missing string fields become "" through optString, and missing numbers become 0.
		sc.setType(obj.optInt("type"));
		sc.setContent(obj.optString("msg"));
		sc.setImgUrl(obj.optString("url"));
		sc.setJumpUrl(obj.optString("location"));
		sc.setAid(obj.optInt("aid"));
		return sc;
	}

	/**
	 * 根据媒体获取对应的位置分享ID
	 * 
	 * @param way
	 * @return menuIds 下标0-5 依次为 微信朋友圈、新浪微博、腾讯微博、QQ空间、QQ好友、微信好友
	 */
	public String getMenuId(String[] menuIds, SHARE_MEDIA way) {
		// The catch covers an array shorter than six, where for example QQ reads index 4 of a
		// four-entry array, and a null way, which makes the switch throw.
		try {
			switch (way) {
			case WEIXIN_CIRCLE:
				return menuIds[0];
			case SINA:
				return menuIds[1];
			case TENCENT:
				return menuIds[2];
			case QZONE:
				return menuIds[3];
			case QQ:
				return menuIds[4];
			case WEIXIN:
				return menuIds[5];
			// Platforms outside these six fall out of the switch and get null.
			default:
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	
	


	/**
	 * 根据媒体获取对应的位置分享ID
	 * 
	 * @param way
	 * @return idMap 键"4"-"9" 依次为 微信朋友圈、新浪微博、腾讯微博、QQ空间、QQ好友、微信好友
	 */
	public String getMenuIdForHotMap(Map<String, String> idMap, SHARE_MEDIA way) {

		try {
			// Same platform order as getMenuId, shifted to map keys "4" to "9", so QZone reads key
			// "7"; an absent key yields null from get.
			switch (way) {
			case WEIXIN_CIRCLE:
				return idMap.get("4");
			case SINA:
				return idMap.get("5");
			case TENCENT:
				return idMap.get("6");
			case QZONE:
				return idMap.get("7");
			case QQ:
				return idMap.get("8");
			case WEIXIN:
				return idMap.get("9");
			default:
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
