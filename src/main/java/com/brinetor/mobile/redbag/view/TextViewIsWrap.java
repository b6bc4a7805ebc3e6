package com.brinetor.mobile.redbag.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 按字符换行的TextView：号码、英文等连续字符不会整段挪到下一行而留下半行空白。
 * 显示时在每两个字符之间插入零宽空格（U+200B），getText()仍返回原文。
 */
public class TextViewIsWrap extends TextView {
	private static final char ZWSP = '\u200B';

	public TextViewIsWrap(Context context) {
		super(context);
		init();
	}

	public TextViewIsWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewIsWrap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTransformationMethod(new CharWrapTransformation());
	}

	private static class CharWrapTransformation implements TransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			if (source == null || source.length() < 2) {
				return source;
			}
			if (source instanceof Spanned) {
				SpannableStringBuilder sb = new SpannableStringBuilder(source);
				for (int i = source.length() - 1; i > 0; i--) {
					if (breakable(source.charAt(i - 1), source.charAt(i))) {
						sb.insert(i, String.valueOf(ZWSP));
					}
				}
				return sb;
			}
			StringBuilder sb = new StringBuilder(source.length() * 2);
			for (int i = 0; i < source.length(); i++) {
				if (i > 0 && breakable(source.charAt(i - 1), source.charAt(i))) {
					sb.append(ZWSP);
				}
				sb.append(source.charAt(i));
			}
			return sb.toString();
		}

		/** 不拆开代理对，也不在换行符两侧插入 */
		private boolean breakable(char prev, char cur) {
			return !Character.isHighSurrogate(prev) && prev != '\n' && cur != '\n';
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
				Rect previouslyFocusedRect) {
		}
	}
}
