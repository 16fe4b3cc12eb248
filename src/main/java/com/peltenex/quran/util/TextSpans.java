/*
 * Turns marked-up strings into styled Spannables for display. Pairs of <b> or <em> tags are
 * removed, and the ranges they enclosed get bold. For titles, those ranges instead get a smaller
 * size, the theme color and extra line depth, and Bengali runs get their own font. Each tag method
 * scans with indexOf, strips the first opening and closing tag with replaceFirst, and records the
 * range in the stripped text. Spans are applied only once the final string exists. A static regex
 * matcher and a static TypedValue are reused and overwritten by every call, and helpers convert dp
 * to pixels and swap digit characters by language.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

import com.peltenex.quran.R;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSpans {

    /**
     * Reused across calls; applyTitleStyle resets it onto each new string before searching, so no
     * match state from an earlier call carries over.
     */
    private static final Matcher bengaliMatcher = Pattern.compile("\\p{InBengali}+").matcher("");
    /**
     * Filled by resolveAttribute on every applyTitleStyle call, and the color is read from it
     * right after, before any later call can overwrite it.
     */
    static TypedValue typedValue = new TypedValue();

    /**
     * Apply bold styling to text enclosed in <b> tags and strip the tags.
     */
    public static Spannable applyBold(String plainStr) {
        List<int[]> list = new LinkedList<>();
        String m = plainStr;
        int fromIndex = 0;
        while ((fromIndex = m.indexOf("<b>", fromIndex)) != -1
                && m.indexOf("</b>", fromIndex) - 3 != -1) {
            // The closing tag is located before the opening tag is removed, so its index is 3 too
            // far. For "a<b>bc</b>d" the tags sit at 1 and 6 and end becomes 3, so after
            // stripping, "abcd" is bolded on [1,3), which is "bc".
            int end = m.indexOf("</b>", fromIndex) - 3;
            m = m.replaceFirst("<b>", "");
            m = m.replaceFirst("</b>", "");

            list.add(new int[]{fromIndex, end});
            fromIndex += 3;
        }

        // Spans are applied only now, because every recorded range refers to the fully stripped
        // string.
        Spannable spannable = new SpannableString(m);
        for (int[] interval : list) {
            try {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), interval[0], interval[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                // A range that falls outside the text stops styling at that point; ranges already
                // applied keep their spans.
                break;
            }
        }
        return spannable;
    }

    /**
     * The tags are stripped as in applyBold. Bengali runs get the Kalpurush font, and each tagged
     * run is drawn at 0.8 size in the theme's title color with extra line depth. Null, or empty text
     * after stripping, gives a single space, never an empty spannable.
     */
    public static Spannable applyTitleStyle(String inStr, Context context) {
        // Resolves the attribute with references followed, so typedValue.data holds the final
        // color value used below.
        context.getTheme().resolveAttribute(R.attr.transTitleColor, typedValue, true);

        int color = typedValue.data;
        String m = inStr;
        List<int[]> list = new LinkedList<>();
        int fromIndex = 0;
        try {
            while ((fromIndex = m.indexOf("<b>", fromIndex)) != -1
                    && m.indexOf("</b>", fromIndex) != -1) {
                int end = m.indexOf("</b>", fromIndex) - 3;
                m = m.replaceFirst("<b>", "");
                m = m.replaceFirst("</b>", "");

                list.add(new int[]{fromIndex, end});
                fromIndex += 3;
            }
        } catch (NullPointerException e) {
            // A null inStr fails on the first indexOf and yields a single space instead of a
            // styled result.
            return new SpannableString(" ");
        }
        if (m != null && !m.isEmpty()) {
            Spannable spannable = new SpannableString(m);

            Typeface kalpurush;
            try {
                kalpurush = FontCache.getInstance(context).getKalpurushFont();
            } catch (RuntimeException e) {
                // When the cached font cannot be obtained, the font is loaded straight from the
                // Kalpurush.ttf asset instead.
                kalpurush = Typeface.createFromAsset(context.getResources().getAssets(), "Kalpurush.ttf");
                System.out.print(e.toString());
            }

            bengaliMatcher.reset(m);
            while (bengaliMatcher.find()) {
                // TypefaceSpan accepts a Typeface object only from API 28 (P); older versions go
                // through SizedTypefaceSpanAlt instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    spannable.setSpan(new TypefaceSpan(kalpurush), bengaliMatcher.start(), bengaliMatcher.end(), Spannable
                            .SPAN_EXCLUSIVE_INCLUSIVE);

                } else {
                    spannable.setSpan(new SizedTypefaceSpanAlt(context, "", kalpurush, 2.4),
                            bengaliMatcher.start(), bengaliMatcher.end(), Spannable
                                    .SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

            for (int[] interval : list) {
                // Size, color and line depth all cover the same tagged range, so a tagged title
                // part is drawn at 80% size in the theme color.
                spannable.setSpan(new RelativeSizeSpan(0.8f), interval[0], interval[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                try {
                    spannable.setSpan(new ForegroundColorSpan(color), interval[0], interval[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A LineHeightSpan adjusts the font metrics of each line the range touches, so
                    // the extra depth applies to the whole line, not only to the tagged
                    // characters.
                    spannable.setSpan(
                            new LineHeightSpan() {
                                @Override
                                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                                    // Add 16 pixels of extra space below the line
                                    fm.bottom += 16;
                                    fm.descent += 16;
                                }
                            },
                            interval[0], interval[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
            return spannable;
        } else {
            return new SpannableString(" ");
        }
    }

    public static float dpToPixels(float dp, Context context) {
        // densityDpi / 160 is pixels per dp, so 10 dp on a 480 dpi screen gives 10 × 3 = 30 px.
        // The result is not rounded.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Apply bold styling to text enclosed in <em> tags and strip the tags.
     */
    public static Spannable applyEmphasis(Spannable spannable) {
        // Only the text is taken from the input, so spans already on it are not carried into the
        // result.
        String m = spannable.toString();

        List<int[]> list = new LinkedList<>();
        int fromIndex = 0;
        while ((fromIndex = m.indexOf("<em>", fromIndex)) != -1
                && m.indexOf("</em>", fromIndex) != -1) {
            // Subtracting 4 accounts for the "<em>" removed before this range. For "x<em>y</em>"
            // the closing tag is at 6, end is 2, and "xy" is bolded on [1,2).
            int end = m.indexOf("</em>", fromIndex) - 4;
            m = m.replaceFirst("<em>", "");
            m = m.replaceFirst("</em>", "");

            list.add(new int[]{fromIndex, end});
            fromIndex += 4;
        }

        Spannable spannableString = new SpannableString(m);
        for (int[] interval : list) {
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), interval[0], interval[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static String localizeDigits(Context context, String nums) {
        String language = LocaleFontUtils.getLanguageName(context);
        // Any language other than "bn" returns the input unchanged, including null.
        if (!language.equals("bn")) {
            return nums;
        }
        final StringBuilder builder = new StringBuilder();
        // With language "bn", a null input gives an empty string.
        if (nums != null) {
            for (int i = 0; i < nums.length(); i++) {
                char ch = nums.charAt(i);
                int codePoint = ch;
                if (Character.isDigit(codePoint)) {
                    int bengaliDigit = codePoint;
                    // Each char for which Character.isDigit holds is moved by a fixed code-point
                    // offset; every other char is copied unchanged.
                    bengaliDigit += 2486;
                    char rep = (char) bengaliDigit;
                    builder.append(rep);
                } else {
                    builder.append((char) codePoint);
                }
            }
            return builder.toString();
        }
        return "";
    }

}
