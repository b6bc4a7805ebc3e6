/*
 * Heartbeat request. The caller fills the public device and app fields, and getParams appends them
 * after the shared parameters for the login_addHeartInfo endpoint.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

public class HbRequestBean extends BaseRequestBean {
  public String num;//手机号
  public String mod;// 设备型号
  public String time; // 时间
  /**
   * Starts as an empty string rather than null, unlike the other String fields.
   */
  public String token="";
  public String op;// 应用版本
  public String idc;// ICCID
  public String ss;// 程序内存空间
  public long cot;// 程序存在时间
  public String wlan;// 本机IP地址
  public String ma;// 本机MAC地址
  public String osv;//客户端操作系统版本号
  public String opm;//客户端操作系统名称
  public String ssid; //当前已连接上的无线网络名称
  public int ir; //root信息 0是未root，1是root
  public String cnt; //菜单使用次数 "菜单id,次数;..."

  public static final String tag = "/womthr/login_addHeartInfo.cst";

  public String getRequestTag(){
    return tag;
  }

  public RequestParameters getParams(){
    RequestParameters params = getPubParams();
    params.add("num", num);
    params.add("mod", mod);
    params.add("time", time);

    // The shared parameters already carry tk from stored user info; this adds a separate token key
    // taken from the field.
    params.add("token", token);
    params.add("op", op);
    params.add("idc", idc);
    params.add("ss", ss);
    params.add("cot", cot);
    params.add("wlan", wlan);
    params.add("ma", ma);
    params.add("osv", osv);
    params.add("opm", opm);
    params.add("ssid", ssid);
    params.add("ir", ir);
    params.add("cnt", cnt);
    return params;
  }
}
