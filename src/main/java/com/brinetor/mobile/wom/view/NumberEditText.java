/*
 * Phone number field set up in init, which every constructor calls: a phone keyboard, a key
 * listener that accepts only the ten digits, and a length filter of 11 characters.
 */
package com.brinetor.mobile.wom.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框：只接受数字，最多 11 位，文本保持原始数字。
 */
public class NumberEditText extends EditText {
	public NumberEditText(Context context) {
		super(context);
		init();
	}

	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_PHONE);
		setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// setFilters replaces any filters set from XML, such as maxLength, with this single length
		// filter.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
	}
}
