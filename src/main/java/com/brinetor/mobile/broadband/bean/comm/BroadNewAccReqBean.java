/*
 * Request bean for bro_dredge.cst carrying six strings. Callers fill them with the setters;
 * getParams then starts from the shared parameters of getPubParams and adds num, un, pwd, mod, osv
 * and tel in that order, which differs from the field order. getRequestTag returns the fixed path.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class BroadNewAccReqBean extends BaseRequestBean {
    private String num;
    private String un;//	用户帐号
    private String pwd;//	用户密码
    private String tel;//	手机号码
    private String mod;//	手机型号
    private String osv;//	操作系统版本

    /**
     * Path returned by getRequestTag; it is the same for every instance.
     */
    private final String funcation = "/womthr/bro_dredge.cst";

    @Override
    public String getRequestTag() {
        return funcation;
    }

    @Override
    public RequestParameters getParams() {
        // Fields never set are still passed to add as null; no check is made here.
        RequestParameters params = this.getPubParams();
        params.add("num", getNum());
        params.add("un", getUn());
        params.add("pwd", getPwd());
        params.add("mod", getMod());
        params.add("osv", getOsv());
        params.add("tel", getTel());

        return params;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

}
