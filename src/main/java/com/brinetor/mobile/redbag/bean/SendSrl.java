package com.brinetor.mobile.redbag.bean;

/**
 * 发出红包列表bean
 */
public class SendSrl {
    public int id;// id
    public String name;// 姓名
    public String gtel;// 接收手机号
    public String st;// 时间
    public String sta;// 状态
    /**
     * Read with getInt, so an entry without it ends list parsing.
     */
    public int ac;// 取得红包操作，是否需要点按钮触发，取值：1:是
    public String acm;// 如果ac=1,会返回一个短信的内容
}
