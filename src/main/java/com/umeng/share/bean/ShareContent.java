/*
 * A serializable holder for one share action: a type code, the text and reply text, an image given
 * as a URL or a Bitmap, the target SHARE_MEDIA, a user, a jump link and an aid. Only the Bitmap is
 * dropped on serialization. getJumpUrl falls back to the static DEFAULT_LOCATION_URL, which all
 * instances share.
 */
package com.umeng.share.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;

public class ShareContent implements Serializable {

    /**
     * A fixed id keeps serialized instances readable while the fields stay compatible; changing it
     * makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 2780600052587559144L;

    /**
     * Codes meant for the type field; setType accepts any int without checking it against these.
     */
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_NETWORK_DIAGNOSIS = 3;
    public static final int TYPE_TASK_FOR = 4;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_EXCHANGE_GIFTS = 5;
    public static final int TYPE_BROADBAND = 6;
    public static final int TYPE_TASK = 7;
    public static final int HOT_JOB = 8;
    public static final int SEND_RED_BAG_WOM = 9;
    public static final int SEND_RED_BAG_NOR = 10;
    public static final int SC_HOT_JOB = 11;
    public static final int GET_RED_BAG = 8;
    public static final int INVITE_FRIENDS = 12;
    /**
     * Static, so it is shared by every instance and never serialized; getJumpUrl returns it,
     * possibly null, when jumpUrl is null or empty.
     */
    public static String DEFAULT_LOCATION_URL;

    private int type;
    private String content;
    private String reContent;
    // Not serializable: left out when an instance is passed as a serialized extra.
    private transient Bitmap bitmap;
    private String imgUrl;
    private SHARE_MEDIA way;
    private String user;
    private String jumpUrl;
    private int aid;

    /**
     * These int codes are separate from the SHARE_MEDIA held in way, and no member of this class
     * maps between them.
     */
    public static final int WAY_WEIXIN_CIRCLE = 1;
    public static final int WAY_SINA_WEIBO = 2;
    public static final int WAY_TX_WEIBO = 3;
    public static final int WAY_QZONE = 4;
    public static final int WAY_QQ = 5;
    public static final int WAY_WEIXIN = 6;


    public ShareContent() {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public SHARE_MEDIA getWay() {
        return way;
    }

    public void setWay(SHARE_MEDIA way) {
        this.way = way;
    }


    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


    public String getReContent() {
        return reContent;
    }

    public void setReContent(String reContent) {
        this.reContent = reContent;
    }

    /**
     * After deserialization this returns null even if a Bitmap was set before.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A null or empty jumpUrl yields DEFAULT_LOCATION_URL, while a jumpUrl of "x" yields "x".
     */
    public String getJumpUrl() {
        return TextUtils.isEmpty(jumpUrl) ? DEFAULT_LOCATION_URL : jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
