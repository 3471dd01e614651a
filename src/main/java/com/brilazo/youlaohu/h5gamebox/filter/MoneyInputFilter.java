package com.brilazo.youlaohu.h5gamebox.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into the custom recharge amount, which is parsed with Integer.valueOf.
 */
public class MoneyInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.length() == end - start ? null : digits;
    }
}
