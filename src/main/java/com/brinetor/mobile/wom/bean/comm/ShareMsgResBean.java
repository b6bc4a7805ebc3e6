/*
 * Parses a share-message response into three parts: the sender user id, a list of share entries,
 * and a share password. Each entry is converted by ShareContentUtils and stamped with that user. A
 * failure is logged, and entries added before it stay in the list. spwd is set only when the whole
 * loop succeeds.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.umeng.share.bean.ShareContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 获取分享消息列表返回
 */
public class ShareMsgResBean extends BaseResponseBean implements Serializable  {
    private static final long serialVersionUID = 2718758379574717747L;
    /**分享用户的userid*/
    private String user;
    /**分享内容集合*/
    private List<ShareContent> shareContent = new ArrayList<ShareContent>();

    public ShareMsgResBean(String jsonStr) {
        super(jsonStr);
        try {
            JSONObject json = getJson();
            user = json.optString("user");
            // getJSONArray and getJSONObject throw on a missing list or a non-object entry, which
            // ends parsing at that point.
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                ShareContent sc = ShareContentUtils.toShareContent(obj);
                // Copies the top-level user onto every entry.
                sc.setUser(user);
                shareContent.add(sc);
            }

            // 更新检测到的值
            this.setSpwd(json.optString("spwd"));

        } catch (Exception e) {
            MLog.e("BaseResponseBean", e.getLocalizedMessage(), e);
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<ShareContent> getShareContent() {
        return shareContent;
    }

    public void setShareContent(List<ShareContent> shareContent) {
        this.shareContent = shareContent;
    }
    
    private String spwd; // 分享密码
    public String getSpwd() {
        return spwd;
    }

    public void setSpwd(String spwd) {
        this.spwd = spwd;
    }

}
