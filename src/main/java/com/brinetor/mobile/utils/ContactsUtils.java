package com.brinetor.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.brinetor.mobile.redbag.bean.Contacts;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录读取（需要 READ_CONTACTS；没有权限时返回空结果）。
 */
public class ContactsUtils {
	private static final String TAG = "ContactsUtils";

	/** 号码（只含数字，去掉 86 前缀）-> 姓名；失败时为空表 */
	public static Map<String, String> getPhoneContacts(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
			while (c != null && c.moveToNext()) {
				String number = Contacts.normalize(c.getString(0));
				if (number.length() > 0) {
					map.put(number, c.getString(1) == null ? "" : c.getString(1));
				}
			}
		} catch (Exception e) {
			MLog.e(TAG, "getPhoneContacts", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** 通讯录选择返回的联系人的姓名和第一个号码；取不到时字段为空串（不为 null） */
	public static Contacts getPhoneNumber(Context context, Uri contactUri) {
		Contacts contacts = new Contacts();
		if (contactUri == null) {
			return contacts;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(contactUri, new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return contacts;
			}
			String id = c.getString(0);
			contacts.setPhoneName(c.getString(1));
			c.close();
			c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
			if (c != null && c.moveToFirst()) {
				contacts.setPhoneNumber(c.getString(0));
			}
		} catch (Exception e) {
			MLog.e(TAG, "getPhoneNumber", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return contacts;
	}
}
