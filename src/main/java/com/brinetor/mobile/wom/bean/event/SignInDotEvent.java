/*
 * Event object whose only payload is the public boolean isShow, set once by its constructor.
 */
package com.brinetor.mobile.wom.bean.event;

/**
 * @Description 签到页面，当天如果签过到，在侧边栏有小框进行标记
 */
public class SignInDotEvent {
    public boolean isShow;
    public SignInDotEvent(boolean isShow)
    {
        this.isShow=isShow;
    }
}
