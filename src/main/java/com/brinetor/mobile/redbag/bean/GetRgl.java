package com.brinetor.mobile.redbag.bean;

/**
 * 已领红包bean
 */
public class GetRgl {
    /**
     * Filled from one "rgl" entry; absent strings become empty and an absent id becomes 0.
     */
    public int id; // id
    public String name;// 名称
    public String st;// 时间
    public String sta;// 状态
    public String stel;// 发送手机号
}
