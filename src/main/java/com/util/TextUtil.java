/*
 * Small static string helpers for display and the clipboard: coloring the text inside parentheses,
 * copying plain text, checking a six-digit hex color, and measuring a string's length in GBK
 * bytes. The methods do not depend on each other.
 */
package com.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class TextUtil {
	
	// Removes the outer parentheses and colors the text that was between them
	public static CharSequence colorParenthesizedText(String label, int color) {
		if(TextUtils.isEmpty(label)) return "";
		try {
			int start = label.indexOf("(");
			int end = label.lastIndexOf(")");
			int index = start;
			String text;
			if(start > 0) {
				text = label.substring(0, start);
			} else text = "";
			// The text between the first "(" and the last ")" replaces the parenthesized part.
			// Example: "ab(cd)e" becomes "abcde".
			text = text + label.substring(label.indexOf("(") + 1, label.lastIndexOf(")"));
			int len = label.length();
			if(end < len) text = text + label.substring(end + 1);
			SpannableStringBuilder sp = new SpannableStringBuilder(text);
			// Removing "(" shifts the inner text left by one, so it spans index up to end - 1
			// exclusive; for "ab(cd)e" that is 2..4, covering "cd".
			sp.setSpan(new ForegroundColorSpan(color), index, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when a substring or span call throws, such as a label without a ")".
		return null;
	}

	public static void copyToClipboard(Context context, String label, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	public static boolean isHexColor(String color) {
		String REGEX_COLOR = "^#[0-9a-fA-F]{6}$";
		// Only "#" followed by exactly six hex digits matches, so "#1A2b3C" passes while "#FFF"
		// and "#FF000000" fail.
		return Pattern.compile(REGEX_COLOR).matcher(color).matches();
	}

	/**
	 * 获取字符串长度
     */
	public static int getGbkByteLength(String value) {
		int length = value.length();
		try {
			// In GBK a Chinese character takes two bytes, so "a中" counts 3. If the charset is
			// unsupported, the character count is kept instead.
			length = value.getBytes("gbk").length;
		} catch (UnsupportedEncodingException ignored) {
		}
		return length;
	}

}
