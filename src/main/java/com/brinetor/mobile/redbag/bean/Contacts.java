package com.brinetor.mobile.redbag.bean;

/**
 * 通讯录中选中的联系人：姓名和号码。号码只保留数字，并去掉"+86"/"86"/"0086"前缀。
 */
public class Contacts {
	private String phoneName = "";
	private String phoneNumber = "";

	public Contacts() {
	}

	public Contacts(String phoneName, String phoneNumber) {
		setPhoneName(phoneName);
		setPhoneNumber(phoneNumber);
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName == null ? "" : phoneName.trim();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = normalize(phoneNumber);
	}

	/**
	 * 去掉空格、'-'等分隔符和国家码，例如 "+86 138-0013-8000" -> "13800138000"。
	 */
	public static String normalize(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		String digits = sb.toString();
		if (digits.length() == 15 && digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}
}
