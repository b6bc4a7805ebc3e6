/*
 * Base for the request beans. Each subclass names its endpoint path through getRequestTag and
 * builds its parameters starting from getPubParams. getPubParams gathers the shared token, device,
 * network, carrier, version and user type fields. setContext must be called before getPubParams,
 * because every lookup there reads the stored Context.
 */
package com.brinetor.mobile.wom.bean.comm;

import android.content.Context;

import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.GetSystemInfo;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.wom.http.RequestParameters;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

public abstract class BaseRequestBean{
  public abstract RequestParameters getParams();

  public abstract String getRequestTag();
  public static String INV="14";//和服务器协定一直的传入值----android应用中心
  /**
   * Defaults to true; this class only stores it and returns it through the accessor.
   */
  private boolean isEncrypt = true;
  public RequestParameters getPubParams(){
    RequestParameters params = new RequestParameters();
    String mac = GetSystemInfo.getLocalMacAddress(getContext());
    String did = MobileInfoUtils.getImei(getContext()); //设备ID
    int netWork = GetSystemInfo.getNetWorkType(getContext()); //网络类型 -1未知，0 wifi，1 2g,2 3g,3 4g
    int se = MobileInfoUtils.getOperatorCode(getContext()); //运营商 0 中国移动 1 中国联通 2 中国电信 3 其他
    String wver = AppInfo.getVersion(getContext());  //版本号
    UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(getContext());
    // Remaps the reported network type onto the codes sent as nw; type 1 and any unlisted value
    // stay -1. Example: 2 becomes 1, and 4 becomes 3.
    int nw = -1;
    if(netWork == 0){
      nw = 0;
    }else if(netWork == 1){
      nw = -1;
    }else if(netWork == 2){
      nw = 1;
    }else if(netWork == 3){
      nw = 2;
    }else if(netWork == 4){
      nw = 3;
    }
    // tk and ut are read from the stored user info on each call.
    params.add("tk", userInfo.getToken());
    params.add("inv", INV);
    params.add("mac", mac);
    params.add("did", did);
    params.add("nw", nw);
    params.add("se", se);
    params.add("wver", wver);
    params.add("ut", userInfo.getType());
    return params;
  }
  public boolean isEncrypt(){
    return isEncrypt;
  }
  public void setEncrypt(boolean isEncrypt){
    this.isEncrypt = isEncrypt;
  }
    private Context context;

  public Context getContext(){
    return context;
  }

  public void setContext(Context context){
    this.context = context;
  }
}
