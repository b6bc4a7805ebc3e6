/*
 * Holds a payment order parsed from a JSON string: tn, type and sysBackUrl. Invalid JSON is logged
 * at debug level and leaves all three null, while missing keys become empty strings through
 * optString.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.utils.MLog;

import org.json.JSONObject;

public class UpPay {
  private String tn;
  private String type;
  private String sysBackUrl;
  
  /**
   * Leaves every field null, to be filled through the setters.
   */
  public UpPay(){};

  public UpPay(String serialNumber) {
    try {
      final JSONObject jsonObj = new JSONObject(serialNumber);
      this.setTn(jsonObj.optString("tn"));
      this.setType(jsonObj.optString("type"));
      this.setSysBackUrl(jsonObj.optString("sysBackUrl"));
    }catch(Exception e) {
      MLog.d("UpPay", e.getLocalizedMessage());
    }
  }


  public String getTn() {
    return tn;
  }

  public void setTn(String tn) {
    this.tn = tn;
  }
  
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
  
  public String getSysBackUrl() {
    return sysBackUrl;
  }

  public void setSysBackUrl(String sysBackUrl) {
    this.sysBackUrl = sysBackUrl;
  }




  /**
   * 正式环境
   */
  public static final String MODE_FORMAL = "00";

  /**
   * 测试环境
   */
  public static final String MODE_TEST = "01";

}
