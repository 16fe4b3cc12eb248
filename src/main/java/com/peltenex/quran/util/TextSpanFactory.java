/*
 * Turns text marked with <b> tags into a Spannable: the tags are stripped and their ranges made
 * bold, and runs from the Arabic block or ten-digit matches get a sized font span. Both builders
 * share the same tag-stripping loop and differ only in the pattern and font used for the sized
 * spans. The two Matcher fields are static and reused by every call, and each call resets one on
 * its new text.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSpanFactory {

    private static final Matcher arabicMatcher =
            Pattern.compile("\\p{InArabic}+").matcher("");
    private static final Matcher digitMatcher =
            Pattern.compile("\\d{10}").matcher("");


    public static Spannable buildBoldArabicText(String text, Context context) {
        String startTag = "<b>";
        String endTag = "</b>";
        int startOffset, endOffset;
        List<int[]> boldSpanList = new LinkedList<>();
        startOffset = 0;
        endOffset = 1;

        while (true) {
            // Each pass takes the first remaining tag pair, records its range as it will be once
            // both tags are removed, and removes them; for "ab<b>cd</b>ef" the start tag is at 2
            // and the end tag at 7, giving a span of 2 to 4 over "cd" in "abcdef".
            startOffset = text.indexOf(startTag, startOffset);
            if (startOffset == -1) {
                break;
            }
            endOffset = text.indexOf(endTag, endOffset) - startTag.length();
            if (endOffset == -1) {
                break;
            }
            text = text.replaceFirst(startTag, "");
            text = text.replaceFirst(endTag, "");
            boldSpanList.add(new int[]{startOffset, endOffset});
            startOffset += 3;
        }

        // Text left empty after stripping yields a single-space Spannable.
        if (text == null || text.isEmpty()) return new SpannableString(" ");
        Spannable spannable = new SpannableString(text);
        arabicMatcher.reset(text);
        while (arabicMatcher.find()) {
            Typeface arabicFont;
            try {
                // The typeface is created again for every Arabic run; if loading Lateef throws,
                // PDMS_IslamicFont is used instead.
                arabicFont = Typeface.createFromAsset(context.getResources().getAssets(), "Lateef.ttf");
            } catch (RuntimeException e) {
                arabicFont = Typeface.createFromAsset(context.getResources().getAssets(), "PDMS_IslamicFont.ttf");
                System.out.print(e.toString());
            }
            spannable.setSpan(new SizedTypefaceSpan(context, "", arabicFont, 5.0),
                    arabicMatcher.start(), arabicMatcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Bold spans are added after the font spans, and a range outside the stripped text is
        // skipped.
        for (int[] span : boldSpanList) {
            try {
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                spannable.setSpan(bss, span[0], span[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                //continue
            }
        }
        return spannable;
    }


    public static Spannable buildBoldNumberText(String text, Context context) {
        String startTag = "<b>";
        String endTag = "</b>";
        int startOffset, endOffset;
        List<int[]> boldSpanList = new LinkedList<>();
        startOffset = 0;
        endOffset = 1;

        while (true) {
            startOffset = text.indexOf(startTag, startOffset);
            if (startOffset == -1) {
                break;
            }
            endOffset = text.indexOf(endTag, endOffset) - startTag.length();
            if (endOffset == -1) {
                break;
            }
            text = text.replaceFirst(startTag, "");
            text = text.replaceFirst(endTag, "");
            boldSpanList.add(new int[]{startOffset, endOffset});
            startOffset += 3;
        }

        if (text == null || text.isEmpty()) return new SpannableString(" ");
        Spannable spannable = new SpannableString(text);
        digitMatcher.reset(text);
        while (digitMatcher.find()) {
            Typeface droidSans;
            try {
                droidSans = Typeface.createFromAsset(context.getResources().getAssets(), "DroidSans.ttf");
            } catch (RuntimeException e) {
                droidSans = Typeface.createFromAsset(context.getResources().getAssets(), "DroidSans.ttf");
                System.out.print(e.toString());
            }
            // Each ten-digit match gets a DroidSans span at scale 2.8 stretched two characters
            // past its end, e.g. a match at 0 to 10 is spanned from 0 to 12.
            spannable.setSpan(new SizedTypefaceSpan(context, "", droidSans, 2.8),
                    digitMatcher.start(), digitMatcher.end() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        for (int[] span : boldSpanList) {
            try {
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                spannable.setSpan(bss, span[0], span[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return spannable;
    }
}
