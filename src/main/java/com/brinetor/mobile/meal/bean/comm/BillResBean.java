/*
 * Parses the "list" array once in the constructor into BillInfoBean entries and skips any element
 * that is not a JSON object, so positions in getList can differ from those in the raw array.
 * getList returns the internal list itself, so changes made by callers are seen by later readers.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill lines of one month: array "list" of {in (0 = total line), fn item name, ob amount}.
 */
public class BillResBean extends BaseResponseBean {
	/** Never null; empty when "list" is absent. */
	private List<BillInfoBean> list = new ArrayList<BillInfoBean>();

	public BillResBean(String jsonStr) {
		super(jsonStr);
		JSONArray array = getJson().optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				BillInfoBean bean = new BillInfoBean();
				// Missing keys give 0 for in and empty strings for fn and ob.
				bean.in = obj.optInt("in");
				bean.fn = obj.optString("fn");
				bean.ob = obj.optString("ob");
				list.add(bean);
			}
		}
	}

	public List<BillInfoBean> getList() {
		return list;
	}

	/**
	 * Entries are read-only outside this file; only the enclosing constructor sets their private
	 * fields.
	 */
	public static class BillInfoBean {
		private int in;
		private String fn;
		private String ob;

		public int getIn() {
			return in;
		}

		public String getFn() {
			return fn;
		}

		public String getOb() {
			return ob;
		}
	}
}
