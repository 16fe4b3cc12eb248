package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours Arabic text by tajweed rule: ghunnah, qalqalah, and the rules of noon sakinah and
 * tanween (idgham with and without ghunnah, iqlab, ikhfa). Later rules paint over earlier ones.
 */
public class TajweedFormatter {

    // Noon sakinah (with or without a sukun sign) or a letter with tanween (stacked, or open as
    // U+065E, U+0656, U+0657 or U+08F0-U+08F2), then small marks, a silent alef and stop signs.
    private static final String HEAD = "(?:\u0646[\u0652\u06E1]?|[\u0621-\u064A\u0671][\u064E-\u0651]*[\u064B-\u064D\u0656\u0657\u065E\u08F0-\u08F2])[\u06E2\u06ED]?[\u0627\u0649]?[\u06D6-\u06DC]*";
    private static final String MARKS = "[\u064B-\u065F\u0670\u06D6-\u06ED]*";

    private static final Pattern[] RULES = {
            Pattern.compile("[\u0645\u0646][\u064B-\u0650]*\u0651[\u064B-\u0650]*"),
            Pattern.compile("[\u0642\u0637\u0628\u062C\u062F][\u0652\u06E1]"),
            // idgham is only across two words
            Pattern.compile(HEAD + "\\s+[\u064A\u0646\u0645\u0648]" + MARKS),
            Pattern.compile(HEAD + "\\s+[\u0644\u0631]" + MARKS),
            Pattern.compile(HEAD + "\\s*\u0628" + MARKS),
            Pattern.compile(HEAD + "\\s*[\u062A\u062B\u062C\u062F\u0630\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0641\u0642\u0643]" + MARKS)
    };

    // ghunnah, qalqalah, idgham, idgham without ghunnah, iqlab, ikhfa
    private static final int[] COLORS = {
            Color.parseColor("#FF7E1E"), Color.parseColor("#DD0008"), Color.parseColor("#169777"),
            Color.parseColor("#169200"), Color.parseColor("#26BFFD"), Color.parseColor("#9400A8")
    };

    public static CharSequence format(String text, Context context) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < RULES.length; i++) {
            Matcher m = RULES[i].matcher(text);
            while (m.find()) {
                spannable.setSpan(new ForegroundColorSpan(COLORS[i]), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static CharSequence applyTajweed(String text, Context context) {
        return format(text, context);
    }
}
