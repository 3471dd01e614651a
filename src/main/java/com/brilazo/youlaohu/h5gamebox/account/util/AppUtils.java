/*
 * Stateless helpers for the account screens: dp-to-pixel conversion, colouring a whole string,
 * UTF-8 decoding and a connectivity check. It also holds regex checks for phone numbers, digits,
 * passwords, usernames and characters above U+00FF, and a method that masks the middle of a
 * string. Each pattern is compiled on every call and tested with matches(), so it must cover the
 * entire input.
 */
package com.brilazo.youlaohu.h5gamebox.account.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * The cast drops any fraction: 24dp at density 1.5 gives 36, and 1dp at density 1.5 gives 1.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The span covers the full text. colorId is handed to ForegroundColorSpan as the color value
     * itself and is not looked up as a resource.
     */
    public static SpannableString colorText(String text, int colorId) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorId);
        spannableString.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * Returns "" if the charset name is rejected. Java guarantees UTF-8 support, so the catch is
     * not reached in practice.
     */
    public static String decodeUtf8(byte[] data){
        String str = "";
        try {
            str = new String(data,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }


    /**
     * True only when an active network exists, reports connected, and is in state CONNECTED. A
     * missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conn != null) {
                final NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Requires exactly eleven characters: 1, one character from the bracketed class, then nine
     * digits. For example, 13800000000 passes and 12800000000 fails. Empty or null input returns
     * false.
     */
    public static final boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        Pattern pattern = Pattern.compile("1[3|4|5|7|8|9][0-9]{9}");
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
    }

    /**
     * Needs at least one character, and all of them ASCII digits: "" and "12a" fail, "007" passes.
     */
    public static boolean isDigits(String checkStr){
        Pattern pattern = Pattern.compile("^[0-9]+$");
        Matcher matcher = pattern.matcher(checkStr);
        return matcher.matches();
    }

    /**
     * Needs at least six characters that are not all digits: "123456" fails, "abc123" and "abcdef"
     * pass, and "ab1" fails on length.
     */
    public static final boolean isValidPassword(String password){
        Pattern pattern = Pattern
                .compile("^(?![0-9]*$).{6,}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
    /**
     * Must start with an ASCII letter, followed only by letters, digits, underscore or hyphen:
     * "a_1" passes, while "1a" and "" fail.
     */
    public static final boolean isValidUsername(String username){
        Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_\\-]*$");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    /**
     * True when any character lies above U+00FF, so Latin-1 letters such as é do not count.
     */
    public static final boolean containsNonAscii(String input){
        Pattern pattern = Pattern.compile(".*[^\\x00-\\xff].*");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Keeps the first and last keep characters and stars the middle, where keep is 3 for length 6
     * or more and length/3 below that. Examples: 13812345678 gives 138*****678, abcde gives a***e,
     * ab gives **, and a six-character string comes back unchanged. Empty or null input returns
     * "".
     */
    public static String maskString(String origin){
        if(TextUtils.isEmpty(origin)){
            return "";
        }
        int keep = origin.length() < 6 ? origin.length() / 3 : 3;
        int splitIndex = origin.length() - keep;
        StringBuilder result = new StringBuilder(origin.substring(0, keep));
        for(int i = 0; i < splitIndex - keep; i++){
            result.append("*");
        }
        result.append(origin.substring(splitIndex, origin.length()));
        return result.toString();
    }
}
