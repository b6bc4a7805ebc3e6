/*
 * Holds app-wide settings: two compile-time switches set to false, server and page addresses, and
 * time spans in milliseconds. SERVER_URL, FEEDBACK_BY_3G_URL and HELP_URL read a JVM system
 * property once, when the class initialises, and otherwise use built-in defaults.
 * BROADBAND_RENEWALS_URL is built from HELP_URL at that same point, so overriding wom.help.url
 * moves it too.
 */
package com.brinetor.mobile.wom.configs;

public class Configs {
    /**
     * 是否为debug模式
     */
    public static final boolean DEBUG_MODEL = false;

    /**
     * 服务器地址（系统属性 wom.server.url 可改指他处）
     */
    public static final String SERVER_URL = System.getProperty("wom.server.url", "http://203.0.113.32:43613");

    /**
     * 负责人反馈意见地址（系统属性 wom.feedback.url 可改指他处）
     */
    public static final String FEEDBACK_BY_3G_URL = System.getProperty("wom.feedback.url",
            "http://203.0.113.75:12590/WNMS/report/userComplaint_reportedData.cst");

    /**
     * 新装宽带产品，产品带来的鼓包
     */
    public static final String NEW_INSTALL_BROADBAND_URL = "";

    /**
     * 帮助说明等静态页所在的服务器（系统属性 wom.help.url 可改指他处）
     */
    public static final String HELP_URL = System.getProperty("wom.help.url", "http://203.0.113.10:43613");

    /**
     * 续约宽带页面（帮助页服务器上的静态页）
     */
    public static final String BROADBAND_RENEWALS_URL = HELP_URL + "/html/broadband/renewals.html";

    /**
     * log是否显示
     */
    public static final boolean LOG_ENABLED = false;

    /**
     * 广告轮播间隔（以毫秒为单位）
     */
    public static final long ADVER_DISTANCE = 4 * 60 * 60 * 1000;

    /**
     * 计费用户主页自动刷新时间(以毫秒为单位)
     */
    public static final long MAIN_DATA_REFRESH = 30 * 60 * 1000;


    /**
     * 处理超时时间(以毫秒为单位)
     */
    public static final long TREATPRO = 1 * 60 * 60 * 1000;

    /**
     * 统计服务器端假故障离线时间，(以毫秒为单位)
     */
    public static final long FAULT_ADD_ADDRESS = 20 * 60 * 60 * 1000;

    /**
     * These products are computed in int before any widening, even for the long constants:
     * 24*60*60*1000 = 86,400,000 fits, but a span over about 24.8 days would overflow int.
     */
    public static final int HEARTBEAT_ALARM_INTERVAL_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * A plain count with no time unit, unlike the neighbouring heartbeat values.
     */
    public static final int HEARTBEAT_THRESHOLD = 5;

    /**
     * 3,600,000 ms, one hour, declared long while the interval above is int; 24 of these units
     * equal that interval.
     */
    public static final long HEARTBEAT_UNIT = 60 * 60 * 1000;

}
