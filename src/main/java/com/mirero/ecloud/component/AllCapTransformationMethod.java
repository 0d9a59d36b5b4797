/*
 * Shows lowercase ASCII letters as uppercase by giving ReplacementTransformationMethod two
 * parallel 26-letter tables; a character found in LOWER is drawn as the character at the same
 * index in UPPER.
 */
package com.mirero.ecloud.component;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示为大写字母(只改变显示, 取到的文字仍是输入的原文)
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = new char[26];
	private static final char[] UPPER = new char[26];

	static {
		// Only a to z are mapped; other characters are shown unchanged.
		for (int i = 0; i < 26; i++) {
			LOWER[i] = (char) ('a' + i);
			UPPER[i] = (char) ('A' + i);
		}
	}

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
