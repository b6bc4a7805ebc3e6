/*
 * Mutable event carrying a jump mode, an optional JSON parameter string and a banner flag, all
 * public fields.
 */
package com.brinetor.mobile.wom.bean.event;

/**
 * @Description h5中的banner跳转到原生
 */
public class WebToNativeEvent {
    public int jumpFlag;//跳转方式 1：h5 2：原生应用 3：活动
    public String paramJSON;//进入referer下级页面的参数（非必须）
    public boolean isBanner=false;//由于要区分webview页面是点击banner还是通过原生页面跳转进来的，所以要通过这个点击来区分
    public WebToNativeEvent(){}

    /**
     * isBanner keeps its false default here; callers set it separately.
     */
    public WebToNativeEvent(int jumpFlag, String paramJSON)
    {
        this.jumpFlag=jumpFlag;
        this.paramJSON=paramJSON;
    }
}
