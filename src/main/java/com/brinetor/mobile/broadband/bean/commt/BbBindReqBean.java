/*
 * Bind request whose fields are set directly, since they are public. getParams sends num, op, an,
 * un and appid.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 手机号与宽带账号的绑定请求。op: 0 查询, 1 绑定, 2 解绑。
 */
public class BbBindReqBean extends BaseRequestBean {
	public String num;
	/**
	 * An unset op stays 0, which is a query under the codes above.
	 */
	public int op;
	public String an;
	public String un;
	public String appid;

	private static final String FUNCTION = "/womthr/bro_bindBroadband.cst";

	@Override
	public String getRequestTag() {
		return FUNCTION;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = this.getPubParams();
		params.add("num", num);
		params.add("op", op);
		params.add("an", an);
		params.add("un", un);
		params.add("appid", appid);
		return params;
	}
}
